/*
 * Declares one visit overload per form model type, covering the containers (Row, Column, Tab,
 * Form, WizardPanelForm) and the components, each taking the element plus an untyped data object.
 * Java picks the overload from the argument's compile-time type, so code holding only a VisualItem
 * reference cannot call these overloads directly. Every overload may throw any Exception, so
 * callers have to catch or declare Exception.
 */
package com.ixnovia.plaant.dbdef.forms;

import com.ixnovia.plaant.dbdef.forms.components.EmptyComponent;
import com.ixnovia.plaant.dbdef.forms.components.Label;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.BinaryContentComponent;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckboxList;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CompositeForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputUrl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.PasswordBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RadioButtonsBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.ReferenceButton;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedTable;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectDate;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.Table;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.TableList;
import com.ixnovia.plaant.dbdef.forms.containers.Column;
import com.ixnovia.plaant.dbdef.forms.containers.Form;
import com.ixnovia.plaant.dbdef.forms.containers.Row;
import com.ixnovia.plaant.dbdef.forms.containers.Tab;
import com.ixnovia.plaant.dbdef.forms.containers.WizardPanelForm;

import java.io.Serializable;

/**
 * Extending Serializable means an implementation's non-transient fields must also be serializable
 * for the visitor to be written out, for example along with an object that holds it.
 */
public interface FormModelVisitor extends Serializable {

    /**
     * What data holds is agreed between the caller and the implementation; nothing here constrains
     * its type or rules out null.
     */
    void visit(Row row, Object data) throws Exception;

    void visit(Column column, Object data) throws Exception;

    void visit(Tab tab, Object data) throws Exception;

    void visit(Form form, Object data) throws Exception;

    void visit(EmptyComponent component, Object data) throws Exception;

    void visit(Label label, Object data) throws Exception;

    void visit(BinaryContentComponent component, Object data) throws Exception;

    void visit(CheckBox checkBox, Object data) throws Exception;

    void visit(CompositeForm composite, Object data) throws Exception;

    void visit(InputBox inputBox, Object data) throws Exception;

    void visit(RadioButtonsBox radio, Object data) throws Exception;

    void visit(ReferenceButton refButton, Object data) throws Exception;

    void visit(RepeatedForm repeatedForm, Object data) throws Exception;

    /**
     * RepeatedTable and RepeatedForm are separate overloads, so handling one does not cover the
     * other.
     */
    void visit(RepeatedTable repeatedTable, Object data) throws Exception;

    void visit(SelectBox selectBox, Object data) throws Exception;

    void visit(Table table, Object data) throws Exception;

    void visit(TableList tableList, Object data) throws Exception;

    void visit(SelectDate selectDate, Object data) throws Exception;

    /**
     * This overload and the next three have no empty default in AbstractFormModelVisitor, so its
     * subclasses must implement them.
     */
    void visit(InputUrl inputUrl, Object data) throws Exception;

    void visit(PasswordBox passwordBox, Object data) throws Exception;

    void visit(WizardPanelForm wizardPanelForm, Object data) throws Exception;

    void visit(CheckboxList checkboxList, Object data) throws Exception;

}
