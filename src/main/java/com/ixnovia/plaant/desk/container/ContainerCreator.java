/*
 * Walks a form model as a visitor and fills the PlaantMemoryContainer passed as the visit data
 * with records for every sub-record that the form's repeated and composite components reference.
 * Columns, rows and forms pass the visit on to their children, and plain input components add
 * nothing. For each referenced key, the sub-record's connector is fetched from the environment, or
 * from the desk when no environment was given. A new visitor bound to that connector then walks
 * the referenced form, so all nesting levels end up in the one container.
 */
package com.ixnovia.plaant.desk.container;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.dbdef.forms.AbstractFormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.components.Label;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckboxList;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CompositeForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputUrl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.PasswordBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RadioButtonsBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedTable;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectDate;
import com.ixnovia.plaant.dbdef.forms.containers.Column;
import com.ixnovia.plaant.dbdef.forms.containers.Form;
import com.ixnovia.plaant.dbdef.forms.containers.Row;
import com.ixnovia.plaant.dbdef.forms.containers.WizardPanelForm;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.desk.container.impl.PlaantRecordFactory;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.util.PlaantUtilities;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

public class ContainerCreator extends AbstractFormModelVisitor {
  protected DbBrowser dbBrowser;
  protected Desk desk;
  /**
   * Record whose fields hold the key collections for the current level; a sub-visitor gets the
   * sub-record's connector here instead.
   */
  protected RecordConnector masterRC;
  protected Environment env; // may be null; the desk is used then

  /**
   * browser, desk and env are passed unchanged to every sub-visitor, and only rc changes from one
   * level to the next.
   */
  public ContainerCreator(
    DbBrowser browser,
    Desk desk,
    RecordConnector rc,
    Environment env) {
    this.dbBrowser = browser;
    this.desk = desk;
    this.masterRC = rc;
    this.env = env;

  }

  public void visit(Column col, Object data) throws Exception {
    col.acceptChildren(this, data);

  }

  /**
   * Input components of this kind hold no sub-records, so visiting them adds nothing to the
   * container.
   */
  public void visit(CheckBox checkBox, Object data) throws Exception {
  }

  public void visit(InputBox inputBox, Object data) throws Exception {
  }

  /**
   * Labels keep the base visitor's handling.
   */
  public void visit(Label component, Object data) throws Exception {
    super.visit(component, data);
  }

  public void visit(RadioButtonsBox radio, Object data) throws Exception {
  }

  public void visit(SelectBox selectBox, Object data) throws Exception {
  }

  public void visit(WizardPanelForm wizardPanelForm, Object data) {
  }

  public void visit(SelectDate selDate, Object o) throws Exception {
  }

  /**
   * Prefers the environment over the desk when env is set, and returns a clone of the connector it
   * gets rather than that object itself. RemoteException and CloneNotSupportedException are
   * wrapped unchecked, so only RecordNotFoundException reaches the caller as a checked exception.
   */
  private RecordConnector getRecordConnector(PlaantUniqueKey puk) throws RecordNotFoundException {
    try {
      RecordConnector retval;
      if (env != null) {
        retval = env.getRecordConnector(puk);
      }
      else {
        retval = desk.getRecordConnector(puk);
      }
      return (RecordConnector)retval.clone();
    }
    catch(RemoteException e) {
      throw new RuntimeException(e);
    }
    catch(CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * data must be a PlaantMemoryContainer, since it is cast on every key. The field fieldId of
   * masterRC must hold a PrimaryKeyCollection; each of its keys gives one plain record that is
   * inserted into the container, and then the form formId of desk deskId is walked for that
   * record.
   */
  public void visitRepeatedHelper(String formId, String deskId, String fieldId, Object data) throws RecordNotFoundException {
    try {
      Form form = PlaantUtilities.lookUpForm(dbBrowser, deskId, formId);
      
      RecordConnector rconnector = masterRC;
      FieldConnector fconnector = rconnector.getFieldConnector(fieldId);
      PrimaryKeyCollection pcol = (PrimaryKeyCollection)fconnector.getValue();
      List list;
      // Unless the collection is in the GUI_FINISHED state, its keys are resolved through the desk
      // from the master's primary key and the field id; otherwise the keys it already holds are
      // used as they are.
      if (!pcol.getState().equals(PrimaryKeysCollectionState.GUI_FINISHED)) {
        list = pcol.getPrimaryKeys(desk, masterRC.getPrimaryKey(), fieldId, null);
      }
      else {
        list = pcol.getPrimaryKeys();
      }
      Iterator iter = list.iterator();
      while (iter.hasNext()) {
        PlaantUniqueKey subPk = (PlaantUniqueKey)iter.next();
        RecordConnector rc = getRecordConnector(subPk);
        PlaantRecord record = PlaantRecordFactory.createPlainRecord(
          deskId,
          rc,
          dbBrowser.findObject(subPk.getDomain().getQName()),
          (PlaantMemoryContainer)data);
        ((PlaantMemoryContainer) data).insert(record);
        
        // Same container and same browser, desk and environment, but masterRC now points at the
        // sub-record, so repeated components inside the sub-form read their key collections from
        // it.
        ContainerCreator subVisitor = new ContainerCreator(dbBrowser, desk, rc, env);
        form.acceptChildren(subVisitor, data);
      }
      fconnector.setValue(pcol);
    }
    catch(RemoteException e) {
      throw new RuntimeException(e);
    }
    catch(ContainerException e) {
      throw new RuntimeException(e);
    }
    catch(RecordNotFoundException e) {
      // Caught before the catch-all below so that it reaches the caller unchanged instead of
      // wrapped in a RuntimeException.
      throw e;
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Composite forms, repeated forms and repeated tables all share one helper. Without basic
   * access, no records are created for the component and its sub-form is not walked.
   */
  public void visit(CompositeForm composite, Object data) throws Exception {
    String formId = composite.getFormName();
    String deskId = composite.getReferencedDeskId();
    String fieldId = composite.getDbFieldId();
    if (composite.hasBasicAccess()) {
      visitRepeatedHelper(formId, deskId, fieldId, data);
    }
  }

  public void visit(Form form, Object data) throws Exception {
    form.acceptChildren(this, data);
  }

  public void visit(RepeatedForm repeated, Object data) throws Exception {
    String formId = repeated.getFormName();
    String deskId = repeated.getReferencedDeskId();
    String fieldId = repeated.getDbFieldId();
    if (repeated.hasBasicAccess()) {
      visitRepeatedHelper(formId, deskId, fieldId, data);
    }
  }

  public void visit(RepeatedTable repeatedTable, Object data) throws Exception {
    String formId = repeatedTable.getFormName();
    String deskId = repeatedTable.getReferencedDeskId();
    String fieldId = repeatedTable.getDbFieldId();
    if (repeatedTable.hasBasicAccess()) {
      visitRepeatedHelper(formId, deskId, fieldId, data);
    }
  }


  public void visit(Row row, Object data) throws Exception {
    row.acceptChildren(this, data);
  }

  /**
   * These components also carry no sub-records.
   */
  public void visit(InputUrl iUrl, Object o) throws Exception {
    //empty
  }

  public void visit(PasswordBox pass, Object o) throws Exception {
    //empty
  }

  public void visit(CheckboxList chckbox, Object data) throws Exception {
    //empty
  }
}
