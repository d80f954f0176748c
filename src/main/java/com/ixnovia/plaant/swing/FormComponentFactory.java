/*
 * Supplies the Swing components that a FormRenderer places for repeated forms, repeated tables and
 * table fields. getInstance creates one shared factory on the first call. It takes the class name
 * from a system property named after this class, defaults to the nested Default, and requires a
 * public constructor that takes a FormRenderer. The factory keeps the renderer it was first built
 * with, so later getInstance calls ignore their argument. Default wraps each widget in a
 * BorderLayout panel. Repeated components also get a tab index, and in preview state they get one
 * sample row built from the referenced desk's localized form.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.DbObjectsHolder;
import com.ixnovia.plaant.dbdef.FormDescriptor;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedTable;
import com.ixnovia.plaant.dbdef.forms.containers.Form;
import com.ixnovia.plaant.swing.forms.DeskViewAssistent;
import com.ixnovia.plaant.swing.forms.FormRenderer;
import com.ixnovia.plaant.swing.forms.FormState;
import com.ixnovia.plaant.swing.forms.RendererStateHolder;
import com.ixnovia.plaant.swing.forms.RepeatedRecordAssistent;
import com.ixnovia.plaant.swing.utils.UnitUtils;
import com.ixnovia.plaant.swing.widgets.RepeatedField;
import com.ixnovia.plaant.swing.widgets.ZoomTableField;
import com.ixnovia.util.Log;
import com.ixnovia.util.SingletonHashMap;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Creates GUI components on screen forms.
 */
public abstract class FormComponentFactory {

    /**
     * System property key, equal to this class's fully qualified name, whose value names the
     * factory class to load.
     */
    public static final String FORM_COMPONENT_FACTORY_INSTANCE = FormComponentFactory.class.getName();
    /**
     * Stays null until a reflective load succeeds; a failed load leaves it null, so the next
     * getInstance call tries again.
     */
    protected static FormComponentFactory _instance = null;

    /**
     * Shared with each create call to keep the field count and to register tab order.
     */
    protected FormRenderer formRender;

    public FormComponentFactory(FormRenderer formRender) {
        this.formRender = formRender;
    }


    /**
     * Creates visual component for repeated (one to many relation) form.
     */
    public abstract JComponent createRepeatComponent(RepeatedForm repeatedForm, ScreenForm screenForm, RepeatedRecordAssistent recordAssistent);

    /**
     * Creates the visual component for a repeated table; the contract matches
     * createRepeatComponent.
     */
    public abstract JComponent createRepeatedTableComponent(RepeatedTable repeatedTable, ScreenForm screenForm, RepeatedRecordAssistent recordAssistent);


    /**
     * Creates visual component for field of type Table.
     */
    public abstract JComponent createTableComponent(com.ixnovia.plaant.dbdef.forms.components.dbcomponents.Table dbTable, ScreenForm screenForm, DeskViewAssistent deskViewAssistent);


    /**
     * Singleton instantiation.
     */
    public static synchronized FormComponentFactory getInstance(FormRenderer formRender) {
        // After the first success this method returns the cached factory at once. If one of the
        // listed reflection errors occurs, it is logged and the method returns null.
        if (_instance == null) {
            try {
                // If the property is unset, the nested Default class is used.
                String className = System.getProperty(FORM_COMPONENT_FACTORY_INSTANCE, Default.class.getName());
                _instance = (FormComponentFactory) instantiate(className, formRender);
            } catch (ClassNotFoundException e) {
                Log.err(e);
            } catch (IllegalAccessException e) {
                Log.err(e);
            } catch (InstantiationException e) {
                Log.err(e);
            } catch (NoSuchMethodException e) {
                Log.err(e);
            } catch (InvocationTargetException e) {
                Log.err(e);
            }
        }

        return _instance;
    }


