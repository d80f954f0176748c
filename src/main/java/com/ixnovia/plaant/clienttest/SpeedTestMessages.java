package com.ixnovia.plaant.clienttest;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the speed test window, read from the bundle speedtest.properties of this package.
 */
public class SpeedTestMessages {
	private static final String BUNDLE_NAME = "com.ixnovia.plaant.clienttest.speedtest"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private SpeedTestMessages() {
	}

	/**
	 * Returns the text of the key, or the key between '!' when the bundle lacks it.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
