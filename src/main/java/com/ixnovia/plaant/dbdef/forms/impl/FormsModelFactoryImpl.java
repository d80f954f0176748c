/*
 * Builds the in-memory model of a form layout, along with the objects that change and write out
 * each part of it. The parts are rows, columns, tabs, borders, forms, wizard panels and the
 * individual input and display components. Most model types get three create methods: one that
 * constructs the object, a setter factory that usually accepts only the matching implementation
 * class, and a serializer factory that usually casts to a shared base class. createItem builds an
 * item from a tag name through reflection. createItemSetter and createItemSerializer take any
 * VisualItem and route it by interface to the matching typed factory method. The class has no
 * fields, so its methods share no state and can be called in any order.
 */
package com.ixnovia.plaant.dbdef.forms.impl;

import com.ixnovia.plaant.dbdef.forms.FormBorderSerializer;
import com.ixnovia.plaant.dbdef.forms.FormBorderSetter;
import com.ixnovia.plaant.dbdef.forms.FormsModelFactory;
import com.ixnovia.plaant.dbdef.forms.RepeatedTableSetter;
import com.ixnovia.plaant.dbdef.forms.UIContainerBorder;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.VisualItemSerializer;
import com.ixnovia.plaant.dbdef.forms.VisualItemSetter;
import com.ixnovia.plaant.dbdef.forms.WizardPanelFormSerializer;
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
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.BinaryConentComponentSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.BinaryContentComponentImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.BinaryContentComponentSetterImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.CheckBoxImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.CheckBoxSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.CheckBoxSetterImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.CheckboxListImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.CheckboxListSetterImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.CompositeFormImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.CompositeFormSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.CompositeSetterImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.DbFieldComponentLabelImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.DbFieldComponentLabelSetterImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.DbFieldLabelSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.InputBoxImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.InputBoxSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.InputBoxSetterImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.InputUrlImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.InputUrlSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.InputUrlSetterImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.PasswordBoxImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.PasswordBoxSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.PasswordBoxSetterImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.RadioButtonsBoxImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.RadioButtonsBoxSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.RadioButtonsBoxSetterImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.ReferenceButtonImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.ReferenceButtonSetterImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.ReferenceSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.RepeatedFormImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.RepeatedFormSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.RepeatedFormSetterImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.RepeatedTableImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.RepeatedTableSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.SelectBoxImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.SelectBoxSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.SelectBoxSetterImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.SelectDateImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.SelectDateSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.SelectDateSetterImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.TableImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.TableListImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.TableListSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.TableListSetterImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.TableSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl.TableSetterImpl;
import com.ixnovia.plaant.dbdef.forms.components.impl.EmptyComponentImpl;
import com.ixnovia.plaant.dbdef.forms.components.impl.EmptyComponentSetterImpl;
import com.ixnovia.plaant.dbdef.forms.components.impl.EmptySerializerImpl;
import com.ixnovia.plaant.dbdef.forms.components.impl.LabelImpl;
import com.ixnovia.plaant.dbdef.forms.components.impl.LabelSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.components.impl.LabelSetterImpl;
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
import com.ixnovia.plaant.dbdef.forms.containers.impl.AbstractContainer;
import com.ixnovia.plaant.dbdef.forms.containers.impl.ColumnImpl;
import com.ixnovia.plaant.dbdef.forms.containers.impl.ColumnSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.containers.impl.ColumnSetterImpl;
import com.ixnovia.plaant.dbdef.forms.containers.impl.FormImpl;
import com.ixnovia.plaant.dbdef.forms.containers.impl.FormSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.containers.impl.FormSetterImpl;
import com.ixnovia.plaant.dbdef.forms.containers.impl.RowImpl;
import com.ixnovia.plaant.dbdef.forms.containers.impl.RowSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.containers.impl.RowSetterImpl;
import com.ixnovia.plaant.dbdef.forms.containers.impl.TabImpl;
import com.ixnovia.plaant.dbdef.forms.containers.impl.TabSerializerImpl;
import com.ixnovia.plaant.dbdef.forms.containers.impl.TabSetterImpl;
import com.ixnovia.plaant.dbdef.forms.containers.impl.WizardPanelFormImpl;
import com.ixnovia.plaant.dbdef.forms.containers.impl.WizardPanelFormSetterImpl;
import com.ixnovia.util.Log;

/**
 * Has no fields, so one instance can serve every caller. Each create method returns a newly
 * constructed object rather than a cached one.
 */
public class FormsModelFactoryImpl extends FormsModelFactory {

	/**
	 * Returns a new RowImpl on every call. This is the only Row class that createRowSetter
	 * accepts, so rows meant to be configured should come from here.
	 */
	@Override
	public Row createRow() {
		return new RowImpl();
	}

