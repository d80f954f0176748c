package com.ixnovia.plaant.swing;

import javax.swing.JPanel;

/**
 * A user interface available to Swing client Environment.
 * 
 * @see com.ixnovia.plaant.Environment
 * @see #getUIPanel()
 */
public interface PlaantUI
{
    /**
     * Returns a panel for the user interface.
     * 
     * @return a panel for the user interface
     */
    JPanel getUIPanel();

    /**
     * A class implementing a default user interface.
     * 
     * @see PlaantUI#getUIPanel()
     */
    class Default implements PlaantUI
    {
        private JPanel panel;

        public Default()
        {
            panel = new JPanel();
        }

        /** {@inheritDoc} */
        public JPanel getUIPanel() { return panel; }

    }//class Default
}
