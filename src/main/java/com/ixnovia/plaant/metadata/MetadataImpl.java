/*
 * Represents a saved view definition for a desk: its columns, sort, filter, grouping, print layout
 * and six lists of preferred catalog nodes, along with the domain, view name, page size and the
 * forDelete and changed flags. The definition round-trips through XML. convertToDom writes a
 * "metadata" element whose "metadataBody" child holds each section. createFromXml rebuilds it,
 * resolving every stored column name against a map of desk objects and setting changed when
 * something no longer resolves. getSecureMetadata copies an instance, keeping only the parts that
 * still exist and, on the server side, that the principal may access. getMetadata and setMetadata
 * read and write definitions through the environment preferences, backed by a per-environment
 * cache keyed by storage name. addFilter and merge join two filters by wrapping each side's rules
 * in extra parentheses and linking them with AND.
 */
package com.ixnovia.plaant.metadata;

import com.ixnovia.metadata.AnnotatedListener;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.BusinessMethodDescriptor;
import com.ixnovia.plaant.dbdef.CatalogNode;
import com.ixnovia.plaant.dbdef.DbDefFormatException;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.FormDescriptor;
import com.ixnovia.plaant.env.SimpleEnvironment;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;
import com.ixnovia.util.xml.Xml;
import com.ixnovia.util.xml.XmlWriter;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implements Metadata with a field-by-field clone that deep-copies the sections and catalog node
 * lists; the fixed serialVersionUID keeps previously serialized instances readable.
 */
public class MetadataImpl implements Serializable, Cloneable, Metadata {

    /**
     * Changing this value makes instances serialized earlier fail to deserialize.
     */
    static final long serialVersionUID = 1001L;

    /**
     * Never null when read through getColumns, which creates an empty Columns on demand;
     * getDataColumnCount reads the field directly.
     */
    private Columns columns;
    /**
     * Sort, filter, group and layout stay null until a setter, merge or a parser fills them; the
     * has* methods and convertToXmlElements test for null before use.
     */
    private Sort sort;
    private Filter filter;
    private Group group;
    private Layout layout;
    /**
     * Only stored, copied by merge and read back here; nothing in this class branches on it.
     */
    private boolean topLevel;
    /**
     * Each preferred list holds CatalogNode objects. The no-arg constructor starts all six as
     * empty lists, and createFromXml always replaces all six. getSecureMetadata rebuilds the
     * desks, func and forms lists and shares the views, previews and reports lists with its
     * source.
     */
    private List preferredFormsCatalogNodes;
    private List preferredFuncCatalogNodes;
    private List preferredDesksCatalogNodes;
    private List preferredViewsCatalogNodes;
    private List preferredPreviewsCatalogNodes;
    private List preferredReportsCatalogNodes;
    /**
     * Its QName is the desk name used for every lookup in the desks map or browser, and it is
     * written as the deskName attribute.
     */
    private Domain domain;
    /**
     * Key under which the definition sits in the preferences and in the environment cache; it is
     * set by getMetadata and by a successful setMetadata.
     */
    private String storageName;
    /**
     * Set when the desk no longer exists or, on the server side, when the principal lacks access
     * to it; getSecureMetadata returns null for an input with this flag.
     */
    private boolean forDelete;
    /**
     * Set whenever a stored column, rule, group or catalog node had to be dropped because it no
     * longer resolves or is not accessible; getMetadata logs a warning for it.
     */
    private boolean changed;
    private String viewName;

    /**
     * Page size, written as the pageSize attribute; 0 is stored when the attribute is empty or
     * absent.
     */
    private int resultSetMaxSize = 0;

    /**
     * Cap on the default columns built by the domain constructor; reference fields are not counted
     * against it.
     */
    private final int MAX_METADATA_DEFAULT_FIELDS = 10;

    /**
     * Suffix that touchMetadataViewName adds to mark a view name as modified.
     */
    private static final String TOUCHED_CHAR = "*";

    /**
     * Every preferred list starts as an empty, non-null list, so callers can add to them directly;
     * filter, sort, group, layout and domain stay null.
     */
    public MetadataImpl() {
        Columns cols = new Columns();
        List prfFunc = new ArrayList();
        List prfForms = new ArrayList();
        List prfDesks = new ArrayList();
        List prfViews = new ArrayList();
        List prfPreviews = new ArrayList();
        List prfReports = new ArrayList();
        setColumns(cols);
        setPreferredFuncCatalogNodes(prfFunc);
        setPreferredFormsCatalogNodes(prfForms);
        setPreferredDesksCatalogNodes(prfDesks);
        setPreferredViewsCatalogNodes(prfViews);
        setPreferredPreviewsCatalogNodes(prfPreviews);
        setPreferredReportsCatalogNodes(prfReports);
    }

    /**
     * Delegates with the environment's DbBrowser, so the domain is resolved through that browser.
     */
    public MetadataImpl(String deskName, Environment environment) {
        this(deskName, environment.getBrowser());
    }

    /**
     * Maps the desk name through PlaantUtilities to its original name and asks the browser for
     * that object's domain. When the object is not found or the remote call fails, a bare
     * DomainImpl is built from the original name so construction can still go on.
     */
    private static Domain findDomain(String deskName, DbBrowser dbb) {
        String deskOriginalName = PlaantUtilities.getDeskOriginalName(deskName);
        try {
            DbObject dbo = dbb.findObject(deskOriginalName);
            if (dbo == null) {
                return new DomainImpl(deskOriginalName);
            }
            return dbo.getDomain();
        } catch (RemoteException e) {
            Log.deb("Error constructing the Domain='" + deskName + "' ");
            e.printStackTrace();
            return new DomainImpl(deskOriginalName);
        }
    }

