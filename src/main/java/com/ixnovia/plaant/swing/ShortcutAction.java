/*
 * Swing action for a desk shortcut: its HTML-wrapped name and desk icon label the control, and
 * firing it clears the layer stack and pushes the named desk's layer.
 */
package com.ixnovia.plaant.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Portal Shortcut Action
 */
public class ShortcutAction extends AbstractAction
{
    private String deskHumanName;
    private String deskName;
    public ShortcutAction(String inHumanName, String inDeskName, String inHumanHelp)
    {
        super( "<html>" + inHumanName + "</html>", ImageLoader.get( "desk.gif" ) );
        deskHumanName = inHumanName;
        deskName = inDeskName;
        putValue( Action.LONG_DESCRIPTION, "<html>" + inHumanName + "</html>" );
    }

    public void actionPerformed(ActionEvent event)
    {
        LayerManagerController layerManagerController = LayerManagerController.getLayerManagerController(null);
        LayerController layerController = layerManagerController.getLayerController(deskName, null);
        // The controller is fetched before popping; after the push the chosen desk is the only
        // layer.
        layerManagerController.popAllLayers();
        layerManagerController.pushLayer(layerController);
    }
}