	/**
	 * RowSetterImpl is built on the implementation class, so only a RowImpl gets a setter. Any
	 * other Row implementation gets IllegalArgumentException naming its runtime class, such as
	 * "cannot create setter for 'MyRow'". A null row fails the instanceof test and then throws
	 * NullPointerException from row.getClass() while the message is being built.
	 */
	@Override
	public RowSetter createRowSetter(Row row) {
		if (row instanceof RowImpl) {
			RowImpl rowImpl = (RowImpl) row;
			return new RowSetterImpl(rowImpl);
		}
		throw new IllegalArgumentException("cannot create setter for '"
				+ row.getClass().getName() + "'");
	}

	/**
	 * Casts to AbstractContainer with no type check. A Row that does not extend it fails with
	 * ClassCastException, not the IllegalArgumentException the setter factory throws. A null row
	 * passes the cast and reaches the constructor as null.
	 */
	@Override
	public VisualItemSerializer createRowSerializer(Row row) {
		return new RowSerializerImpl((AbstractContainer) row);
	}

	/**
	 * New ColumnImpl per call, which is the class createColumnSetter requires.
	 */
	@Override
	public Column createColumn() {
		return new ColumnImpl();
	}

	/**
	 * Same guard as createRowSetter: ColumnImpl only, anything else rejected with its class name,
	 * and null ends in NullPointerException.
	 */
	@Override
	public ColumnSetter createColumnSetter(Column column) {
		if (column instanceof ColumnImpl) {
			ColumnImpl colImpl = (ColumnImpl) column;
			return new ColumnSetterImpl(colImpl);
		}

		throw new IllegalArgumentException("cannot create setter for '"
				+ column.getClass().getName() + "'");
	}

	/**
	 * Columns serialize through the same AbstractContainer base as rows and tabs, so a Column
	 * implementation has to extend it for this cast to succeed.
	 */
	@Override
	public VisualItemSerializer createColumnSerializer(Column column) {
		return new ColumnSerializerImpl((AbstractContainer) column);
	}

	/**
	 * Returns a new TabImpl each call. createItemSetter and createItemSerializer later recognise
	 * it through the Tab interface.
	 */
	@Override
	public Tab createTabs() {
		return new TabImpl();
	}

	/**
	 * Accepts only TabImpl; the failure cases match those of createRowSetter.
	 */
	@Override
	public TabSetter createTabSetter(Tab tab) {
		if (tab instanceof TabImpl) {
			TabImpl tabImpl = (TabImpl) tab;
			return new TabSetterImpl(tabImpl);
		}

		throw new IllegalArgumentException("cannot create setter for '"
				+ tab.getClass().getName() + "'");
	}

	/**
	 * Third container serializer using the AbstractContainer cast; a Tab outside that hierarchy
	 * throws ClassCastException.
	 */
	@Override
	public VisualItemSerializer createTabSerializer(Tab tab) {
		return new TabSerializerImpl((AbstractContainer) tab);
	}
	
	/**
	 * Neither dispatcher at the end of the class tests for UIContainerBorder. Borders are
	 * configured through createBorderSetter and written through createFormBorderSerializer
	 * directly.
	 */
	@Override
	public UIContainerBorder createBorder() {
		return new BorderImpl();
	}
	
	/**
	 * Only a BorderImpl gets a FormBorderSetterImpl; any other UIContainerBorder is rejected by
	 * class name, and null fails inside getClass().
	 */
	@Override
	public FormBorderSetter createBorderSetter(UIContainerBorder border) {

		if (border instanceof BorderImpl) {
			BorderImpl bImpl = (BorderImpl) border;
			return new FormBorderSetterImpl(bImpl);
		}
		
		throw new IllegalArgumentException("cannot create setter for '"
				+ border.getClass().getName() + "'");
	}
	
	/**
	 * Takes the border as the interface type without a cast, so unlike createBorderSetter it
	 * accepts any UIContainerBorder implementation.
	 */
	@Override
	public FormBorderSerializer createFormBorderSerializer(UIContainerBorder border){
		return new FormBorderSerializerImpl(border);
	}

	
	/**
	 * New FormImpl per call; createFormSetter accepts only this class.
	 */
	@Override
	public Form createForm() {		
		return new FormImpl();
	}
	
	/**
	 * New WizardPanelFormImpl per call. The setter and serializer factories below cast to exactly
	 * this class.
	 */
	@Override
	public WizardPanelForm createWizardPanelForm(){
		return new WizardPanelFormImpl();
	}
	
	/**
	 * Casts straight to WizardPanelFormImpl with no instanceof guard. Another WizardPanelForm
	 * implementation therefore fails with ClassCastException rather than IllegalArgumentException.
	 * createItemSetter reaches wizard panels through this method.
	 */
	@Override
	public WizardPanelFormSetter createWizardPanelFormSetter(WizardPanelForm form){
		return new WizardPanelFormSetterImpl((WizardPanelFormImpl) form);
	}
	
