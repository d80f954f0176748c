/*
 * Drives the web reports dialog for one desk: it offers the report chains, locales, output formats
 * and destinations, and turns a submitted form into a report job. getDestinations builds the
 * destination handlers lazily and picks Email as the first destination. The handlers must exist
 * before any form is handled, because setDHValues and validate look them up by currentDestination.
 * performUpdate routes Run to runReport and Destination to destinationChanged. runReport copies
 * form fields into the current handler, validates them, builds a JobSpecification, and then either
 * runs it in-process into syncReport for the memory destination or posts it to a JMS task queue.
 */
package com.ixnovia.plaant.www.model;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.dbdef.chains.InternalChain;
import com.ixnovia.plaant.stylesheets.reports.EntityXPathFunctionLibrary;
import com.ixnovia.plaant.swing.dialogs.reports.DestHandler;
import com.ixnovia.plaant.swing.dialogs.reports.EMailDH;
import com.ixnovia.plaant.swing.dialogs.reports.MemoryDH;
import com.ixnovia.plaant.swing.dialogs.reports.RepositoryDH;
import com.ixnovia.plaant.swing.dialogs.reports.ServerPrinterDH;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.plaant.www.HtmlForm;
import com.ixnovia.plaant.www.Model;
import com.ixnovia.plaant.www.RequestEvent;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.control.desc.ActionNames;
import com.ixnovia.plaant.www.event.ReportsRequestEvent;
import com.ixnovia.plaant.www.model.view.ReportsView;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.reports.apimodel.ServerConfig;
import com.ixnovia.reports.job.ClientThread;
import com.ixnovia.reports.job.JobSpecification;
import com.ixnovia.reports.job.ReportExecutor;
import com.ixnovia.reports.job.TaskCancelMonitor;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.reports.persistence.MemoryDestination;
import com.ixnovia.repository.servlet.RepositoryServlet;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.tasks.TaskMessageFactory;
import com.ixnovia.util.ResourceBundleHelper;

