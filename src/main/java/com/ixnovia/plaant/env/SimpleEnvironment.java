/*
 * Environment that lazily obtains and then keeps its services. Remote services come from
 * PlaantUtilities, using the context properties given at construction, which are null with the
 * no-arg constructor. Panel builder, table model and news strategy factories are created directly.
 * Locale, application name and principal come from the browser, with fallbacks on errors. Record
 * connectors are fetched from the desk, kept in a RecordConnectorCache, and handed out as clones.
 * Only getDesk is synchronized.
 */
package com.ixnovia.plaant.env;

import com.ixnovia.development.TimeMeter;
import com.ixnovia.mail.Mailer;
import com.ixnovia.plaant.CriticalExceptionHandler;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.DbBrowserI;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.NumSeriesI;
import com.ixnovia.plaant.PanelBuilder;
import com.ixnovia.plaant.PrefsI;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.bindata.BinData;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.dbdef.DbBrowserCache;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.RecordConnectorCache;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.history.History;
import com.ixnovia.plaant.msg.NewsEventModelStrategyFactory;
import com.ixnovia.plaant.swing.SwingClientCriticalExceptionHandler;
import com.ixnovia.plaant.swing.forms.DefaultPanelBuilder;
import com.ixnovia.plaant.ui.table.RecordTableModelFactory;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.security.ejb.UserTree;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

public class SimpleEnvironment extends Environment {

    private PrefsI prefs;
    private DbBrowser browser;
    private BinData bindata;
    private UserTree userTree;
    private PanelBuilder builder;
    /**
     * getMtdCache returns this map itself, so every caller reads and changes the same map.
     */
    private HashMap mtdCache = new HashMap();
    private RecordTableModelFactory rtmf;
    private NewsEventModelStrategyFactory factory;
    private NumSeriesI numSeries;
    private Mailer mailer;
    private History history;
    private Desk desk;
    /**
     * Generated on the first request and kept for the life of this environment.
     */
    private String userUniqueIdentifier=null;
    private RecordConnectorCache recordConnectorCache = new RecordConnectorCache();

    /**
     * Passed to every PlaantUtilities lookup; null when built with the no-arg constructor.
     */
    private final Properties ctxProps;

    /**
     * Not supported; always throws.
     *
     * @param loc
     */
    public void setLocale(Locale loc) {
        throw new UnsupportedOperationException("SET LOCALE is unsupported in SimpleEnvironment.");
    }


    public SimpleEnvironment() {
        ctxProps = null;
    }

    public SimpleEnvironment(Properties ctxProps) {
        this.ctxProps=ctxProps;
    }

    /**
     * Records fetched by this browser should be localized in this locale.
     *
     * @return instance of Locale object for the current user.
     */
    public Locale getLocale() {
        try {
            // Any exception, including one raised while obtaining the browser, falls back to the
            // JVM default locale.
            return getBrowser().currentUserLocale();
        } catch (Exception e) {
            Log.err("Error in Environment.getLocale, returning default locale.", e);
            return Locale.getDefault();
        }
    }

    /**
     * unikatni nazev aplikace
     */
    public String getApplicationName() {

        // On RemoteException the inherited appName stays null, so this call returns null and the
        // next call retries.
        if (appName == null) {
            try {
                appName = getBrowser().getApplName();
            } catch (RemoteException rex) {
                Log.err(rex);
            }
        }

        return appName;
    }

    /**
     * vraci unikatni identifikator aktualniho uzivatele; pokud dojde k nejake zavaznejsi chybe,
     * vraci prazdny retezec, ktery v sobe nema zadny uzivatel - pohodlne pro rozhodovani a rozlisovani mezi
     * skutecnymi a ERROR prihlasenimi
     *
     * @return jedinecne ID nebo prazdny retezec
     */
    public String getCurrentPrincipal() {
        String retval = null;

        try {
            // Only RemoteException is turned into the empty string; other exceptions propagate.
            retval = getBrowser().getCurrentPrincipal();
        } catch (RemoteException rex) {
            Log.err(rex);
            retval = "";
        }

        return retval;
    }