	/**
	 * Same unguarded cast to WizardPanelFormImpl as the setter factory; createItemSerializer
	 * routes wizard panels here.
	 */
	@Override
	public WizardPanelFormSerializer createWizardPanelFormSerializer(WizardPanelForm form){
		return new WizardPanelFormSerializerImpl((WizardPanelFormImpl) form);
	}

	/**
	 * Only a FormImpl is accepted; other Form implementations get IllegalArgumentException, and
	 * null fails inside getClass().
	 */
	@Override
	public FormSetter createFormSetter(Form form) {
		if (form instanceof FormImpl) {
			FormImpl formImpl = (FormImpl) form;
			return new FormSetterImpl(formImpl);
		}

		throw new IllegalArgumentException("cannot create setter for '"
				+ form.getClass().getName() + "'");
	}

	/**
	 * FormSerializerImpl receives the Form as is, with no cast to a base class, so any Form
	 * implementation reaches it.
	 */
	@Override
	public VisualItemSerializer createFormSerializer(Form form) {
		return new FormSerializerImpl(form);
	}

	/**
	 * New DbFieldComponentLabelImpl per call, the only class createDbFieldComponentSetter accepts.
	 */
	@Override
	public DbFieldComponentLabel createDbFieldComponentLabel() {
		return new DbFieldComponentLabelImpl();
	}

	/**
	 * Unlike the other setter factories, this one rejects null up front with its own
	 * NullPointerException message. Elsewhere, null fails later inside getClass().
	 */
	@Override
	public DbFieldComponentLabelSetter createDbFieldComponentSetter(DbFieldComponentLabel label) {
		if(label == null){
			throw new NullPointerException("cannot create setter for null !");
		}

		// After the null check, the same implementation-class guard applies as for the other
		// setters.
		if (label instanceof DbFieldComponentLabelImpl) {
			DbFieldComponentLabelImpl impl = (DbFieldComponentLabelImpl) label;
			return new DbFieldComponentLabelSetterImpl(impl);
		}

		throw new IllegalArgumentException("cannot create setter for '"
				+ label.getClass().getName() + "'");
	}

	/**
	 * Returns the specific DbFieldComponentLabelSerializer type rather than VisualItemSerializer,
	 * and passes the label on without any cast.
	 */
	@Override
	public DbFieldComponentLabelSerializer createDbFieldComponentLabelSerializer(
			DbFieldComponentLabel label) {
		return new DbFieldLabelSerializerImpl(label);
	}

	/**
	 * New SelectBoxImpl per call; createSelectBoxSetter accepts only this class.
	 */
	@Override
	public SelectBox createSelectBox() {
		return new SelectBoxImpl();
	}

	/**
	 * Only a SelectBoxImpl gets a setter; other implementations are rejected by class name, and
	 * null fails inside getClass().
	 */
	@Override
	public SelectBoxSetter createSelectBoxSetter(SelectBox sbox) {
		if (sbox instanceof SelectBoxImpl) {
			SelectBoxImpl impl = (SelectBoxImpl) sbox;
			return new SelectBoxSetterImpl(impl);
		}

		throw new IllegalArgumentException("cannot create setter for '"
				+ sbox.getClass().getName() + "'");
	}

	/**
	 * Component serializers cast to AbstractVisualItem, while container serializers cast to
	 * AbstractContainer. A SelectBox outside the AbstractVisualItem hierarchy fails with
	 * ClassCastException.
	 */
	@Override
	public VisualItemSerializer createSelectBoxSerializer(SelectBox sbox) {

		return new SelectBoxSerializerImpl((AbstractVisualItem) sbox);
	}

	/**
	 * New InputBoxImpl per call, the class createInputBoxSetter requires.
	 */
	@Override
	public InputBox createInputBox() {
		return new InputBoxImpl();
	}

	/**
	 * Accepts only InputBoxImpl; anything else gets IllegalArgumentException naming its class.
	 */
	@Override
	public InputBoxSetter createInputBoxSetter(InputBox ibox) {

		if (ibox instanceof InputBoxImpl) {
			InputBoxImpl inputBox = (InputBoxImpl) ibox;
			return new InputBoxSetterImpl(inputBox);
		}

		throw new IllegalArgumentException("cannot create setter for '"
				+ ibox.getClass().getName() + "'");

	}

	/**
	 * Unchecked cast to AbstractVisualItem, as for the other component serializers.
	 */
	@Override
	public VisualItemSerializer createInputBoxSerializer(InputBox ibox) {
		return new InputBoxSerializerImpl((AbstractVisualItem) ibox);
	}

