/*
 * Describes one column-backed field of a database object definition: its type, how it is shown
 * (its representation), validation limits, display formats, numeric precision and scale,
 * localization keys and a link to a referenced object. Callers fill it in through constructors and
 * setters, and the type and representation then drive the query methods that classify the field
 * and choose a table renderer class. getLocalizedClone copies the settings into a new instance
 * with the label and help looked up in a bundle, while clone makes a shallow copy. As a repository
 * node it offers SHOW and EDIT activities, registers them when an administrator asks, and has no
 * child documents.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.plaant.repository.ApplicationObject;
import com.ixnovia.plaant.repository.CommonActivity;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.ui.table.BinField;
import com.ixnovia.plaant.ui.table.BooleanField;
import com.ixnovia.plaant.ui.table.DateField;
import com.ixnovia.plaant.ui.table.IntField;
import com.ixnovia.plaant.ui.table.NumField;
import com.ixnovia.plaant.ui.table.PasswordField;
import com.ixnovia.plaant.ui.table.StringAreaField;
import com.ixnovia.plaant.ui.table.StringComboEditableField;
import com.ixnovia.plaant.ui.table.StringField;
import com.ixnovia.plaant.ui.table.StringListField;
import com.ixnovia.plaant.ui.table.StringMultiListField;
import com.ixnovia.plaant.ui.table.TimeField;
import com.ixnovia.plaant.ui.table.UrlField;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.security.SecuritySubject;
import com.ixnovia.security.SecuritySubjectActivity;
import com.ixnovia.security.SecuritySubjectAdministratorException;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.ResourceBundle;
import java.util.Set;

public class DbField extends ApplicationObject implements Cloneable
{
	static final long serialVersionUID = 1001L;

    public static final String STATE_MACHINE_FIELD_NAME = "statemachine";
    
    protected DbFieldType type;
    /**
     * Meant to hold AGGREGATION_RELATIONSHIP or ASSOCIATION_RELATIONSHIP; it stays 0, which
     * matches neither, until setRelationshipType is called.
     */
    protected byte relationshipType;
    protected boolean rTable = true;
    protected int maxSize;
    protected String low;
    protected String high;
    /**
     * Off by default. setLow and setHigh leave this flag as it is, and getLocalizedClone copies
     * low and high only while it is on, so bounds set without enabling the check are dropped from
     * the copy.
     */
    protected boolean isRangeCheckEnabled = false;    
    protected boolean isNotNull;
    protected boolean isTypeValidationEnabled;
    

    protected String formatPattern; // format for display
    protected String formatPatternForInput;	
    
    protected String name;
    protected String humanReadableName;
    protected String humanHelp;

    protected String refObjClassName;
    
    /**
     * getLocalizedClone hands this same object to the copy rather than duplicating it.
     */
    private DbObject refDbObject;
    
    protected boolean isReadOnly;
    protected boolean isComputed;
    
    
    protected DbFieldRepresentation representation;
    
    protected String listName;

    protected boolean isSubmitOnChange;
    protected boolean isPrintPreview;
    protected boolean isScreenPreview;    
    
    protected boolean createWithOwner = false;
    
    protected String declaringDeskName;
    protected Domain declaringDomain;
    
    protected String dbName;

    protected DbColumnMetadata dbColumnMetadata;
    
    /**
     * Can be any object; getLocalizedClone passes the same reference to the copy, so a mutable
     * value is shared between the two.
     */
    protected Object initValue;


    /**
     * -1 marks precision as unset, and getPrecision then reports 19.
     */
    protected int precision = -1;

    /**
     * -1 marks scale as unset, and getScale then reports 0 for INTEGER fields and 4 for any other
     * type.
     */
    protected int scale = -1;

    // relationship types
    public static final byte AGGREGATION_RELATIONSHIP = 1;
    public static final byte ASSOCIATION_RELATIONSHIP = 2;

    /**
     * Sets representation to TEXT_FIELD. The other two constructors leave it null, and isListType
     * and isIntListType call equals on it, so fields built those ways need setRepresentation
     * before those checks.
     */
    public DbField()
    {
        isRangeCheckEnabled = false;
        representation = DbFieldRepresentation.TEXT_FIELD;
    }

    public DbField(String name, DbFieldType type, boolean isNotNull, boolean isReadOnly, boolean isComputed)
    {
        this.name = name;
        this.type = type;
        this.isNotNull = isNotNull;
        this.isReadOnly = isReadOnly;
        this.isComputed = isComputed;
    }
    
    /**
     * Makes the field required, editable and stored rather than computed, and records the column
     * name through setDbName.
     */
    public DbField(String name, String humanReadableName, DbFieldType type, String table_column){
        
        this.name = name;
        this.humanReadableName = humanReadableName;
        this.type = type;
        
        isNotNull = true;
        isReadOnly = false;
        isComputed = false;
        setDbName(table_column);
    }
  
    public void setDbName(String column){
    	this.dbName = column;
    }

	public void setDeclaringDeskName(String deskName) {
		declaringDeskName = deskName;
	}
	public String getDeclaringDeskName() {
		return declaringDeskName;
	}

    public void setRelationshipType(byte newRelationshipType)
    {
        relationshipType = newRelationshipType;
    }

    public void setMaxSize(int newMaxSize)
    {
        maxSize = newMaxSize;
    }

    public void setLow(String newLow)
    {
        low = newLow;
    }

    public void setHigh(String newHigh)
    {
        high = newHigh;
    }

    public void setRangeValidation(String newLow, String newHigh)
    {
        low = newLow;
        high = newHigh;
        isRangeCheckEnabled = true;
    }

    public void setRangeCheckEnabled(boolean newRangeCheckEnabled)
    {
        isRangeCheckEnabled = newRangeCheckEnabled;
    }

    public void setNotNull(boolean newNotNull)
    {
        isNotNull = newNotNull;
    }

    public void setName(String newName)
    {
        name = newName;
    }

    public void setHumanName(String newName)
    {
        humanReadableName = newName;
    }

    public void setHumanHelp(String newName)
    {
        humanHelp = newName;
    }

    public void setReadOnly(boolean newReadOnly)
    {
        isReadOnly = newReadOnly;
    }

    public void setComputed(boolean newComputed)
    {
        isComputed = newComputed;
    }

    public void setRefClass(String cName)
    {
        refObjClassName = cName;
    }

    public void setTypeValidationEnabled(boolean enabled)
    {
        isTypeValidationEnabled = enabled;
    }

    public void setListName(String ln)
    {
        listName = ln;
    }

    /**
     * The screen flag comes first and the print flag second, the reverse of the field assignments
     * below.
     */
    public void setPreview(boolean scr, boolean prn)
    {
        isPrintPreview = prn;
        isScreenPreview = scr;
    }

    public void setPrintPreview(boolean prn)
    {
        isPrintPreview = prn;
    }

    public void setScreenPreview(boolean scr)
    {
        isScreenPreview = scr;
    }


    public byte getRelationshipType()
    {
        return relationshipType;
    }

    /**
     * Returns this same instance, not a copy, when there is no bundle or no name, so changing the
     * result in that case changes the original. Otherwise the copy gets the label looked up in the
     * bundle, and help is looked up only when it is non-empty, so null or empty help stays null.
     * Precision and scale go through their getters, so unset -1 values become concrete: an unset
     * DOUBLE field's copy stores precision 19 and scale 4.
     */
    public DbField getLocalizedClone(ResourceBundle bundle)
    {
        if ( (bundle == null) || (name == null)) return this;
        DbField result = new DbField(name, ResourceBundleHelper.getString (bundle, humanReadableName), type, dbName);
        if(humanHelp!=null && humanHelp.length()>0)
            result.setHumanHelp(ResourceBundleHelper.getString(bundle, humanHelp));
        result.setRepresentation(getRepresentation());
        result.setRefClass(getRefClass());
        result.setListName(getListName());
        result.setTypeValidationEnabled(isTypeValidationEnabled());
        result.setNotNull(isNotNull());
        result.setMaxSize(getMaxSize());

        result.setScreenPreview(isScreenPreview());        
        result.setPrintPreview(isPrintPreview());

        if (isRangeCheckEnabled()) result.setRangeValidation(getLow(), getHigh());
        result.setMaxSize(getMaxSize());

        result.setComputed(isComputed());
        result.setReadOnly(isReadOnly());

        result.setRelationshipType(getRelationshipType());
        result.setCreateWithOwner(getCreateWithOwner());
        
        result.setFormatPattern(getFormatPattern());
        result.setFormatPatternForInput(getFormatPatternForInput());		
		
        result.setPrecision(getPrecision()); 
        result.setScale(getScale()); 
        result.setIsSubmitOnChange(isSubmitOnChange);
        result.setPeerPath(peerPath);
        result.setDeclaringDeskName(getDeclaringDeskName());
        result.setDeclaringDomain(getDeclaringDomain());
        result.setInitValue(getInitValue());
        result.setDbColumnMetadata(getDbColumnMetadata());
        result.setRTable(isRTable());
        result.setRefDbObject(getRefDbObject());
       
        return result;
    }

   /**
    * Looks up the stored label key directly rather than through getHumanName, so there is no
    * fallback to the name here.
    */
   public String getLocalizedHumanName(ResourceBundle resBundle){
      return ResourceBundleHelper.getString(resBundle, humanReadableName);
   }

   /**
    * Returns null when no help key is set, whereas getHumanHelp returns an empty string in that
    * case.
    */
   public String getLocalizedHumanHelp(ResourceBundle resBundle){
	   if(humanHelp!=null){
		   return ResourceBundleHelper.getString(resBundle, humanHelp);
		   }
   else return null;
   
   }

    public String getDbName(){
        return dbName;        
    }

    public int getMaxSize()
    {
        return maxSize;
    }

    public String getLow()
    {
        return low;
    }

    public String getHigh()
    {
        return high;
    }

    public boolean isRangeCheckEnabled()
    {
        return isRangeCheckEnabled;
    }

    public boolean isNotNull()
    {
        return isNotNull;
    }

    protected String getNameInternal()
    {
        return name;
    }

    /**
     * Falls back to the internal name when no readable label has been set.
     */
    public String getHumanName()
    {
        return humanReadableName != null ? humanReadableName : name;
    }

    public String getHumanHelp()
    {
        return humanHelp != null ? humanHelp : "";
    }

    public boolean isReadOnly()
    {
        return isReadOnly;
    }

    public boolean isComputed()
    {
        return isComputed;
    }
    
    

    public String getRefClass()
    {
        return refObjClassName;
    }

    public boolean isTypeValidationEnabled()
    {
        return isTypeValidationEnabled;
    }

    public String getListName()
    {
        return listName;
    }

    public boolean isPrintPreview()
    {
        return isPrintPreview;
    }

    public boolean isScreenPreview()
    {
        return isScreenPreview;
    }

    /**
     * True only for an INTEGER field shown as a list, combo or radio; for example, INTEGER shown
     * as CHECK gives false. Representation and type must both be non-null.
     */
    public boolean isIntListType()
    {
        return ((getRepresentation().equals(DbFieldRepresentation.LIST))
                  || (getRepresentation().equals(DbFieldRepresentation.COMBO))
                  || (getRepresentation().equals(DbFieldRepresentation.RADIO)))
              && (getType().equals(DbFieldType.INTEGER_TYPE));        
    }

    /**
     * Uses the same representation test as isIntListType but accepts any type.
     */
    public boolean isListType()
    {
        return (getRepresentation().equals(DbFieldRepresentation.LIST))
                  || (getRepresentation().equals(DbFieldRepresentation.COMBO))
                  || (getRepresentation().equals(DbFieldRepresentation.RADIO));
    }

    public boolean isNumericType()
    {
        return (getType().equals(DbFieldType.DOUBLE_TYPE)) || (getType().equals(DbFieldType.INTEGER_TYPE)) || (getType().equals(DbFieldType.NUMERIC_TYPE))  ;
    }
    
    public boolean isBooleanType() {
		return getType().equals( DbFieldType.BOOLEAN_TYPE );
    }

	public boolean isTimestampType() {
	  return getType().equals( DbFieldType.DATE_TYPE ) || getType().equals( DbFieldType.TIME_TYPE );
	}
	
	public boolean isStringType() {
      return getType().equals( DbFieldType.STRING_TYPE ) || getType().equals( DbFieldType.TEXT_TYPE );
	}
    
    public boolean isStateMachineType() {
        return getType().equals( DbFieldType.STATEMACHINE_TYPE );
    }

    /**
     * Compares the column type name with "CLOB" exactly and case-sensitively. With no column
     * metadata it logs a debug message and reports false.
     */
    public boolean isCLOB() {
        if (getDbColumnMetadata()!=null)
             return getDbColumnMetadata().getColTypeName().equals("CLOB") ;
        else 
            Log.deb("POZOR:dbColumnMetdata null for "+getName());
        return false;
    }


    public String toString()
    {
        return Messages.removeHtmlTags(getHumanName());
    }

    /**
     * Builds a debug line of name, type name and referenced class. A missing referenced class
     * prints as "null" through string concatenation, while a null type throws a
     * NullPointerException.
     */
    public String dump()
    {
        StringBuffer sb = new StringBuffer(getName());
        sb.append(" " + type.getName() + " " + getRefClass());
        return sb.toString();
    }

    public String getFormatPattern() {
		return formatPattern;
	}
    
	public void setFormatPattern(String formatPattern) {
		this.formatPattern = formatPattern;
	}
    public String getFormatPatternForInput() {
		return formatPatternForInput;
	}

	public void setFormatPatternForInput(String formatPatternForInput) {
		this.formatPatternForInput = formatPatternForInput;
	}
    public DbFieldType getType()
    {
        return type;
    }

    public void setType(DbFieldType type){
    	this.type = type;
    }
    
    public DbFieldRepresentation getRepresentation()
    {
        return representation;
    }

    /**
     * Representation is checked before type: COMBO_EDITABLE first, then COMBO and RADIO, so an
     * INTEGER field shown as a combo gets StringListField, not IntField. Only after that does the
     * type id decide. LIST and TEXT_AREA matter only for STRING, so an INTEGER shown as LIST still
     * gets IntField. Type ids without a case end at StringField. A null representation is
     * tolerated because the constant's equals is called, but a null type is not.
     */
    public Class getTableValueRendererClass() {
        DbFieldRepresentation rep = getRepresentation();
        DbFieldType type = getType();
        if (DbFieldRepresentation.COMBO_EDITABLE.equals(rep)) return StringComboEditableField.class;
        if (DbFieldRepresentation.COMBO.equals(rep) || DbFieldRepresentation.RADIO.equals(rep)) return StringListField.class;
        // switch on the DbFieldType id
        switch (type.getId()) {
            case DbFieldType.INTEGER_TYPE_ID: return IntField.class;
            case DbFieldType.DOUBLE_TYPE_ID: return NumField.class;
            case DbFieldType.NUMERIC_TYPE_ID: return NumField.class;
            case DbFieldType.BOOLEAN_TYPE_ID: return BooleanField.class;
            case DbFieldType.STRING_TYPE_ID: {
                if (DbFieldRepresentation.LIST.equals(rep)) return StringMultiListField.class;
                if (DbFieldRepresentation.TEXT_AREA.equals(rep)) return StringAreaField.class;
                return StringField.class;
            }
            case DbFieldType.TEXT_TYPE_ID: return StringAreaField.class;
            case DbFieldType.BINARY_TYPE_ID: return BinField.class;
            case DbFieldType.DATE_TYPE_ID: return DateField.class;
            case DbFieldType.TIME_TYPE_ID: return TimeField.class;
            case DbFieldType.URL_TYPE_ID: return UrlField.class;
            case DbFieldType.PASSWORD_TYPE_ID: return PasswordField.class;
        }
        return StringField.class;
    }

    public void setRepresentation(DbFieldRepresentation representation)
    {
        this.representation = representation;
    }

    
    public Object getInitValue(){
        return initValue;
    }

    public void setInitValue(Object initValue){
        this.initValue = initValue;
    }


    public boolean isSubmitOnChange()
    {
        return isSubmitOnChange;
    }

    public void setIsSubmitOnChange(boolean isSubmitOnChange)
    {
        this.isSubmitOnChange = isSubmitOnChange;
    }

    public boolean getCreateWithOwner()
    {
        return createWithOwner;
    }

    public void setCreateWithOwner( boolean createWithOwner)
    {
        this.createWithOwner = createWithOwner;
    }

    /**
     * Set only through setParent and null until then.
     */
    RepositoryFolder parent;
    
    public void setParent(RepositoryFolder parent){
    	this.parent = parent;
    }
    
    /**
     * Returns the stored parent; none of the declared exceptions is raised here.
     */
    public RepositoryFolder getParentDocument() throws IllegalStateException, IOException {
    	return parent;
    }
    
    /**
     * Based only on the name, so two fields with the same name have the same hash.
     */
    public int hashCode()
    {
        return getName().hashCode();
    }

    /**
     * Does its work only when the peer's guard allows ADMINISTRATE; otherwise it logs an error and
     * returns without throwing. SHOW is handled first and then EDIT. Each activity is registered
     * with the container administrator only if it is missing, so repeated calls do not register it
     * twice. It is then added to the peer's security administrator, and that add runs on every
     * call.
     */
    public void hangActivitiesOn(SecuritySubject peer) throws
        SecuritySubjectAdministratorException, NoSuchActivityException
    {
        if (peer.getActivityGuard().allowed(SecuritySubjectActivity.ADMINISTRATE))
        {
            if (! (peer.getSession().getContainerAdministrator().hasActivityRegistered(CommonActivity.SHOW.getId())))
            {
                peer.getSession().getContainerAdministrator().registerFormalActivity(CommonActivity.SHOW.getId(),
                    CommonActivity.SHOW.getName(),
                    CommonActivity.SHOW.getDescription());
            }
            peer.getSecurityAdministrator().addActivity(CommonActivity.SHOW.getId());

            if (!peer.getSession().getContainerAdministrator().hasActivityRegistered(CommonActivity.EDIT.getId()))
            {
                peer.getSession().getContainerAdministrator().registerFormalActivity(CommonActivity.EDIT.getId(),
                    CommonActivity.EDIT.getName(),
                    CommonActivity.EDIT.getDescription());
            }
            peer.getSecurityAdministrator().addActivity(CommonActivity.EDIT.getId());
        }
        else 
        {
        	Log.err("Current user is not the administrator. Cannot hang subject activities on the peer.");
        }
    }

    /**
     * Builds a new set on each call, and LinkedHashSet keeps SHOW before EDIT in iteration order.
     */
    public Set getActivities()
    {
        Set all = new LinkedHashSet();
        all.add(CommonActivity.SHOW);
        all.add(CommonActivity.EDIT);
        return all;
    }
    
	/**
	 * Returns an empty array rather than null, so callers can loop over the result without a null
	 * check.
	 */
	public RepositoryDocument[] getDocumentsInternal() throws IOException {
		return new RepositoryDocument[0];
	}

	/**
	 * Refuses sorting for TABLE, REFKEY, COMPONENT and BINARY types, and for TEXT unless the
	 * column metadata names CLOB; every other type can be sorted. The non-short-circuit & makes
	 * isCLOB run for every field, which logs a message whenever metadata is missing.
	 */
	public boolean isSortEnabled(){
   	 boolean retValue =(getType().equals(DbFieldType.TEXT_TYPE) & !isCLOB()) 
			|| getType().equals(DbFieldType.TABLE_TYPE)
			|| getType().equals(DbFieldType.REFKEY_TYPE)
			|| getType().equals(DbFieldType.COMPONENT_TYPE)
		   	|| getType().equals(DbFieldType.BINARY_TYPE);
      	retValue = !retValue;   	 
      	return retValue;
    }
   
	/**
	 * Uses the same type list as isSortEnabled but without the text case: TABLE, REFKEY, COMPONENT
	 * and BINARY fields are not simple, and every other type is.
	 */
	public boolean isSimpleField(){
    	 boolean retValue =getType().equals(DbFieldType.TABLE_TYPE)
 			|| getType().equals(DbFieldType.REFKEY_TYPE)
 			|| getType().equals(DbFieldType.COMPONENT_TYPE)
 		   	|| getType().equals(DbFieldType.BINARY_TYPE);
       	retValue = !retValue;   	 
       	return retValue;
     }

	public void disposeDbField(){};

    /**
     * A shallow copy through super.clone, so the copy shares type, representation, metadata,
     * initValue and the other references with this field. If cloning throws, the exception is
     * logged and null is returned, so callers should check the result.
     */
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            Log.err( e );
        }
        return o;
    }

    public int getPrecision() {
        if (precision == -1) {
            return 19;
        }
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * The type is read only when scale is unset, so a non-null type is needed in that case. For
     * example, unset scale gives 4 on DOUBLE and 0 on INTEGER, and setScale(2) gives 2 for any
     * type.
     */
    public int getScale() {
        if (scale == -1) {
            if (getType().equals(DbFieldType.INTEGER_TYPE)) {
                return 0;
            }
            return 4;
        }
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public DbColumnMetadata getDbColumnMetadata() {
        return dbColumnMetadata;
    }

    public void setDbColumnMetadata(DbColumnMetadata dbColumnMetadata) {
        this.dbColumnMetadata = dbColumnMetadata;
    }

    public boolean isRTable() {
        return rTable;
    }

    public void setRTable(boolean table) {
        rTable = table;
    }

    public DbObject getRefDbObject() {
        return refDbObject;
    }

    public void setRefDbObject(DbObject refDbObject) {
        this.refDbObject = refDbObject;
    }

    public Domain getDeclaringDomain() {
        return declaringDomain;
    }

    public void setDeclaringDomain(Domain declaringDomain) {
        this.declaringDomain = declaringDomain;
    }
}
