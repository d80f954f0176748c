/*
 * Swing action base that keeps the panel it belongs to; its constructor is reachable only within
 * this package.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.swing.PlaantPanel;

import javax.swing.AbstractAction;

public abstract class PlaantAction extends AbstractAction
{
  protected PlaantPanel plaantPanel;
  
  PlaantAction(PlaantPanel plaantPanel)
  {
    this.plaantPanel = plaantPanel;
  }
}