	/**
	 * New CheckBoxImpl per call, the class createCheckBoxSetter requires.
	 */
	@Override
	public CheckBox createCheckBox() {
		return new CheckBoxImpl();
	}

	/**
	 * Guarded by instanceof CheckBoxImpl, so a CheckboxList or any other foreign implementation is
	 * rejected here.
	 */
	@Override
	public CheckBoxSetter createCheckBoxSetter(CheckBox chbox) {

		if (chbox instanceof CheckBoxImpl) {
			CheckBoxImpl impl = (CheckBoxImpl) chbox;
			return new CheckBoxSetterImpl(impl);
		}

		throw new IllegalArgumentException("cannot create setter for '"
				+ chbox.getClass().getName() + "'");
	}

	/**
	 * Reached from createItemSerializer only when the item is not a CheckboxList, because that
	 * interface is tested first there.
	 */
	@Override
	public VisualItemSerializer createCheckBoxSerializer(CheckBox checkBox) {

		return new CheckBoxSerializerImpl((AbstractVisualItem) checkBox);
	}

	/**
	 * New SelectDateImpl per call.
	 */
	@Override
	public SelectDate createSelectDate() {

		return new SelectDateImpl();
	}

	/**
	 * No instanceof check. The argument is only cast to AbstractVisualItem, so any SelectDate
	 * extending that base reaches SelectDateSetterImpl, not just SelectDateImpl. Other
	 * implementations fail with ClassCastException.
	 */
	@Override
	public SelectDateSetter createSelectDateSetter(SelectDate selDate) {

		return new SelectDateSetterImpl((AbstractVisualItem) selDate);
	}

	/**
	 * Same AbstractVisualItem cast as the setter factory above.
	 */
	@Override
	public VisualItemSerializer createSelectDateSerializer(SelectDate selectDate) {

		return new SelectDateSerializerImpl((AbstractVisualItem) selectDate);
	}

	/**
	 * New RadioButtonsBoxImpl per call, which createRadioButtonsBoxSetter requires.
	 */
	@Override
	public RadioButtonsBox createRadioButtonsBox() {

		return new RadioButtonsBoxImpl();
	}

	/**
	 * Only RadioButtonsBoxImpl is accepted; other implementations get IllegalArgumentException,
	 * and null fails inside getClass().
	 */
	@Override
	public RadioButtonsBoxSetter createRadioButtonsBoxSetter(
			RadioButtonsBox rbox) {

		if (rbox instanceof RadioButtonsBoxImpl) {
			RadioButtonsBoxImpl radioButtonsBox = (RadioButtonsBoxImpl) rbox;
			return new RadioButtonsBoxSetterImpl(radioButtonsBox);
		}
		
		throw new IllegalArgumentException("cannot create setter for '"
				+ rbox.getClass().getName() + "'");
	}

	/**
	 * Unchecked cast to AbstractVisualItem; a foreign RadioButtonsBox throws ClassCastException.
	 */
	@Override
	public VisualItemSerializer createRadioButtonsBoxSerializer(
			RadioButtonsBox rbox) {

		return new RadioButtonsBoxSerializerImpl((AbstractVisualItem) rbox);
	}

	/**
	 * New ReferenceButtonImpl per call, the only class createReferenceButtonSetter accepts.
	 */
	@Override
	public ReferenceButton createReferenceButton() {
		
		return new ReferenceButtonImpl();
	}

	/**
	 * Returns a ReferencedButtonSetter backed by ReferenceButtonSetterImpl, and only for a
	 * ReferenceButtonImpl argument.
	 */
	@Override
	public ReferencedButtonSetter createReferenceButtonSetter(ReferenceButton button) {
		
		if (button instanceof ReferenceButtonImpl) {
			ReferenceButtonImpl referenceButton = (ReferenceButtonImpl) button;
			return new ReferenceButtonSetterImpl(referenceButton);
		}
		
		throw new IllegalArgumentException("cannot create setter for '"
				+ button.getClass().getName() + "'");
	}

	/**
	 * Unchecked cast to AbstractVisualItem before building the serializer.
	 */
	@Override
	public VisualItemSerializer createReferenceButtonSerializer(
			ReferenceButton button) {
		
		return new ReferenceSerializerImpl((AbstractVisualItem) button);
	}

	/**
	 * New TableImpl per call; createTableSetter accepts only this class.
	 */
	@Override
	public Table createTable() {
		return new TableImpl();
	}

	/**
	 * Other Table implementations are rejected by class name; null fails inside getClass().
	 */
	@Override
	public TableSetter createTableSetter(Table table) {
		if (table instanceof TableImpl) {
			TableImpl impl = (TableImpl) table;
			return new TableSetterImpl(impl);
		}

		throw new IllegalArgumentException("cannot create setter for '"
				+ table.getClass().getName() + "'");
	}

