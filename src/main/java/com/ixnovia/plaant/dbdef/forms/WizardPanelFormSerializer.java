package com.ixnovia.plaant.dbdef.forms;

/**
 * Wizard panel serializer
 *
 */
public interface WizardPanelFormSerializer
		extends VisualItemSerializer
{

}
