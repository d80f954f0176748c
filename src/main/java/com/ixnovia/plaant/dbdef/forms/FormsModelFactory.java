/*
 * Abstract factory for the form model: for most model types it offers a trio of methods, one
 * creating an empty model object, one returning a setter bound to a given model, and one returning
 * a serializer for it. The concrete factory is a process-wide singleton, chosen on first use of
 * getInstance from a system property whose default is FormsModelFactoryImpl, then cached and
 * handed to every later caller. Callers create a model, fill it through its setter and write it
 * through its serializer, all obtained from that one shared instance.
 */
package com.ixnovia.plaant.dbdef.forms;

import com.ixnovia.plaant.dbdef.forms.components.EmptyComponent;
import com.ixnovia.plaant.dbdef.forms.components.EmptyComponentSetter;
import com.ixnovia.plaant.dbdef.forms.components.Label;
import com.ixnovia.plaant.dbdef.forms.components.LabelComponentSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.BinaryContentComponent;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.BinaryContentComponentSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckBoxSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckboxList;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckboxListSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CompositeForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CompositeFormSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentLabel;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentLabelSerializer;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentLabelSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputBoxSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputUrl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputUrlSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.PasswordBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.PasswordBoxSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RadioButtonsBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RadioButtonsBoxSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.ReferenceButton;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.ReferencedButtonSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedFormSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedTable;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectBoxSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectDate;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectDateSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.Table;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.TableList;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.TableListSetter;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.TableSetter;
import com.ixnovia.plaant.dbdef.forms.containers.Column;
import com.ixnovia.plaant.dbdef.forms.containers.ColumnSetter;
import com.ixnovia.plaant.dbdef.forms.containers.Form;
import com.ixnovia.plaant.dbdef.forms.containers.FormSetter;
import com.ixnovia.plaant.dbdef.forms.containers.Row;
import com.ixnovia.plaant.dbdef.forms.containers.RowSetter;
import com.ixnovia.plaant.dbdef.forms.containers.Tab;
import com.ixnovia.plaant.dbdef.forms.containers.TabSetter;
import com.ixnovia.plaant.dbdef.forms.containers.WizardPanelForm;
import com.ixnovia.plaant.dbdef.forms.containers.WizardPanelFormSetter;
import com.ixnovia.plaant.dbdef.forms.impl.FormsModelFactoryImpl;

public abstract class FormsModelFactory {

    /**
     * Name of the system property that selects the implementation class. Its value is this class's
     * full name plus ".class", giving "com.ixnovia.plaant.dbdef.forms.FormsModelFactory.class".
     */
    public static final String FORMS_MODEL_FACTORY_CLASS =
            FormsModelFactory.class.getName() + ".class";

