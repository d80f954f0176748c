/*
 * Gives a wizard running on the client its view of a desk: the selected rows of a record table
 * model, the wizard form's own values, and a memory container that collects changes until commit.
 * The container and the record navigator point at each other, and the constructor, rollback and
 * commit set both links whenever they install or restore a container. Commit detaches them, sends
 * the container through the desk's generic update, propagates the resulting messages through the
 * table model factory and starts over with an empty container. Inner classes adapt the wizard
 * form's RecordConnector and field connectors to the Record, SimpleField and BinaryField
 * interfaces, looking up each field's type in the business method's wizard panels.
 */
package com.ixnovia.plaant.businessFunctions.impl;

import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.metadata.AnnotatedListener;
import com.ixnovia.model.Stamp;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.RecordNavigator;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.RecordsIterator;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardContextClient;
import com.ixnovia.plaant.businessFunctions.WizardController;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.dbdef.BusinessMethod;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.WizardUI;
import com.ixnovia.plaant.desk.BinaryData;
import com.ixnovia.plaant.desk.BinaryDataState;
import com.ixnovia.plaant.desk.QueryException;
import com.ixnovia.plaant.desk.TransitionResult;
import com.ixnovia.plaant.desk.UpdateResult;
import com.ixnovia.plaant.desk.container.PlaantContainerException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantBinaryValue;
import com.ixnovia.plaant.desk.container.impl.PlaantImageBinaryValue;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.RecordPathNode;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.stylesheets.reports.EntityXPathFunctionLibrary;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.BinaryValue;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.util.GenericPlaantValuesConvertor;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.plaant.www.model.WizardControllerModel;
import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.reports.job.ClientThread;
import com.ixnovia.reports.job.ExplicitCancelMonitor;
import com.ixnovia.reports.job.JobSpecification;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.reports.persistence.MemoryDestination;
import com.ixnovia.repository.servlet.RepositoryServlet;

