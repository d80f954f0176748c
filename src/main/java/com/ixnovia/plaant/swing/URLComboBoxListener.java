package com.ixnovia.plaant.swing;

/**
 * A listener which is fired when a url from the history is selected from the
 * popup or some URL is asked to be fast inscribed into text bar. The purpose of
 * this listener is to transfer ComboBox-generated events to the URLBar where
 * the decision about click events is handled. This is necessary because the
 * action performed by ComboBox and importance of its text value is different
 * from the case when the responsibility for the action is totally under
 * URLBar's control.
 * 
 */
public interface URLComboBoxListener {
	
	 /**
     * Fired when the given URL is activated.
     */
    public void urlActivated(String item);

	 /**
     * Fired when the combo box popup is requested at the given position.
     */
    public void comboBoxPopupRequested(int x, int y);

}
