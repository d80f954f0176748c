package com.ixnovia.plaant;

import java.util.EventListener;

import javax.swing.JComponent;

/**
 * Listener-Model concept for updating data between master-detail rows.
 * Detail row has listener (must be registrated) to the Model - Master row + table.
 * After master row changed, new data-record is broadcasted to all have to now about this event.
 */
public interface RecordMediatorListener extends EventListener
{
  void recordActivated( RecordMediatorEvent connEvent );

  void recordModified( RecordMediatorEvent connEvent );

  void recordDeleted( RecordMediatorEvent connEvent );

  /**
   * Lets the mediator reach the component this listener shows for a field, as
   * RecordMediator.getListenerComponent requires.
   */
  JComponent getYourGuiComponent( String fieldName );

};
