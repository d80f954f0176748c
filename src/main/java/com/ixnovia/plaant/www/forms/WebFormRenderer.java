/*
 * Turns a form model tree into the pieces of an HTML form, collected in a DefaultWebForm as raw
 * tag strings and WebFormChunk objects. produceForm checks the model, and produceWebScreenForm
 * wraps it in an outer table and calls producePanel. producePanel recurses through nested rows and
 * columns down to leaf containers, whose components addFormItems lays out in a grid of label and
 * component cells. Per-instance state is shared across these calls: lastMinuteTags is reset on
 * each render and appended after the outer table, and webFieldPrefix, set by setPuk, is handed to
 * most chunks. setPuk therefore needs to be called before produceForm, or the prefix stays null.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.forms.FormComponent;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormsModelFactory;
import com.ixnovia.plaant.dbdef.forms.UIContainer;
import com.ixnovia.plaant.dbdef.forms.UIContainerBorder;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.components.EmptyComponent;
import com.ixnovia.plaant.dbdef.forms.components.Label;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.BinaryContentComponent;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckboxList;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CompositeForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentLabel;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentLabelPlaceType;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputUrl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.PasswordBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RadioButtonsBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.ReferenceButton;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedTable;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectBoxType;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.SelectDate;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.Table;
import com.ixnovia.plaant.dbdef.forms.containers.Column;
import com.ixnovia.plaant.dbdef.forms.containers.Row;
import com.ixnovia.plaant.dbdef.forms.containers.Tab;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.www.util.WebUtilities;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Stateful renderer: each instance holds one form model and one key prefix, and each render
 * rebuilds lastMinuteTags, so one instance should not render two forms at the same time.
 */
