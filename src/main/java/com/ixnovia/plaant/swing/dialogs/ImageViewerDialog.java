/*
 * Modal window that shows one image in a scrolling view with a black border. Closing the window or
 * pressing Escape only hides it, so the caller's show call returns and the dialog object stays
 * usable.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class ImageViewerDialog extends JDialog {
    private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());

    public ImageViewerDialog(Frame parent, ImageIcon img) {
        super(parent);
        setModal(true);
        setTitle(ResourceBundleHelper.getString(bundle,"ImageViewer"));
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });

        // close window on escape
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        Action escapeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        };
        // Bound on the root pane with WHEN_IN_FOCUSED_WINDOW, so Escape works whichever child has
        // focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", escapeAction);


        JScrollPane pictureScrollPane = new JScrollPane(new ImageViewerDialogScrollablePicture(img, 1));
        // The scroll pane, not the image, sets the starting size of 500 by 400; a larger image
        // scrolls.
        pictureScrollPane.setPreferredSize(new Dimension(500, 400));
        pictureScrollPane.setViewportBorder(
                BorderFactory.createLineBorder(Color.black));
        getContentPane().add(pictureScrollPane);
        // pack runs before centring, so setLocationRelativeTo works from the final window size.
        pack();
        setLocationRelativeTo(parent);
    }
}
