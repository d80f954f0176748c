/*
 * Builds the crossroads settings content: a ListTreeSelector over the desk tree and the current
 * items, above a right-aligned Cancel and OK row whose buttons call the dialog's cancel and ok.
 * The selector calls listChanged back on this panel, which flags the dialog's functions as changed
 * and stores the selector's whole selection in the dialog's metadata.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.actions.DoClickAction;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Content of the crossroads settings dialog: the desk tree beside the list of the crossroads
 * items, with OK and Cancel. Changes go into the dialog's metadata as its preferred functions.
 */
public class CrossroadsSettingsPanel extends JPanel implements ListTreeSelectorParent {
    private CrossroadsSettingsDialog dialog;
    private ListTreeSelector selector;
    /**
     * Labels come from the client resource bundle in the environment's locale, looked up once per
     * panel.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());

    public CrossroadsSettingsPanel(CrossroadsSettingsDialog dialog, DefaultMutableTreeNode desks, List items) {
        super(new BorderLayout());
        // Set before the selector is built, since the selector gets this panel as its parent and
        // listChanged reads the dialog.
        this.dialog = dialog;
        selector = new ListTreeSelector(this, desks, items);
        add(selector, BorderLayout.CENTER);

        // Each button's label and mnemonic come from the same resource string, once with the
        // mnemonic mark stripped and once read for the key.
        JButton buttonOK = new JButton(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonOK")));
        buttonOK.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonOK")));
        JButton buttonCancel = new JButton(Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
        buttonCancel.setMnemonic(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
        buttonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CrossroadsSettingsPanel.this.dialog.ok();
            }
        });
        buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CrossroadsSettingsPanel.this.dialog.cancel();
            }
        });
        DoClickAction.registerEscapeKeyStroke(buttonCancel);

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
        // The glue takes the free width, pushing Cancel, a 4 pixel gap and OK to the right edge;
        // the 4 pixel top border keeps the row off the selector.
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(buttonCancel);
        buttonPane.add(Box.createRigidArea(new Dimension(4, 0)));
        buttonPane.add(buttonOK);
        add(buttonPane, BorderLayout.SOUTH);
    }

    public void listChanged() {
        // The changed flag is set before the metadata is written, and the full current selection
        // replaces the earlier list rather than being merged into it.
        dialog.setFunctionsChanged(true);
        dialog.getMetadata().setPreferredFuncCatalogNodes(selector.getSelectedItems());
    }
}
