/*
 * Contract for a runnable client that takes command-line arguments, exposes its root frame and can
 * be told to quit.
 */
package com.ixnovia.plaant.swing;

import java.awt.Frame;

public interface Clientable extends Runnable {

    public void setArgs(String[] args);

    public Frame getRootFrame();

    public void quit();

}
