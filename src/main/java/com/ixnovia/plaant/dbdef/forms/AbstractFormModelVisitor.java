/*
 * Gives every visit overload it declares an empty body, so a visitor can extend this class and
 * override only the element types it handles while the rest do nothing. The data argument is
 * ignored here, and no overload walks into a container's items, so any traversal has to come from
 * the subclass or the caller. Five overloads of FormModelVisitor (RepeatedTable, InputUrl,
 * PasswordBox, WizardPanelForm and CheckboxList) get no body here, so a concrete subclass has to
 * implement them itself or it will not compile.
 */
package com.ixnovia.plaant.dbdef.forms;

import com.ixnovia.plaant.dbdef.forms.components.EmptyComponent;
import com.ixnovia.plaant.dbdef.forms.components.Label;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.BinaryContentComponent;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CompositeForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RadioButtonsBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.ReferenceButton;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectDate;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.Table;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.TableList;
import com.ixnovia.plaant.dbdef.forms.containers.Column;
import com.ixnovia.plaant.dbdef.forms.containers.Form;
import com.ixnovia.plaant.dbdef.forms.containers.Row;
import com.ixnovia.plaant.dbdef.forms.containers.Tab;

public abstract class AbstractFormModelVisitor implements FormModelVisitor {

    /**
     * Container overloads such as this one neither visit the row's children nor touch data; an
     * override that wants the children handled has to iterate the items itself.
     */
    public void visit(Row row, Object data) throws Exception {
    }

    public void visit(Column col, Object data) throws Exception {
    }

    public void visit(Tab tab, Object data) throws Exception {
    }

    public void visit(Form form, Object data) throws Exception {
    }

    public void visit(EmptyComponent component, Object data) throws Exception {
    }

    public void visit(Label component, Object data) throws Exception {
    }

    public void visit(BinaryContentComponent component, Object data) throws Exception {
    }

    public void visit(CheckBox checkBox, Object data) throws Exception {
    }

    public void visit(CompositeForm composite, Object data) throws Exception {
    }

    public void visit(InputBox inputBox, Object data) throws Exception {
    }

    public void visit(RadioButtonsBox radio, Object data) throws Exception {
    }

    public void visit(ReferenceButton refButton, Object data) throws Exception {
    }

    public void visit(RepeatedForm repreatedForm, Object data) throws Exception {
    }

    public void visit(SelectBox selectBox, Object data) throws Exception {
    }

    /**
     * The Table, TableList and SelectDate overloads name their data parameter o, but it plays the
     * same role as data in the others.
     */
    public void visit(Table table, Object o) throws Exception {
    }

    public void visit(TableList tabList, Object o) throws Exception {
    }

    public void visit(SelectDate selDate, Object o) throws Exception {
    }

}