    public DbBrowser getBrowser() {
        if (browser == null) {
            DbBrowserI b = PlaantUtilities.getDbBrowser(ctxProps);
            // A browser from the lookup is wrapped in DbBrowserCache, while one given to
            // setBrowser is used as passed.
            browser = new DbBrowserCache(b);
        }
        return browser;
    }

    public void setBrowser(DbBrowser dbb) {
        // Passing null makes the next getBrowser call look up and wrap a new browser.
        this.browser = dbb;
    }

    public BinData getBinData() {
        if (bindata == null) {
            // If the lookup yields null, it is repeated on the next call; the same holds for the
            // other lookups below.
            bindata = PlaantUtilities.getBinData(ctxProps);
        }
        return bindata;
    }

    public UserTree getUserTree() {
        if (userTree == null) {
            userTree = PlaantUtilities.getUserTree(ctxProps);
        }
        return userTree;
    }

    public Mailer getMailer() {
        if (mailer == null) {
            mailer = PlaantUtilities.getMailer(ctxProps);
        }
        return mailer;
    }

    public History getHistory() {
        if (history == null) {
            history = PlaantUtilities.getHistory(ctxProps);
        }
        return history;
    }

    public PrefsI getPrefs() {
        if (prefs == null) {
            prefs = PlaantUtilities.getPrefs(ctxProps);
        }
        return prefs;
    }


    public PanelBuilder getPanelBuilder() {
        if (this.builder == null) {
            this.builder = new DefaultPanelBuilder();
        }

        return this.builder;
    }

    public TimeMeter getTimeMeter() {
        // Not stored here; each call asks TimeMeter.get.
        return TimeMeter.get();
    }

    /**
     * interni cache
     *
     * @return hash mapa
     */
    public HashMap getMtdCache() {
        return mtdCache;
    }

    /**
     * lazy instantiovana tovarna
     */
    public RecordTableModelFactory getRecordTableModelFactory() {
        if (this.rtmf == null) {
            this.rtmf = new RecordTableModelFactory();
        }

        return this.rtmf;
    }

    public NewsEventModelStrategyFactory getNewsModelStrategyFactory() {
        if (this.factory == null) {
            this.factory = new NewsEventModelStrategyFactory();
        }
        return this.factory;
    }

    public NumSeriesI getNumericSeries() {
        if (this.numSeries == null) {
            this.numSeries = PlaantUtilities.getNumericSeries(ctxProps);
        }
        return this.numSeries;
    }

    public String getUserUniqueIdentifier() {
        if (userUniqueIdentifier==null) {
            userUniqueIdentifier=PlaantUtilities.generateUniqueIdentifier();
        }
        return userUniqueIdentifier;
    }

    public CriticalExceptionHandler getCriticalExceptionHandler() {
        // A new handler, bound to this environment, is created on every call.
        return new SwingClientCriticalExceptionHandler(this);
    }


    /**
     * Lazily obtains the desk; never returns null.
     */
    public synchronized Desk getDesk() {
        if (desk==null) {
            desk=PlaantUtilities.getDesk(ctxProps);
        }
        // Throws when the lookup yields null; desk stays null, so a later call looks it up again.
        if (desk==null) {
            throw new IllegalStateException("SimpleEnvironment.getDesk() cannot return null");
        }
        return desk;
    }

    public RecordConnectorCache getRecordConnectorCache() {
        return recordConnectorCache;
    }

    /**
     * Always returns a clone !! of the cached instance.
     */
    public RecordConnector getRecordConnector(PlaantUniqueKey puk) throws RecordNotFoundException {
        try {
            // A null key returns null without touching the cache.
            if (puk==null) return null;
            RecordConnector retval = getRecordConnectorCache().get(puk);
            if (retval==null) {
                try {
                    retval = getDesk().getRecordConnector(puk);
                    // The environment is set before caching, so the cached instance carries it.
                    retval.setEnvironment(this);
                    getRecordConnectorCache().put(puk,retval);
                } catch (RemoteException ex) {
                    Log.err(ex);
                    // The checked remote failure is wrapped unchecked, and nothing is cached.
                    throw new RuntimeException(ex);
                }
            }
            return (RecordConnector)retval.clone();
        } catch (CloneNotSupportedException e) {
            // Clone failure is also rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
