/*
 * Main client panel. A CardLayout content area fills the center and starts on the crossroads card,
 * with a MessageRow at the bottom that becomes the environment's messenger. The constructor
 * subscribes to four news topics keyed by the project id; a project reload, or a message naming
 * the current role or user, shows a forced-exit notice and quits the client. openDesk and
 * replaceDesk build desk views through the LayerManagerController and add them as cards.
 * showContent and layerChanged track the current and previous card names, which doClose uses to
 * pop a layer, resume a reference selection, or return to the previous card. setClient must be
 * called before any such message arrives, since the listeners call client.quit.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.msg.NewsEvent;
import com.ixnovia.plaant.msg.NewsListener;
import com.ixnovia.plaant.msg.NewsNotifier;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Frame;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PlaantPanel extends JPanel implements LayerHost, NewsListener {
        private Frame root;
        /**
         * Set by setClient. The news listeners quit through it, and root is taken from its frame.
         */
        private Clientable client;
        private Crossroads crossroads;
        private MessageRow messageRow;

        private JPanel content;
        private CardLayout contentLayout;

        // for closing needed to know where we come from
        // when the settings panel is launched
        private String currentPanel;
        /**
         * An empty string means there is no card to go back to yet; doClose returns at once in
         * that case.
         */
        private String previousPanel;
        /**
         * Set from outside through the setter and compared with the reference selector's desk name
         * in doClose.
         */
        private String panelBeforeSettingsWasLaunched;

        private ResourceBundle bundle = ResourceBundle.getBundle (
                        Environment.get ().getClientBundleName (),
                        Environment.get ().getLocale ());

        /**
         * Both logos are static and loaded on first request, so all panels share one image per
         * logo.
         */
        protected static ImageIcon plaantLogo;
        protected static ImageIcon appLogo;

        private NewsNotifier ntf;

        public PlaantPanel () {
                super (new BorderLayout ());
                try {
                        // A notifier that cannot be obtained aborts construction with
                        // IllegalStateException. A null notifier only skips the subscriptions.
                        ntf = NewsNotifier.get ();
                } catch (Exception ex) {
                        Log.err ("Unable to initialize NewsNotifier", ex);
                        throw new IllegalStateException ("Error when accesing NewsNotifier:" + ex.toString());
                }
                if (ntf != null) {
                        try {
                                // Project-load events on this topic are handled by this panel's
                                // own readMessage.
                                ntf.addListener (this, Environment.get ().getBrowser ().getProjectId () + "_projectload_");

                                // The payload is a collection of role names; the client quits only
                                // if the current role is in it. A RemoteException from the browser
                                // is rethrown unchecked.
                                ntf.addListener (new NewsListener () {
                                                public void readMessage (Serializable s) {
                                                        Collection affectedRoles;
                                                        try {
                                                                affectedRoles = (Collection)s;
                                                                String myRole = Environment.get ().getBrowser ().getCurrentRole ();
                                                                if (!affectedRoles.contains (myRole)) {
                                                                        // I am not interested in this message
                                                                        return;
                                                                }
                                                                MessageDialog.info (ResourceBundleHelper.getString (bundle,"ApplicationUpdatedForcedExit"),(JFrame) SwingUtilities.windowForComponent (PlaantPanel.this));
                                                                client.quit ();
                                                        } catch (RemoteException e) {
                                                                throw new RuntimeException (e);
                                                        }
                                                }
                                        }, Environment.get ().getBrowser ().getProjectId () + "_securityload_");

                                // Same pattern as the role topic, but it matches the current
                                // principal against a collection of user names.
                                ntf.addListener (new NewsListener () {
                                                public void readMessage (Serializable s) {
                                                        Collection shutUsers;
                                                        try {
                                                                shutUsers = (Collection)s;
                                                                String thisUser = Environment.get ().getBrowser ().getCurrentPrincipal ();
                                                                if (!shutUsers.contains (thisUser)) {
                                                                        // I am not one of users in this message
                                                                        return;
                                                                }
                                                                MessageDialog.info (ResourceBundleHelper.getString (bundle,"ApplicationUpdatedForcedExit"),(JFrame) SwingUtilities.windowForComponent (PlaantPanel.this));
                                                                client.quit ();
                                                        } catch (RemoteException e) {
                                                                throw new RuntimeException (e);
                                                        }
                                                }
                                        }, Environment.get ().getBrowser ().getProjectId () + "_shutdownusers_");

                                // Same pattern again: the current role is matched against the
                                // collection sent on the shutdown-roles topic.
                                ntf.addListener (new NewsListener () {
                                                public void readMessage (Serializable s) {
                                                        Collection shutRoles;
                                                        try {
                                                                shutRoles = (Collection)s;
                                                                String thisRole = Environment.get ().getBrowser ().getCurrentRole ();
                                                                if (!shutRoles.contains (thisRole)) {
                                                                        // I am not one of roles in this message
                                                                        return;
                                                                }
                                                                MessageDialog.info (ResourceBundleHelper.getString (bundle,"ApplicationUpdatedForcedExit"),(JFrame) SwingUtilities.windowForComponent (PlaantPanel.this));
                                                                client.quit ();
                                                        } catch (RemoteException e) {
                                                                throw new RuntimeException (e);
                                                        }
                                                }
                                        }, Environment.get ().getBrowser ().getProjectId () + "_shutdownroles_");
                        } catch (Exception ex) {
                                throw new RuntimeException (ex);
                        }
                }
                // Both names start empty before the first showContent, which calls equals on
                // currentPanel.
                currentPanel = "";
                previousPanel = "";

                buildMessageRow ();
                buildContent ();
                // On this first call, currentPanel becomes "crossroads" while previousPanel takes
                // the old value "", so doClose does nothing until another card is shown.
                showContent ("crossroads");
        }

        /**
         * The system property plaant.logo overrides the default file name. Because of the cache,
         * the property is read only on the first call.
         */
        public static ImageIcon getPlaantLogo () {
                if (plaantLogo == null) {
                        plaantLogo = ImageLoader.getCustom (
                                        System.getProperty ("plaant.logo","plaant-logo.gif"));
                }
                return plaantLogo;
        }

        /**
         * Same lazy caching as getPlaantLogo, controlled by the system property plaant.app.logo.
         */
        public static ImageIcon getAppLogo () {
                if (appLogo == null) {
                        appLogo = ImageLoader.getCustom (
                                        System.getProperty ("plaant.app.logo","app-logo.gif"));
                }
                return appLogo;
        }

        /**
         * root comes from the client frame and is later used as the owner of the openDesk progress
         * bar.
         */
        public void setClient (Clientable client) {
                root   = client.getRootFrame ();
                this.client = client;
        }

        private void buildMessageRow () {
                // root is still null here, since setClient can only run after construction, so the
                // history dialog gets no owner frame.
                messageRow = new MessageRow (root);
                // Other code posts status messages through the environment's messenger, which now
                // writes into this row.
                Environment.get ().setMessenger (messageRow);
                add (messageRow, BorderLayout.SOUTH);
        }

        /**
         * An override must still add a card named crossroads, because the constructor shows that
         * card right after this call.
         */
        protected void buildContent () {
                content = new JPanel ();
                contentLayout = new CardLayout ();
                content.setLayout (contentLayout);
                add (content, BorderLayout.CENTER);

                crossroads = new Crossroads ();
                addContent ("crossroads", crossroads);
                // The crossroads panel receives a reference back to this panel.
                crossroads.setPlaantPanel (this);
        }

        public void addContent (String name, JPanel panel) {
                content.add (panel, name);
        }

        /**
         * "center" panel is shown
         *
         */
        public void showContent (String name) {
                // The history updates only when the name changes. For example, going from
                // crossroads to deskA sets previous to crossroads and current to deskA; showing
                // deskA again leaves both unchanged.
                contentLayout.show (content, name);
                // update current & previous panel
                if (!currentPanel.equals (name)) {
                        previousPanel = currentPanel;
                        currentPanel = name;
                }
        }


        // needed for handling closing (in order to know where we come from,
        // especially when the settings panel was launched)
        public void layerChanged (String layerName) {
                // Applies the same history rule as showContent but records the name without
                // switching cards.
                if (!currentPanel.equals (layerName)) {
                        previousPanel = currentPanel;
                        currentPanel = layerName;
                }
        }

        /**
         * The progress bar counts six steps from 0 to 6, one after each stage. A RuntimeException
         * hides the bar and goes to the critical exception handler, so no card is shown in that
         * case.
         */
        public void openDesk (String deskName, String humanName) {
                try {
                        Dialogs.showProgressBar (root, humanName);
                        Dialogs.setProgressBarMinimum (0);
                        Dialogs.setProgressBarMaximum (6);
                        Dialogs.setProgressBarValue (0);
                        LayerManagerController layerManagerController =
                                        LayerManagerController.getLayerManagerController (null);
                        Dialogs.setProgressBarValue (1);
                        layerManagerController.registerLayerHost (this);
                        Dialogs.setProgressBarValue (2);
                        LayerController layerController =
                                        layerManagerController.getLayerController (deskName, null);
                        Dialogs.setProgressBarValue (3);
                        layerManagerController.pushLayer (layerController);
                        Dialogs.setProgressBarValue (4);
                        // The card added is the controller's view panel, registered under the desk
                        // name so showContent can select it.
                        addContent (deskName, layerManagerController.getView ().getPanel ());
                        Dialogs.setProgressBarValue (5);
                        showContent (deskName);
                        Dialogs.setProgressBarValue (6);
                        Dialogs.hideProgressBar ();
                } catch (RuntimeException ex) {
                        Dialogs.hideProgressBar ();
                        Environment.get ().getCriticalExceptionHandler ().handleException (ex);
                }
        }


        /**
         * Unlike openDesk, this pops every existing layer before pushing the new one, and it has
         * no progress bar or exception handling.
         */
        public void replaceDesk (String deskName) {
                LayerManagerController layerManagerController = LayerManagerController.getLayerManagerController (null);
                layerManagerController.registerLayerHost (this);
                LayerController layerController = layerManagerController.getLayerController (deskName, null);
                layerManagerController.popAllLayers ();
                layerManagerController.pushLayer (layerController);
                addContent (deskName, layerManagerController.getView ().getPanel ());
                showContent (deskName);
        }


        private void doCrossroads () {
                showContent ("crossroads");
        }

        public void doClose () {
                if (previousPanel.equals ("")) {
                        // nothing to do, previous panel is unknown (first time)
                        return;
                }

                LayerManagerController layerManagerController = LayerManagerController.getLayerManagerController (null);

                if (layerManagerController.hasLayer (currentPanel)) {
                        // 1) we are within a deck, let's do special handling
                        // 2) else we are within a special panel, standard "previous" handling will follow

                        if (layerManagerController.isTopLayer ()) {
                                // 1a) we are within a deck top level panel
                                layerManagerController.popLayer ();
                                // The next line overrides the desk name that showContent just
                                // stored, so the closed desk is not the card to go back to.
                                showContent ("crossroads");
                                previousPanel = "crossroads";
                        } else {
                                // 1b) we are within a deck child panel, eg after choosing
                                // "..." to select editor, etc
                                RefSelector rs = layerManagerController.getRefSelector ();
                                // While a reference selection is running, close cancels the
                                // selection instead of popping the layer.
                                if (rs.isSelecting ()) {
                                        layerManagerController.doRefSelection (false);
                                } else {
                                        layerManagerController.popLayer ();
                                        // After the child layer is popped, selection resumes if
                                        // listeners remain and the uncovered layer's desk is the
                                        // one the selector is waiting on.
                                        String deskName = layerManagerController.peekLayer ().getModel ().getRecordTableModel ().getDeskName ();
                                        if (!rs.noMoreListener () && deskName.equals (rs.peekDeskName ())) {
                                                rs.setSelecting (true);
                                                // updateControls is empty here, so this refresh only
                                                // takes effect where a subclass overrides it.
                                                updateControls ();
                                        }
                                }
                        }
                } else {
                        // 2) we are within special panel

                        if (previousPanel.equals ("settings")) {
                                // When coming back from settings, a layer is popped and the target
                                // is switched to crossroads.
                                layerManagerController.popLayer ();
                                previousPanel = "crossroads";
                        } else if (previousPanel.equals ("crossroads") && !currentPanel.equals ("settings")) {
                                layerManagerController.popLayer ();
                        }

                        // reset selecting (in case settings panel was launched)
                        RefSelector rs = layerManagerController.getRefSelector ();
                        // If the selector still has listeners, panelBeforeSettingsWasLaunched must
                        // already be set, because equals is called on it.
                        if (!rs.noMoreListener () && getPanelBeforeSettingsWasLaunched ().equals (rs.peekDeskName ())) {
                                rs.setSelecting (true);
                        }

                        showContent (previousPanel);
                }
        }

        /**
         * Passes true, whereas doClose passes false to a running selection.
         */
        public void doSelect () {
                LayerManagerController layerManagerController = LayerManagerController.getLayerManagerController (null);
                layerManagerController.doRefSelection (true);
        }

        /**
         * Only switches cards; unlike doClose, it pops no layers.
         */
        public void closeLayer () {
                showContent ("crossroads");
        }

        // Called by news notifier
        public void readMessage (Serializable s) {
                // The payload must be a NewsEvent. Only the project-load type forces the exit;
                // other types are ignored.
                NewsEvent ne = (NewsEvent)s;
                if (ne.getEventType () == NewsEvent.LOAD_PROJECT) {
                        MessageDialog.info (ResourceBundleHelper.getString (bundle,"ApplicationUpdatedForcedExit"),(JFrame) SwingUtilities.windowForComponent (PlaantPanel.this));
                        client.quit ();
                }
        }

        /**
         * Both control hooks are empty here.
         */
        public void setControlsEnabled (boolean enabled) {
        }

        public void updateControls () {}

        /**
         * Returns null until the setter has been called.
         */
        public String getPanelBeforeSettingsWasLaunched () {
                return panelBeforeSettingsWasLaunched;
        }

        public void setPanelBeforeSettingsWasLaunched (String panelBeforeSettingsWasLaunched) {
                this.panelBeforeSettingsWasLaunched = panelBeforeSettingsWasLaunched;
        }
}
