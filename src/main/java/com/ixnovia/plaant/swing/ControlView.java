/*
 * Shows function buttons in a non-floatable vertical toolbar that stays hidden until the first
 * button is added and is hidden again when all are removed. ControlPanel enables or disables all
 * of them at once through setFunctionsEnabled.
 */
package com.ixnovia.plaant.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * ControlView is a panel showing the function buttons of a desk
 * in a vertical toolbar.
 *
 */
public class ControlView extends JPanel {

    private JToolBar functions;

	/**
	 * Default constructor.
	 */
	public ControlView() {
		super();
		this.setLayout(new BorderLayout());		
		functions = new JToolBar();
		functions.setVisible(false);
		functions.setFloatable(false);
		functions.setBorder(new CompoundBorder(
            new EtchedBorder(),
            new EmptyBorder(5,5,5,5)
        ));
		// Y_AXIS stacks the buttons top to bottom in the order they are added.
		functions.setLayout(new BoxLayout(functions, BoxLayout.Y_AXIS));
		add(functions, BorderLayout.CENTER);
	}
	
	/**
	 * Builds the button from the action's NAME, SMALL_ICON and LONG_DESCRIPTION and adds the
	 * action as a listener; the enabled state is copied once, so later changes to the action's
	 * enabled state don't reach the button.
	 */
	public JButton addFunctionAction(Action action) {
                String name = (String) action.getValue(Action.NAME);
	        JFixedButton button =  new JFixedButton(name, (Icon) action.getValue(Action.SMALL_ICON));
		button.setEnabled(action.isEnabled());
	        button.addActionListener(action);
	        button.setToolTipText((String) action.getValue(Action.LONG_DESCRIPTION));
	        functions.add(button);
	        functions.setVisible(true);
	        validate();
	        return button;
	    }
	    
		class JFixedButton extends JButton{

			Dimension myDimension;
			public JFixedButton(String inString) {
				super(inString);
			}
			public JFixedButton(String inString, Icon icon) {
				super(inString, icon);
			}
			
		}
	    
	    
	    /**
	     * Sets every toolbar component to the same state, regardless of its action's own enabled
	     * state.
	     */
	    public void setFunctionsEnabled(boolean enabled) {
	        for (int i=0; i < functions.getComponentCount(); i++) {
	           functions.getComponent(i).setEnabled(enabled);
	        }
	    } 
	    
	    /**
	     * Clearing hides the toolbar until addFunctionAction adds a button again.
	     */
	    public void removeAllFunctions() {
	        functions.removeAll();
	        functions.setVisible(false);
	        validate();
	    }
}