	/**
	 * Casts to AbstractVisualItem, so a Table is treated as a component here, not as a container.
	 */
	@Override
	public VisualItemSerializer createTableSerializer(Table table) {
		return new TableSerializerImpl((AbstractVisualItem) table);
	}

	/**
	 * New TableListImpl per call, required by createTableListSetter.
	 */
	@Override
	public TableList createTableList() {
		return new TableListImpl();
	}

	/**
	 * Accepts only TableListImpl; the failure cases match the other guarded setters.
	 */
	@Override
	public TableListSetter createTableListSetter(TableList tabList) {
		if (tabList instanceof TableListImpl) {
			TableListImpl impl = (TableListImpl) tabList;
			return new TableListSetterImpl(impl);
		}
		
		throw new IllegalArgumentException("cannot create setter for '"
				+ tabList.getClass().getName() + "'");
	}

	/**
	 * Unchecked AbstractVisualItem cast, as for the other components.
	 */
	@Override
	public VisualItemSerializer createTableListSerializer(TableList tableList) {
		return new TableListSerializerImpl((AbstractVisualItem) tableList);
	}

	/**
	 * New RepeatedTableImpl per call; createRepeatedTableSetter accepts only this class.
	 */
	@Override
	public RepeatedTable createRepeatedTable() {
		return new RepeatedTableImpl();
	}

	/**
	 * Like the SelectDate setter, this has no instanceof guard. Any InputUrl extending
	 * AbstractVisualItem is accepted, and others fail with ClassCastException.
	 */
	@Override
	public InputUrlSetter createInputUrlSetter(InputUrl url) {
		
		return new InputUrlSetterImpl((AbstractVisualItem) url);
	}

	/**
	 * createItemSerializer routes InputUrl items here; the argument is cast to AbstractVisualItem.
	 */
	public VisualItemSerializer createInputUrlSerializer(InputUrl url) {
		
		return new InputUrlSerializerImpl((AbstractVisualItem) url);
	}

	/**
	 * Unguarded cast to AbstractVisualItem. Any PasswordBox built on that base is accepted, not
	 * only PasswordBoxImpl.
	 */
	@Override
	public PasswordBoxSetter createPasswordBoxSetter(PasswordBox pass) {
		
		return new PasswordBoxSetterImpl((AbstractVisualItem) pass);
	}

	/**
	 * createItemSerializer routes PasswordBox items here through the same AbstractVisualItem cast.
	 */
	public VisualItemSerializer createPasswordBoxSerializer(PasswordBox pbox) {
		
		return new PasswordBoxSerializerImpl((AbstractVisualItem) pbox);
	}

	/**
	 * New PasswordBoxImpl per call.
	 */
	@Override
	public PasswordBox createPasswordBox() {
		return new PasswordBoxImpl();
	}

	/**
	 * Unchecked AbstractVisualItem cast for repeated tables.
	 */
	@Override
	public VisualItemSerializer createRepeatedTableSerializer(
			RepeatedTable repeatedTable) {
		return new RepeatedTableSerializerImpl((AbstractVisualItem) repeatedTable);
	}

	/**
	 * Only a RepeatedTableImpl gets a RepeatedTableSetterImpl; anything else gets
	 * IllegalArgumentException naming its class.
	 */
	@Override
	public RepeatedTableSetter createRepeatedTableSetter(RepeatedTable table) {
		if(table instanceof RepeatedTableImpl){
			RepeatedTableImpl impl = (RepeatedTableImpl) table;
			return new RepeatedTableSetterImpl(impl);
		}
		
		throw new IllegalArgumentException("cannot create setter for '"
				+ table.getClass().getName() + "'");
	}

	/**
	 * New RepeatedFormImpl per call, the class createRepeatedFormSetter requires.
	 */
	@Override
	public RepeatedForm createRepeatForm() {
		return new RepeatedFormImpl();
	}

	/**
	 * Accepts only RepeatedFormImpl; other implementations are rejected, and null fails inside
	 * getClass().
	 */
	@Override
	public RepeatedFormSetter createRepeatedFormSetter(RepeatedForm form) {
		if(form instanceof RepeatedFormImpl){
			RepeatedFormImpl impl = (RepeatedFormImpl) form;	
			return new RepeatedFormSetterImpl(impl);
		}
		
		throw new IllegalArgumentException("cannot create setter for '"
				+ form.getClass().getName() + "'");
	}

	/**
	 * Unchecked cast to AbstractVisualItem before building the serializer.
	 */
	@Override
	public VisualItemSerializer createRepeatedFormSerializer(RepeatedForm repeatedForm) {
		return new RepeatedFormSerializerImpl((AbstractVisualItem) repeatedForm);
	}
	
	/**
	 * New EmptyComponentImpl per call, required by createEmptyComponentSetter.
	 */
	@Override
	public EmptyComponent createEmptyComponent() {
		return new EmptyComponentImpl();
	}
	
