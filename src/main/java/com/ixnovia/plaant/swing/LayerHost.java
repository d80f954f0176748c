/*
 * Declares the two callbacks, closeLayer and updateControls, that a layer host implements.
 */
package com.ixnovia.plaant.swing;

public interface LayerHost {
    public void closeLayer();
    public void updateControls();
}
