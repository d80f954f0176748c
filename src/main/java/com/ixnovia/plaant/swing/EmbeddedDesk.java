package com.ixnovia.plaant.swing;

import javax.swing.JPanel;

/**
 * Embedded deks generates event when (valid) record is changed
 */
public interface EmbeddedDesk {

  /*
   * Sets which desk have to be used for this field
   * If desk will have selected record, object implementing this interface
   * will comunicate with desk and will show proper record.
   */	
	void setDeskName(String deskName);

  /*
   * Returns desk, for which is this object generating events when
   * selected record will be changed
   */	
	String getDeskName();

  /*
   * Registers Listener to listen about selected record changes
   */	
	public void addEmbeddedDeskListener(EmbeddedDeskListener edl);

	/**
	 * Returns panel, which will be used to render data of this desk
	 * @return JPanel, containing data ov embedded desk
	 */
	JPanel getPanel();
}