	/**
	 * Only EmptyComponentImpl is accepted; the message names the rejected class.
	 */
	@Override
	public EmptyComponentSetter createEmptyComponentSetter(EmptyComponent empt) {
		if(empt instanceof EmptyComponentImpl){
			EmptyComponentImpl impl = (EmptyComponentImpl) empt;
			return new EmptyComponentSetterImpl(impl);
		}
		
		throw new IllegalArgumentException("cannot create setter for '"
				+ empt.getClass().getName() + "'");
	}
	
	/**
	 * Casts to AbstractVisualItem; a foreign EmptyComponent throws ClassCastException.
	 */
	@Override
	public VisualItemSerializer createEmptyComponentSerializer(EmptyComponent empt) {
		return new EmptySerializerImpl((AbstractVisualItem) empt);
	}

	/**
	 * New LabelImpl per call, the only class createLabelComponentSetter accepts.
	 */
	@Override
	public Label createLabel() {
		return new LabelImpl();
	}

	/**
	 * Guarded by instanceof LabelImpl; other Label implementations get IllegalArgumentException.
	 */
	@Override
	public LabelComponentSetter createLabelComponentSetter(Label label) {
		if(label instanceof LabelImpl){
			LabelImpl impl = (LabelImpl) label;
			return new LabelSetterImpl(impl);
		}
		
		throw new IllegalArgumentException("cannot create setter for '"
				+ label.getClass().getName() + "'");
	}

	/**
	 * Same AbstractVisualItem cast as the other component serializers.
	 */
	@Override
	public VisualItemSerializer createLabelComponentSerializer(Label label) {
		return new LabelSerializerImpl((AbstractVisualItem) label);
	}
	
	/**
	 * New BinaryContentComponentImpl per call, required by its setter factory.
	 */
	@Override
	public BinaryContentComponent createBinaryComponent(){
		return new BinaryContentComponentImpl();
	}

	/**
	 * Only a BinaryContentComponentImpl is accepted; null fails inside getClass() while the
	 * message is built.
	 */
	@Override
	public BinaryContentComponentSetter createBinaryContentComponentSetter(
			BinaryContentComponent comp) {
		
		if(comp instanceof BinaryContentComponentImpl){
			BinaryContentComponentImpl impl = (BinaryContentComponentImpl) comp;
			return new BinaryContentComponentSetterImpl(impl);
		}
		
		throw new IllegalArgumentException("cannot create setter for '"
				+ comp.getClass().getName() + "'");
		
	}

	/**
	 * Unchecked cast to AbstractVisualItem before building the serializer.
	 */
	@Override
	public VisualItemSerializer createBinaryContentComponentSerializer(BinaryContentComponent component) {
		
		return new BinaryConentComponentSerializerImpl((AbstractVisualItem) component);
	}

	/**
	 * New CompositeFormImpl per call, the only class createCompositeFormSetter accepts.
	 */
	@Override
	public CompositeForm createCompositeForm() {
		return new CompositeFormImpl();
	}

	/**
	 * Builds a CompositeSetterImpl only for a CompositeFormImpl; anything else is rejected by
	 * class name.
	 */
	@Override
	public CompositeFormSetter createCompositeFormSetter(CompositeForm cfomr) {
		
		if(cfomr instanceof CompositeFormImpl){
			CompositeFormImpl impl = (CompositeFormImpl) cfomr;
			return new CompositeSetterImpl(impl);
		}
		
		throw new IllegalArgumentException("cannot create setter for '"
				+ cfomr.getClass().getName() + "'");
	}

	/**
	 * Although it is a form, a CompositeForm is cast to AbstractVisualItem here, not to
	 * AbstractContainer.
	 */
	@Override
	public VisualItemSerializer createCompositeFormSerializer(CompositeForm compositeForm) {
		return new CompositeFormSerializerImpl((AbstractVisualItem) compositeForm);
	}

	/**
	 * Turns a tag name into a new model object. The shared NamesMapper instance maps the tag to a
	 * fully qualified class name, which is loaded and instantiated by reflection. If the mapper
	 * returns null, IllegalArgumentException names the tag in angle brackets, for example "no
	 * class associated with tag <foo>". The loaded class must implement VisualItem, or the cast
	 * throws ClassCastException.
	 */
	@Override
	public VisualItem createItem(String itemTagName) {

		final String className = NamesMapper.getInstance().getClassName(itemTagName);
		if (className != null) {
			try {
				Class clazz;
				// Class.forName loads and initialises the named class using the class loader of
				// this factory's class.
				clazz = Class.forName(className);
				// Class.newInstance needs an accessible no-argument constructor. A class without
				// one, or an abstract class, surfaces as InstantiationException or
				// IllegalAccessException below.
				return (VisualItem) clazz.newInstance();
			} catch (ClassNotFoundException e) {
				Log.err(e);
				throw new IllegalStateException(e.getMessage());
			} catch (InstantiationException e) {
				Log.err(e);
				throw new IllegalStateException(e.getMessage());
			} catch (IllegalAccessException e) {
				Log.err(e);
				throw new IllegalStateException(e.getMessage());
			}
		} else {
			throw new IllegalArgumentException(
					"no class associated with tag <" + itemTagName + ">");
		}
	}

