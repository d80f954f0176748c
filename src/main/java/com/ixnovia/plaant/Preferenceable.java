package com.ixnovia.plaant;

/**
   Interface for any object which has some preferences data (prefs file section) [like screen, component-ListMonitor, component-PageThrougButtons, ...].

   State functionality - e.g. filter/viewRule for table, not about the data for editing fields.
   See Prefs.

*/

public interface Preferenceable
{

  /**
   * Pairs with initFromPrefsData: the string returned here is what later restores this state.
   */
  String getPrefsData();

  void initFromPrefsData( String prefsData );

};
