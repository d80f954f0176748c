package com.ixnovia.plaant.swing.dialogs;

/** 
  This interface is implemented by the class that contains a ListTreeSelector, and 
 tells it when the user has changed a selection in the list.
 */
public interface ListTreeSelectorParent
{
  /**
   This notifies the parent that a selection has changed. 
   */
  public void listChanged();
}