import java.rmi.RemoteException;
import java.rmi.server.UID;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WizardContextClientImpl extends BusinessFunctionContextImpl implements WizardContextClient
{
  /**
   * Besides selection, the table model supplies the desk, desk name, call sequence, referrer,
   * current primary key and metadata used below.
   */
  protected RecordTableModel rtm; // to collect selected keys

  protected WizardController wc;

  protected Environment environment;

  /**
   * Record adapter over the wizard form's RecordConnector, not over a desk row.
   */
  protected Record wizardRecord;

  protected BusinessMethod businessMethod;

  /**
   * Domain named after the desk's original name; passed to genericUpdate on commit.
   */
  protected Domain domain;

  protected DbObject dbObject;

  /**
   * The container must exist before the navigator is pointed at it, and deskName must be resolved
   * from the table model before the domain and the object lookup use it.
   */
  public WizardContextClientImpl(RecordTableModel rtm, WizardController wc, Environment env, RecordConnector wr, BusinessMethod bm)
  {
    this.rtm = rtm;
    this.wc = wc;
    environment = env;
    wizardRecord = new WizardRecord(wr);
    businessMethod = bm;
    container = new PlaantMemoryContainer();
    userUniqueIdentifier = env.getUserUniqueIdentifier();
    deskName = PlaantUtilities.getDeskOriginalName(rtm.getDeskName());
    domain = new DomainImpl(deskName);
    // The navigator works on the table model's desk with the environment's browser and shares this
    // context's container.
    recordNavigator = new RecordNavigatorImpl(rtm.getDesk(), env.getBrowser());
    recordNavigator.setContainer(container);
    ((PlaantMemoryContainer) container).setNavigator(recordNavigator);
    try
    {
      dbObject = browser.findObject(deskName);
    }
    catch (RemoteException e)
    {
      // A RemoteException from the lookup is rethrown unchecked, so no context is created when the
      // desk definition cannot be fetched.
      throw new RuntimeException(e);
    }
  }

  public WizardController getWizardController()
  {
    return wc;
  }

  public Domain getDomain()
  {
    return domain;
  }

  /**
   * Runs a named entity method on the desk as the current user, then hands the update messages to
   * the table model factory before returning the method's own result.
   */
  public Object invokeOnEntity(String name, Class[] parameterTypes, Object[] args) throws WizardException, ApplicationErrorException
  {
    try
    {
      UpdateResult ur = desk.invokeOnEntity(deskName, name, parameterTypes, args, userUniqueIdentifier);
      environment.getRecordTableModelFactory().propagateUpdateChanges(ur.getMessages());
      return ur.getResult();
    }
    catch (WizardException er)
    {
      throw er;
    }
    catch (ApplicationErrorException er)
    {
      throw er;
    }
    catch (Exception e)
    {
      // Any other exception becomes a WizardException carrying only its message.
      throw new WizardException(e.getMessage());
    }
  }

  public BusinessMethod getBusinessMethod()
  {
    return businessMethod;
  }

  /**
   * The navigator is unhooked from the container while the inherited query runs and reattached in
   * finally, so it is restored even when super.applyMetadata throws QueryException; only the
   * container's link is cleared, the navigator keeps its container.
   */
  public RecordsIterator applyMetadata(Metadata metadata) throws QueryException
  {
    RecordNavigator recordNavigator = ((PlaantMemoryContainer) container).getNavigator();
    ((PlaantMemoryContainer) container).setNavigator(null);
    RecordsIterator it;
    try
    {
      it = super.applyMetadata(metadata);
    }
    finally
    {
      ((PlaantMemoryContainer) container).setNavigator(recordNavigator);
    }
    return it;
  }

  /**
   * Discards all pending changes by installing a fresh empty container and relinking navigator and
   * container in both directions; nothing is sent to the desk.
   */
  public void rollback()
  {
    container = new PlaantMemoryContainer();
    recordNavigator.setContainer(container);
    ((PlaantMemoryContainer) container).setNavigator(recordNavigator);
  }

  /**
   * Sends pending changes in one genericUpdate call. On success the update messages are
   * propagated, the current row's local edits are undone, the container is emptied and the
   * controller is flagged as having committed. A PlaantContainerException becomes a
   * ValidationException whose warning flag is true only when the errors were not critical.
   */
  public UpdateResult commit() throws ValidationException, WizardException, ApplicationErrorException
  {
    // Guards against a context whose container was cleared; this is thrown unchecked rather than
    // as a ValidationException.
    if (container == null)
    {
      throw new IllegalArgumentException("container is null!");
    }
    try
    {
      // Both links are cut before the update so the container is sent without its navigator; every
      // exit path below relinks them.
      recordNavigator.setContainer(null);
      ((PlaantMemoryContainer) container).setNavigator(null);
      UpdateResult ur = desk.genericUpdate(container,
          domain,
          null,
          rtm.getCallSequence(),
          rtm.getReferrer(),
          userUniqueIdentifier);
      environment.getRecordTableModelFactory().propagateUpdateChanges(ur.getMessages());
      // Undoes the table model's local edits on its current row, if it has one, after the update
      // has been applied.
      if (rtm.getCurrentPrimaryKey() != null)
      {
        rtm.undoChanges(rtm.getCurrentPrimaryKey());
      }
      ((PlaantMemoryContainer) container).replaceContents(new PlaantMemoryContainer());
      // The same container object has just been emptied in place by taking the contents of a new
      // empty container, and is now relinked; rollback and the warning path below assign a new
      // object instead.
      recordNavigator.setContainer(container);
      ((PlaantMemoryContainer) container).setNavigator(recordNavigator);
      // Only a WizardControllerModel records that commit was used; other controllers are left
      // unchanged.
      if (wc instanceof WizardControllerModel) ((WizardControllerModel) wc).setCommitUsed(true);
      return ur;
    }
    catch (PlaantContainerException e)
    {
      // Critical errors: nothing is cleared, and the same container is relinked so its pending
      // changes remain available to a later commit.
      if (e.hasCriticalErrors())
      {
        recordNavigator.setContainer(container);
        ((PlaantMemoryContainer) container).setNavigator(recordNavigator);
      }
      else
      {
        // Non-critical errors: the messages from the exception's update result are propagated and
        // pending state is discarded as on success, but with a new container object.
        environment.getRecordTableModelFactory().propagateUpdateChanges(e.getUpdateResult().getMessages());
        if (rtm.getCurrentPrimaryKey() != null)
        {
          rtm.undoChanges(rtm.getCurrentPrimaryKey());
        }
        container = new PlaantMemoryContainer();
        recordNavigator.setContainer(container);
        ((PlaantMemoryContainer) container).setNavigator(recordNavigator);
      }
      // Example: a non-critical failure gives hasCriticalErrors false, so the thrown
      // ValidationException has warning set to true.
      ValidationException vex = new ValidationException(e.toString());
      vex.setWarning(!e.hasCriticalErrors());
      throw vex;
    } // catch(PlaantContainerException e)
    catch (ApplicationErrorException er)
    {
      // Application errors keep the pending changes, relink them and are rethrown unchanged.
      recordNavigator.setContainer(container);
      ((PlaantMemoryContainer) container).setNavigator(recordNavigator);
      throw er;      
    }
    catch (Exception e)
    {
      // Any other failure also keeps the pending changes and is rethrown unchecked.
      recordNavigator.setContainer(container);
      ((PlaantMemoryContainer) container).setNavigator(recordNavigator);
      throw new RuntimeException(e);
    }
  } // public UpdateResult commit() throws ValidationException, WizardException, ApplicationErrorException

  /**
   * Each call takes a new snapshot of the selected keys; records are loaded one by one as the
   * iterator advances.
   */
  public RecordsIterator getSelectedRecords()
  {
    return new WizardRecordsIterator();
  }

  public List getPrimaryKeys()
  {
    return rtm.getPrimaryKeys();
  }

  public Metadata getMetadata()
  {
    return rtm.getMetadata();
  }

  /**
   * Copies the table model's selected keys into a typed array; a null collection yields an empty
   * array. Each element must be a PlaantUniqueKey or the cast throws ClassCastException.
   */
  public PlaantUniqueKey[] getSelectedKeys()
  {
    Collection col = rtm.getSelectedPrimaryKeys();
    if (col != null)
    {
      Object[] realKeys = col.toArray();
      PlaantUniqueKey[] keys = new PlaantUniqueKey[col.size()];
      for (int i = 0; i < realKeys.length; i++)
      {
        keys[i] = (PlaantUniqueKey) realKeys[i];
      }
      return keys;
    }
    return new PlaantUniqueKey[0];
  }

  public Record getWizardRecord()
  {
    return wizardRecord;
  }

  /**
   * Record view of the wizard's form: field lookups go to the RecordConnector, structural methods
   * return null, -1 or empty values, and the annotation, stamp and state methods throw
   * UnsupportedOperationException.
   */
  class WizardRecord implements Record
  {

    protected RecordConnector recCon;

    public WizardRecord(RecordConnector recCon)
    {
      this.recCon = recCon;
    }

    public com.ixnovia.plaant.sync.CompositeField getCompositeField(java.lang.String fieldId)
    {
      return null;
    }

    public Container getContainer()
    {
      return null;
    }

    public UniqueKey getKey()
    {
      return null;
    }

    /**
     * The root element for Wizard is <wizard-record>
     */
    public java.lang.String getLocalName()
    {
      return "wizard-record";
    }

    public ReferenceField getReferencedField(java.lang.String fieldId)
    {
      return null;
    }

    public SimpleField getSimpleField(java.lang.String fieldId)
    {
      // Unlike getField, the field's declared type is not consulted here, so a binary field is
      // also wrapped as a simple field.
      FieldConnector fc = recCon.getFieldConnector(fieldId);

      return new WizardSimpleField(fc, null);
    }

    public Object getFieldValue(java.lang.String fieldId)
    {
      FieldConnector fc = recCon.getFieldConnector(fieldId);
      // An id with no connector yields null instead of failing.
      if (fc == null)
        return null;
      return fc.getValue();
    }

    public TableField getTableField(java.lang.String fieldId)
    {
      return null;
    }

    public int getVersion()
    {
      return -1;
    }

    public Object acceptFields(com.ixnovia.plaant.sync.FieldVisitor fv, java.lang.Object data)
    {
      return null;
    }

    public Domain getDomain()
    {
      return null;
    }
    
    /**
     * Searches every panel's fields by name; the break ends only the inner loop, so if several
     * panels declare the name the last one found wins. Returns null when the business method has
     * no wizard UI or no panel has the field.
     */
    private DbField findDbField(String fieldId)
    {
      DbField dbField = null;
      WizardUI wizardUI = businessMethod.getWizardUI();
      if (wizardUI != null)
      {
        Iterator it = wizardUI.getWizardPanels().iterator();
        while (it.hasNext())
        {
          WizardUI.WizardPanel wizardPanel = (WizardUI.WizardPanel) it.next();
          Iterator itFields = wizardPanel.getPanelFields().iterator();
          while (itFields.hasNext())
          {
            DbField dbf = (DbField) itFields.next();
            if (dbf.getName().equals(fieldId))
            {
              dbField = dbf;
              break;
            }
          }
        }
      }
      return dbField;
    }

    public Field getField(java.lang.String fieldId)
    {
      DbField dbf = findDbField(fieldId);
      // Example: a field declared with BINARY_TYPE comes back as a WizardBinaryField; a field of
      // another type, or one missing from the panels, falls through to a simple field.
      if ((dbf != null) && dbf.getType().equals(DbFieldType.BINARY_TYPE))
      {
        return getBinaryField(fieldId);
      }
      FieldConnector fc = recCon.getFieldConnector(fieldId);
      return new WizardSimpleField(fc, null);
    }

    public Field[] getFields()
    {
      // Each connector goes through getField so binary fields keep their binary wrapper; a null
      // collection yields an empty array.
      Collection col = recCon.getFields();
      if (col != null)
      {
        Field[] flds = new Field[col.size()];
        int i=0;
        for (Iterator iter = col.iterator(); iter.hasNext();)
        {
          FieldConnector fcon = (FieldConnector) iter.next();
          flds[i]=getField(fcon.getId());
          i++;
        }
        return flds;
      }
      else
        return new Field[0];
    }

    public boolean isTransient()
    {
      return false;
    }

    public boolean hasField(String name)
    {
      return false;
    }

    public String getProperty(String name)
    {
      return null;
    }

    public RecordPathNode[] getParentPath()
    {
      return null;
    }

    public BinaryField getBinaryField(String fieldId)
    {
      FieldConnector fieldConnector = recCon.getFieldConnector(fieldId);
      // The connector's current value must be a BinaryData or null; it seeds the wrapper so
      // setBinaryValue can tell an insert from an update.
      BinaryData bdata = (BinaryData) fieldConnector.getValue();
      WizardBinaryField binField = new WizardBinaryField(fieldConnector, null);
      binField.setValueInternal(bdata);
      return binField;
    }

    public Stamp getStamp()
    {
      throw new UnsupportedOperationException();
    }

    public boolean isInState(String state)
    {
      throw new UnsupportedOperationException();
    }

    public String[] getPropertyKeys()
    {
      return new String[]{}; 
    }
    
    public Object getAnnotation()
    {
      throw new UnsupportedOperationException();
    }
    
    public void setAnnotation(Object annotation)
    {
      throw new UnsupportedOperationException();
    }
    
    public Object getAnnotation(String namespace)
    {
      throw new UnsupportedOperationException();
    }
    
    public void setAnnotation(String namespace, Object annotation)
    {
      throw new UnsupportedOperationException();
    }
    
    public Object getAnnotatedObject()
    {
      throw new UnsupportedOperationException();
    }
    
    public String[] getNamespaces()
    {
      throw new UnsupportedOperationException();
    }
    
    public void addAnnotatedListener(AnnotatedListener l)
    {
      throw new UnsupportedOperationException();      
    }
    
    public void removeAnnotatedListener(AnnotatedListener l)
    {
      throw new UnsupportedOperationException();                  
    }
  }

  /**
   * Binary field bound to a wizard field connector; binData holds the current value, whose state
   * setBinaryValue marks as inserted, updated or deleted before writing it back to the connector.
   */
  class WizardBinaryField implements BinaryField
  {

    protected BinaryData binData;

    protected FieldConnector fieldConnector;

    protected Domain domain;
    
    protected DbField dbField;

    public WizardBinaryField(FieldConnector fieldConnector, Domain domain)
    {
      this.domain = domain;
      this.fieldConnector = fieldConnector;
      dbField = findDbField();
    }

    /**
     * Returns the first panel field whose name matches the connector id; unlike
     * WizardRecord.findDbField it requires the business method to have a wizard UI.
     */
    private DbField findDbField()
    {
      for (Iterator itPanels = businessMethod.getWizardUI().getWizardPanels().iterator(); itPanels.hasNext();)
      {
        WizardUI.WizardPanel wp = (WizardUI.WizardPanel) itPanels.next();
        for (Iterator itrFields = wp.getPanelFields().iterator(); itrFields.hasNext();)
        {
          DbField dbf = (DbField) itrFields.next();
          if (dbf.getName().equals(fieldConnector.getId()))
          {
            return dbf;
          }
        }
      }
      return null;
    }
    
    public Object accept(FieldVisitor fv, Object data)
    {
      return null;
    }

    public Domain getDomain()
    {
      return domain;
    }

    public String getLocalName()
    {
      return fieldConnector.getId();
    }

    public int getType()
    {
      return BINARY;
    }

    /**
     * Chooses the wrapper from the MIME primary type: image/png gives a PlaantImageBinaryValue,
     * application/pdf a PlaantBinaryValue.
     */
    public Object getValue()
    {
      if (binData == null)
        return null;
      if (binData.getMimeType().getPrimaryType().equals("image"))
        return new PlaantImageBinaryValue(binData);
      else
        return new PlaantBinaryValue(binData);
    }

    public BinaryValue getBinaryValue()
    {
      return (BinaryValue) getValue();
    }

    public boolean isTransient()
    {
      return true;
    }

    public void addAnnotatedListener(com.ixnovia.metadata.AnnotatedListener l)
    {
    }

    public Object getAnnotatedObject()
    {
      return null;
    }

    public Object getAnnotation()
    {
      return null;
    }

    public Object getAnnotation(java.lang.String namespace)
    {
      return null;
    }

    public String[] getNamespaces()
    {
      return null;
    }

    public void removeAnnotatedListener(com.ixnovia.metadata.AnnotatedListener l)
    {
    }

    public void setAnnotation(java.lang.Object annotation)
    {
    }

    public void setAnnotation(java.lang.String namespace, java.lang.Object annotation)
    {
    }

    public Object clone()
    {
      return null;
    }

    /**
     * Marks the change kind on the BinaryData, then writes the result to the connector: none to
     * data marks the new data INSERTED; old to new marks the new data UPDATED and gives it the old
     * primary key; old to none marks the old data DELETED and keeps it as the value. When both are
     * null nothing is marked and null is written.
     */
    public void setBinaryValue(BinaryValue binValue)
    {

      if (binValue instanceof PlaantBinaryValue)
      {
        PlaantBinaryValue pbin = (PlaantBinaryValue) binValue;
        if (binData == null && pbin.getData() != null)
        {
          pbin.getData().setState(BinaryDataState.INSERTED);
          binData = pbin.getData();
        }
        else if (binData != null && pbin.getData() != null)
        {
          pbin.getData().setState(BinaryDataState.UPDATED);
          pbin.getData().setPrimaryKey(binData.getPrimaryKey());
          binData = pbin.getData();
        }
        else if (binData != null && pbin.getData() == null)
        {
          binData.setState(BinaryDataState.DELETED);
        }
        fieldConnector.setValue(binData);
      }
      else
      {
        // Any other BinaryValue implementation, and null, is rejected.
        throw new IllegalArgumentException("accept only PlaantBinaryValue !");
      }
    }

    /**
     * Sets the value without marking a state or touching the connector; getBinaryField uses it to
     * load the existing value.
     */
    public void setValueInternal(BinaryData binData)
    {
      this.binData = binData;
    }
  }

  /**
   * Simple field bound to a wizard field connector; values pass through
   * GenericPlaantValuesConvertor using the type of the panel field with the same name.
   */
  class WizardSimpleField implements SimpleField
  {
    protected FieldConnector fieldConnector;

    protected Domain domain;

    private DbField dbField;

    public WizardSimpleField(FieldConnector fieldConnector, Domain domain)
    {
      this.fieldConnector = fieldConnector;
      this.domain = domain;
      dbField = findDbField();      
    }

    /**
     * First match wins; requires a wizard UI, and a field absent from all panels leaves dbField
     * null.
     */
    private DbField findDbField()
    {
      for (Iterator itPanels = businessMethod.getWizardUI().getWizardPanels().iterator(); itPanels.hasNext();)
      {
        WizardUI.WizardPanel wp = (WizardUI.WizardPanel) itPanels.next();
        for (Iterator itrFields = wp.getPanelFields().iterator(); itrFields.hasNext();)
        {
          DbField dbf = (DbField) itrFields.next();
          if (dbf.getName().equals(fieldConnector.getId()))
          {
            return dbf;
          }
        }
      }
      return null;
    }

    public Datatypes.Datatype getDataType()
    {
      return Datatypes.BOOLEAN;
    }

    public void setValue(Object obj)
    {
      // Converts to the stored form for the declared field type; dbField must be non-null, so the
      // id must appear in a wizard panel.
      Object convertedValue = GenericPlaantValuesConvertor.convertToPlaant(obj, dbField.getType());
      fieldConnector.setValue(convertedValue);
    }

    public Object accept(FieldVisitor fv, Object data)
    {
      return null;
    }

    public Domain getDomain()
    {
      return domain;
    }

    public String getLocalName()
    {
      return fieldConnector.getId();
    }

    public int getType()
    {
      return SIMPLE;
    }

    public Object getValue()
    {
      Object value = fieldConnector.getValue();
      // Inverse of setValue: the stored value is converted back for the declared type before being
      // returned.
      value = GenericPlaantValuesConvertor.convertFromPlaant(value, dbField.getType());
      return value;
    }

    public boolean isTransient()
    {
      return false;
    }

    public Object getAnnotatedObject()
    {
      return null;
    }

    public Object getAnnotation()
    {
      return null;
    }

    /**
     * Namespaced annotations are kept as connector properties keyed by the namespace; the forms
     * without a namespace do nothing.
     */
    public Object getAnnotation(String namespace)
    {
      return fieldConnector.getProperty(namespace);
    }
    
    public void addAnnotatedListener(AnnotatedListener l)
    {
      
    }
    
    public void removeAnnotatedListener(AnnotatedListener l)
    {
      
    }

    public String[] getNamespaces()
    {
      return new String[]{};
    }

    public void setAnnotation(Object annotation)
    {
      
    }

    public void setAnnotation(String namespace, Object annotation)
    {      
      fieldConnector.putProperty(namespace, annotation);
    }

    public Object clone()
    {
      return null;
    }

  } // class WizardSimpleField implements SimpleField

  /**
   * Iterates the keys selected when it was created, loading each record through the inherited
   * getRecord.
   */
  class WizardRecordsIterator implements RecordsIterator
  {
    protected int index;

    protected UniqueKey[] keys;

    public WizardRecordsIterator()
    {
      keys = getSelectedKeys();
    }

    public int getRecordsCount()
    {
      return keys.length;
    }

    public boolean hasMoreRecords()
    {
      // Example: with three keys, index runs 0, 1, 2 and this turns false at 3; with no keys, 0 <=
      // -1 is false at once.
      return index <= (keys.length - 1);
    }

    public Record nextRecord()
    {
      try
      {
        // The post-increment advances even if loading fails; a missing record surfaces as an
        // unchecked RuntimeException, and a call past the end throws
        // ArrayIndexOutOfBoundsException.
        return getRecord((PlaantUniqueKey) keys[index++]);
      }
      catch (RecordNotFoundException e)
      {
        throw new RuntimeException(e);
      }
    }

    public PlaantUniqueKey getMainPrimaryKey()
    {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Produces a report in memory for a named chain of the given desk and returns its bytes; every
   * failure is rethrown as RuntimeException.
   */
  public byte[] createReport(String reportName, String deskName, String converterType, boolean useSort, boolean useFilter, boolean useColumns, boolean useSelectedRows, Collection selectedPrimaryKeys)
  {
    try
    {
      // A fresh UID gives each report job a unique id.
      String jobId = new UID().toString();
      List chains = environment.getBrowser().getChains(environment.getLocale(), deskName);
      Iterator it = chains.iterator();
      Chain currentChain = null;
      // The loop does not stop at a match, so if several chains share the name the last one is
      // used.
      while (it.hasNext())
      {
        Chain chain = (Chain) it.next();
        String chainName = chain.getName();
        if (chainName.equals(reportName))
        {
          currentChain = chain;
        }
      }
      Map destParams = new HashMap();
      // converterType selects the storage filter, and the repository servlet URL is passed as the
      // server URL.
      destParams.put("Storage filter", converterType);
      destParams.put("ServerUrl", RepositoryServlet.getServletURL());

      JobSpecification js = new JobSpecification(jobId,
                                                 currentChain,
                                                 DestEnum.MEMORY,
                                                 destParams,
                                                 useSort,
                                                 useFilter,
                                                 useColumns,
                                                 useSelectedRows,
                                                 selectedPrimaryKeys,
                                                 environment.getLocale(),
                                                 new EntityXPathFunctionLibrary(deskName),
                                                 new ExplicitCancelMonitor(),
                                                 null);
      ClientThread ct = new ClientThread(js);
      // run is invoked directly, so the job completes on the calling thread before the memory
      // destination's bytes are read.
      ct.run();
      return ((MemoryDestination) js.getClientDestination()).getBytes();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  public void metadataChanged(Metadata metadata) throws QueryException
  {
    rtm.metadataChanged(metadata);
  }

  /**
   * Runs the inherited transition, then propagates its update messages only when the result
   * carries an update.
   */
  public TransitionResult doTransition(PlaantUniqueKey pk, String transitionId, Map params) throws ExecutableActivityException, WizardException, ValidationException
  {
    TransitionResult transitionResult = super.doTransition(pk, transitionId, params);
    UpdateResult updateResult = transitionResult.getUpdateResult();
    if (updateResult != null)
    {
      environment.getRecordTableModelFactory().propagateUpdateChanges(updateResult.getMessages());
    }
    return transitionResult;
  }
}