import java.rmi.RemoteException;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ReportsModel implements Model {
    private DeskModel dmm;
    private ModelManager mm;
    private ResourceBundle bundle;
    private ReportsView reportsView;
    /**
     * Destination handlers keyed by the DEST_ constants; null until getDestinations runs. Only the
     * server printer, repository, email and browser keys are filled, so the other DEST_ names have
     * no handler here.
     */
    private HashMap destinations;
    private ServerConfig serverConfig;
    private Locale[] locales;
    private List chains;
    private List convertors;
    /**
     * Key into destinations for the destination whose fields the form currently shows; setDHValues
     * writes form values to this handler before the key is replaced from the form.
     */
    private String currentDestination;
    private HtmlForm paramForm;
    private String userid;
    /**
     * Report bytes from the last in-process memory run; they stay until another memory run
     * replaces them.
     */
    private byte[] syncReport;

    public static final String DEST_LOCAL_PRINTER = "LocalPrinter";
    public static final String DEST_SERVER_PRINTER = "ServerPrinter";
    public static final String DEST_REPOSITORY = "Repository";
    public static final String DEST_EMAIL = "Email";
    public static final String DEST_FAX = "Fax";
    public static final String DEST_LOCAL_FILE = "LocalFile";
    public static final String DEST_PREVIEW = "Preview";
    public static final String DEST_BROWSER = "Browser";

    public static final String REPORTS_LIST = "ReportsList";
    public static final String USE_CURRENT_SORT_SETTINGS = "UseCurrentSortSettings";
    public static final String USE_CURRENT_FILTER_SETTINGS = "UseCurrentFilterSettings";
    public static final String USE_CURRENTLY_SELECTED_COLUMNS = "UseCurrentlySelectedColumns";
    public static final String USE_CURRENTLY_SELECTED_ROWS = "UseCurrentlySelectedRows";
    public static final String LOCALE = "Locale";
    public static final String REPORT_CONVERTOR = "ReportConvertor";
    public static final String REPORT_STORAGE = "ReportStorage";
    private String currentConvertor;


    public ReportsModel(DeskModel dmm, ResourceBundle bundle) {
        this.dmm = dmm;
        this.bundle = bundle;
        this.reportsView = new ReportsView(this);
        reportsView.setBundle(bundle);
        reportsView.setDmm(dmm);
        try {
            // The principal is read once here and later used as the job's Principal parameter and
            // as the JMS message credentials; a RemoteException makes construction fail.
            userid = dmm.getModelManager().getEnvironment().getBrowser().getCurrentPrincipal();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void setModelManager(ModelManager manager) {
        this.mm = manager;
        reportsView.setMm(mm);
    }

    /**
     * Takes the current handler's params map and adds the chosen output format under Storage
     * filter, the principal and the repository servlet URL. It also records the format in
     * currentConvertor, so getCurrentConvertor reflects the last run.
     */
    private Map prepareDestParams() {
        DestHandler dh = (DestHandler) destinations.get(currentDestination);
        Map destParams = dh.getParams();
        String currConv = paramForm.get(REPORT_CONVERTOR).value;
        currentConvertor = currConv;
        destParams.put("Storage filter", currConv);
        destParams.put("Principal", userid);
        destParams.put("ServerUrl", RepositoryServlet.getServletURL());
        return destParams;
    }



    /**
     * Collects field errors into one ValidationException; a missing or empty report name is thrown
     * before the destination handler is consulted, so the handler's own validate runs only once a
     * report is chosen.
     */
    private void validate() throws ValidationException {
        boolean errors = false;
        ValidationException vex =
                new ValidationException(ResourceBundleHelper.getString(bundle, "Msg0024"));
        { //check valid report selected
            String repName = paramForm.get(REPORTS_LIST).value;
            if (repName == null || repName.length() == 0) {
                errors = true;
                vex.addField(REPORTS_LIST, ResourceBundleHelper.getString(bundle, "Reports")
                        , ResourceBundleHelper.getString(bundle, "Msg0045") , false);
            }
        }
        if (errors) {
            throw vex;
        }

        //validate output params
        DestHandler dh = (DestHandler) destinations.get(currentDestination);
        // In runReport this is still the destination key from before REPORT_STORAGE is read, that
        // is the one whose fields setDHValues just filled.
        dh.validate();

    }

    public void runReport(HtmlForm paramForm) throws ValidationException {
        this.paramForm = paramForm;
        // Form values go to the handler first so that validate checks what the user typed.
        setDHValues();
        validate();

        try {
            // The destination switches to the submitted storage choice only after validation;
            // prepareDestParams below then reads the handler for this new key.
            currentDestination = paramForm.get(REPORT_STORAGE).value;
            // A fresh RMI UID string serves as a unique job id.
            String jobId = new UID().toString();
            DestEnum dest = ((DestHandler) destinations.get(currentDestination)).getDestType();
            Locale locale = null;
            // Matches the submitted Locale value against each declared locale's toString form,
            // e.g. en_US; locales must already be loaded by getLocales. With no match or no Locale
            // field, the environment locale is used.
            for (int i = 0; i < locales.length; i++) {
                Locale loc = locales[i];
                if (paramForm.get(LOCALE) != null && loc.toString().equals(paramForm.get(LOCALE).value)) {
                    locale = loc;
                    break;
                }
            }
            if (locale == null) {
                locale = mm.getEnvironment().getLocale();
            }

            //look for the current chain
            Iterator it = chains.iterator();
            // Stays null if no loaded chain has the submitted name, and the job is then built with
            // a null chain.
            Chain currentChain = null;
            String chainParName = paramForm.get(REPORTS_LIST).value;
            while (it.hasNext()) {
                Chain chain = (Chain) it.next();
                if (chain.getName().equals(chainParName)) {
                    currentChain = chain;
                    break;
                }
            }
            boolean useSort, useFilter, useColumns;
            // Internal chains always use the desk's sort, filter and columns. For other chains
            // each setting is on only when its checkbox field was submitted, since an unchecked
            // box sends no field.
            if (currentChain instanceof InternalChain) {
                useSort = true;
                useFilter = true;
                useColumns = true;
            } else {
                useSort = paramForm.get(USE_CURRENT_SORT_SETTINGS) != null;
                useFilter = paramForm.get(USE_CURRENT_FILTER_SETTINGS) != null;
                useColumns = paramForm.get(USE_CURRENTLY_SELECTED_COLUMNS) != null;
            }
            // The selected-rows flag follows its checkbox, but the selected primary keys are
            // passed either way, along with the desk name for the XPath function library and a new
            // cancel monitor.
            JobSpecification js = new JobSpecification(jobId
                    , currentChain
                    , dest
                    , prepareDestParams()
                    , useSort
                    , useFilter
                    , useColumns
                    , paramForm.get(USE_CURRENTLY_SELECTED_ROWS) != null
                    , dmm.getRecordTableModel().getSelectedPrimaryKeys()
                    , locale
                    , new EntityXPathFunctionLibrary(dmm.getRecordTableModel().getDeskName())
                    , new TaskCancelMonitor(), null);
            // The desk metadata travels with the job as user data.
            js.setUserData(dmm.getRecordTableModel().getMetadata());
            // The started message is queued for the session before sending, so it is added even if
            // the send then fails.
            Messages.addMessage(ResourceBundleHelper.getString(bundle, "Msg0044"), mm.getSession());
            send(js);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks up the connection factory under a fixed JNDI name and the queue under the
     * browser-supplied task queue name. It then sends one ObjectMessage built by
     * TaskMessageFactory that names ReportExecutor as the task and carries the user's credentials
     * and the job. The session is non-transacted with auto-acknowledge, and the finally block
     * closes the connection even when the send throws.
     */
    private void sendAsync(JobSpecification js) throws JMSException, NamingException, RemoteException {
        Context ctx = new InitialContext();
        QueueConnectionFactory queueConnectionFactory = (QueueConnectionFactory) ctx.lookup("java:comp/env/jms/QueueConnectionFactory");
        String queueName = dmm.getModelManager().getEnvironment().getBrowser().getTaskQueue();

        Queue queue = (Queue) ctx.lookup(queueName);
        QueueConnection queueConnection = queueConnectionFactory.createQueueConnection();
        try {
            queueConnection.start();
            QueueSession queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);

            QueueSender queueSender = queueSession.createSender(queue);
            ObjectMessage omsg = TaskMessageFactory.create(queueSession,
                    ReportExecutor.class, new UserCredentials(userid), js, "Report", false);

            queueSender.send(omsg);
            queueConnection.stop();
        } finally {
            queueConnection.close();
        }
    }

    //runs the report in this process and keeps the result in memory
    private void sendSync(JobSpecification js) throws ReportException {
        // run is called directly, not start, so the report is produced on this request thread and
        // the bytes are ready when the method returns.
        ClientThread ct = new ClientThread(js);
        ct.run();
        // The cast requires the job's client destination to be a MemoryDestination; its bytes
        // become syncReport for getSyncReport.
        MemoryDestination dest = (MemoryDestination) (Object) js.getClientDestination();
        syncReport = dest.getBytes();

    }

    private void send(JobSpecification js) {
        try {
            // Only the MEMORY destination type runs synchronously and every other type is queued;
            // all checked failures are rewrapped as RuntimeException.
            if (js.getDestEnum() == DestEnum.MEMORY) {
                sendSync(js);
            } else {
                sendAsync(js);
            }
        } catch (ReportException e) {
            throw new RuntimeException(e);
        } catch (JMSException e) {
            throw new RuntimeException(e);
        } catch (NamingException e) {
            throw new RuntimeException(e);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }



    /**
     * Saves what was typed for the destination being left into its handler, then switches to the
     * submitted one, so going back to a destination shows its earlier values.
     */
    public void destinationChanged(HtmlForm paramForm) {
        this.paramForm = paramForm;
        setDHValues();
        this.currentDestination = paramForm.get(REPORT_STORAGE).value;
    }

    public ReportsView getReportsView() {
        return reportsView;
    }

    public ResourceBundle getBundle() {
        return bundle;
    }

    public HashMap getDestinations() {
        // Handlers are built once. The current destination defaults to Email, whose handler gets
        // initial values, including the principal's email as recipient. serverConfig is loaded
        // only here, so getServerConfig returns null before the first call.
        if (destinations == null) {
            try {
                serverConfig = mm.getEnvironment().getBrowser().getReportsServerConfig();
                destinations = new HashMap();
                ServerPrinterDH spdh = new ServerPrinterDH(serverConfig.getPrinters());
                spdh.setBundle(bundle);
                destinations.put(DEST_SERVER_PRINTER, spdh);
                RepositoryDH rdh = new RepositoryDH();
                rdh.setBundle(bundle);
                destinations.put(DEST_REPOSITORY, rdh);
                EMailDH edh = new EMailDH();
                edh.setBundle(bundle);
                destinations.put(DEST_EMAIL, edh);

                MemoryDH mdh = new MemoryDH();
                mdh.setBundle(bundle);
                destinations.put(DEST_BROWSER, mdh);
                currentDestination = DEST_EMAIL;
                prepareInitialDHValues();
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
        return destinations;
    }

    /**
     * For each parameter name the current handler declares, copies that form field's value into a
     * new map and hands the map to the handler; every such field must be present in the form.
     */
    private void setDHValues() {
        DestHandler dh = (DestHandler) destinations.get(currentDestination);
        HashMap destValues = new HashMap();
        String[] paramNames = dh.getParamNames();
        for (int i = 0; i < paramNames.length; i++) {
            String parName = paramNames[i];
            String val = paramForm.get(parName).value;
            destValues.put(parName, val);
        }
        dh.setParams(destValues);

    }

    private void prepareInitialDHValues() {
        try {
            DestHandler dh = (DestHandler) destinations.get(DEST_EMAIL);
            // One map is reused for all three handlers, so keys accumulate: the printer handler
            // receives the mail entries plus Printer, and the repository handler receives all of
            // those plus DocumentName.
            HashMap paramForm = new HashMap();
            String from = "(not used yet)";
            String to = mm.getEnvironment().getUserTree().getPrincipalsEmail(null);
            String subject = "";
            String intro = "";

            paramForm.put("MailFrom", from);
            paramForm.put("MailTo", to);
            paramForm.put("MailSubject", subject);
            paramForm.put("MailIntro", intro);

            dh.setParams(paramForm);

            dh = (DestHandler) destinations.get(DEST_SERVER_PRINTER);

            String printer = "";
            paramForm.put("Printer", printer);
            dh.setParams(paramForm);

            dh = (DestHandler) destinations.get(DEST_REPOSITORY);

            String docName = "";
            paramForm.put("DocumentName", docName);
            dh.setParams(paramForm);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public DeskModel getDmm() {
        return dmm;
    }

    public List getChains() {
        // Chains are loaded once for the environment locale and the desk's original name and are
        // reused afterwards; runReport searches this list by name.
        if (chains == null) {
            try {
                chains = mm.getEnvironment().getBrowser().getChains(
                        dmm.getModelManager().getEnvironment().getLocale(),
                        PlaantUtilities.getDeskOriginalName(dmm.getRecordTableModel().getDeskName()));
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
        return chains;
    }

    /**
     * Run sends the chosen chain to the chosen destination; Destination keeps what was typed for
     * the destination being left and shows the chosen one. Other actions (opening the dialog,
     * Cancel) change nothing.
     */
    public void performUpdate(RequestEvent event) throws ValidationException {
        ReportsRequestEvent ev = (ReportsRequestEvent) event;
        if (ev.getAction().equals(ActionNames.REPORTS_RUN)) {
            runReport(ev.getParamForm());
        } else if (ev.getAction().equals(ActionNames.REPORTS_DESTINATION)) {
            destinationChanged(ev.getParamForm());
        }
    }

    public Locale[] getLocales() {
        try {
            // Loaded once and cached; runReport's locale matching relies on this array having been
            // set.
            if (locales == null) {
                locales = dmm.getModelManager().getEnvironment().getBrowser().getDeclaredLocales();
            }
            return locales;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public ModelManager getMm() {
        return mm;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public List getConvertors() {
        // A fixed list of five output format names, built on the first call; the chosen one
        // reaches the job as Storage filter.
        if (convertors == null) {
                convertors = new ArrayList();
                convertors.add("plain");
                convertors.add("pdf");
                convertors.add("rtf");
                convertors.add("xmlappender");
                convertors.add("dbf");
            }
        return convertors;
    }

    public String getCurrentDestination() {
        return currentDestination;
    }

    public HtmlForm getParamForm() {
        return paramForm;
    }

    public byte[] getSyncReport() {
        return syncReport;
    }

    public String getCurrentConvertor() {
        return currentConvertor;
    }
}
