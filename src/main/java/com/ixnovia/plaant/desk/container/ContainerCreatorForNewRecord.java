/*
 * Builds in memory the sub-records that a new master record needs, each under a fresh transient
 * key in the referenced domain. createBasicRecords follows every component-type field of the
 * master object and recurses through the referenced objects. Visiting a form creates one
 * sub-record for each repeated form or table whose field is marked to be created with its owner.
 * After each insert, the desk's create-local trigger runs and the container's contents are
 * replaced by its result, so the owner's connector is read back from the container before its
 * field is set. That field then holds a key collection with the new key as its only, main entry.
 */
package com.ixnovia.plaant.desk.container;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.FormDescriptor;
import com.ixnovia.plaant.dbdef.forms.AbstractFormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckboxList;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CompositeForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputUrl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.PasswordBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedTable;
import com.ixnovia.plaant.dbdef.forms.containers.Column;
import com.ixnovia.plaant.dbdef.forms.containers.Form;
import com.ixnovia.plaant.dbdef.forms.containers.Row;
import com.ixnovia.plaant.dbdef.forms.containers.WizardPanelForm;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.DeskOwnerInfo;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.RecordConnectorImpl;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.desk.container.impl.PlaantRecordFactory;
import com.ixnovia.plaant.desk.container.impl.PlaantTransientKeyImpl;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

import javax.ejb.EJBException;

public class ContainerCreatorForNewRecord extends AbstractFormModelVisitor {
  private String deskName;
  private DbBrowser dbBrowser;
  private Desk masterDesk;
  private RecordConnector masterRC;
  /**
   * Looked up from the desk name in the constructor; decides which fields exist and which of them
   * are created with the owner.
   */
  private DbObject masterDbObject;
  /**
   * Passed unchanged to every trigger call and every sub-visitor.
   */
  private DeskOwnerInfo[] callerSequence;
  private DeskOwnerInfo referrer;
  /**
   * Shared by every level of recursion and by every sub-visitor, so all new records land in this
   * one container.
   */
  private PlaantMemoryContainer container;

