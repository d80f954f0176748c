package com.ixnovia.plaant.swing.quickreports;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Scale of the print layout drawn on screen: layout positions and sizes are in points (1/72
 * inch), as the printer takes them, and are drawn in screen pixels of the same physical size.
 */
public class FormCanvas {
	private static final double SCALE = screenResolution() / 72.0;

	private static int screenResolution() {
		if (GraphicsEnvironment.isHeadless())
			return 72;
		return Toolkit.getDefaultToolkit().getScreenResolution();
	}

	/**
	 * Converts a length in points to screen pixels, rounded.
	 */
	public static int zoom(int points) {
		return (int) Math.round(points * SCALE);
	}
}