public class WebFormRenderer
    {
    /**
     * First part of every field name prefix; setPuk builds WEB_FIELD_PREFIX + key string +
     * SEPARATOR_IN_FIELD, so a key string "K" gives "fld_K_".
     */
    public static final String             WEB_FIELD_PREFIX      = "fld_";
    /**
     * Appended to the prefixed field id to name the hidden input that createRefButtonComponent
     * queues for each reference button.
     */
    public static final String             REF_ANNOTATION_POSTFIX = "_refAnnotation";
    public static final String             CHKL_ANNOTATION_POSTFIX = "_chklAnnotation";
    public static final String             DEFAULT_PUK           = "DEFAULT";
    public static final String             SEPARATOR_IN_FIELD    = "_";
    /**
     * Static, so one value is shared by every renderer instance and read or written only through
     * the static accessors below.
     */
    protected static boolean               forPreview            = false;
    private String                         webResourcesUrl;
    private Environment                    environment;
    private ResourceBundle                 bundle;
    /**
     * Tags that must come after the whole form markup; recreated at the start of each
     * produceWebScreenForm and filled while components are rendered.
     */
    private ArrayList                      lastMinuteTags;
    /**
     * Root container passed to producePanel; produceForm refuses to render while it is null.
     */
    protected FormContainer                formModel;
    private PlaantUniqueKey                puk;
    /**
     * Null until setPuk runs; it is then passed to the chunks that build field names from it.
     */
    private String                         webFieldPrefix;


    /**
     * setEnvironment runs here, so a null environment or a bundle name that cannot be resolved
     * makes construction fail. The key and its prefix are not set.
     */
    public WebFormRenderer(FormContainer form, Environment environment)
        {
        super();
        setEnvironment(environment);
        this.formModel = form;
        }


    /**
     * Writes only a class attribute, which producePanel places between "<table " and ">". The
     * border object is not read here; its title is handled in producePanel.
     */
    private void addBorder(UIContainerBorder border, DefaultWebForm uip)
        {
        uip.add("class=\"deskFormBorder\"");
        }


    /**
     * Lays the columns side by side in one table row, each in a top-aligned cell that holds its
     * own recursively produced table. Every item is cast to Column, so a container whose later
     * items are of another type throws ClassCastException.
     */
    private void addCols(UIContainer container, DefaultWebForm uip)
        {
        VisualItem[] items = container.getItems();
        uip.add("<tr>");
        for (int i = 0; i < items.length; i++)
            {
            uip.add("<td valign=\"top\">");
            producePanel((Column)items[i], uip);
            uip.add("</td>");
            }
        uip.add("</tr>");
        }


    /**
     * Builds a grid from leaf components. Each component takes two HTML cells: a label cell plus a
     * component cell, a single cell spanning two, or an extra empty leading cell when indented.
     * Column indexes must form 1..n; otherwise an IllegalArgumentException is thrown partway
     * through, after some rows have already been added to uip.
     */
    private void addFormItems(UIContainer container, DefaultWebForm uip)
        {
        HashMap formMap = new HashMap();

        int numLogicColumns = 0;
        int numLogicRows = 0;

        // categorize items in columns depending on logic column values
        VisualItem[] items = container.getItems();
        // Groups item positions by logical column in array order. For example, column indexes [1,
        // 2, 1, 0] give column 1 = [0, 2, 3] and column 2 = [1].
        for (int i = 0; i < items.length; i++)
            {
            FormComponent fcomponent = (FormComponent)items[i];
            int colIndex = fcomponent.getColumnIndex();
            // A column index of zero or less counts as column 1.
            colIndex = colIndex > 0 ? colIndex : 1;
            ArrayList column;
            if (formMap.containsKey(new Integer(colIndex)))
                {
                column = (ArrayList)formMap.get(new Integer(colIndex));
                }
            else
                {
                column = new ArrayList();
                formMap.put(new Integer(colIndex), column);
                }

            // Stores the position, not the component, so each column keeps the items in their
            // original array order.
            column.add(new Integer(i));
            }

        // find out number of logical columns and logical rows
        Iterator itColumns = formMap.keySet().iterator();
        // The column count is the number of distinct keys, not the largest key. With indexes 1 and
        // 3 the count is 2, and rendering then fails when it looks for column 2. The row count is
        // the length of the longest column, which is 3 in the [1, 2, 1, 0] example.
        while (itColumns.hasNext())
            {
            numLogicColumns++;
            Integer columnIndex = (Integer)itColumns.next();
            ArrayList column = (ArrayList)formMap.get(columnIndex);
            if (column.size() > numLogicRows)
                numLogicRows = column.size();
            }

        // render items
        for (int i = 1; i <= numLogicRows; i++)
            {
            uip.add("<tr>");
            for (int j = 1; j <= numLogicColumns; j++)
                {
                if (!formMap.containsKey(new Integer(j)))
                    throw new IllegalArgumentException(
                                                       ":Column indexes not in proper sequence (i.e. 1,2,3,...).");
                ArrayList column = (ArrayList)formMap.get(new Integer(j));
                FormComponent oneComp = null;
                // Shorter columns run out before numLogicRows is reached, and their remaining
                // cells are rendered as empty two-column cells further down.
                if (i <= column.size())
                    {
                    int itemsNodesIndex = ((Integer)column.get(i - 1)).intValue();
                    oneComp = (FormComponent)items[itemsNodesIndex];
                    }
                else
                    {
                    // cell is empty
                    oneComp = null;
                    }

                // determine if there is a need to render label
                // and place it left of or above the component
                String labelValue = "";
                boolean useLabel = false;
                boolean placeLabelTop = true;

                if (oneComp != null)
                    {
                    boolean indent = oneComp.isIndented();
                    String anchor = "";

                    if (oneComp instanceof DbFieldComponent)
                        {
                        DbFieldComponent dbFieldComp = (DbFieldComponent)oneComp;
                        // Without basic access, the field is swapped for an EmptyComponent that
                        // copies its attributes, so the space stays reserved but no field or label
                        // is shown. The anchor below is still written, with the original field id.
                        if (!dbFieldComp.hasBasicAccess())
                            {
                            EmptyComponent empty = FormsModelFactory.getInstance()
                                                                    .createEmptyComponent();
                            empty.copyAttributesFromItem(oneComp);
                            oneComp = empty;
                            useLabel = false;
                            }
                        else
                            {// get label value
                            if (dbFieldComp.getComponentLabel() != null)
                                {
                                useLabel = true;
                                labelValue = createLabelComponent(dbFieldComp);
                                // Any place type other than LEFT puts the label above the
                                // component.
                                placeLabelTop = !dbFieldComp.getComponentLabel().getPlaceType().equals(
                                                                                                       DbFieldComponentLabelPlaceType.LEFT);
                                }
                            }
                        // Named anchor using the field id, written just before the label or the
                        // component. Components that are not DbFieldComponent get no anchor.
                        anchor = "<a name =\"" + dbFieldComp.getDbFieldId() + "\"></a>"; // create
                                                                                         // anchor
                        }

                    // if indent is true insert empty column
                    if (useLabel)
                        {// with label

                        // if place type top use nested table to place label
                        // top of component
                        if (placeLabelTop)
                            {
                            // Label on top: with indent, an extra leading cell takes the place of
                            // colspan=2. The label and the component are then stacked in a nested
                            // table inside one cell, which is closed after the component.
                            if (indent)
                                {
                                uip.add("<td>");
                                }
                            uip.add("<td");
                            if (!indent)
                                uip.add(" colspan=2");
                            uip.add(">");

                            uip.add("<table>");
                            uip.add("<tr>");

                            uip.add("<td>");
                            uip.add(anchor);
                            uip.add(labelValue);
                            uip.add("</td>");

                            uip.add("</tr>");
                            uip.add("<tr>");
                            }
                        else
                            {
                            // Label on the left: the label fills the first of the two cells and
                            // the component fills the second.
                            uip.add("<td>");
                            uip.add(anchor);
                            uip.add(labelValue);
                            uip.add("</td>");
                            }

                        uip.add("<td");
                        uip.add(">");
                        }
                    else
                        {// without label
                        // No label: the component spans both cells, or when indented sits in the
                        // second cell after an empty one.
                        if (indent)
                            {
                            uip.add("<td>");
                            }
                        uip.add("<td");
                        if (!indent)
                            uip.add(" colspan=2");
                        uip.add(">");
                        uip.add(anchor);
                        }

                    // Picks the renderer from the runtime type. The first matching instanceof
                    // branch wins, so if one of these types extends another, the earlier branch
                    // takes it. A component that matches no branch leaves its cell empty.
                    if (oneComp instanceof InputBox)
                        {
                        InputBox ibox = (InputBox)oneComp;
                        if (ibox.isReferenced())
                            createRefComponent(ibox, uip);
                        else
                            createInputComponent(ibox, uip);
                        }
                    else if (oneComp instanceof InputUrl)
                        {
                        InputUrl iurl = (InputUrl)oneComp;
                        createUrlComponent(iurl, uip);
                        }
                    else if (oneComp instanceof PasswordBox)
                        {
                        PasswordBox pass = (PasswordBox)oneComp;
                        createPasswordComponent(pass, uip);
                        }
                    else if (oneComp instanceof SelectBox)
                        {
                        SelectBox sbox = (SelectBox)oneComp;
                        // Only a COMBO select box that is also editable gets the editable combo
                        // chunk; every other select box uses SelectChunk.
                        if (sbox.getSelectBoxType().equals(SelectBoxType.COMBO)
                            && sbox.isEditable())
                            createComboEditable(sbox, uip);
                        else
                            createSelectComponent(sbox, uip);
                        }
                    else if (oneComp instanceof SelectDate)
                        {
                        SelectDate sdate = (SelectDate)oneComp;
                        createSelectDateComponent(sdate, uip);
                        }
                    else if (oneComp instanceof Table)
                        {
                        Table table = (Table)oneComp;
                        createTabviewComponent(table, uip);
                        }
                    else if (oneComp instanceof BinaryContentComponent)
                        {
                        BinaryContentComponent bin = (BinaryContentComponent)oneComp;
                        // Binary content gets the field prefix. The repeated, repeated-table and
                        // composite chunks below get only the field id and the component.
                        WebFormChunk wch = new BindataChunk();
                        wch.setFieldId(bin.getDbFieldId());
                        wch.setDbFieldComponent(bin);
                        ((BindataChunk)wch).setWebFieldPrefix(this.webFieldPrefix);
                        uip.add(wch);
                        }
                    else if (oneComp instanceof RepeatedForm)
                        {
                        RepeatedForm form = (RepeatedForm)oneComp;
                        WebFormChunk wch = new RepeatedChunk();
                        wch.setFieldId(form.getDbFieldId());
                        wch.setDbFieldComponent(form);
                        uip.add(wch);
                        }
                    else if (oneComp instanceof RepeatedTable)
                        {
                        RepeatedTable form = (RepeatedTable)oneComp;
                        WebFormChunk wch = new RepeatedTableChunk();
                        wch.setFieldId(form.getDbFieldId());
                        wch.setDbFieldComponent(form);
                        uip.add(wch);
                        }
                    else if (oneComp instanceof CompositeForm)
                        {
                        CompositeForm cform = (CompositeForm)oneComp;
                        WebFormChunk wch = new CompositeChunk();
                        wch.setFieldId(cform.getDbFieldId());
                        wch.setDbFieldComponent(cform);
                        uip.add(wch);
                        }
                    else if (oneComp instanceof ReferenceButton)
                        {
                        ReferenceButton refButton = (ReferenceButton)oneComp;
                        createRefButtonComponent(refButton, uip);
                        }
                    else if (oneComp instanceof CheckBox)
                        {
                        CheckBox check = (CheckBox)oneComp;
                        createCheckComponent(check, uip);
                        }
                    else if (oneComp instanceof RadioButtonsBox)
                        {
                        RadioButtonsBox radBox = (RadioButtonsBox)oneComp;
                        createRadioComponent(radBox, uip);
                        }
                    else if (oneComp instanceof CheckboxList)
                        {
                        CheckboxList checkboxList = (CheckboxList)oneComp;
                        createCheckboxListComponent(checkboxList, uip);
                        }
                    else if (oneComp instanceof Label)
                        {
                        Label lbl = (Label)oneComp;
                        // A plain label writes its localized title straight into the cell as text.
                        uip.add(lbl.getLocalizedTitle());
                        }
                    else if (oneComp instanceof EmptyComponent)
                        {
                        EmptyComponent ecomp = (EmptyComponent)oneComp;
                        createEmptyComponent(ecomp, uip);
                        }

                    // Closes the component cell opened in one of the label or no-label branches
                    // above.
                    uip.add("</td>");

                    if (useLabel)
                        {
                        // Only a label placed on top opened a nested table and an outer cell, so
                        // only that case closes them here.
                        if (placeLabelTop)
                            {
                            uip.add("</tr>");
                            uip.add("</table>");
                            uip.add("</td>");
                            }
                        }
                    }
                else
                    {
                    // A missing entry in a shorter column still fills both HTML cells, which keeps
                    // every row at the same width.
                    uip.add("<td colspan=2>");
                    uip.add("</td>");
                    }
                }

            uip.add("</tr>");
            }
        }


    /**
     * Stacks the rows vertically, one table row and cell each, with every row rendered
     * recursively. Items are cast to Row, so mixed item types throw ClassCastException.
     */
    private void addRows(UIContainer container, DefaultWebForm uip)
        {
        VisualItem[] items = container.getItems();
        for (int i = 0; i < items.length; i++)
            {
            uip.add("<tr><td>");
            producePanel((Row)items[i], uip);
            uip.add("</td></tr>");
            }
        }


    /**
     * Adds the button chunk, then queues a hidden input with an empty value that is written after
     * the whole form. With prefix "fld_K_" and field id "city", its name is
     * "fld_K_city_refAnnotation". Calling this outside produceWebScreenForm would find
     * lastMinuteTags null.
     */
    private void createRefButtonComponent(ReferenceButton refButtonComp, DefaultWebForm uip)
        {
        WebFormChunk wch = new RefButtonChunk();
        wch.setFieldId(refButtonComp.getDbFieldId());
        wch.setDbFieldComponent(refButtonComp);
        uip.add(wch);

        lastMinuteTags.add("<input type=hidden name=" + this.webFieldPrefix
                           + refButtonComp.getDbFieldId() + REF_ANNOTATION_POSTFIX
                           + " value=\"\" />");
        }


    /**
     * The chunk receives the list name, the prefix and the layout sizes, with the column and row
     * counts converted to strings.
     */
    private void createRadioComponent(RadioButtonsBox radioComp, DefaultWebForm uip)
        {
        String id = radioComp.getDbFieldId();
        String listName = radioComp.getListName();
        RadioChunk wfc = new RadioChunk();
        wfc.setFieldId(id);
        wfc.setListName(listName);
        wfc.setDbFieldComponent(radioComp);
        wfc.setRadioCols(String.valueOf(radioComp.getColumns()));
        wfc.setRadioRows(String.valueOf(radioComp.getRows()));
        wfc.setWebFieldPrefix(this.webFieldPrefix);
        uip.add(wfc);
        }


    /**
     * Same pattern as the radio box: list name, prefix, and column and row counts as strings.
     */
    private void createCheckboxListComponent(CheckboxList checkboxListComp, DefaultWebForm uip)
        {
        String id = checkboxListComp.getDbFieldId();
        String listName = checkboxListComp.getListName();
        CheckboxListChunk wfc = new CheckboxListChunk();
        wfc.setFieldId(id);
        wfc.setListName(listName);
        wfc.setDbFieldComponent(checkboxListComp);
        wfc.setCheckboxListCols(String.valueOf(checkboxListComp.getColumns()));
        wfc.setCheckboxListRows(String.valueOf(checkboxListComp.getRows()));
        wfc.setWebFieldPrefix(this.webFieldPrefix);
        uip.add(wfc);
        }


    private void createCheckComponent(CheckBox checkBox, DefaultWebForm uip)
        {
        WebFormChunk wch = new CheckboxChunk();
        wch.setFieldId(checkBox.getDbFieldId());
        wch.setDbFieldComponent(checkBox);
        ((CheckboxChunk)wch).setWebFieldPrefix(this.webFieldPrefix);
        uip.add(wch);
        }


    /**
     * Reserves space with a one-cell borderless table. A width or height of zero or less becomes
     * 1; otherwise WebUtilities.parseMeasure converts the value using its unit. The Dimension only
     * holds the two numbers until they are written.
     */
    private void createEmptyComponent(FormComponent component, DefaultWebForm uip)
        {
        Dimension dim = new Dimension();
        int width = component.getWidth() > 0 ? WebUtilities.parseMeasure(
                                                                         component.getWidth(),
                                                                         component.getWidthUnit())
                : 1;
        int height = component.getHeight() > 0 ? WebUtilities.parseMeasure(
                                                                          component.getHeight(),
                                                                          component.getHeightUnit())
                : 1;
        dim.width = width;
        dim.height = height;
        uip.add("<table border=0>");
        uip.add("<tr>");

        uip.add("<td height=");
        uip.add(String.valueOf(dim.height));
        uip.add(" width=".concat(String.valueOf(dim.width)));
        uip.add("/>");

        uip.add("</tr>");
        uip.add("</table>");
        }


    /**
     * Builds label text from either the field's localized human name or the label's own localized
     * title, then adds ":" if colons are enabled and "*" if the field is not-null. For example,
     * title "Name" with colon enabled on a not-null field gives "Name:*". A missing label gives
     * "", even when the field is mandatory.
     */
    private String createLabelComponent(DbFieldComponent fieldComponent)
        {

        String labelValue = "";
        DbFieldComponentLabel label = fieldComponent.getComponentLabel();
        String mandatoryFlag = "";
        if (fieldComponent.isNotNull())
            {
            mandatoryFlag = "*";
            }
        if (label != null)
            {

            if (label.isTitleFromFieldEnabled())
                {
                labelValue = label.getLocalizedDbFieldHumanName(); }
            else
                {
                labelValue = label.getLocalizedTitle();
                }
            labelValue += label.isColonEnabled() ? ":" : "";
            labelValue += mandatoryFlag;
            }

        return labelValue;
        }


    /**
     * Used for input boxes marked as referenced; they get RefChunk in place of InputChunk.
     */
    private void createRefComponent(InputBox inputComp, DefaultWebForm uip)
        {
        WebFormChunk wch = new RefChunk();
        wch.setFieldId(inputComp.getDbFieldId());
        wch.setDbFieldComponent(inputComp);
        ((RefChunk)wch).setWebFieldPrefix(this.webFieldPrefix);
        uip.add(wch);
        }


    private void createComboEditable(SelectBox selectComp, DefaultWebForm uip)
        {
        WebFormChunk wch = new ComboEditableChunk();
        wch.setFieldId(selectComp.getDbFieldId());
        wch.setDbFieldComponent(selectComp);
        wch.setListName(selectComp.getListName());
        ((ComboEditableChunk)wch).setWebFieldPrefix(this.webFieldPrefix);
        uip.add(wch);
        }


    private void createSelectComponent(SelectBox selectComp, DefaultWebForm uip)
        {
        WebFormChunk wch = new SelectChunk();
        wch.setFieldId(selectComp.getDbFieldId());
        wch.setDbFieldComponent(selectComp);
        ((SelectChunk)wch).setWebFieldPrefix(this.webFieldPrefix);
        uip.add(wch);
        }


    /**
     * Table components are rendered with a ZoomTableChunk and no field prefix.
     */
    private void createTabviewComponent(Table tableComp, DefaultWebForm uip)
        {
        WebFormChunk wch = new ZoomTableChunk();
        wch.setFieldId(tableComp.getDbFieldId());
        wch.setDbFieldComponent(tableComp);
        uip.add(wch);
        }


    private void createInputComponent(InputBox inputBox, DefaultWebForm uip)
        {
        WebFormChunk wch = new InputChunk();
        wch.setFieldId(inputBox.getDbFieldId());
        wch.setDbFieldComponent(inputBox);
        ((InputChunk)wch).setWebFieldPrefix(this.webFieldPrefix);
        uip.add(wch);
        }


    private void createPasswordComponent(PasswordBox password, DefaultWebForm uip)
        {
        WebFormChunk wch = new PasswordChunk();
        wch.setFieldId(password.getDbFieldId());
        wch.setDbFieldComponent(password);
        ((PasswordChunk)wch).setWebFieldPrefix(this.webFieldPrefix);
        uip.add(wch);
        }


    private void createSelectDateComponent(SelectDate selectDate, DefaultWebForm uip)
        {
        WebFormChunk wch = new SelectDateChunk();
        wch.setFieldId(selectDate.getDbFieldId());
        wch.setDbFieldComponent(selectDate);
        ((SelectDateChunk)wch).setWebFieldPrefix(this.webFieldPrefix);
        uip.add(wch);
        }


    private void createUrlComponent(InputUrl inputBox, DefaultWebForm uip)
        {
        WebFormChunk wch = new UrlChunk();
        wch.setFieldId(inputBox.getDbFieldId());
        wch.setDbFieldComponent(inputBox);
        ((UrlChunk)wch).setWebFieldPrefix(this.webFieldPrefix);
        uip.add(wch);
        }


    /**
     * Writes nothing, so a container of tabs renders as an empty table, plus its border title if
     * it has one.
     */
    private void addTabs(UIContainer container, DefaultWebForm uip)
        {
        // tab containers are not rendered
        }


    /**
     * Resets lastMinuteTags first so queued tags from an earlier render cannot leak in. The tags
     * are added only after the outer table is closed, which puts them after all form markup.
     */
    private WebForm produceWebScreenForm()
        {
        lastMinuteTags = new ArrayList();
        DefaultWebForm panel = new DefaultWebForm();
        panel.add("<table>");
        panel.add("<tr><td>");
        producePanel(formModel, panel);
        panel.add("</td></tr>");
        panel.add("</table>");
        Iterator it = lastMinuteTags.iterator();
        while (it.hasNext())
            {
            String tag = (String)it.next();
            panel.add(tag);
            }

        return panel;
        }


    /**
     * Each container becomes its own table with an optional border class and a title row. How the
     * body is laid out depends only on the type of the first item: tabs, rows, columns, or else
     * leaf components. An empty container falls through to addFormItems, which adds no rows.
     */
    private void producePanel(UIContainer container, DefaultWebForm uip)
        {
        UIContainerBorder border = container.getBorder();
        uip.add("<table ");
        if (border != null)
            addBorder(border, uip);
        uip.add(">");
        String borderName;
        // A title row is added only when the border exists and has a non-null, non-empty localized
        // title. The assignment inside the condition captures the title for use in the row.
        if ((border != null) && (borderName = border.getLocalizedTitle()) != null
            && (borderName.length() > 0))
            {
            uip.add("<tr><td>");
            uip.add("<span class=deskFormBorderTitle>" + borderName + "</span>");
            uip.add("</td></tr>");
            }

        if (containsTab(container))
            addTabs(container, uip);
        else if (containsRow(container))
            addRows(container, uip);
        else if (containsCol(container))
            addCols(container, uip);
        else
            addFormItems(container, uip);
        uip.add("</table>");
        }


    /**
     * Looks only at the first item; producePanel relies on every container holding items of a
     * single kind. The same holds for the two checks below.
     */
    private boolean containsRow(UIContainer cont)
        {
        return cont.getItems().length > 0 && cont.getItems()[0] instanceof Row;
        }


    private boolean containsCol(UIContainer cont)
        {
        return cont.getItems().length > 0 && cont.getItems()[0] instanceof Column;
        }


    private boolean containsTab(UIContainer cont)
        {
        return cont.getItems().length > 0 && cont.getItems()[0] instanceof Tab;
        }


    /**
     * Public entry point. It fails fast on a null model; otherwise each call produces a new
     * DefaultWebForm.
     */
    public WebForm produceForm()
        {
        if (formModel == null)
            {
            throw new RuntimeException("form model is null !!");
            }
        else
            {
            return produceWebScreenForm();
            }
        }


    public String getWebResourcesUrl()
        {
        return this.webResourcesUrl;
        }


    public void setWebResourcesUrl(String url)
        {
        this.webResourcesUrl = url;
        }


    public static boolean isForPreview()
        {
        return forPreview;
        }


    /**
     * Changes the flag for every renderer instance, not just this one.
     */
    public static void setForPreview(boolean forPreview)
        {
        WebFormRenderer.forPreview = forPreview;
        }


    /**
     * Loads the client resource bundle for the environment's locale immediately, so changing the
     * environment also replaces the bundle.
     */
    public void setEnvironment(Environment environment)
        {
        this.environment = environment;
        this.bundle = ResourceBundle.getBundle(environment.getClientBundleName(),environment.getLocale());
        }


    public PlaantUniqueKey getPuk()
        {
        return puk;
        }


    /**
     * Also recomputes webFieldPrefix, which chunks and hidden input names use. Call it before
     * produceForm so those names carry the key.
     */
    public void setPuk(PlaantUniqueKey puk)
        {
        this.puk = puk;
        this.webFieldPrefix = WEB_FIELD_PREFIX + WebUtilities.getPukAsString(puk) + SEPARATOR_IN_FIELD;
        }

    }