    /**
     * Resolves the domain first, because a delegating constructor must call this(...) as its first
     * statement.
     */
    public MetadataImpl(String deskName, DbBrowser dbb) {
        this(findDomain(deskName, dbb), dbb);
    }
    /**
     * Builds a default definition for the domain. Columns are the first non-reference fields from
     * getFields, capped at MAX_METADATA_DEFAULT_FIELDS, and the preferred form is the first form
     * reached in the desk's forms tree. Any exception is only logged, so the instance may end up
     * with columns but no preferred form.
     */
    public MetadataImpl(Domain domain, DbBrowser dbb) {
        this();
        this.domain = domain;
        Columns cols = this.getColumns();
        List prfFunc = this.getPreferredFuncCatalogNodes();
        List prfForms = this.getPreferredFormsCatalogNodes();
        try {
            // i counts only fields that are kept, so a desk with 15 plain fields gets columns for
            // the first 10 in getFields order; the 11th plain field triggers the break.
            int i = 0;
            List members = (List) dbb.getFields(domain.getQName());
            Iterator dbc = members.iterator();
            DbField dbf;
            while (dbc.hasNext()) {
                dbf = (DbField) dbc.next();
                // Reference fields (those with a refClass) are skipped before counting, so they
                // never use up one of the 10 slots.
                if (dbf.getRefClass() != null) {
                    continue;
                }
                i++;
                if (i > MAX_METADATA_DEFAULT_FIELDS) {
                    break;
                }
                Column cl = new Column();
                cl.setColumnName(dbf.getName());
                cl.setDbField(dbf);
                cols.addColumn(cl);
            }
            // The desk object is fetched again here to read its forms tree; an exception at this
            // point is caught below and leaves only the columns already added.
            DbObject dbo = dbb.findObject(domain.getQName());
            TreeNode tnForm = dbo.getFormsTree();
            DefaultMutableTreeNode tn1;
            CatalogNode cnF = null;
            // Only the path of first children is explored: starting at the root's first child, it
            // follows getChildAt(0) until it reaches a node of type "form" or a leaf.
            if (tnForm != null && tnForm.getChildCount() > 0) {
                tn1 = (DefaultMutableTreeNode) tnForm.getChildAt(0);
                cnF = (CatalogNode) tn1.getUserObject();
                // descend along the first children until a form node is reached
                while (!cnF.getType().equals("form") && tn1.getChildCount() != 0) {
                    tn1 = (DefaultMutableTreeNode) tn1.getChildAt(0);
                    cnF = (CatalogNode)tn1.getUserObject();
                }
            }
            // The descent can stop at a leaf that is not a form; in that case no preferred form is
            // added.
            if (cnF != null && cnF.getType().equals("form")) {
                prfForms.add(cnF);
            }
        } catch (Exception ex) {
            Log.deb("Error constructing the Metadata " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Combines the current filter with addedFilter as (old) AND (new). Example: old rules A, OR B
     * and new rule C become "(A", "OR B)", "AND (C)". The rule objects are reused, not copied, so
     * the parenthesis counts and logical operator are changed in place on both source filters.
     * Includes and excludes come from addedFilter when it has them, otherwise from the current
     * filter.
     */
    public Metadata addFilter(Filter addedFilter) {
        // A null or rule-less addedFilter leaves this unchanged, and any includes or excludes it
        // carries are ignored.
        if (addedFilter == null || addedFilter.getRulesCount() == 0) {
            return this;
        }
        Filter filter = this.getFilter();
        // With no current filter, a blank Filter stands in, so only the added rules reach the
        // result and its includes and excludes become the fallback values.
        if (filter == null) {
            filter = new Filter();
        }
        int numOldRules = filter.getRulesCount();
        int numNewRules = addedFilter.getRulesCount();
        Filter newFilter = new Filter();
        FilterRule firstRule = null;
        FilterRule lastRule = null;
        // Old rules are wrapped only when there are any; with none, the result is just the wrapped
        // added rules.
        if (numOldRules > 0) {
            firstRule = filter.getRule(0);
            // The first rule gets the extra left parenthesis and the last rule the extra right
            // one; with a single rule both land on it, so counts of 0/0 become 1/1.
            firstRule.setLeftParenthesis(firstRule.getLeftParenthesis() + 1);
            lastRule = filter.getRule(numOldRules - 1);
            lastRule.setRightParenthesis(lastRule.getRightParenthesis() + 1);
            for (int i = 0; i < numOldRules; i++) {
                newFilter.addRule(filter.getRule(i));
            }
        }
        firstRule = addedFilter.getRule(0);
        lastRule = addedFilter.getRule(numNewRules - 1);
        firstRule.setLeftParenthesis(firstRule.getLeftParenthesis() + 1);
        lastRule.setRightParenthesis(lastRule.getRightParenthesis() + 1);
        // Forcing AND on the first added rule is what joins the two groups; whatever operator that
        // rule carried before is overwritten.
        firstRule.setLogicalOp(Filter.AND_OP);
        for (int i = 0; i < numNewRules; i++) {
            newFilter.addRule(addedFilter.getRule(i));
        }
        newFilter.setIncludes(addedFilter.getIncludes() != null ? addedFilter.getIncludes() : filter.getIncludes());
        newFilter.setExcludes(addedFilter.getExcludes() != null ? addedFilter.getExcludes() : filter.getExcludes());
        // The field is replaced by a new Filter, but it contains the same rule objects as the two
        // inputs.
        this.setFilter(newFilter);
        return this;
    }

    /**
     * Takes over most of addedMetadata's state by reference: columns, group, layout, flags,
     * domain, storage name, view name, page size, and the forms and func lists. Sort rules are
     * appended to any existing sort, and filter rules are joined with AND. The desks, views,
     * previews and reports lists keep their current values.
     */
    public Metadata merge(Metadata addedMetadata) {
        /// add columns
        this.columns = addedMetadata.getColumns();
        /// merge sorts
        if (this.sort != null) {
            // When this has a sort, the added rules go after the existing ones; when it has none,
            // the added Sort object itself is shared.
            if (addedMetadata.getSort() != null) {
                for (int i = 0; i < addedMetadata.getSort().getRulesCount(); i++) {
                    this.sort.addRule(addedMetadata.getSort().getRule(i));
                }
            }
        } else {
            this.sort = addedMetadata.getSort();
        }
        /// merge filters
        if (this.filter != null) {
            // Both filters are wrapped once by wrapParenthesis, and the loop adds one more pair
            // around the added rules. Own rule A and added rule B therefore become (A) AND ((B)).
            // The added metadata's rules are changed in place.
            if (addedMetadata.getFilter() != null) {
                wrapParenthesis(this);
                wrapParenthesis(addedMetadata);
                for (int i = 0; i < addedMetadata.getFilter().getRulesCount(); i++) {
                    FilterRule rule = addedMetadata.getFilter().getRule(i);
                    // Only the first added rule gets AND; the operators on the later added rules
                    // are kept.
                    if (i == 0) {
                        rule.setLogicalOp(Filter.AND_OP);
                        rule.setLeftParenthesis(rule.getLeftParenthesis() + 1);
                    }
                    if (i == (addedMetadata.getFilter().getRulesCount() - 1)) {
                        rule.setRightParenthesis(rule.getRightParenthesis() + 1);
                    }
                    this.filter.addRule(rule);
                }
                // Unlike addFilter, includes and excludes are taken from the added filter even
                // when they are null.
                this.filter.setIncludes(addedMetadata.getFilter().getIncludes());
                this.filter.setExcludes(addedMetadata.getFilter().getExcludes());
            }
        } else {
            // With no own filter, the added Filter object is shared as is, with no parentheses
            // added.
            this.filter = addedMetadata.getFilter();
        }
        /// merge groups
        this.group = addedMetadata.getGroup();
        this.layout = addedMetadata.getLayout();
        this.topLevel = addedMetadata.isTopLevel();
        this.preferredFormsCatalogNodes = addedMetadata.getPreferredFormsCatalogNodes();
        this.preferredFuncCatalogNodes = addedMetadata.getPreferredFuncCatalogNodes();
        this.domain = addedMetadata.getDomain();
        this.storageName = addedMetadata.getStorageName();
        this.forDelete = addedMetadata.isForDelete();
        this.changed = addedMetadata.isChanged();
        this.resultSetMaxSize = addedMetadata.getResultSetMaxSize();
        this.viewName = addedMetadata.getViewName();
        return this;
    }

    /**
     * Wrap Metadata filter into parenthesis, so that it can be added into another filter without changing the resulted filtering conditioning
     * This method should be used for adding a filter to another filter.
     * @param mtd Metadata
     */
    private static void wrapParenthesis(Metadata mtd) {
        // Null or empty filters are left untouched; with one rule, that rule gets both the extra
        // left and the extra right parenthesis.
        Filter flt = mtd.getFilter();
        if (flt == null || flt.getRulesCount() <= 0) {
            return;
        }
        flt.getRule(0).setLeftParenthesis(flt.getRule(0).getLeftParenthesis() + 1);
        flt.getRule(flt.getRulesCount() - 1).setRightParenthesis(flt.getRule(flt.getRulesCount() - 1).getRightParenthesis() + 1);
    }

    /**
     * It'll apply a transformation on the View name (add a "*" at the end)
     */
    public void touchMetadataViewName() {
        // Examples: "Sales" becomes "Sales*", "Sales*" stays "Sales*", and both "" and "*" become
        // "". A null name is treated as "".
        String oldName = this.getViewName();
        if (oldName == null) {
            oldName = "";
        }
        String newName;
        // case that we are dealling with '' or it was already touched (for creation)
        if (("".equals(oldName)) || (TOUCHED_CHAR.equals(oldName))) {
            newName = "";
        } else {
            if (oldName.endsWith(TOUCHED_CHAR)) {
                newName = oldName;
            } else {
                newName = oldName + TOUCHED_CHAR;
            }
        }
        this.setViewName(newName);
    }

    public void setColumns(Columns cols) {
        this.columns = cols;
    }

    public Columns getColumns() {
        // Lazy creation means callers of this getter always get a usable Columns, even after
        // setColumns(null).
        if (this.columns == null) {
            this.columns = new Columns();
        }
        return this.columns;
    }

    public int getResultSetMaxSize() {
        return this.resultSetMaxSize;
    }

    public void setSort(Sort srt) {
        this.sort = srt;
    }

    public void setResultSetMaxSize(int resultSetMaxSize) {
        this.resultSetMaxSize = resultSetMaxSize;
    }

    public Sort getSort() {
        return this.sort;
    }

    public void setFilter(Filter flt) {
        this.filter = flt;
    }

    public Filter getFilter() {
        return this.filter;
    }

    public void setGroup(Group grp) {
        this.group = grp;
    }

    public Group getGroup() {
        return this.group;
    }

    public void setLayout(Layout lay) {
        this.layout = lay;
    }

    public Layout getLayout() {
        return this.layout;
    }

    public int getDataColumnCount() {
        // Reads the field directly rather than going through getColumns.
        return columns.getColumnCount();
    }

    public boolean hasSort() {
        // True only when a sort exists and has at least one rule; an empty Sort counts as no sort.
        return this.sort != null ? this.sort.getRulesCount() > 0 : false;
    }

    public boolean hasFilter() {
        boolean hasFilter = false;
        if (this.filter != null) {
            // A filter with no rules still counts when it carries explicit entries.
            if (this.filter.getRulesCount() > 0 || this.filter.hasExplicits()) {
                hasFilter = true;
            }
        }
        return hasFilter;
    }

    public boolean hasGroup() {
        // Only checks that a Group is present, not that any group in it is enabled.
        return this.group != null ;
    }

    public boolean hasLayout() {
        return this.layout != null;
    }

    public Collection getExplicitFilter() {
        return null;
    }

    public void setTopLevel(boolean tl) {
        this.topLevel = tl;
    }

    public boolean isTopLevel() {
        return this.topLevel;
    }

    public void setPreferredFuncCatalogNodes(List preferredFuncCatalogNodes) {
        this.preferredFuncCatalogNodes = preferredFuncCatalogNodes;
    }

    public List getPreferredFuncCatalogNodes() {
        return this.preferredFuncCatalogNodes;
    }

    public void setPreferredFormsCatalogNodes(List preferredFormsCatalogNodes) {
        this.preferredFormsCatalogNodes = preferredFormsCatalogNodes;
    }

    public List getPreferredFormsCatalogNodes() {
        return this.preferredFormsCatalogNodes;
    }

    /**
     * Gets a remote DbBrowser through JNDI, loads all desks as a map and parses with no principal.
     * RemoteException is an IOException, so remote failures are rethrown unchecked, while
     * malformed XML becomes a DbDefFormatException.
     */
    public static MetadataImpl createFromXml(String xmlMetadata) throws DbDefFormatException {
        // Every parser entry point reports format errors with this same error type, 3.
        final int errType = 3;
        try {
            DbBrowser dbb = getBrowser();
            Map desks = dbb.getObjectsAsMap();
            Document doc = Xml.createDocument(xmlMetadata);
            return createFromXml(doc.getDocumentElement(), desks, null);
        } catch (IOException e) {
            Log.err(e);
            throw new RuntimeException(e);
        } catch (SAXException e) {
            Log.err(e);
            throw new DbDefFormatException(errType, "Wrong XML format");
        }
    }

    /**
     * Same as the single-argument form, but the caller supplies the browser, so no JNDI lookup is
     * done.
     */
    public static MetadataImpl createFromXml(String xmlMetadata, DbBrowser dbb) throws DbDefFormatException {
        final int errType = 3;
        try {
            Map desks = dbb.getObjectsAsMap();
            Document doc = Xml.createDocument(xmlMetadata);
            return createFromXml(doc.getDocumentElement(), desks, null);
        } catch (IOException e) {
            Log.err(e);
            throw new RuntimeException(e);
        } catch (SAXException e) {
            Log.err(e);
            throw new DbDefFormatException(errType, "Wrong XML format");
        }
    }

    /**
     * Extension for the Default Metadata
     */
    public static String getMetadataNameDefaultExtension() {
        return String.valueOf('#') + "default";
    }

    /**
     * Each call looks up "DbBrowserBean", narrows it to the home interface and creates a new bean;
     * naming, remote and create failures are all rethrown as RuntimeException.
     */
    private static DbBrowser getBrowser(InitialContext initial) {
        try {
            Object objref = initial.lookup("DbBrowserBean");
            DbBrowserHome bhome = (DbBrowserHome) PortableRemoteObject.narrow(objref, DbBrowserHome.class);
            return bhome.create();
        } catch (NamingException e) {
            throw new RuntimeException(e);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } catch (CreateException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses a default InitialContext, so the JNDI environment comes from the running container or
     * system properties.
     */
    private static DbBrowser getBrowser() {
        try {
            return getBrowser(new InitialContext());
        } catch (NamingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This variant turns every failure, including I/O errors and DbDefFormatExceptions from the
     * element parser, into a DbDefFormatException with the generic message, so the inner message
     * appears only in the log.
     */
    public static MetadataImpl createFromXml(String xmlMetadata, Map desks, String principal) throws DbDefFormatException {
        final int errType = 3;
        try {
            Document doc = Xml.createDocument(xmlMetadata);
            return createFromXml(doc.getDocumentElement(), desks, principal);
        } catch (Exception ex) {
            Log.err(ex);
            throw new DbDefFormatException(errType, "Wrong XML format");
        }
    }

    /**
     * useRemoteBrowser selects a JNDI-created browser or the one in the current Environment. A
     * failed lookup is also reported as a DbDefFormatException.
     */
    public static MetadataImpl createFromXml(Document doc, boolean useRemoteBrowser) throws DbDefFormatException {
        final int errType = 3;
        try {
            DbBrowser dbb = useRemoteBrowser ? getBrowser() : Environment.get().getBrowser();
            Map desks = dbb.getObjectsAsMap();
            return createFromXml(doc.getDocumentElement(), desks, null);
        } catch (Exception ex) {
            Log.err(ex);
            throw new DbDefFormatException(errType, "Wrong XML format");
        }
    }

    /**
     * @param value Object
     */
    private static String formatFilterValue(Object value) {
        // Arrays are joined with ";" after formatting each element: [Date(1000), TRUE, null] gives
        // "1000;true;". createFromXml splits on ";" with a StringTokenizer, which drops empty
        // tokens, and a one-element array contains no ";", so it is read back as a single value.
        if (value instanceof Object[]) {
            Object[] arval = (Object[]) value;
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < arval.length; i++) {
                sb.append(formatFilterValueInternal(arval[i]));
                if (i < (arval.length - 1)) {
                    sb.append(";");
                }
            }
            return sb.toString();
        }
        return formatFilterValueInternal(value);
    }

    /**
     * @param value Object
     * @return String
     */
    private static String formatFilterValueInternal(Object value) {
        // Null becomes "", a Date becomes its epoch milliseconds, and any other value its
        // toString; parseFilterValue reverses these forms by field type.
        if (value == null) {
            return "";
        }
        String retVal = value.toString();
        if (value instanceof Date) {
            retVal = String.valueOf(((Date) value).getTime());
        } else if ((value instanceof Boolean)) {
            if (((Boolean) value).booleanValue()) {
                retVal = "true";
            } else {
                retVal = "false";
            }
        }
        return retVal;
    }

    /**
     * Try to make a satisfactory transformation to the object
     * @param dbf DbField
     * @param value String
     * @return Object
     */
    public static Object parseFilterValue(DbField dbf, String value) {
        // Inverse of formatFilterValue, driven by the field type. NUMERIC gives BigDecimal,
        // INTEGER gives Integer, BOOLEAN gives Boolean, and DATE and TIME give a Date from epoch
        // milliseconds, so "1000" on a DATE field becomes new Date(1000). Unparsable numbers
        // become null with a warning, and other types keep the string.
        if (value == null) {
            return null;
        }

        // Checked before the type, so a text containing "##" stays a FilterExpression even on
        // numeric or date fields.
        if (value.indexOf("##") > -1) {
           return new FilterExpression(value);
        }

        Object retVal = value;
        if (dbf.getType().equals(DbFieldType.NUMERIC_TYPE)) {
            try {
                retVal = new BigDecimal(value);
            } catch (NumberFormatException e) {
                retVal = null;
                Log.warn(e.getMessage());
            }
        } else if (dbf.getType().equals(DbFieldType.INTEGER_TYPE)) {
            try {
                retVal = new Integer(value);
            } catch (NumberFormatException e) {
                retVal = null;
                Log.warn(e.getMessage());
            }
        } else if (dbf.getType().equals(DbFieldType.BOOLEAN_TYPE)) {
            // Boolean parsing never fails: any text other than a case-insensitive "true" yields
            // false.
            retVal = new Boolean(value);
        } else if (dbf.getType().equals(DbFieldType.DATE_TYPE) || dbf.getType().equals(DbFieldType.TIME_TYPE)) {
            try {
                Long tim = new Long(value);
                retVal = new Date(tim.longValue());
            } catch (NumberFormatException e) {
                retVal = null;
                Log.warn(e.getMessage());
            }
        }
        return retVal;
    }

    /**
     * Main parser. The domain comes from the deskName attribute mapped to its original name, and
     * each section of metadataBody is read when present. Every column reference is resolved on the
     * server side without security checks, and anything that no longer resolves is dropped with
     * changed set. pageSize is read before the try block; every exception inside the try is
     * rethrown as a DbDefFormatException.
     */
    private static MetadataImpl createFromXml(Element root, Map desks, String principal) throws DbDefFormatException {
        boolean metadataChanged = false;
        MetadataImpl mtd = new MetadataImpl();
        final int errType = 3;
        final String deskName = root.getAttribute("deskName");
        final String deskOriginalName = PlaantUtilities.getDeskOriginalName(deskName);
        // The domain and view name are set before the desk lookup, so even a result marked for
        // deletion carries them.
        mtd.setDomain(new DomainImpl(deskOriginalName));
        mtd.setViewName(root.getAttribute("viewName"));
        Element mtdb = (Element) com.ixnovia.util.xml.Xml.findNodeById(root, "metadataBody");
        String pageSize = mtdb.getAttribute("pageSize");
        // DOM returns "" for an absent attribute, so a missing pageSize yields 0.
        if (pageSize != null && !"".equals(pageSize)) {
            mtd.setResultSetMaxSize(Integer.valueOf(pageSize).intValue());
        } else {
            mtd.setResultSetMaxSize(0);
        }
        try {
            DbObject dbo = null;
            // An empty desk name leaves dbo null and parsing goes on. A desk name missing from the
            // map returns early, marked forDelete, with only the domain, view name and page size
            // set.
            if (deskOriginalName != null && deskOriginalName.length() > 0) {
                dbo = (DbObject) desks.get(deskOriginalName);
                if (dbo == null) {
                    mtd.setForDelete(true);
                    return mtd;
                }
            }

            // Each column element becomes a resolved Column. width and printWidth must be
            // integers; a missing one ("") throws NumberFormatException, which surfaces as a
            // DbDefFormatException.
            Element cols = (Element) com.ixnovia.util.xml.Xml.findNodeById(mtdb, "columns");
            if (cols != null) {
                Columns columns = new Columns();
                NodeList columnList = cols.getElementsByTagName("column");
                for (int i = 0; i < columnList.getLength(); i++) {
                    Element ncol = (Element) columnList.item(i);
                    String colName = ncol.getAttribute("columnName");
                    String colAlias = ncol.getAttribute("columnAlias");
                    int width = Integer.parseInt(ncol.getAttribute("width"));
                    int printWidth = Integer.parseInt(ncol.getAttribute("printWidth"));
                    // Columns, and the filter and sort rules below, are resolved against the
                    // original desk name.
                    Column col = recreateColumnFromItsName(deskOriginalName, colName, desks, principal, null, false);
                    // An unresolvable column is dropped and the whole definition is flagged
                    // changed, so the caller can tell it differs from what was stored.
                    if (col == null) {
                        mtd.setChanged(true);
                    } else {
                        col.setWidth(width);
                        col.setPrintWidth(printWidth);
                        col.setColumnAlias(colAlias);
                        // Per-column grouping: each group element maps a groupId to the funcId
                        // applied to this column in that group.
                        Element groups = (Element) com.ixnovia.util.xml.Xml.findNodeById(ncol, "groups");
                        if (groups != null) {
                            NodeList groupList = groups.getElementsByTagName("group");
                            for (int j = 0; j < groupList.getLength(); j++) {
                                Element group = (Element) groupList.item(j);
                                String groupId = group.getAttribute("groupId");
                                String funcId = group.getAttribute("funcId");
                                col.setGroupFunction(groupId, funcId);
                            }
                        }
                        // Nested metadata is parsed recursively with the same desks and principal;
                        // its own deskName attribute selects the desk it resolves against.
                        Element nestedMetadataElem = (Element) com.ixnovia.util.xml.Xml.findNodeById(ncol, "metadata");
                        if (nestedMetadataElem != null) {
                            Metadata nestedMetadata = null;
                            nestedMetadata = MetadataImpl.createFromXml(nestedMetadataElem, desks, principal);
                            col.setNestedMetadata(nestedMetadata);
                        }
                        columns.addColumn(col);
                    }
                }
                mtd.setColumns(columns);
            }
            // Group flags are true only for a case-insensitive "true" after trimming; any other
            // value, including a missing attribute, leaves them false.
            Element egroups = (Element) com.ixnovia.util.xml.Xml.findNodeById(mtdb, "groups");
            if (egroups != null) {
                Group group = new Group();
                String groupPage = egroups.getAttribute("groupPage");
                String groupReport = egroups.getAttribute("groupReport");
                String countForPage = egroups.getAttribute("countForPage");
                String countForReport = egroups.getAttribute("countForReport");
                if (groupPage != null && groupPage.trim().equalsIgnoreCase("true")) {
                    group.setGroupPage(true);
                }
                if (groupReport != null && groupReport.trim().equalsIgnoreCase("true")) {
                    group.setGroupReport(true);
                }
                if (countForPage != null && countForPage.trim().equalsIgnoreCase("true")) {
                    group.setCountForPage(true);
                }
                if (countForReport != null && countForReport.trim().equalsIgnoreCase("true")) {
                    group.setCountForReport(true);
                }
                // Each group element sets that groupId's enabled and countForGroup flags, each
                // following the same "true" rule.
                NodeList groupList = egroups.getElementsByTagName("group");
                for (int i = 0; i < groupList.getLength(); i++) {
                    Element egroup = (Element) groupList.item(i);
                    String groupId = egroup.getAttribute("groupId");
                    String enabledA = egroup.getAttribute("enabled");
                    boolean enabled = false;
                    if (enabledA != null && enabledA.trim().equalsIgnoreCase("true")) {
                        enabled = true;
                    }
                    group.setGroupEnabled(groupId, enabled);
                    String countForGroupA = egroup.getAttribute("countForGroup");
                    boolean countForGroup = false;
                    if (countForGroupA != null && countForGroupA.trim().equalsIgnoreCase("true")) {
                        countForGroup = true;
                    }
                    group.setCountForGroup(groupId, countForGroup);
                }
                mtd.setGroup(group);
            }
            // Layout flags follow the same trimmed, case-insensitive "true" rule; header and
            // footer texts are copied as is, with "" for missing attributes.
            Element elayout = (Element) com.ixnovia.util.xml.Xml.findNodeById(mtdb, "layout");
            if (elayout != null) {
                Layout layout = new Layout();
                String printHeader = elayout.getAttribute("printHeader");
                String printFooter = elayout.getAttribute("printFooter");
                String printColumnDividers = elayout.getAttribute("printColumnDividers");
                String printRowDividers = elayout.getAttribute("printRowDividers");
                String printColumnTitles = elayout.getAttribute("printColumnTitles");
                String printSubtotalsOnly = elayout.getAttribute("printSubtotalsOnly");
                String landscape = elayout.getAttribute("landscape");
                if (printHeader != null && printHeader.trim().equalsIgnoreCase("true")) {
                    layout.setPrintHeader(true);
                }
                if (printFooter != null && printFooter.trim().equalsIgnoreCase("true")) {
                    layout.setPrintFooter(true);
                }
                if (printColumnDividers != null && printColumnDividers.trim().equalsIgnoreCase("true")) {
                    layout.setPrintColumnDividers(true);
                }
                if (printRowDividers != null && printRowDividers.trim().equalsIgnoreCase("true")) {
                    layout.setPrintRowDividers(true);
                }
                if (printColumnTitles != null && printColumnTitles.trim().equalsIgnoreCase("true")) {
                    layout.setPrintColumnTitles(true);
                }
                if (printSubtotalsOnly != null && printSubtotalsOnly.trim().equalsIgnoreCase("true")) {
                    layout.setPrintSubtotalsOnly(true);
                }
                if (landscape != null && landscape.trim().equalsIgnoreCase("true")) {
                    layout.setLandscape(true);
                }
                layout.setHeaderLeft(elayout.getAttribute("headerLeft"));
                layout.setHeaderCenter(elayout.getAttribute("headerCenter"));
                layout.setHeaderRight(elayout.getAttribute("headerRight"));
                layout.setFooterLeft(elayout.getAttribute("footerLeft"));
                layout.setFooterCenter(elayout.getAttribute("footerCenter"));
                layout.setFooterRight(elayout.getAttribute("footerRight"));
                mtd.setLayout(layout);
            }
            Element efilter = (Element) com.ixnovia.util.xml.Xml.findNodeById(mtdb, "filter");
            if (efilter != null) {
                Filter filter = new Filter();
                NodeList efilterRuleList = efilter.getElementsByTagName("filterRule");
                for (int i = 0; i < efilterRuleList.getLength(); i++) {
                    Node nfilterRule = efilterRuleList.item(i);
                    // Only the exact text "AND" gives AND_OP; anything else, including a missing
                    // attribute, gives OR_OP.
                    byte logicalOp = ((Element) nfilterRule).getAttribute("logicalOp").equals("AND") ? Filter.AND_OP :
                                     Filter.OR_OP;
                    String colName = ((Element) nfilterRule).getAttribute("columnName");
                    String colAlias = ((Element) nfilterRule).getAttribute("columnAlias");
                    Column col = null;
                    // The marker name "_aggregated_" stands for an aggregated condition, rebuilt
                    // from the grouping column, the aggregated column and the function name
                    // instead of from a single column.
                    if (!"_aggregated_".equals(colName)) {
                        col = recreateColumnFromItsName(deskOriginalName, colName, desks, principal, null, false);
                    } else {
                        col = new AggregatedConditionColumn();
                        String groupingColName = ((Element) nfilterRule).getAttribute("groupingColumnName");
                        String aggregatedColName = ((Element) nfilterRule).getAttribute("aggregatedColumnName");
                        String aggregatedFuncName = ((Element) nfilterRule).getAttribute("aggregatedFunctionName");
                        Column groupingColumn = recreateColumnFromItsName(deskOriginalName, groupingColName,
                                desks, principal, null, false);
                        Column aggregatedColumn = recreateColumnFromItsName(deskOriginalName, aggregatedColName,
                                desks, principal, null, false);
                        ((AggregatedConditionColumn)col).setGroupingColumn(groupingColumn);
                        ((AggregatedConditionColumn)col).setAggregatedColumn(aggregatedColumn);
                        int aggregatedFunctionIndex = AggregatedConditionColumn.getAggregatedFunctionIndex(aggregatedFuncName);
                        ((AggregatedConditionColumn)col).setAggregatedFunction(aggregatedFunctionIndex);
                        // changed is set when the grouping column is gone, or when the aggregated
                        // column is gone and the function is not COUNT, since COUNT needs no
                        // column. The rule itself is still added below.
                        if (groupingColumn == null ||
                            (aggregatedColumn == null && aggregatedFunctionIndex != AggregatedConditionColumn.COUNT)) {
                            mtd.setChanged(true);
                        }
                    }
                    // A plain rule whose column no longer resolves is dropped rather than kept
                    // with a null column.
                    if (col == null) {
                        mtd.setChanged(true);
                    } else {
                        col.setColumnAlias(colAlias);
                        String critNam = ((Element) nfilterRule).getAttribute("criterium");
                        // Linear search of Filter.CRIT_NAMES starting at index 1, so index 0 is
                        // never matched. If CRIT_NAMES[3] equals the attribute, the criterium is
                        // 3. A name not in the table runs past its end, and that exception becomes
                        // a DbDefFormatException.
                        int j = 1;
                        while (!Filter.CRIT_NAMES[j].equals(critNam)) { // get the index for the criterium given by its name
                            j++;
                        }
                        byte criterium = (byte) j;
                        String value = ((Element) nfilterRule).getAttribute("value");
                        Object filterValue = null;
                        // A value containing ";" becomes an array, each token parsed by the
                        // column's field type; "1;2" on an INTEGER field gives {Integer 1, Integer
                        // 2}.
                        if (value != null && value.indexOf(";") > -1) {
                            // Object array
                            StringTokenizer st = new StringTokenizer(value, ";");
                            Object[] parsedValues = new Object[st.countTokens()];
                            for (int it = 0; it < parsedValues.length; it++) {
                                parsedValues[it] = parseFilterValue(col.getDbField(), st.nextToken());
                            }
                            filterValue = parsedValues;
                        } else {
                            filterValue = parseFilterValue(col.getDbField(), value);
                        }
                        // Parenthesis counts default to 0 when absent, matching
                        // convertToXmlElements, which writes them only when positive.
                        String leftParenthesis = ((Element) nfilterRule).getAttribute("leftParenthesis");
                        String rightParenthesis = ((Element) nfilterRule).getAttribute("rightParenthesis");
                        int leftParenthesisI = 0;
                        int rightParenthesisI = 0;
                        if (leftParenthesis != null && leftParenthesis.length() > 0) {
                            leftParenthesisI = Integer.parseInt(leftParenthesis);
                        }
                        if (rightParenthesis != null && rightParenthesis.length() > 0) {
                            rightParenthesisI = Integer.parseInt(rightParenthesis);
                        }
                        // Unlike the group and layout flags, these booleans are compared without
                        // trimming.
                        String interactive = ((Element) nfilterRule).getAttribute("interactive");
                        boolean interactiveB = false;
                        if (interactive != null && interactive.equalsIgnoreCase("true")) {
                            interactiveB = true;
                        }
                        String ignoreUppercase = ((Element) nfilterRule).getAttribute("ignoreUppercase");
                        boolean ignoreUppercaseB = false;
                        if (ignoreUppercase != null && ignoreUppercase.equalsIgnoreCase("true")) {
                            ignoreUppercaseB = true;
                        }
                        filter.addRule(new FilterRule(logicalOp, leftParenthesisI, col, criterium, filterValue,
                                rightParenthesisI, interactiveB, ignoreUppercaseB));
                    }
                }
                mtd.setFilter(filter);
            }
            Element esort = (Element) com.ixnovia.util.xml.Xml.findNodeById(mtdb, "sort");
            if (esort != null) {
                Sort sort = new Sort();
                NodeList esortRuleList = esort.getElementsByTagName("sortRule");
                for (int i = 0; i < esortRuleList.getLength(); i++) {
                    Node nsortRule = esortRuleList.item(i);
                    String colName = ((Element) nsortRule).getAttribute("columnName");
                    String colAlias = ((Element) nsortRule).getAttribute("columnAlias");
                    boolean isDescending = false;
                    String isDescendingAttr = ((Element) nsortRule).getAttribute("isDescending");
                    // isDescending is compared case-sensitively; only the exact text "true" sets
                    // it.
                    if (isDescendingAttr != null && isDescendingAttr.equals("true")) {
                        isDescending = true;
                    }
                    String colExpression = ((Element) nsortRule).getAttribute("sortExpression");
                    // A non-blank sortExpression makes an expression rule, and columnName is then
                    // ignored; otherwise the named column must resolve or the rule is dropped.
                    if (colExpression != null && !colExpression.trim().equals("")) {
                        sort.addRule(new SortRuleExpression(colExpression, isDescending));
                    } else {
                        Column col = recreateColumnFromItsName(deskOriginalName, colName, desks, principal, null, false);
                        if (col == null) {
                            mtd.setChanged(true);
                        } else {
                            col.setColumnAlias(colAlias);
                            sort.addRule(new SortRule(col, isDescending));
                        }
                    }
                }
                mtd.setSort(sort);
            }
            // The func section can also hold desk nodes. With a desk named, "businessMethod" nodes
            // go to the func list and "desk" nodes to the desks list; without one, "desk" and
            // "separator" nodes go to the desks list. Every other node type is dropped and sets
            // changed.
            Element eprfFunc = (Element) com.ixnovia.util.xml.Xml.findNodeById(mtdb, "preferredFuncCatalogNodes");
            // prfDesks collects desk nodes found in the func section; they are put ahead of the
            // desks section's nodes below.
            List prfFunc = new ArrayList();
            List prfDesks = new ArrayList();
            if (eprfFunc != null) {
                NodeList ecatalogNodeList = eprfFunc.getElementsByTagName("catalogNode");
                for (int i = 0; i < ecatalogNodeList.getLength(); i++) {
                    Node ncatalogNode = ecatalogNodeList.item(i);
                    String id = ((Element) ncatalogNode).getAttribute("id");
                    String name = ((Element) ncatalogNode).getAttribute("name");
                    String type = ((Element) ncatalogNode).getAttribute("type");
                    if (deskOriginalName != null && deskOriginalName.length() > 0) {
                        if (type.equals("businessMethod")) {
                            // dbo is non-null here, since a non-empty desk name either found its
                            // object or returned early. The display name is re-read from the live
                            // descriptor, not from the stored name attribute.
                            BusinessMethodDescriptor bf = (BusinessMethodDescriptor) dbo.getBussinesMethod(id);
                            if (bf == null) {
                                mtd.setChanged(true);
                            } else {
                                CatalogNode cn = new CatalogNode(bf.getHumanReadableName(), id, type, false);
                                prfFunc.add(cn);
                            }
                        } else if (type.equals("desk")) {
                            DbObject dbo1 = (DbObject) desks.get(id);
                            if (dbo1 == null) {
                                mtd.setChanged(true);
                            } else {
                                CatalogNode cn = new CatalogNode(dbo1.getHumanReadableName(), id, type, false);
                                prfDesks.add(cn);
                            }
                        } else {
                            // other catalog node types are skipped
                            mtd.setChanged(true);
                        }
                    } else {
                        if (type.equals("desk")) {
                            DbObject dbo1 = (DbObject) desks.get(id);
                            if (dbo1 == null) {
                                mtd.setChanged(true);
                            } else {
                                CatalogNode cn = new CatalogNode(dbo1.getHumanReadableName(), id, type, false);
                                prfDesks.add(cn);
                            }
                        } else if (type.equals("separator")) {
                            // Separators have no backing object, so their stored name attribute is
                            // kept as the display name.
                            CatalogNode cn = new CatalogNode(name, id, type, false);
                            prfDesks.add(cn);
                        } else {
                            // nothing else kept in the desks CN
                            mtd.setChanged(true);
                        }
                    }
                }
            }
            mtd.setPreferredFuncCatalogNodes(prfFunc);
            mtd.setPreferredDesksCatalogNodes(prfDesks);
            Element eprfForms = (Element) com.ixnovia.util.xml.Xml.findNodeById(mtdb, "preferredFormsCatalogNodes");
            List prfForms = new ArrayList();
            if (eprfForms != null) {
                NodeList ecatalogNodeList = eprfForms.getElementsByTagName("catalogNode");
                for (int i = 0; i < ecatalogNodeList.getLength(); i++) {
                    Node ncatalogNode = ecatalogNodeList.item(i);
                    String id = ((Element) ncatalogNode).getAttribute("id");
                    String type = ((Element) ncatalogNode).getAttribute("type");
                    // Each form id is looked up on the desk's DbObject; a missing descriptor drops
                    // the node and sets changed, and the display name comes from the descriptor.
                    FormDescriptor fd = dbo.getFormDescriptor(id);
                    if (fd == null) {
                        mtd.setChanged(true);
                    } else {
                        CatalogNode cn = new CatalogNode(fd.getHumanName(), id, type, false);
                        prfForms.add(cn);
                    }
                }
            }
            mtd.setPreferredFormsCatalogNodes(prfForms);
            Element eprfDesks = (Element) com.ixnovia.util.xml.Xml.findNodeById(mtdb, "preferredDesksCatalogNodes");
            List prfDesks1 = new ArrayList();
            if (eprfDesks != null) {
                NodeList ecatalogNodeList = eprfDesks.getElementsByTagName("catalogNode");
                for (int i = 0; i < ecatalogNodeList.getLength(); i++) {
                    Node ncatalogNode = ecatalogNodeList.item(i);
                    String id = ((Element) ncatalogNode).getAttribute("id");
                    String name = ((Element) ncatalogNode).getAttribute("name");
                    String type = ((Element) ncatalogNode).getAttribute("type");
                    CatalogNode cn;
                    // Same rule as the desk-less func branch: desks must exist in the map,
                    // separators are kept, and other types are dropped.
                    if (type.equals("desk")) {
                        DbObject dbo1 = (DbObject) desks.get(id);
                        if (dbo1 == null) {
                            mtd.setChanged(true);
                        } else {
                            cn = new CatalogNode(dbo1.getHumanReadableName(), id, type, false);
                            prfDesks1.add(cn);
                        }
                    } else if (type.equals("separator")) {
                        cn = new CatalogNode(name, id, type, false);
                        prfDesks1.add(cn);
                    } else {
                        // nothing else kept in the desks CN
                        mtd.setChanged(true);
                    }
                }
            }
            // Desks from the func section come first. For example, func section [D1] and desks
            // section [D2, separator] give [D1, D2, separator].
            if (mtd.getPreferredDesksCatalogNodes() != null && !mtd.getPreferredDesksCatalogNodes().isEmpty()) {
                mtd.getPreferredDesksCatalogNodes().addAll(prfDesks1);
            } else {
                mtd.setPreferredDesksCatalogNodes(prfDesks1);
            }

            // Views, previews and reports are kept as stored, with no lookup, so their name, id
            // and type are not checked against the repository.
            Element eprfViews = (Element) com.ixnovia.util.xml.Xml.findNodeById(mtdb, "preferredViewsCatalogNodes");
            List prfViews = new ArrayList();
            if (eprfViews != null) {
                NodeList ecatalogNodeList = eprfViews.getElementsByTagName("catalogNode");
                for (int i = 0; i < ecatalogNodeList.getLength(); i++) {
                    Node ncatalogNode = ecatalogNodeList.item(i);
                    String id = ((Element) ncatalogNode).getAttribute("id");
                    String name = ((Element) ncatalogNode).getAttribute("name");
                    String type = ((Element) ncatalogNode).getAttribute("type");
                    CatalogNode cn = new CatalogNode(name, id, type, false);
                    prfViews.add(cn);
                }
            }
            mtd.setPreferredViewsCatalogNodes(prfViews);

            Element eprfPreviews = (Element) com.ixnovia.util.xml.Xml.findNodeById(mtdb, "preferredPreviewsCatalogNodes");
            List prfPreviews = new ArrayList();
            if (eprfPreviews != null) {
                NodeList ecatalogNodeList = eprfPreviews.getElementsByTagName("catalogNode");
                for (int i = 0; i < ecatalogNodeList.getLength(); i++) {
                    Node ncatalogNode = ecatalogNodeList.item(i);
                    String id = ((Element) ncatalogNode).getAttribute("id");
                    String name = ((Element) ncatalogNode).getAttribute("name");
                    String type = ((Element) ncatalogNode).getAttribute("type");
                    CatalogNode cn = new CatalogNode(name, id, type, false);
                    prfPreviews.add(cn);
                }
            }
            mtd.setPreferredPreviewsCatalogNodes(prfPreviews);

            Element eprfReports = (Element) com.ixnovia.util.xml.Xml.findNodeById(mtdb, "preferredReportsCatalogNodes");
            List prfReports = new ArrayList();
            if (eprfReports != null) {
                NodeList ecatalogNodeList = eprfReports.getElementsByTagName("catalogNode");
                for (int i = 0; i < ecatalogNodeList.getLength(); i++) {
                    Node ncatalogNode = ecatalogNodeList.item(i);
                    String id = ((Element) ncatalogNode).getAttribute("id");
                    String name = ((Element) ncatalogNode).getAttribute("name");
                    String type = ((Element) ncatalogNode).getAttribute("type");
                    CatalogNode cn = new CatalogNode(name, id, type, false);
                    prfReports.add(cn);
                }
            }
            mtd.setPreferredReportsCatalogNodes(prfReports);
        } catch (Exception ex) {
            Log.err(ex);
            throw new DbDefFormatException(errType, ex.toString());
        }
        return mtd;
    }

    /**
     * Resolves a column name, possibly a dotted path through reference fields, into a new Column.
     * For "customer.city" on desk Order, the customer member's refClass gives the next desk, and
     * city is looked up there. A missing desk, member or refClass returns null. A null env means
     * lookups in the desks map; otherwise the env browser is used. The Column keeps the full
     * dotted name.
     */
    private static Column recreateColumnFromItsName(String deskName, String colName, java.util.Map desks, String principal, Environment env, boolean securityTestNeed) {
        StringTokenizer st = null;
        String colRefName = null;
        String colRefDesk = null;
        String colShortName = null;
        String deskFldName = null;
        Column col = null;
        final boolean serverSide = env == null;
        final boolean isShort = colName.indexOf(".") == -1;

        try {
            if (isShort) {
                colShortName = colName;
                deskFldName = deskName;
            } else {
                // follow the reference chain to find the desk owning the last field
                st = new StringTokenizer(colName, ".");
                colRefDesk = deskName;
                // Every token but the last names a reference field, and each step moves colRefDesk
                // to that field's refClass.
                while (st.countTokens() > 1) {
                    colRefName = st.nextToken();
                    deskFldName = null;
                    if (serverSide) {
                        DbObject dbObject = (DbObject) desks.get(colRefDesk);
                        if (dbObject != null) {
                            DbField dbField = dbObject.getMember(colRefName);
                            if (dbField != null) {
                                deskFldName = dbField.getRefClass();
                            }
                        }
                    } else {
                        DbObject dbObject = env.getBrowser().
                                            findObject(colRefDesk);
                        if (dbObject != null) {
                            DbField dbField = dbObject.getMember(colRefName);
                            if (dbField != null) {
                                deskFldName = dbField.getRefClass();
                            }
                        }
                    }
                    // A non-reference field in the middle of the path has no refClass, so the path
                    // cannot continue and the method returns null.
                    colRefDesk = deskFldName;
                    if (colRefDesk == null) {
                        return null;
                    }
                }
                // The last token is the field looked up on the final desk.
                colShortName = st.nextToken();
            }
            DbField dbFld;
            if (serverSide) {
                DbObject dbo = (DbObject) desks.get(deskFldName);
                if (dbo == null) {
                    return null;
                }
                dbFld = dbo.getMember(colShortName);
                if (dbFld == null) {
                    return null;
                }
                // Access checks run only on the server side with the flag set, and only on the
                // final desk and field, not on the desks passed through along the path.
                if (securityTestNeed) {
                    boolean allowed = SecurityApplication.hasBasicAccess(dbo, principal);
                    if (!allowed) {
                        return null;
                    }
                    allowed = SecurityApplication.hasBasicAccess(dbFld, principal);
                    if (!allowed) {
                        return null;
                    }
                }
            } else {
                // On the client side the field is only checked for existence, whatever
                // securityTestNeed says.
                DbObject dbo = env.getBrowser().findObject(deskFldName);
                if (dbo == null) {
                    return null;
                }
                dbFld = dbo.getMember(colShortName);
                if (dbFld == null) {
                    return null;
                }
            }
            col = new Column();
            col.setColumnName(colName);
            col.setDbField(dbFld);
        } catch (RemoteException rex) {
            throw new RuntimeException(rex);
        }
        return col;
    }

    public String convertToXml() {
        // Builds the DOM with convertToDom and serializes it through XmlWriter.
        return XmlWriter.toString(convertToDom(), true);
    }

    public Document convertToDom() {
        Document doc;
        try {
            // Uses a fresh JAXP builder for each call; a configuration failure is rethrown as
            // RuntimeException.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.newDocument();
        } catch (ParserConfigurationException ex) {
            throw new RuntimeException("Unable to create XML document");
        }
        convertToXmlElements(doc, doc, this);
        return doc;
    }

    /**
     * Appends a "metadata" element under documentRoot. For nested column metadata, documentRoot is
     * the column element, which is where createFromXml looks for it. Sections are written in a
     * fixed order: columns, groups, layout, filter, sort, then the six catalog lists.
     */
    private static void convertToXmlElements(Node documentRoot, Document doc, MetadataImpl mtd) {
        Element root = doc.createElement("metadata");
        // With no domain, an empty deskName is written, which createFromXml treats as no desk.
        root.setAttribute("deskName", mtd.domain != null ? mtd.domain.getQName() : "");
        // Writes the raw field, not getViewName, so no null-to-"" mapping is applied.
        root.setAttribute("viewName", mtd.viewName);
        documentRoot.appendChild(root);
        // The creator element carries a generation timestamp; createFromXml never reads it.
        Element creator = doc.createElement("creator");
        creator.setAttribute("name", "Metadata-generated");
        creator.setAttribute("copyright", "(c) Example Corp");
        creator.setAttribute("version", "1.0");
        creator.setAttribute("date", (new Date()).toString());
        root.appendChild(creator);
        Element mtdBody = doc.createElement("metadataBody");
        // pageSize is always written, with "0" meaning no limit.
        mtdBody.setAttribute("pageSize", String.valueOf(mtd.getResultSetMaxSize()));
        root.appendChild(mtdBody);
        Columns cols = mtd.getColumns();
        // getColumns never returns null, so a columns element is always written, even when empty.
        if (cols != null) {
            Element ecols = doc.createElement("columns");
            mtdBody.appendChild(ecols);
            for (int i = 0; i < cols.getColumnCount(); i++) {
                Element ecol = doc.createElement("column");
                Column col = cols.getColumn(i);
                ecol.setAttribute("columnName", col.getColumnName());
                // An alias is written only when present; on reading, a missing attribute gives "".
                if (col.hasAlias()) {
                    ecol.setAttribute("columnAlias", col.getColumnAlias());
                }
                ecol.setAttribute("width", String.valueOf(col.getWidth()));
                ecol.setAttribute("printWidth", String.valueOf(col.getPrintWidth()));

                // The column's group map pairs each groupId with its function id, the same pairs
                // createFromXml passes to setGroupFunction.
                if (col.isGrouped()) {
                    Element egrps = doc.createElement("groups");
                    ecol.appendChild(egrps);
                    Map grpInfo = col.getGroupInfo();
                    Iterator it = grpInfo.keySet().iterator();
                    while (it.hasNext()) {
                        Element egrp = doc.createElement("group");
                        String grpId = (String) it.next();
                        String fcId = (String) grpInfo.get(grpId);
                        egrp.setAttribute("funcId", fcId);
                        egrp.setAttribute("groupId", grpId);
                        egrps.appendChild(egrp);
                    }
                }
                // The cast means nested metadata must be a MetadataImpl to be written.
                MetadataImpl nestedMetadata = (MetadataImpl) col.getNestedMetadata();
                if (nestedMetadata != null) {
                    convertToXmlElements(ecol, doc, nestedMetadata);
                }
                ecols.appendChild(ecol);
            }
        }
        Group group = mtd.getGroup();
        if (group != null) {
            Element egroups = doc.createElement("groups");
            egroups.setAttribute("groupPage", group.isGroupPage() ? "true" : "false");
            egroups.setAttribute("groupReport", group.isGroupReport() ? "true" : "false");
            egroups.setAttribute("countForPage", group.isCountForPage() ? "true" : "false");
            egroups.setAttribute("countForReport", group.isCountForReport() ? "true" : "false");
            mtdBody.appendChild(egroups);
            Map groupInfo = group.getGroupInfo();
            Iterator it = groupInfo.keySet().iterator();
            while (it.hasNext()) {
                String groupId = (String) it.next();
                // The group info map holds a Boolean enabled flag per groupId; countForGroup is
                // queried separately.
                boolean enabled = ((Boolean) groupInfo.get(groupId)).booleanValue();
                boolean countForGroup = group.isCountForGroup(groupId);
                Element egroup = doc.createElement("group");
                egroup.setAttribute("groupId", groupId);
                egroup.setAttribute("enabled", enabled ? "true" : "false");
                egroup.setAttribute("countForGroup", countForGroup ? "true" : "false");
                egroups.appendChild(egroup);
            }
        }
        Layout layout = mtd.getLayout();
        if (layout != null) {
            Element elayout = doc.createElement("layout");
            elayout.setAttribute("printHeader", layout.isPrintHeader() ? "true" : "false");
            elayout.setAttribute("printFooter", layout.isPrintFooter() ? "true" : "false");
            elayout.setAttribute("printColumnDividers", layout.isPrintColumnDividers() ? "true" : "false");
            elayout.setAttribute("printRowDividers", layout.isPrintRowDividers() ? "true" : "false");
            elayout.setAttribute("printColumnTitles", layout.isPrintColumnTitles() ? "true" : "false");
            elayout.setAttribute("printSubtotalsOnly", layout.isPrintSubtotalsOnly() ? "true" : "false");
            elayout.setAttribute("landscape", layout.isLandscape() ? "true" : "false");
            elayout.setAttribute("headerLeft", layout.getHeaderLeft());
            elayout.setAttribute("headerCenter", layout.getHeaderCenter());
            elayout.setAttribute("headerRight", layout.getHeaderRight());
            elayout.setAttribute("footerLeft", layout.getFooterLeft());
            elayout.setAttribute("footerCenter", layout.getFooterCenter());
            elayout.setAttribute("footerRight", layout.getFooterRight());
            mtdBody.appendChild(elayout);
        }
        Filter filter = mtd.getFilter();
        if (filter != null) {
            Element efilter = doc.createElement("filter");
            mtdBody.appendChild(efilter);
            for (int i = 0; i < filter.getRulesCount(); i++) {
                FilterRule rule = filter.getRule(i);
                Element efilterRule = doc.createElement("filterRule");
                efilterRule.setAttribute("logicalOp", rule.getLogicalOp() == Filter.AND_OP ? "AND" : "OR");
                // Aggregated conditions are written under the marker name "_aggregated_" with the
                // grouping column, the optional aggregated column and the function name from
                // FUNC_IDS, which is what createFromXml expects.
                if (rule.getColumn() instanceof AggregatedConditionColumn) {
                    efilterRule.setAttribute("columnName", "_aggregated_");
                    efilterRule.setAttribute("groupingColumnName",
                                             ((AggregatedConditionColumn) rule.getColumn()).getGroupingColumn()
                                             .getColumnName());
                    if (((AggregatedConditionColumn) rule.getColumn()).getAggregatedColumn() != null) {
                        efilterRule.setAttribute("aggregatedColumnName",
                             ((AggregatedConditionColumn) rule.getColumn()).getAggregatedColumn()
                             .getColumnName());
                    }
                    efilterRule.setAttribute("aggregatedFunctionName",
                             AggregatedConditionColumn.FUNC_IDS[((AggregatedConditionColumn) rule.getColumn()).getAggregatedFunction()]);

                } else {
                    efilterRule.setAttribute("columnName", rule.getColumn().getColumnName());
                }
                if (rule.getColumn().hasAlias()) {
                    efilterRule.setAttribute("columnAlias", rule.getColumn().getColumnAlias());
                }
                // The criterium is written as its name from CRIT_NAMES and turned back into an
                // index by scanning that table on read.
                efilterRule.setAttribute("criterium", Filter.CRIT_NAMES[rule.getCriterium()]);
                efilterRule.setAttribute("value", formatFilterValue(rule.getValue()));
                efilterRule.setAttribute("interactive", rule.isInteractive() ? "true" : "false");
                efilterRule.setAttribute("ignoreUppercase", rule.isIgnoreUppercase() ? "true" : "false");
                efilter.appendChild(efilterRule);
                // Parenthesis counts are written only when positive; readers default missing ones
                // to 0.
                if (rule.getLeftParenthesis() > 0) {
                    efilterRule.setAttribute("leftParenthesis", String.valueOf(rule.getLeftParenthesis()));
                }
                if (rule.getRightParenthesis() > 0) {
                    efilterRule.setAttribute("rightParenthesis", String.valueOf(rule.getRightParenthesis()));
                }
            }
        }
        Sort srt = mtd.getSort();
        if (srt != null) {
            Element esort = doc.createElement("sort");
            mtdBody.appendChild(esort);
            for (int i = 0; i < srt.getRulesCount(); i++) {
                SortRule sortRule = srt.getRule(i);
                Element esrtRule = doc.createElement("sortRule");
                // Expression rules write sortExpression instead of a column name; isDescending is
                // written for both kinds.
                if (sortRule instanceof SortRuleExpression) {
                    esrtRule.setAttribute("sortExpression",
                                        ((SortRuleExpression) sortRule).getExpression());
                } else {
                    esrtRule.setAttribute("columnName", sortRule.getColumn().getColumnName());
                    if (sortRule.getColumn().hasAlias()) {
                        esrtRule.setAttribute("columnAlias", sortRule.getColumn().getColumnAlias());
                    }
                }
                esrtRule.setAttribute("isDescending", String.valueOf(sortRule.isDescending()));
                esort.appendChild(esrtRule);
            }
        }
        // All six lists are written, each under the element name that createFromXml looks up.
        createXmlForCatalogNodes(mtd.getPreferredFuncCatalogNodes(), doc, "preferredFuncCatalogNodes", mtdBody);
        createXmlForCatalogNodes(mtd.getPreferredFormsCatalogNodes(), doc, "preferredFormsCatalogNodes", mtdBody);
        createXmlForCatalogNodes(mtd.getPreferredDesksCatalogNodes(), doc, "preferredDesksCatalogNodes", mtdBody);
        createXmlForCatalogNodes(mtd.getPreferredViewsCatalogNodes(), doc, "preferredViewsCatalogNodes", mtdBody);
        createXmlForCatalogNodes(mtd.getPreferredPreviewsCatalogNodes(), doc, "preferredPreviewsCatalogNodes", mtdBody);
        createXmlForCatalogNodes(mtd.getPreferredReportsCatalogNodes(), doc, "preferredReportsCatalogNodes", mtdBody);
    }

    private static void createXmlForCatalogNodes(List catalogNodes, Document doc, String elementName, Element metadataBody) {
        // A null list writes no element at all, while an empty list writes an empty one.
        if (catalogNodes == null) {
            return;
        }
        Element ecatalogNodes = doc.createElement(elementName);
        Iterator itCatalogNodes = catalogNodes.iterator();
        while (itCatalogNodes.hasNext()) {
            CatalogNode cn = (CatalogNode) itCatalogNodes.next();
            Element ecn = doc.createElement("catalogNode");
            // name holds the display name and id holds the catalog node's name, which
            // createFromXml uses as the lookup key.
            ecn.setAttribute("name", cn.getHumanName());
            ecn.setAttribute("id", cn.getName());
            ecn.setAttribute("type", cn.getType());
            ecatalogNodes.appendChild(ecn);
        }
        metadataBody.appendChild(ecatalogNodes);
    }

    /**
     * Returns a filtered copy of mtdOri, or null when it is null or marked for deletion. With env
     * null, desks come from the map and SecurityApplication checks the principal; otherwise
     * lookups go through the env browser and only existence is checked. Each dropped item sets
     * changed. A missing or denied desk yields a copy marked forDelete with only the domain, view
     * name and page size set.
     */
    public static Metadata getSecureMetadata(Metadata mtdOri, Environment env,
                                             String principal, Map desks) {
        if (mtdOri == null) {
            return null;
        }
        if (mtdOri.isForDelete()) {
            return null;
        }
        boolean metadataChanged = false;
        MetadataImpl mtdSec = new MetadataImpl();
        boolean serverSide = env == null;
        Domain domain = mtdOri.getDomain();
        mtdSec.setDomain(domain);
        mtdSec.setViewName(mtdOri.getViewName());
        mtdSec.setResultSetMaxSize(mtdOri.getResultSetMaxSize());
        DbObject dbo = null;
        try {
            if (domain.getQName() != null &&
                domain.getQName().length() > 0) {
                if (serverSide) {
                    dbo = (DbObject) desks.get(domain.getQName());
                } else {
                    dbo = env.getBrowser().findObject(domain.getQName());
                }
                if (dbo == null) {
                    mtdSec.setForDelete(true);
                    return mtdSec;
                }
                // The desk access check runs only on the server side; on the client side the desk
                // only has to exist.
                if (serverSide) {
                    boolean allowed = SecurityApplication.hasBasicAccess(
                            dbo, principal);
                    if (!allowed) {
                        mtdSec.setForDelete(true);
                        return mtdSec;
                    }
                }
            }
            Columns colsOri = mtdOri.getColumns();
            if (colsOri != null) {
                Columns colsSec = new Columns();
                for (int i = 0; i < colsOri.getColumnCount(); i++) {
                    Column colOri = colsOri.getColumn(i);
                    String colOriName = colOri.getColumnName();
                    // Each column is kept only if its name still resolves and passes the access
                    // checks; the copy reuses the original's DbField, alias and widths.
                    Column col = recreateColumnFromItsName(domain.getQName(), colOriName,
                            desks, principal, env, true);
                    if (col == null) {
                        mtdSec.setChanged(true);
                    } else {
                        Column colSec = new Column();
                        colSec.setColumnName(colOri.getColumnName());
                        if (colOri.hasAlias()) {
                            colSec.setColumnAlias(colOri.getColumnAlias());
                        }
                        colSec.setDbField(colOri.getDbField());
                        colSec.setWidth(colOri.getWidth());
                        colSec.setPrintWidth(colOri.getPrintWidth());
                        if (colOri.isGrouped()) {
                            Map grpInfo = colOri.getGroupInfo();
                            Iterator it = grpInfo.keySet().iterator();
                            while (it.hasNext()) {
                                String groupId = (String) it.next();
                                String funcId = (String) grpInfo.get(groupId);
                                // The page and report group ids are kept as is; any other group id
                                // is a column name and must pass the same check. A failing group
                                // function is dropped while the column stays.
                                if (!groupId.equals("__pageGroup__") &&
                                    !groupId.equals("__reportGroup__")) {
                                    col = recreateColumnFromItsName(domain.getQName(),
                                            groupId, desks, principal, env, true);
                                    if (col == null) {
                                        mtdSec.setChanged(true);
                                    } else {
                                        colSec.setGroupFunction(groupId, funcId);
                                    }
                                } else {
                                    colSec.setGroupFunction(groupId, funcId);
                                }
                            }
                        }
                        colsSec.addColumn(colSec);
                    }
                }
                mtdSec.setColumns(colsSec);
            }
            Layout layoutOri = mtdOri.getLayout();
            if (layoutOri != null) {
                // The layout object is shared with the original, not copied.
                mtdSec.setLayout(mtdOri.getLayout());
            }
            Group groupOri = mtdOri.getGroup();
            if (groupOri != null) {
                Group groupSec = new Group();
                groupSec.setGroupPage(groupOri.isGroupPage());
                groupSec.setGroupReport(groupOri.isGroupReport());
                groupSec.setCountForPage(groupOri.isCountForPage());
                groupSec.setCountForReport(groupOri.isCountForReport());
                Map grpInfo = groupOri.getGroupInfo();
                Iterator it = grpInfo.keySet().iterator();
                while (it.hasNext()) {
                    String groupId = (String) it.next();
                    boolean enabled = ((Boolean) grpInfo.get(groupId)).
                            booleanValue();
                    // Group ids are validated as column names; denied ones are left out of the
                    // copy, while the group-level flags are copied unchanged.
                    Column col = recreateColumnFromItsName(domain.getQName(),
                            groupId, desks, principal, env, true);
                    if (col == null) {
                        mtdSec.setChanged(true);
                    } else {
                        groupSec.setGroupEnabled(groupId, enabled);
                        groupSec.setCountForGroup(groupId, groupOri.isCountForGroup(groupId));
                    }
                }
                mtdSec.setGroup(groupSec);
            }
            Filter filterOri = mtdOri.getFilter();
            if (filterOri != null) {
                Filter filterSec = new Filter();
                for (int i = 0; i < filterOri.getRulesCount(); i++) {
                    // aggregated conditions are kept without a security check
                    if (!(filterOri.getRule(i).getColumn() instanceof AggregatedConditionColumn)) {
                        String colName = (filterOri.getRule(i).getColumn()).getColumnName();
                        Column col = recreateColumnFromItsName(domain.getQName(),
                                colName, desks, principal, env, true);
                        if (col == null) {
                            mtdSec.setChanged(true);
                            continue;
                        }
                    }
                    try {
                        filterSec.addRule((FilterRule) filterOri.getRule(i).clone());
                    } catch (CloneNotSupportedException e) {
                        // If a rule cannot be cloned, the failure is logged and the rule is left
                        // out.
                        Log.err(e);
                    }
                }
                filterSec.setExcludes(filterOri.getExcludes());
                filterSec.setIncludes(filterOri.getIncludes());
                mtdSec.setFilter(filterSec);
            }
            Sort sortOri = mtdOri.getSort();
            if (sortOri != null) {
                Sort sortSec = new Sort();
                for (int i = 0; i < sortOri.getRulesCount(); i++) {
                    // Expression sort rules have no column to check and are kept.
                    if(!(sortOri.getRule(i) instanceof SortRuleExpression)){
                        String colName = sortOri.getRule(i).getColumn().getColumnName();
                        Column col = recreateColumnFromItsName(domain.getQName(), colName, desks, principal, env, true);
                        if (col == null) {
                            mtdSec.setChanged(true);
                            continue;
                        }
                    }
                    try {
                        sortSec.addRule((SortRule) sortOri.getRule(i).clone());
                    } catch (CloneNotSupportedException e) {
                        Log.err(e);
                    }
                }
                mtdSec.setSort(sortSec);
            }
            List prfDesksOri = mtdOri.getPreferredDesksCatalogNodes();
            List prfDesksSec = new ArrayList();
            if (prfDesksOri != null) {
                Iterator itOri = prfDesksOri.iterator();
                while (itOri.hasNext()) {
                    CatalogNode cnOri = (CatalogNode) itOri.next();
                    // With a desk named, only "desk" nodes can survive, so separators are dropped.
                    // Without a desk, separators are kept. In both cases a desk node needs an
                    // existing object and, on the server side, basic access.
                    if (domain.getQName() != null &&
                        domain.getQName().length() > 0) {
                        if (!cnOri.getType().equals("desk")) {
                            // other catalog node types are skipped
                            mtdSec.setChanged(true);
                            continue;
                        } else {
                            DbObject dbo1 = null;
                            if (serverSide) {
                                dbo1 = (DbObject) desks.get(cnOri.getName());
                            } else {
                                dbo1 = env.getBrowser().
                                            findObject(cnOri.getName());
                            }
                            if (dbo1 == null) {
                                mtdSec.setChanged(true);
                                continue;
                            }
                            if (serverSide) {
                                boolean allowed = SecurityApplication.
                                            hasBasicAccess(dbo1, principal);
                                if (!allowed) {
                                    mtdSec.setChanged(true);
                                    continue;
                                }
                            }
                        }
                    } else if (cnOri.getType().equals("desk")) {
                        DbObject dbo1 = null;
                        if (serverSide) {
                            dbo1 = (DbObject) desks.get(cnOri.getName());
                        } else {
                            dbo1 = env.getBrowser().
                                        findObject(cnOri.getName());
                        }
                        if (dbo1 == null) {
                            mtdSec.setChanged(true);
                            continue;
                        }
                        if (serverSide) {
                            boolean allowed = SecurityApplication.
                                        hasBasicAccess(dbo1, principal);
                            if (!allowed) {
                                mtdSec.setChanged(true);
                                continue;
                            }
                        }
                    } else if (!cnOri.getType().equals("separator")) {
                        // nothing else kept in the desks CN
                        mtdSec.setChanged(true);
                        continue;
                    }

                    prfDesksSec.add(cnOri);
                }
            }
            mtdSec.setPreferredDesksCatalogNodes(prfDesksSec);
            List prfFuncOri = mtdOri.getPreferredFuncCatalogNodes();
            List prfFuncSec = new ArrayList();
            if (prfFuncOri != null) {
                Iterator itOri = prfFuncOri.iterator();
                while (itOri.hasNext()) {
                    CatalogNode cnOri = (CatalogNode) itOri.next();
                    // Each preferred business method is looked up by node name on the desk object
                    // and, on the server side, must pass the principal's access check.
                    BusinessMethodDescriptor bf = (BusinessMethodDescriptor) dbo.getBussinesMethod(cnOri.getName());
                    if (bf == null) {
                        mtdSec.setChanged(true);
                        continue;
                    }
                    if (serverSide) {
                        boolean allowed = SecurityApplication.
                                hasBasicAccess(bf, principal);
                        if (!allowed) {
                            mtdSec.setChanged(true);
                            continue;
                        }
                    }
                    prfFuncSec.add(cnOri);
                }
            }
            mtdSec.setPreferredFuncCatalogNodes(prfFuncSec);
            List prfFormsOri = mtdOri.getPreferredFormsCatalogNodes();
            List prfFormsSec = new ArrayList();
            if (prfFormsOri != null) {
                Iterator itOri = prfFormsOri.iterator();
                while (itOri.hasNext()) {
                    CatalogNode cnOri = (CatalogNode) itOri.next();
                    // Preferred forms follow the same rule, looked up as form descriptors on the
                    // desk object.
                    FormDescriptor fd = dbo.getFormDescriptor(cnOri.getName());
                    if (fd == null) {
                        mtdSec.setChanged(true);
                        continue;
                    }
                    if (serverSide) {
                        boolean allowed = SecurityApplication.
                                hasBasicAccess(fd, principal);
                        if (!allowed) {
                            mtdSec.setChanged(true);
                            continue;
                        }
                    }
                    prfFormsSec.add(cnOri);
                }
            }
            mtdSec.setPreferredFormsCatalogNodes(prfFormsSec);
            List prfViewsOri = mtdOri.getPreferredViewsCatalogNodes();
            // Views, previews and reports are not checked; the copy holds the very same list
            // objects as the original.
            List prfViewsSec = prfViewsOri;
            mtdSec.setPreferredViewsCatalogNodes(prfViewsSec);

            List prfPreviewsOri = mtdOri.getPreferredPreviewsCatalogNodes();
            List prfPreviewsSec = prfPreviewsOri;
            mtdSec.setPreferredPreviewsCatalogNodes(prfPreviewsSec);

            List prfReportsOri = mtdOri.getPreferredReportsCatalogNodes();
            List prfReportsSec = prfReportsOri;
            mtdSec.setPreferredReportsCatalogNodes(prfReportsSec);
        } catch (RemoteException ex) {
            // Remote lookup failures abort the copy and are rethrown unchecked.
            throw new RuntimeException(ex);
        }
        return mtdSec;
    }

    /**
     * Returns the cached instance for storageName when present. Otherwise it reads the preferences
     * and secures the result client side (env given, no principal or desk map). A non-null result
     * is cached, even one marked forDelete or changed, which is only logged. Failures leave null,
     * which is not cached, so the next call tries again. environment must be a SimpleEnvironment.
     */
    public static Metadata getMetadata(String storageName, Environment environment) {
        String fullName = storageName;
        Metadata retMeta = null;
        HashMap mtdCache = ((SimpleEnvironment)environment).getMtdCache();
        // The cached object itself is returned, so every caller shares the same instance.
        if (mtdCache.containsKey(fullName))
            return (MetadataImpl) mtdCache.get(fullName);

        try {
            retMeta = environment.getPrefs().getMetadata(storageName, null);
            retMeta = MetadataImpl.getSecureMetadata(retMeta, environment, null, null);
         } catch (Exception ex) {
            Log.err("Error retrieving the metadata settings in Metadata", ex);
        }
        if (retMeta != null) {
            if (retMeta.isForDelete() || retMeta.isChanged()) {
                Log.warn(fullName + ":metadata is no longer in sync with current repository settings");
            }
            retMeta.setStorageName(storageName);
            Log.deb("MetadataCacheAdd:" + fullName);
            mtdCache.put(fullName, retMeta);
        }
        return retMeta;
    }

    /**
     * Removes the cache entry first so the next getMetadata re-reads and re-secures the stored
     * form, then writes the XML to the preferences under storageName. storageName is set on the
     * metadata only after a successful write. All failures are logged, not thrown, and the time
     * meter event brackets the whole operation.
     */
    public static void setMetadata(String storageName, Metadata metadata, Environment environment) {
        String mtdXml = null;
        String fullName = storageName;
        int evtId = environment.getTimeMeter().getEventId();
        environment.getTimeMeter().addEventStart(evtId, "Metadata.setMetadata- Prefs access:" + storageName);
        HashMap mtdCache = ((SimpleEnvironment)environment).getMtdCache();
        mtdCache.remove(fullName);
        Log.deb("MetadataCacheRemoved:" + fullName);
        try {
            mtdXml = metadata.convertToXml();
        } catch (Exception ex) {
            Log.err(ex);
        }
        if (mtdXml != null) {
            try {
                environment.getPrefs().setString(storageName, mtdXml, null);
                metadata.setStorageName(storageName);
            } catch (Exception ex) {
                Log.deb("Error storing Metadata : " + ex);
            }
        } else {
            Log.deb("Metadata not stored since the XML conversion failed");
        }
        environment.getTimeMeter().addEventEnd(evtId, "");
    }

    public String getStorageName() {
        return this.storageName;
    }

    public void setStorageName(String newStorageName) {
        this.storageName = newStorageName;
    }

    public boolean isForDelete() {
        return forDelete;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setForDelete(boolean forDelete) {
        this.forDelete = forDelete;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly. Columns, sort, filter, group and layout are then
        // replaced by their own clones, and each preferred list by a new list of cloned
        // CatalogNodes. The domain and the annotations map stay shared with this instance.
        Metadata retVal = (Metadata) super.clone();
        if (getColumns() != null) {
            retVal.setColumns((Columns) getColumns().clone());
        }
        if (getSort() != null) {
            retVal.setSort((Sort) getSort().clone());
        }
        if (getFilter() != null) {
            retVal.setFilter((Filter) getFilter().clone());
        }
        if (getGroup() != null ) {
            retVal.setGroup((Group) getGroup().clone());
        }
        if (getLayout() !=null) {
            retVal.setLayout((Layout) getLayout().clone());
        }

        if (this.getPreferredFormsCatalogNodes() != null) {
            List prfForms = new ArrayList();
            Iterator itFrms = this.getPreferredFormsCatalogNodes().iterator();
            while (itFrms.hasNext()) {
                CatalogNode cn = (CatalogNode) itFrms.next();
                prfForms.add(cn.clone());
            }
            retVal.setPreferredFormsCatalogNodes(prfForms);
        }
        if (this.getPreferredFuncCatalogNodes() != null) {
            List prfFcs = new ArrayList();
            Iterator itFcs = this.getPreferredFuncCatalogNodes().iterator();
            while (itFcs.hasNext()) {
                CatalogNode cn = (CatalogNode) itFcs.next();
                prfFcs.add(cn.clone());
            }
            retVal.setPreferredFuncCatalogNodes(prfFcs);
        }
        if (this.getPreferredDesksCatalogNodes() != null) {
            List prfDesks = new ArrayList();
            Iterator itDesks = this.getPreferredDesksCatalogNodes().iterator();
            while (itDesks.hasNext()) {
                CatalogNode cn = (CatalogNode) itDesks.next();
                prfDesks.add(cn.clone());
            }
            retVal.setPreferredDesksCatalogNodes(prfDesks);
        }
        if (this.getPreferredViewsCatalogNodes() != null) {
          List prfViews = new ArrayList();
          Iterator itViews = this.getPreferredViewsCatalogNodes().iterator();
          while (itViews.hasNext()) {
             CatalogNode cn = (CatalogNode)itViews.next();
             prfViews.add(cn.clone());
          }
          retVal.setPreferredViewsCatalogNodes(prfViews);
          }
        if (this.getPreferredPreviewsCatalogNodes() != null) {
          List prfPreviews = new ArrayList();
          Iterator itPreviews = this.getPreferredPreviewsCatalogNodes().iterator();
          while (itPreviews.hasNext()) {
             CatalogNode cn = (CatalogNode)itPreviews.next();
             prfPreviews.add(cn.clone());
          }
          retVal.setPreferredPreviewsCatalogNodes(prfPreviews);
          }
        if (this.getPreferredReportsCatalogNodes() != null) {
          List prfReports = new ArrayList();
          Iterator itReports = this.getPreferredReportsCatalogNodes().iterator();
          while (itReports.hasNext()) {
             CatalogNode cn = (CatalogNode)itReports.next();
             prfReports.add(cn.clone());
          }
          retVal.setPreferredReportsCatalogNodes(prfReports);
          }
        return retVal;
    }

    public String getViewName() {
        // Never returns null; a missing name reads as "".
        return (viewName == null) ? "" : viewName;
    }

    public void setViewName(String name) {
        this.viewName = name;
    }

    public Domain getDomain() {
        return this.domain;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public List getPreferredDesksCatalogNodes() {
        return preferredDesksCatalogNodes;
    }

    public void setPreferredDesksCatalogNodes(List preferredDesksCatalogNodes) {
        this.preferredDesksCatalogNodes = preferredDesksCatalogNodes;
    }

    public List getPreferredPreviewsCatalogNodes() {
        return preferredPreviewsCatalogNodes;
    }

    public void setPreferredPreviewsCatalogNodes(List preferredPreviewsCatalogNodes) {
        this.preferredPreviewsCatalogNodes = preferredPreviewsCatalogNodes;
    }

    public List getPreferredViewsCatalogNodes() {
        return preferredViewsCatalogNodes;
    }

    public void setPreferredViewsCatalogNodes(List preferredViewsCatalogNodes) {
        this.preferredViewsCatalogNodes = preferredViewsCatalogNodes;
    }

    public List getPreferredReportsCatalogNodes() {
        return preferredReportsCatalogNodes;
    }

    public void setPreferredReportsCatalogNodes(List preferredReportsCatalogNodes) {
        this.preferredReportsCatalogNodes = preferredReportsCatalogNodes;
    }

    public void addAnnotatedListener(AnnotatedListener l){

    }
    public Object getAnnotatedObject(){
        return null;
    }
    public Object getAnnotation(){
        return globalAnnotation;
    }
    /**
     * Per-id annotations live in the annotations map; an id that was never set yields null.
     */
    public Object getAnnotation(String annotID){
        return annotations.get(annotID);
    }
    public String[] getNamespaces(){
        return null;
    }
    public void removeAnnotatedListener(AnnotatedListener l){

    }
    public void setAnnotation(java.lang.Object annotation) {
        globalAnnotation = annotation;
    }
    /**
     * A later call with the same id replaces the earlier annotation.
     */
    public void setAnnotation(String annotID, java.lang.Object annotation) {
        annotations.put(annotID, annotation);
    }
    private Object globalAnnotation = null;
    /**
     * Created at construction; clone keeps the same map, so annotations set on a copy are visible
     * from the original.
     */
    private java.util.HashMap annotations = new java.util.HashMap();




}
