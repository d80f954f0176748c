package com.ixnovia.plaant.swing;

/**
 * Base class for all types of layer.
 */
public class Layer {
    /**
     * Checks whether the layer is locked.
     */
    public boolean isLocked() {
        // Default: never locked. Subclasses override this to report their own state.
        return false;
    }

    public boolean isTopLevel() {
        return true;
    }

    public void writeLayerData() {
    }

    public void readLayerData() {
    }

    public static void main(String[] args) {
        new Layer();
    }


}
