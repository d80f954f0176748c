/*
 * Base for modal OK/Cancel dialogs: a subclass supplies createContentPanel, and callers invoke
 * perform. perform builds the content and button row, packs, centers on the parent, shows the
 * dialog and, once the modal show returns, reports whether OK was pressed. OK and Cancel set isOK
 * and dispose. Escape clicks Cancel, Enter fires OK as the default button, and closing the window
 * disposes without touching isOK.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;
import com.ixnovia.util.ui.decorators.Line;

import java.awt.BorderLayout;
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
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public abstract class AbstractSimpleDialog extends JDialog {

    /**
     * Starts false, so a dialog closed from its window frame reports not OK.
     */
    protected boolean isOK = false;
    protected JButton fCancel;
    protected JButton fOK;
    protected ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(),
            Environment.get().getLocale());


    public AbstractSimpleDialog(Frame parent) {
        super(parent, true);
        // Registered before any button exists; the Escape action looks up fCancel only when the
        // key is pressed, which needs perform to have built the buttons.
        initEscapeKeystroke();

    }



    public boolean perform() {

        initUI();

        super.pack();
        super.setLocationRelativeTo(getParent());

        addWindowListener(new SymWindow());

        // The dialog is modal, so show blocks here until a button or the window close disposes it;
        // only then is isOK read.
        super.show();

        return isOK;
    }

    /**
     * Escape keystroke is used to close the dialog.
     **/
    protected void initEscapeKeystroke() {
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        Action escapeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                fCancel.doClick();
            }
        };

        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component in the dialog has focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", escapeAction);
    }

    /**
     * Initialize all components of the dialog.
     */
    protected void initUI() {

        getContentPane().setLayout(new BorderLayout(0, 0));

        JPanel contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        contentPanel.setLayout(new BorderLayout(0, 0));
        getContentPane().add(createContentPanel(), BorderLayout.CENTER);

        // panel with OK & Cancel buttons
        getContentPane().add(createButtonsPanel(), BorderLayout.SOUTH);


    }

    /**
     * @return Panel with OK & Cancel buttons
     */
    protected JPanel createButtonsPanel() {
        JPanel buttons = new JPanel();
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
        buttons.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
        buttons.add(Box.createHorizontalGlue());

        // Cancel is added before OK, and the glue in front pushes both to the right edge.
        fCancel = new JButton(new CancelAction());
        buttons.add(fCancel);
        buttons.add(Box.createRigidArea(new Dimension(10, 0)));

        fOK = new JButton(new OkAction());
        fOK.setDefaultCapable(true);
        // As the root pane's default button, OK is clicked by Enter.
        getRootPane().setDefaultButton(fOK);

        // complete panel
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(new Line(Color.gray, 5.0), BorderLayout.NORTH);
        panel.add(buttons, BorderLayout.CENTER);
        buttons.add(fOK);
        return panel;
    }

    /**
     * @return Panel with content of the dialog for the child classes
     */
    protected abstract JPanel createContentPanel();

    protected class SymWindow extends WindowAdapter {
        public SymWindow() {}

        @Override
        public void windowClosing(WindowEvent event) {
            dispose();
        }
    }

    protected class CancelAction extends AbstractAction {
        public CancelAction() {
            // The bundle label carries a mnemonic mark: stripMnemonicMark gives the visible text
            // and getMnemonic the key code from the same string. OkAction does the same with
            // ButtonOK.
            putValue(AbstractAction.NAME, Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonCancel")));
            putValue(AbstractAction.MNEMONIC_KEY,
                    new Integer(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonCancel"))));
        }

        /**
         * Resets isOK before disposing, so perform returns false even if an earlier OK had set it.
         */
        public void actionPerformed(ActionEvent e) {
            isOK = false;
            dispose();
        }
    }

    protected class OkAction extends AbstractAction {
        public OkAction() {
            putValue(AbstractAction.NAME, Mnemonic.stripMnemonicMark(ResourceBundleHelper.getString(bundle, "ButtonOK")));
            putValue(AbstractAction.MNEMONIC_KEY,
                    new Integer(Mnemonic.getMnemonic(ResourceBundleHelper.getString(bundle, "ButtonOK"))));
        }

        public void actionPerformed(ActionEvent e) {
            isOK = true;
            dispose();
        }
    }
}
