/*
 * Modal about box with a logo on the left, a scrollable read-only text of build and application
 * versions in the center, and a fixed notice at the bottom. The version text comes from the
 * build.properties resource on the classpath, plus two localized strings from the database
 * browser. When that resource is missing or unreadable, the text is only header and footer, both
 * empty strings. The logo is loaded once and kept in a static field shared by all instances.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.DbBrowserI;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.SimpleClient;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * About Dialog
 */
public class AboutDialog extends JDialog {
    /**
     * Loaded on first construction and reused afterward; the plaant.about system property can
     * override the image file name, which otherwise is plaant-logo.gif.
     */
    private static ImageIcon aboutImage;
    private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(),
            Environment.get().getLocale());

    public AboutDialog(SimpleClient client) {
        super(client, true);
        getContentPane().setLayout(new BorderLayout());

        if (aboutImage == null) {
            aboutImage = ImageLoader.getCustom(System.getProperty("plaant.about", "plaant-logo.gif"));
        }

        JLabel content = new JLabel(aboutImage);
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(content, BorderLayout.WEST);

        JScrollPane textScroll = new JScrollPane(getAboutTextArea());
        textScroll.setPreferredSize(new Dimension(400, 200));
        getContentPane().add(textScroll, BorderLayout.CENTER);

        JLabel copyright = new JLabel(" (c) 2002-2005 Sample Vendor Ltd. ");
        copyright.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        copyright.setHorizontalAlignment(SwingConstants.CENTER);
        getContentPane().add(copyright, BorderLayout.SOUTH);

        setTitle(ResourceBundleHelper.getString(bundle, "AboutDialogTitle"));
    }

    private JTextArea getAboutTextArea() {
        final JTextArea retval = new JTextArea(5, 30);
        retval.setEditable(false);
        String version = versionInfo();
        // A null version contributes an empty string, so a missing build.properties yields only
        // header and footer.
        retval.setText(header() + (version == null ? "" : version) + footer());
        // Caret position 0 keeps the scroll pane showing the start of the text rather than its
        // end.
        retval.setCaretPosition(0);
        return retval;
    }

    /**
     * Return the top (prefix) of the about text.
     */
    private String header() {
        return "";
    }

    /**
     * Return the end (suffix) of the about text.
     */
    private String footer() {
        return "";
    }

    /**
     * Return user friendly version info from the resource entry "build.properties".
     */
    private String versionInfo() {
        try {
            InputStream is = getClass().getClassLoader().getResourceAsStream("build.properties");

            if (is == null) {
                return null;
            }
            Properties properties = new Properties();
            try {
                // The finally block closes the stream even when load throws; that IOException is
                // then caught below, and the method returns null.
                properties.load(is);
            } finally {
                is.close();
            }
            // Properties.getProperty returns null for an absent key, which string concatenation
            // prints as the word null.
            String versionText = "Plaant version: \t" + properties.getProperty("plaant.version") + "\n";
            versionText += "Plaant build: \t\t" + properties.getProperty("plaant.build") + "\n\n";

            // The database browser is queried only after build.properties has loaded, so a missing
            // resource skips these lookups entirely.
            DbBrowserI dbb = PlaantUtilities.getDbBrowser((Properties) null);
            String appName = dbb.getLocalizedString(null, "ApplName");
            String appVersion = dbb.getLocalizedString(null, "ApplVersion");
            versionText += "Application name: \t" + appName + "\n";
            versionText += "Application version: \t" + appVersion + "\n";
            return versionText;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Override of JDialog's show: resize and show the dialog
     */
    @Override
    public void show() {
        super.pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = super.getSize();

        // Passing null centers the packed dialog on the screen instead of on the client window.
        setLocationRelativeTo(null);
        super.show();
    }
}
