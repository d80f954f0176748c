/*
 * Builds a scrollable column of desk buttons and bold group labels under a toolbar holding a
 * CrossroadsAction. The constructor lays out the panel and calls installDesks, which can be called
 * again to rebuild the column; it takes the node list from the stored crossroads metadata or, when
 * there is none, flattens the browser's desk tree through deskTreeNodes and addTreeNodes. A button
 * opens its desk through the PlaantPanel given to setPlaantPanel, which must be set before any
 * button is pressed or replaceDesk is called.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.CatalogNode;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.swing.actions.CrossroadsAction;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Home panel of the client. It shows the desks the user put into the crossroads (the preferred
 * desk catalog nodes of the "crossroads" metadata) as buttons, each opening its desk, grouped under
 * the separators of the list. A user who has set no crossroads sees the application's desk tree,
 * each group as a separator before its desks.
 */
public class Crossroads extends JPanel {
    private PlaantPanel plaantPanel;
    private JPanel desks;
    private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());

    public Crossroads() {
        super(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(new CrossroadsAction(this));
        add(toolBar, BorderLayout.NORTH);

        desks = new JPanel();
        desks.setLayout(new BoxLayout(desks, BoxLayout.Y_AXIS));
        desks.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        // Putting desks at NORTH of a BorderLayout holder keeps it at its preferred height, so the
        // buttons stack at the top of the scroll pane instead of spreading over its height.
        JPanel holder = new JPanel(new BorderLayout());
        holder.add(desks, BorderLayout.NORTH);
        add(new JScrollPane(holder), BorderLayout.CENTER);
        installDesks();
    }

    public void setPlaantPanel(PlaantPanel plaantPanel) {
        this.plaantPanel = plaantPanel;
    }

    /**
     * Rebuilds the desk buttons from the stored crossroads metadata.
     */
    public void installDesks() {
        desks.removeAll();
        Metadata metadata = MetadataImpl.getMetadata("crossroads", Environment.get());
        // read back from XML, the desks and separators of the crossroads are the preferred desks
        List nodes = (metadata == null) ? deskTreeNodes() : metadata.getPreferredDesksCatalogNodes();
        // empty turns false only when a desk button is added, so a null list or one holding only
        // separators still ends with the no-desks message.
        boolean empty = true;
        if (nodes != null) {
            Iterator it = nodes.iterator();
            while (it.hasNext()) {
                CatalogNode cn = (CatalogNode) it.next();
                // Nodes that are neither separators nor desks are left out.
                if (cn.getType().equals(CatalogNode.TYPE_SEPARATOR)) {
                    JLabel label = new JLabel(cn.getHumanName());
                    label.setFont(label.getFont().deriveFont(Font.BOLD));
                    label.setBorder(BorderFactory.createEmptyBorder(8, 0, 2, 0));
                    desks.add(label);
                } else if (cn.getType().equals(CatalogNode.TYPE_DESK)) {
                    desks.add(createDeskButton(cn));
                    desks.add(Box.createVerticalStrut(2));
                    empty = false;
                }
            }
        }
        if (empty) {
            desks.add(new JLabel(ResourceBundleHelper.getString(bundle, "YouDoNotHaveInstalledAnyDesks")));
        }
        desks.revalidate();
        desks.repaint();
    }

    /**
     * On a RemoteException the error is logged and the nodes gathered so far are returned,
     * possibly none, leaving the no-desks message.
     */
    private List deskTreeNodes() {
        List nodes = new ArrayList();
        try {
            addTreeNodes((DefaultMutableTreeNode) Environment.get().getBrowser().getDeskTree(), nodes);
        } catch (RemoteException e) {
            Log.err("Cannot read the desk tree", e);
        }
        return nodes;
    }

    /**
     * Depth-first: a desk child is added as it is, any other child becomes a separator followed by
     * its own descendants, so nesting is flattened; group A holding desk x and then subgroup B
     * with desk y yields separator A, x, separator B, y.
     */
    private void addTreeNodes(DefaultMutableTreeNode node, List nodes) {
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            CatalogNode cn = (CatalogNode) child.getUserObject();
            if (cn.getType().equals(CatalogNode.TYPE_DESK)) {
                nodes.add(cn);
            } else {
                nodes.add(new CatalogNode(cn.getHumanName(), cn.getName(), CatalogNode.TYPE_SEPARATOR, false));
                addTreeNodes(child, nodes);
            }
        }
    }

    private JButton createDeskButton(CatalogNode cn) {
        final String deskName = cn.getName();
        final String humanName = cn.toString();
        JButton button = new JButton(humanName);
        if (cn.getHumanHelp() != null) {
            button.setToolTipText(cn.getHumanHelp());
        }
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // plaantPanel is read at click time, not when the button is made.
                plaantPanel.openDesk(deskName, humanName);
            }
        });
        return button;
    }

    /**
     * Opens the desk as the only layer.
     */
    public void replaceDesk(String deskName) {
        plaantPanel.replaceDesk(deskName);
    }
}