    static Object instantiate(String className, FormRenderer formRender)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class clazz = Class.forName(className);
        // getConstructor finds only a public constructor whose single parameter is exactly
        // FormRenderer. An exception thrown inside that constructor reaches the caller wrapped in
        // InvocationTargetException.
        Constructor constructor = clazz.getConstructor(new Class[]{FormRenderer.class});
        return constructor.newInstance(new Object[]{formRender});
    }


    /**
     * Default form component factory.
     */
    public static class Default extends FormComponentFactory {

        public Default(FormRenderer formRender) {
            super(formRender);
        }


        /**
         * Builds a RepeatedField for the form's database field, pointed at the referenced desk,
         * registers it in tab order and returns it inside a BorderLayout panel.
         */
        public JComponent createRepeatComponent(RepeatedForm repeatedForm, ScreenForm screenForm, RepeatedRecordAssistent recordAssistent) {

            String fieldId = repeatedForm.getDbFieldId();
            JPanel innerPanel = new JPanel(new BorderLayout());
            String formName = repeatedForm.getFormName();

            String refc = repeatedForm.getReferencedDeskId();


            RepeatedField repTxtFld = new RepeatedField(screenForm, fieldId, formName, true);
            repTxtFld.setDeskName(refc);

            // The renderer's field count is always incremented, even when an explicit tab index
            // wins. Example: with count 4 and getTabIndex() 2, the count becomes 5 but the field
            // is registered at index 2. With getTabIndex() 0 it is registered at 5.
            int tabIndex = formRender.getFieldCount() + 1;
            formRender.setFieldCount(tabIndex);//dodaj tabIndex
            if (repeatedForm.getTabIndex() > 0) {
                tabIndex = repeatedForm.getTabIndex();
            }

            formRender.addTabOrder(repTxtFld, tabIndex);
            //
            // on preview first row is rendered diirectly in entry form.
            // in ENTRYVIEW mode table contains...table...
            //
            FormState stav = RendererStateHolder.getInstance().getState();

            // state 2 is preview mode
            if (stav.getStateId() == FormState.PREVIEW_ID) {
                // Preview only: follows the root form's desk id to the desk, then to its member
                // field, that field's referenced class, the referenced desk and finally the named
                // form descriptor. The holder, locale and bundle are fetched from SingletonHashMap
                // under their class names.
                try {
                    Log.deb("fieldId is:" + fieldId);
                    Form form = (Form) repeatedForm.getRootContainer();
                    String deskId = form.getIdOfDesk();
                    DbObjectsHolder dbObjectsHolder = (DbObjectsHolder) SingletonHashMap.getInstance().getObject(DbObjectsHolder.class.getName());
                    Locale usedLocale = (Locale) SingletonHashMap.getInstance().getObject(Locale.class.getName());
                    ResourceBundle usedBundle = (ResourceBundle) SingletonHashMap.getInstance().getObject(ResourceBundle.class.getName());

                    DbObject desk = dbObjectsHolder.getDbObject(deskId, null, null);
                    DbField dbField = desk.getMember(fieldId);
                    String reference = dbField.getRefClass();
                    DbObject referencedDesk = dbObjectsHolder.getDbObject(reference, null, null);
                    FormDescriptor formDescriptor = referencedDesk.getFormDescriptor(formName);
                    // This check runs after the lookup. A null form name or a missing descriptor
                    // ends the preview with IllegalStateException.
                    if (formName == null || formDescriptor == null) {
                        throw new IllegalStateException("cannot find formame [" + formName + "]");
                    }


                    // The preview row is built from a localized clone made with the stored bundle
                    // and locale.
                    Form localizedReferencedForm = (Form) formDescriptor.getForm().getLocalizedClone(usedBundle, usedLocale);

                    // Only one preview row is built.
                    repTxtFld.buildPreviewRows(1, localizedReferencedForm);

                } catch (Exception e) {

                    // Any failure, including the IllegalStateException above, is logged and
                    // rethrown as IllegalStateException with only the message; the original
                    // exception is not attached as cause.
                    Log.err(e);
                    throw new IllegalStateException(e.getMessage());
                }
            }

            // Outside preview state the field is added without sample rows.
            innerPanel.add(repTxtFld, BorderLayout.CENTER);
            return innerPanel;
        }


        /**
         * Follows the same steps as createRepeatComponent, using the RepeatedTable's field id,
         * form name, desk id and tab index, and it also produces a RepeatedField.
         */
        public JComponent createRepeatedTableComponent(RepeatedTable repeatedTable, ScreenForm screenForm, RepeatedRecordAssistent recordAssistent) {
            String fieldId = repeatedTable.getDbFieldId();
            JPanel innerPanel = new JPanel(new BorderLayout());
            String formName = repeatedTable.getFormName();

            String refc = repeatedTable.getReferencedDeskId();


            RepeatedField repTxtFld = new RepeatedField(screenForm, fieldId, formName, true);
            repTxtFld.setDeskName(refc);

            // Same tab rule: the count rises by one whether or not an explicit positive tab index
            // overrides it.
            int tabIndex = formRender.getFieldCount() + 1;
            formRender.setFieldCount(tabIndex);//dodaj tabIndex
            if (repeatedTable.getTabIndex() > 0) {
                tabIndex = repeatedTable.getTabIndex();
            }

            formRender.addTabOrder(repTxtFld, tabIndex);
            //
            // on preview first row is rendered diirectly in entry form.
            // in ENTRYVIEW mode table contains...table...
            //
            FormState stav = RendererStateHolder.getInstance().getState();

            // state 2 is preview mode
            if (stav.getStateId() == FormState.PREVIEW_ID) {
                // Same preview lookup chain, starting from the repeated table's root form.
                try {
                    Log.deb("fieldId is:" + fieldId);
                    Form form = (Form) repeatedTable.getRootContainer();
                    String deskId = form.getIdOfDesk();
                    DbObjectsHolder dbObjectsHolder = (DbObjectsHolder) SingletonHashMap.getInstance().getObject(DbObjectsHolder.class.getName());
                    Locale usedLocale = (Locale) SingletonHashMap.getInstance().getObject(Locale.class.getName());
                    ResourceBundle usedBundle = (ResourceBundle) SingletonHashMap.getInstance().getObject(ResourceBundle.class.getName());

                    DbObject desk = dbObjectsHolder.getDbObject(deskId, null, null);
                    DbField dbField = desk.getMember(fieldId);
                    String reference = dbField.getRefClass();
                    DbObject referencedDesk = dbObjectsHolder.getDbObject(reference, null, null);
                    FormDescriptor formDescriptor = referencedDesk.getFormDescriptor(formName);
                    if (formName == null || formDescriptor == null) {
                        throw new IllegalStateException("cannot find formame [" + formName + "]");
                    }


                    Form localizedReferencedForm = (Form) formDescriptor.getForm().getLocalizedClone(usedBundle, usedLocale);

                    repTxtFld.buildPreviewRows(1, localizedReferencedForm);

                } catch (Exception e) {
                    Log.err(e);
                    throw new IllegalStateException(e.getMessage());
                }
            }


            innerPanel.add(repTxtFld, BorderLayout.CENTER);
            return innerPanel;


        }


        /**
         * Wraps a ZoomTableField bound to the screen form and field id, with its desk set to the
         * referenced desk id. Its size comes from the table definition.
         */
        public JComponent createTableComponent(com.ixnovia.plaant.dbdef.forms.components.dbcomponents.Table dbTable,
                                               ScreenForm screenForm,
                                               DeskViewAssistent deskViewAssistent) {

            Dimension dim ;
            String id = dbTable.getDbFieldId();
            String refc = dbTable.getReferencedDeskId();

            JPanel innerPanel = new JPanel(new BorderLayout());

            ZoomTableField innerTable = new ZoomTableField(screenForm, id);
            innerTable.setDeskName(refc);
            int width,height;
            // A positive width is converted with its unit by UnitUtils.parseMeasure; zero or
            // negative falls back to 500. Height falls back to 128 the same way, so a table with
            // no size set comes out 500x128.
            if (dbTable.getWidth() > 0) {
                width = UnitUtils.parseMeasure(dbTable.getWidth(), dbTable.getWidthUnit());
            } else {
                width = 500;
            }
            if (dbTable.getHeight() > 0) {
                height = UnitUtils.parseMeasure(dbTable.getHeight(), dbTable.getHeightUnit());
            } else {
                height = 128;
            }
            dim = new Dimension(width, height);
            // Both minimum and preferred size are set to the same dimension, so layouts that
            // honour either one size the table the same way.
            innerTable.setMinimumSize(dim);
            innerTable.setPreferredSize(dim);
            innerPanel.add(innerTable, BorderLayout.CENTER);
            return innerPanel;
        }

    }
}
