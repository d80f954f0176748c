/*
 * Runs the client as one main frame. main installs a Policy granting every permission, picks the
 * look and feel from a system property, builds the frame and calls run. The constructor shows a
 * zero-size undecorated frame, logs in, stores the client locale, puts principal and role in the
 * title and adds the menu bar. run then builds the PlaantPanel and re-shows the frame decorated at
 * its saved bounds. Closing asks for confirmation and calls quit, which checks open layers for
 * local changes, saves the bounds and exits.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.plaant.swing.menus.PlaantMenuBar;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Single model (layer), single view (frame).
 */
public class SimpleClient
extends JFrame
implements Clientable
{
    /** Container off all plaant UI */
    private PlaantPanel plaantPanel;

    private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Locale.getDefault());

    private static Image appIcon;
    private static final String WINDOW_SIZE = "gui.windowSize";
    
    /**
     * The value system selects the platform look and feel; any other value, metal by default,
     * selects the cross-platform one.
     */
    private static final String LF_PROPERTY = "plaant.client.lf";
    private static final String LF_PROPERTY_METAL = "metal";
    private static final String LF_PROPERTY_SYSTEM = "system";

    public SimpleClient()
    {

        ProgressFrame.prepare(this);

        Log.deb("USERDIR:" + System.getProperty("user.dir"));
        getContentPane().setLayout(new BorderLayout());
        // Closing is left to the windowClosing listener, so the frame only goes away through quit.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        
        if (appIcon == null) {
            String file = System.getProperty("plaant.app.icon","app-icon.gif");
            appIcon = ImageLoader.getCustom(file).getImage();
        }
		setIconImage(appIcon);


        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                MessageDialog dlog = new MessageDialog(ResourceBundleHelper.getString(bundle, "Msg0041"), MessageDialog.QUESTION_MSG, MessageDialog.YES_NO, SimpleClient.this);
                dlog.show();
                // Only a yes reply calls quit, and quit can still cancel when a layer's changes
                // are not resolved.
                if (dlog.reply().equals("yes"))
                    quit();
            }
        });
        setTitle(Environment.get().getApplicationName());
        // The frame is visible but zero-size while login runs; run later replaces it with a
        // decorated, full-size frame.
        setSize(0, 0);
        setLocationRelativeTo(null);
        setUndecorated(true);
        setVisible(true);
        

        tryLogin();

        // Runs after login, and the title below reads the logged-in principal and role, so this
        // order must hold.
        storeClientLocale();

        // A RemoteException is logged and the title stays as the application name.
        try {
	        setTitle(Environment.get().getApplicationName()+ ": " + Environment.get().getCurrentPrincipal() + " ("+ Environment.get().getBrowser().getCurrentRole()+")");
        }
        catch (RemoteException e) {
        	Log.err(e);
        }
    	setJMenuBar(new PlaantMenuBar(this));
    }
    private void tryLogin()
    {
		LoginModulSimple lc = new LoginModulSimple(this);
		lc.login();
    }

    public void setArgs(String[] args) {}

    public Frame getRootFrame() { return this; }
    
    public void run()
    {
        try {
            buildPlaantPanel();
    		ProgressFrame.get().setVisible( false );
            setVisible(false);
            
            // invokeAndWait does this on the event thread and blocks until it is done; any failure
            // is logged.
            EventQueue.invokeAndWait(new Runnable() { public void run() {
                // dispose makes the frame non-displayable, which setUndecorated needs; changing
                // decoration on a displayable frame throws IllegalComponentStateException.
                dispose();
                setUndecorated(false);
                setFrameSize();
                setVisible(true);
                validate();
                
                int toolTipDismissDelay = Environment.get().getToolTipDismissDelay();
                ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
                toolTipManager.setDismissDelay(toolTipDismissDelay);
                
                Log.deb("Frame validated: ");
            }} );
        }
        catch (Exception ex) {
            Log.err(ex);
        }
    }

    public void quit()
    {
        boolean reallyQuit = true;
        LayerManagerController lmc = LayerManagerController.get();
        //go thru all opened layers/desks and check for local changes,
        // cancel if the user changes his mind
        LayerController lc = lmc.peekLayer();
        // With no layer open, quitting goes ahead at once. Otherwise the top layer's local changes
        // are handled first, then layers are popped one by one with each popped desk shown before
        // the next check; any check that returns false cancels the quit.
        if (lc != null) {
            if (lmc.handleCurrentLayerLocalChanges()) {
                while ((lc = lmc.popLayer()) != null) {
                    plaantPanel.showContent(lc.getModel().getDeskName());
                    if (!lmc.handleCurrentLayerLocalChanges()) {
                        reallyQuit = false;
                        break;
                    }
                }
            } else reallyQuit = false;
        }
        if (reallyQuit) {
            // Bounds are saved and remote resources released before System.exit ends the JVM.
            storeFrameSize(this);
            //release remote resources
            Environment.get().getRecordTableModelFactory().releaseResources();
            System.runFinalization();
            System.exit(0);
        }
    }

    public void storeFrameSize(Component frame)
    {
        // Stored as x,y,width,height, for example 10,10,640,480.
        String bounds = frame.getBounds().x+","+frame.getBounds().y+","+frame.getBounds().width+","+frame.getBounds().height;
        storeSettings(WINDOW_SIZE,bounds);
    }

    public Rectangle retrieveFrameSize()
    {
        Rectangle outRect = null;
        String bounds = retrieveSettings(WINDOW_SIZE);

        // A missing value, too few tokens or a non-number leaves outRect null, giving the
        // 10,10,640,480 default.
        if (bounds != null) {
            try {
                StringTokenizer st = new StringTokenizer(bounds,",",false);
                int x = Integer.parseInt(st.nextToken());
                int y = Integer.parseInt(st.nextToken());
                int width = Integer.parseInt(st.nextToken());
                int height= Integer.parseInt(st.nextToken());

                // Clamping on a 1920x1080 screen: stored 2000,100,800,600 has x beyond the width,
                // so x becomes 1920-800 = 1120, giving 1120,100,800,600; stored 1500,0,800,600
                // keeps x but cuts width to 1920-1500 = 420.
                Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

                // to avoid out of bound offsets!
                if (x >= dim.width) x = Math.max(0, dim.width-width);
                if (y >= dim.height) y = Math.max(0, dim.height-height);
                if (x+width > dim.width) width = dim.width-x;
                if (y+height > dim.height) height = dim.height-y;

                outRect = new Rectangle(x,y,width,height);

            } catch (Exception ex) {}
        }
        if (outRect == null)
            return new Rectangle(10, 10, 640, 480);
        
        return outRect;
    }

    protected void buildPlaantPanel()
    {
        plaantPanel = new PlaantPanel();
        plaantPanel.setClient(this);
        getContentPane().add(plaantPanel, BorderLayout.CENTER);
        
    }
    
    private void setFrameSize()
    {
        setBounds(retrieveFrameSize());
    }


    private void storeClientLocale()
    {
        Locale loc = Locale.getDefault();
        // Language and country are joined with no separator, e.g. en and US give enUS, and en
        // alone when the country is empty.
        String locInfo = loc.getLanguage()+loc.getCountry();
        Log.deb("CLIENT LOCALE:"+locInfo);
        storeSettings("gui.client.locale",locInfo);

        try {
            // Called after the preference is written; a RemoteException is logged and startup goes
            // on.
            Environment.get().getBrowser().resetCachedUserLocale();

        } catch (RemoteException e) {
            Log.err("ERROR RESETING CACHED USER LOCALE",e);
        }
    }

    private void storeSettings(String property, String value)
    {
        try {
            Environment.get().getPrefs().setString(property, value, null);
        } catch (Exception ex) {
            Log.err("Error storing the settings : "+ex);
        }
    }
    private String retrieveSettings(String property)
    {
        String retVal=null;
        try {
            retVal = Environment.get().getPrefs().getString(property, null);
        } catch (Exception ex) {
            Log.err("Error retrieving the settings : "+ex);
        }
        return retVal;
    }

    public static void main(String[] args)
    {
        try {
            // Installs a Policy that gives AllPermission to every code source, before any other
            // startup step.
            final Policy policy = new Policy() {
                public PermissionCollection getPermissions(CodeSource source)
                {
                    Permissions perms = new Permissions();
                    perms.add(new AllPermission());
                    return perms;
                }
                public void refresh() {}
            };
            Policy.setPolicy(policy);
            
                       
            // L&F
            String lf = null;
            String lfprop = System.getProperty(LF_PROPERTY, LF_PROPERTY_METAL);
            if (LF_PROPERTY_SYSTEM.equals(lfprop)) {
            	lf = UIManager.getSystemLookAndFeelClassName();
            }
            else {
            	lf = UIManager.getCrossPlatformLookAndFeelClassName();
            }
            Log.deb("L&F:" + lf);
            if (lf != null) {
	            try {
	           		UIManager.setLookAndFeel(lf);
	            }
	            catch (Exception e) { Log.err(e); }
            }
           	
            // The constructor performs the login, so run starts only once it returns; any
            // Throwable is logged without exiting.
            SimpleClient simpleClient = new SimpleClient();
            simpleClient.run();

        } catch (Throwable ex) {
            Log.err(ex);
        }
    }
}