	/**
	 * Routes a generic VisualItem to the typed setter factory by testing interfaces in a fixed
	 * order. The first test that matches decides, so an object implementing two listed interfaces
	 * gets the setter of the earlier one. A new interface that extends a listed one must be tested
	 * before it. Each branch still applies that factory's own checks, so a Row that is not a
	 * RowImpl ends in IllegalArgumentException.
	 */
	@Override
	public VisualItemSetter createItemSetter(VisualItem item) {

		// Containers are tested first, then the form types and components.
		if (item instanceof Row) {
			Row row = (Row) item;
			return createRowSetter(row);
		} else if (item instanceof Column) {
			Column column = (Column) item;
			return createColumnSetter(column);
		} else if (item instanceof Tab) {
			Tab tab = (Tab) item;
			return createTabSetter(tab);
		} else if (item instanceof Form) {
			Form form = (Form) item;
			return createFormSetter(form);
		} else if (item instanceof SelectBox) {
			SelectBox selectBox = (SelectBox) item;
			return createSelectBoxSetter(selectBox);
		} else if (item instanceof InputBox) {
			InputBox inputBox = (InputBox) item;
			return createInputBoxSetter(inputBox);
		} else if (item instanceof CheckBox) {
			CheckBox checkBox = (CheckBox) item;
			return createCheckBoxSetter(checkBox);
		} else if (item instanceof RadioButtonsBox) {
			RadioButtonsBox radioButtonsBox = (RadioButtonsBox) item;
			return createRadioButtonsBoxSetter(radioButtonsBox);
		} else if (item instanceof ReferenceButton) {
			ReferenceButton referenceButton = (ReferenceButton) item;
			return createReferenceButtonSetter(referenceButton);
		} else if (item instanceof Table) {
			Table table = (Table) item;

			return createTableSetter(table);
		} else if (item instanceof TableList) {
			TableList tableList = (TableList) item;
			return createTableListSetter(tableList);
		} else if (item instanceof RepeatedForm) {
			RepeatedForm repeatedForm = (RepeatedForm) item;
			return createRepeatedFormSetter(repeatedForm);
		} else if (item instanceof EmptyComponent) {
			EmptyComponent emptyComponent = (EmptyComponent) item;
			return createEmptyComponentSetter(emptyComponent);
		} else if (item instanceof Label) {
			Label label = (Label) item;
			return createLabelComponentSetter(label);
		} else if (item instanceof BinaryContentComponent) {
			BinaryContentComponent binaryContentComponent = (BinaryContentComponent) item;
			return createBinaryContentComponentSetter(binaryContentComponent);
		} else if (item instanceof CompositeForm) {
			CompositeForm compositeForm = (CompositeForm) item;
			return createCompositeFormSetter(compositeForm);
		} else if (item instanceof SelectDate) {
			SelectDate selDate = (SelectDate) item;
			return createSelectDateSetter(selDate);
		} else if (item instanceof RepeatedTable) {
			RepeatedTable table = (RepeatedTable) item;
			return createRepeatedTableSetter(table);
		} else if (item instanceof InputUrl) {
			InputUrl url = (InputUrl) item;
			return createInputUrlSetter(url);
		} else if (item instanceof PasswordBox) {
			PasswordBox pass = (PasswordBox) item;
			return createPasswordBoxSetter(pass);
		} else if (item instanceof CheckboxList) {
			CheckboxList chbl = (CheckboxList) item;
			return createCheckboxListSetter(chbl);
		} else if (item instanceof WizardPanelForm) {
			WizardPanelForm frm = (WizardPanelForm) item;
			return createWizardPanelFormSetter(frm);
		} 
		else {
			throw new UnsupportedOperationException(
					"unsupported visual item [" + item.getClass().getName()
							+ "]");
		}
	}