  public ContainerCreatorForNewRecord(
    String fdeskName,
    DbBrowser browser,
    Desk masterDesk,
    RecordConnector rc,
    DeskOwnerInfo[] callerSequence,
    DeskOwnerInfo referrer,
    PlaantMemoryContainer container) {
    // findObject may throw RemoteException, which is wrapped unchecked because the constructor
    // declares no checked exceptions.
    try {
      this.deskName = fdeskName;
      this.dbBrowser = browser;
      this.masterDesk = masterDesk;
      this.masterDbObject = dbBrowser.findObject(fdeskName);
      this.masterRC = rc;
      this.callerSequence = callerSequence;
      this.referrer = referrer;
      this.container = container;
    }
    catch(RemoteException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * A null member list creates nothing. Only component-type fields lead to records. The master
   * record must already be in the container, because each level reads the owner's connector back
   * from it by primary key.
   */
  public void createBasicRecords() throws ContainerException, RemoteException, AddException, ApplicationErrorException {
    List members = masterDbObject.getMembers();
    if (members == null)
      return;
    Iterator it = members.iterator();
    DbField dbf = null;
    while (it.hasNext()) {
      dbf = (DbField)it.next();
      if (dbf.getType().equals(DbFieldType.COMPONENT_TYPE)) {
        createCompositeRecords(dbf, masterRC);
      }
    }
  }

  /**
   * Creates the sub-record for one component field of masterRec, then recurses into the component
   * fields of the referenced object, and finally points the owner's field at the new key.
   */
  private void createCompositeRecords(DbField dbf, RecordConnector masterRec)
      throws ContainerException, RemoteException, AddException, ApplicationErrorException {
    String deskId = dbf.getRefClass();
    String fieldId = dbf.getName();
    DbObject dbObject = dbBrowser.findObject(deskId);
    // A new transient key in the referenced domain; the record is built with the owner's key and
    // the field id, which ties it to its owner.
    PlaantTransientKeyImpl key = new PlaantTransientKeyImpl(new DomainImpl(deskId));
    RecordConnector rc = new RecordConnectorImpl();
    rc.setPrimaryKey(key);
    PlaantRecord record = PlaantRecordFactory.createRecord(masterRec.getPrimaryKey(),
                                                           fieldId,
                                                           deskId,
                                                           rc,
                                                           dbObject,
                                                           container,
                                                           dbBrowser);
    container.insert(record);
    // The trigger gets the whole container and the new key; its returned container replaces the
    // current contents, so any records it adds or changes are kept.
    PlaantMemoryContainer newData = (PlaantMemoryContainer) masterDesk.fireCreateLocalTrigger(container, key,
        callerSequence, referrer);
    container.replaceContents(newData);
    List members = dbObject.getMembers();
    Iterator it = (members == null) ? null : members.iterator();
    while (it != null && it.hasNext()) {
      DbField dbf1 = (DbField)it.next();
      if (dbf1.getType().equals(DbFieldType.COMPONENT_TYPE)) {
        // Recursion uses the connector built here, whose primary key is the new transient key, so
        // records one level deeper are owned by this sub-record.
        createCompositeRecords(dbf1, rc);
      }
    }
    // Read again from the container rather than using masterRec, because the contents were
    // replaced by the trigger and by the deeper calls.
    RecordConnector rconnector = ((PlaantRecord) container.get(masterRec.getPrimaryKey())).getConnector();
    FieldConnector fconnector = rconnector.getFieldConnector(fieldId);
    // Any earlier value of the field is replaced by a collection holding just the new key, with
    // index 0 as its main entry.
    PrimaryKeyCollection pkcMaster = new PrimaryKeyCollection();
    pkcMaster.addPrimaryKey(key);
    pkcMaster.setMainIndex(0);
    fconnector.setValue(pkcMaster);
  }

  /**
   * A RemoteException is logged and rethrown as EJBException.
   */
  private Form lookUpForm(String deskName, String formName) {
    try {
      DbObject dbObject = dbBrowser.findObject(deskName);
      FormDescriptor fdesc = dbObject.getFormDescriptor(formName);
      return fdesc.getForm();
    }
    catch(RemoteException e) {
      Log.err(e);
      throw new EJBException(e);
    }
  }

  public void visit(Column col, Object data) throws Exception {
    col.acceptChildren(this, data);
  }

  /**
   * Acts only when the master object has a member fieldId that is marked to be created with its
   * owner; otherwise nothing happens.
   */
  public void visitRepeatedHelper(String formId, String deskId, String fieldId, Object dddata, int type)
      throws ApplicationErrorException {
    try {
      assert (masterDbObject != null);
      DbField dbfield = masterDbObject.getMember(fieldId);
      if (dbfield != null && dbfield.getCreateWithOwner()) {
        Form form = lookUpForm(deskId, formId);
        DbObject dbObject = dbBrowser.findObject(deskId);
        PlaantTransientKeyImpl key = new PlaantTransientKeyImpl(new DomainImpl(deskId));
        RecordConnector rc = new RecordConnectorImpl();
        rc.setPrimaryKey(key);
        PlaantRecord record = PlaantRecordFactory.createRecord(masterRC.getPrimaryKey(),
                                                               fieldId,
                                                               deskId,
                                                               rc,
                                                               dbObject,
                                                               container,
                                                               dbBrowser);
        container.insert(record);
        PlaantMemoryContainer newData = (PlaantMemoryContainer) masterDesk.fireCreateLocalTrigger(container, key,
            callerSequence, referrer);
        container.replaceContents(newData);
        // The connector is taken from the container again under the new key, since the trigger's
        // result replaced the contents and the one built above may no longer be the stored one.
        rc = ((PlaantRecord) container.get(key)).getConnector();
        // The sub-visitor looks up deskId's object, so repeated components inside the sub-form are
        // checked against the sub-object's fields and attach to the new sub-record.
        ContainerCreatorForNewRecord subVisitor = new ContainerCreatorForNewRecord(
          deskId,
          dbBrowser,
          masterDesk,
          rc,
          callerSequence,
          referrer,
          container);
        // null is passed as data because this visitor works only through its container field.
        form.acceptChildren(subVisitor, null);
        RecordConnector rconnector = ((PlaantRecord) container.get(masterRC.getPrimaryKey())).getConnector();
        FieldConnector fconnector = rconnector.getFieldConnector(fieldId);
        PrimaryKeyCollection pkcMaster = new PrimaryKeyCollection();
        pkcMaster.addPrimaryKey(key);
        pkcMaster.setMainIndex(0);
        fconnector.setValue(pkcMaster);
      }

    }
    catch(ApplicationErrorException er) {
      throw er;
    }
    catch(Exception e) {
      Log.err(e);
      throw new EJBException(e);
    }
  }

  /**
   * Composite components create nothing in this visitor; only repeated forms and tables do.
   */
  public void visit(CompositeForm composite, Object data) throws Exception {
    // do nothing
  }

  public void visit(Form form, Object data) throws Exception {
    form.acceptChildren(this, data);
  }

  public void visit(WizardPanelForm wizardPanelForm, Object data) {
  }

  public void visit(RepeatedForm repeated, Object data) throws Exception {
    String formId = repeated.getFormName();
    String deskId = repeated.getReferencedDeskId();
    String fieldId = repeated.getDbFieldId();
    // Without basic access, no sub-record is created for the component.
    if (repeated.hasBasicAccess()) {
      visitRepeatedHelper(formId, deskId, fieldId, data, 2);
    }
  }

  public void visit(RepeatedTable repeatedTable, Object data) throws Exception {
    String formId = repeatedTable.getFormName();
    String deskId = repeatedTable.getReferencedDeskId();
    String fieldId = repeatedTable.getDbFieldId();
    if (repeatedTable.hasBasicAccess()) {
      visitRepeatedHelper(formId, deskId, fieldId, data, 2);
    }
  }

  public void visit(Row row, Object data) throws Exception {
    row.acceptChildren(this, data);
  }

  public void visit(InputUrl iUrl, Object o) throws Exception {
  }

  public void visit(PasswordBox pass, Object o) throws Exception {
  }

  public void visit(CheckboxList chckbox, Object data) throws Exception {
  }
}
