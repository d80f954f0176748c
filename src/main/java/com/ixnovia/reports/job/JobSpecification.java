package com.ixnovia.reports.job;

import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.reports.persistence.Destination;
import com.ixnovia.reports.persistence.PlaantStoreManagerFactory;
import com.ixnovia.xrt.process.XPathFunctionLibrary;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Everything a report job needs: the chain to run, where the report goes with the destination
 * parameters, which of the desk's current settings and rows to use, the locale and the cancel
 * monitor. It travels to the server; for a destination on the client side it also holds the
 * destination the client feeds, made from the store manager factory when the job is specified.
 */
public class JobSpecification implements Serializable {

    private final String jobId;
    private final Chain chain;
    private final DestEnum destEnum;
    private final Map destParams;
    private final boolean useSort;
    private final boolean useFilter;
    private final boolean useColumns;
    private final boolean useSelectedRows;
    private final Collection selectedPKs;
    private final Locale locale;
    private final XPathFunctionLibrary functionLibrary;
    private final CancelMonitor cancelMonitor;
    private Object userData;
    private final Map contextParameters = new HashMap();
    private transient Destination clientDestination;

    public JobSpecification(String jobId, Chain chain, DestEnum destEnum, Map destParams,
            boolean useSort, boolean useFilter, boolean useColumns, boolean useSelectedRows,
            Collection selectedPKs, Locale locale, XPathFunctionLibrary functionLibrary,
            CancelMonitor cancelMonitor, Object userData) throws ReportException {
        this.jobId = jobId;
        this.chain = chain;
        this.destEnum = destEnum;
        this.destParams = destParams;
        this.useSort = useSort;
        this.useFilter = useFilter;
        this.useColumns = useColumns;
        this.useSelectedRows = useSelectedRows;
        this.selectedPKs = selectedPKs;
        this.locale = locale;
        this.functionLibrary = functionLibrary;
        this.cancelMonitor = cancelMonitor;
        this.userData = userData;
        // Templates are read from the repository servlet unless the server sets another base.
        if (destParams.get("ServerUrl") != null) {
            contextParameters.put("base", destParams.get("ServerUrl"));
        }
        if (destEnum.isClientSide()) {
            clientDestination = PlaantStoreManagerFactory.getInstance().newDestination(destEnum, destParams, getStorageFilter());
        }
    }

    public String getJobId() {
        return jobId;
    }

    public Chain getChain() {
        return chain;
    }

    public DestEnum getDestEnum() {
        return destEnum;
    }

    public Map getDestParams() {
        return destParams;
    }

    /**
     * The "Storage filter" destination parameter, else the chain's own filter.
     */
    public String getStorageFilter() {
        String filter = (String) destParams.get("Storage filter");
        if (filter == null && chain != null) {
            filter = chain.getStorageFilter();
        }
        return filter;
    }

    public boolean isUseSort() {
        return useSort;
    }

    public boolean isUseFilter() {
        return useFilter;
    }

    public boolean isUseColumns() {
        return useColumns;
    }

    public boolean isUseSelectedRows() {
        return useSelectedRows;
    }

    public Collection getSelectedPKs() {
        return selectedPKs;
    }

    public Locale getLocale() {
        return locale;
    }

    public CancelMonitor getCancelMonitor() {
        return cancelMonitor;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /**
     * Values the job's devices read; "base" is the URL report templates are read from.
     */
    public Map getContextParameters() {
        return contextParameters;
    }

    public boolean isPreview() {
        return destEnum == DestEnum.PREVIEW;
    }

    /**
     * The "Pages" destination parameter of a preview.
     */
    public int getPreviewedPages() {
        return Integer.parseInt((String) destParams.get("Pages"));
    }

    /**
     * The destination fed on the client side; null when the report is stored by the server.
     */
    public Destination getClientDestination() {
        return clientDestination;
    }
}