	/**
	 * Mirrors createItemSetter for serializers. Interfaces are tested in order, the first match
	 * picks the typed serializer factory, and that factory's cast then applies. Container
	 * serializers cast to AbstractContainer and component serializers to AbstractVisualItem, so
	 * implementing the right interface is not enough without the right base class.
	 */
	@Override
	public VisualItemSerializer createItemSerializer(VisualItem item) {
		
		if (item instanceof Row) {
			Row row = (Row) item;
			return createRowSerializer(row);
		} else if (item instanceof Column) {
			Column column = (Column) item;
			return createColumnSerializer(column);
		} else if (item instanceof Tab) {
			Tab tab = (Tab) item;
			return createTabSerializer(tab);
		} else if (item instanceof Form) {
			Form form = (Form) item;
			return createFormSerializer(form);
		} else if (item instanceof SelectBox) {
			SelectBox selectBox = (SelectBox) item;
			return createSelectBoxSerializer(selectBox);
		} else if (item instanceof InputBox) {
			InputBox inputBox = (InputBox) item;
			return createInputBoxSerializer(inputBox);
		} else if (item instanceof CheckboxList) {
			CheckboxList chBox = (CheckboxList) item;
			return createCheckboxListSerializer(chBox);
		} else if (item instanceof CheckBox) {
			CheckBox checkBox = (CheckBox) item;
			return createCheckBoxSerializer(checkBox);
		} else if (item instanceof RadioButtonsBox) {
			RadioButtonsBox radioButtonsBox = (RadioButtonsBox) item;
			return createRadioButtonsBoxSerializer(radioButtonsBox);
		} else if (item instanceof ReferenceButton) {
			ReferenceButton referenceButton = (ReferenceButton) item;
			return createReferenceButtonSerializer(referenceButton);
		} else if (item instanceof Table) {
			Table table = (Table) item;

			return createTableSerializer(table);
		} else if (item instanceof TableList) {
			TableList tableList = (TableList) item;
			return createTableListSerializer(tableList);
		} else if (item instanceof RepeatedForm) {
			RepeatedForm repeatedForm = (RepeatedForm) item;
			return createRepeatedFormSerializer(repeatedForm);
		} else if (item instanceof RepeatedTable) {
			RepeatedTable repeatedTable = (RepeatedTable) item;
			return createRepeatedTableSerializer(repeatedTable);
		} else if (item instanceof EmptyComponent) {
			EmptyComponent emptyComponent = (EmptyComponent) item;
			return createEmptyComponentSerializer(emptyComponent);
		} else if (item instanceof Label) {
			Label label = (Label) item;
			return createLabelComponentSerializer(label);
		} else if (item instanceof BinaryContentComponent) {
			BinaryContentComponent binaryContentComponent = (BinaryContentComponent) item;
			return createBinaryContentComponentSerializer(binaryContentComponent);
		} else if (item instanceof CompositeForm) {
			CompositeForm compositeForm = (CompositeForm) item;
			return createCompositeFormSerializer(compositeForm);
		}  else if (item instanceof SelectDate) {
			SelectDate selDate = (SelectDate) item;
			return createSelectDateSerializer(selDate);
		} else if (item instanceof InputUrl) {
			InputUrl iUrl = (InputUrl) item;
			return createInputUrlSerializer(iUrl);
		} else if (item instanceof PasswordBox) {
			PasswordBox pass = (PasswordBox) item;
			return createPasswordBoxSerializer(pass);
		} else if (item instanceof WizardPanelForm) {
			WizardPanelForm wf = (WizardPanelForm) item;
			return createWizardPanelFormSerializer(wf);
		} 
		else {
			throw new UnsupportedOperationException(
					"unsupported visual item [" + item.getClass().getName()
							+ "]");
		}
	}

	/**
	 * New InputUrlImpl per call.
	 */
	@Override
	public InputUrl createInputUrl() {
		return new InputUrlImpl();
	}

	/**
	 * New CheckboxListImpl per call, which both CheckboxList factories below require.
	 */
	@Override
	public CheckboxList createCheckboxList() {
		return new CheckboxListImpl();
	}

	/**
	 * Checks for CheckboxListImpl before casting, so a foreign CheckboxList gets
	 * IllegalArgumentException instead of ClassCastException. The CheckboxListImpl must also
	 * extend AbstractVisualItem for the cast to succeed.
	 */
	@Override
	public VisualItemSerializer createCheckboxListSerializer(CheckboxList rbox) {
		if (rbox instanceof CheckboxListImpl) {
			return new CheckboxListSerializerImpl(
					(AbstractVisualItem) rbox);
		}
		
		throw new IllegalArgumentException("cannot create setter for '"
				+ rbox.getClass().getName() + "'");
	}

	/**
	 * Only a CheckboxListImpl gets a CheckboxListSetterImpl. createItemSetter reaches this only
	 * for items that are not already matched as a CheckBox earlier in its chain.
	 */
	@Override
	public CheckboxListSetter createCheckboxListSetter(
			CheckboxList checkbox) {
		if (checkbox instanceof CheckboxListImpl) {
			CheckboxListImpl impl = (CheckboxListImpl) checkbox;
			return new CheckboxListSetterImpl(impl);
		}
		
		throw new IllegalArgumentException("cannot create setter for '"
				+ checkbox.getClass().getName() + "'");
	}
}