    /**
     * Synchronized on the class, so concurrent first calls cannot both see an empty cache and
     * build two factories. The property is read only while the cache is empty; changing it after
     * the first successful call has no effect.
     */
    public static synchronized FormsModelFactory getInstance() {

        try {
            // Lazy creation: this branch runs only until an instance has been stored in
            // ourInstance.
            if (ourInstance == null) {
                // With the property unset, the default is FormsModelFactoryImpl's class name, so a
                // plain run uses that implementation; setting the property to another class name
                // selects that class instead.
                String factoryClazz = System.getProperty(FORMS_MODEL_FACTORY_CLASS,
                        FormsModelFactoryImpl.class.getName());
                // The named class must be loadable, have an accessible no-argument constructor and
                // extend FormsModelFactory; a class of any other type passes newInstance but fails
                // the cast with a ClassCastException, which is not among the exceptions caught
                // below and reaches the caller unchanged.
                Class clazz = Class.forName(factoryClazz);
                // If the constructor throws, Class.newInstance passes that exception on, even a
                // checked one, and nothing is cached.
                ourInstance = (FormsModelFactory)clazz.newInstance();
            }

            return ourInstance;
        } catch (ClassNotFoundException e) {
            // Each of the three failures is printed to standard error and rethrown as an unchecked
            // IllegalStateException carrying only the message. Because ourInstance stays null, the
            // next call tries the whole lookup again.
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage());
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Protected so that only subclasses can construct one; other code obtains the shared instance
     * through getInstance.
     */
    protected FormsModelFactory() {
    }

    /**
     * Setters and serializers take the model they act on as an argument, so the model is created
     * first and that same object is passed to both.
     */
    public abstract Row createRow();

    public abstract RowSetter createRowSetter(Row row);

    public abstract VisualItemSerializer createRowSerializer(Row row);

    public abstract Column createColumn();

    public abstract ColumnSetter createColumnSetter(Column column);

    public abstract VisualItemSerializer createColumnSerializer(Column column);

    /**
     * Despite the plural name, returns a single Tab.
     */
    public abstract Tab createTabs();

    public abstract TabSetter createTabSetter(Tab tab);

    public abstract VisualItemSerializer createTabSerializer(Tab tab);

    /**
     * Borders follow the same trio, but their serializer is a FormBorderSerializer, which offers
     * dom4j, DOM and Writer output, rather than a VisualItemSerializer.
     */
    public abstract UIContainerBorder createBorder();

    public abstract FormBorderSetter createBorderSetter(UIContainerBorder border);

    public abstract FormBorderSerializer createFormBorderSerializer(UIContainerBorder formUIContainerBorder);

    public abstract Form createForm();

    public abstract WizardPanelForm createWizardPanelForm();

    public abstract WizardPanelFormSetter createWizardPanelFormSetter(WizardPanelForm wizardPanel);

    /**
     * Wizard panels and DbFieldComponentLabel also get their own serializer types instead of
     * VisualItemSerializer.
     */
    public abstract WizardPanelFormSerializer createWizardPanelFormSerializer(WizardPanelForm form);

    public abstract FormSetter createFormSetter(Form form);

    public abstract VisualItemSerializer createFormSerializer(Form form);

    public abstract DbFieldComponentLabel createDbFieldComponentLabel();

    /**
     * The setter method for DbFieldComponentLabel is named createDbFieldComponentSetter, without
     * Label.
     */
    public abstract DbFieldComponentLabelSetter createDbFieldComponentSetter(DbFieldComponentLabel component);

    public abstract DbFieldComponentLabelSerializer createDbFieldComponentLabelSerializer(DbFieldComponentLabel comp);

    public abstract SelectBox createSelectBox();

    public abstract SelectBoxSetter createSelectBoxSetter(SelectBox selectBox);

    public abstract VisualItemSerializer createSelectBoxSerializer(SelectBox selectBox);

    public abstract InputBox createInputBox();

    public abstract InputBoxSetter createInputBoxSetter(InputBox inputBox);

    public abstract InputUrlSetter createInputUrlSetter(InputUrl inputUrlBox);

    /**
     * Create an InputUrl model
     */
    public abstract InputUrl createInputUrl();

    public abstract PasswordBox createPasswordBox();

    public abstract PasswordBoxSetter createPasswordBoxSetter(PasswordBox box);

    public abstract VisualItemSerializer createInputBoxSerializer(InputBox inputBox);

    public abstract CheckBox createCheckBox();

    public abstract CheckBoxSetter createCheckBoxSetter(CheckBox checkBox);

    public abstract VisualItemSerializer createCheckBoxSerializer(CheckBox checkBox);

    public abstract RadioButtonsBox createRadioButtonsBox();

    public abstract RadioButtonsBoxSetter createRadioButtonsBoxSetter(RadioButtonsBox radioButtonsBox);

    public abstract VisualItemSerializer createRadioButtonsBoxSerializer(RadioButtonsBox radioButtonsBox);

    public abstract CheckboxList createCheckboxList();

    public abstract CheckboxListSetter createCheckboxListSetter(CheckboxList checkboxList);

    public abstract VisualItemSerializer createCheckboxListSerializer(CheckboxList checkboxList);

    public abstract ReferenceButton createReferenceButton();

    public abstract ReferencedButtonSetter createReferenceButtonSetter(ReferenceButton refButton);

    public abstract VisualItemSerializer createReferenceButtonSerializer(ReferenceButton refButton);

    public abstract Table createTable();

    public abstract TableSetter createTableSetter(Table table);

    public abstract VisualItemSerializer createTableSerializer(Table table);

    public abstract TableList createTableList();

    public abstract TableListSetter createTableListSetter(TableList tableList);

    public abstract VisualItemSerializer createTableListSerializer(TableList tableList);

    public abstract SelectDate createSelectDate();

    public abstract SelectDateSetter createSelectDateSetter(SelectDate selectDate);

    public abstract VisualItemSerializer createSelectDateSerializer(SelectDate selectDate);

    public abstract RepeatedTable createRepeatedTable();

    /**
     * RepeatedTableSetter comes from this package rather than from dbcomponents, though it extends
     * DbFieldComponentSetter.
     */
    public abstract RepeatedTableSetter createRepeatedTableSetter(RepeatedTable repeatedTable);

    public abstract VisualItemSerializer createRepeatedTableSerializer(RepeatedTable repeatedTable);

    /**
     * Named createRepeatForm, while its setter and serializer methods say RepeatedForm; all three
     * deal with RepeatedForm.
     */
    public abstract RepeatedForm createRepeatForm();

    public abstract RepeatedFormSetter createRepeatedFormSetter(RepeatedForm repeatForm);

    public abstract VisualItemSerializer createRepeatedFormSerializer(RepeatedForm repeatedForm);

    public abstract BinaryContentComponent createBinaryComponent();

    public abstract BinaryContentComponentSetter createBinaryContentComponentSetter(BinaryContentComponent component);

    public abstract VisualItemSerializer createBinaryContentComponentSerializer(BinaryContentComponent component);

    public abstract CompositeForm createCompositeForm();

    public abstract CompositeFormSetter createCompositeFormSetter(CompositeForm compForm);

    public abstract VisualItemSerializer createCompositeFormSerializer(CompositeForm compForm);

    public abstract EmptyComponent createEmptyComponent();

    public abstract EmptyComponentSetter createEmptyComponentSetter(EmptyComponent component);

    public abstract VisualItemSerializer createEmptyComponentSerializer(EmptyComponent component);

    public abstract Label createLabel();

    public abstract LabelComponentSetter createLabelComponentSetter(Label component);

    public abstract VisualItemSerializer createLabelComponentSerializer(Label component);

    /**
     * These three generic methods work on VisualItem, for callers that hold an item name or a
     * VisualItem rather than a concrete type; how a name maps to a model is left to the
     * implementation.
     */
    public abstract VisualItem createItem(String itemName);

    public abstract VisualItemSetter createItemSetter(VisualItem item);

    public abstract VisualItemSerializer createItemSerializer(VisualItem item);
    
    /**
     * Cached factory shared by all callers; null until getInstance first succeeds, and written
     * only inside that synchronized method.
     */
    private static FormsModelFactory ourInstance;
}
