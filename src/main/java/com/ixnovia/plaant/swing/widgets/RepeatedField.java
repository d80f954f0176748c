/*
 * A Swing panel that shows one repeated field of a form as a vertical stack of sub-form rows, one
 * row per child record key. When the owner form's record mediator activates a record, the panel
 * builds a child table model tied to the owner's key, narrows it to the keys held in the owner's
 * field connector, and rebuilds the rows from a pool of reused forms, each bound to its key
 * through a fresh mediator. The add, copy and remove buttons act on the child table model and mark
 * the owner field changed, and that model's insert and delete events trigger a rebuild. The
 * per-row check box marks one key as main, and that index is written back into the owner's key
 * collection. The first and last rows are chained into the surrounding tab order through the focus
 * neighbours.
 */
package com.ixnovia.plaant.swing.widgets;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.PanelBuilder;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordMediator;
import com.ixnovia.plaant.RecordMediatorEvent;
import com.ixnovia.plaant.RecordMediatorListener;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.dbdef.forms.containers.Form;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.PrimaryKeysCollectionState;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.FieldConnectorModel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.ScreenForm;
import com.ixnovia.plaant.swing.dialogs.ColumnSortDialog;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.plaant.swing.forms.FormRenderer;
import com.ixnovia.plaant.swing.forms.FormState;
import com.ixnovia.plaant.swing.forms.RendererStateHolder;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Listens to the owner form's mediator for record activation, to the child table model for inserts
 * and deletes, and to the row check boxes for main-flag changes.
 */
public class RepeatedField extends JPanel
		implements
			RecordMediatorListener,
			ItemListener,
			TableModelListener,
			FieldConnectorModel {
	
	private JButton addRowButt;
	private JButton sortButt;
	private JPanel content;
	private String deskName;
	/**
	 * Suffix of the form "_" + fieldId + "_" + deskName, appended to the owner desk name by
	 * getFullDeskName; e.g. field "phones" and desk "Phone" give "_phones_Phone".
	 */
	private String fullDeskName;
	private String formName;
	private String fieldId;
	private String title;
	private ScreenForm form;
	/**
	 * Child table model, created on the first recordActivated and kept for later records; only the
	 * owner key and filter change afterwards.
	 */
	private RecordTableModel rtm;
	private PlaantUniqueKey ownerPrimaryKey;
	private boolean innerRTF;
	/**
	 * Cleared while rows are built so that check box changes made during construction do not write
	 * a main flag; buildRows sets it back when finished.
	 */
	private boolean itemStateHandling = true;
	/**
	 * Holds forms reused for the rows. The pool only grows, so it holds at least as many forms
	 * as there are rows. Forms are untied from any table-models between rebuilds and tied again
	 * when the rows are built. Each ui-component instance can be shown only once, so every row
	 * requires its own form instance (of the same form type).
	 */
	private List formPool;
	/**
	 * Row separator, built on first use: 2 px of empty space outside, a 1 px gray bottom line,
	 * then 2 px of empty space inside.
	 */
	private volatile Border bottLine;
	private ResourceBundle bundle = ResourceBundle
			.getBundle(Environment.get().getClientBundleName(),
					Environment.get().getLocale());
	/**
	 * Shared by every instance and loaded on first need by buildView, buildRows or
	 * buildPreviewRows.
	 */
	protected static ImageIcon addIcon;
	protected static ImageIcon sortIcon;
	protected static ImageIcon deleteIcon;
	protected static ImageIcon copyIcon;
	/**
	 * Neighbours in the tab order, set from outside; they are only read while rows are built, so
	 * they must be set before the first rebuild to take effect.
	 */
	private JComponent focusFrom;
	private JComponent focusTo;
	/**
	 * First focusable component of the first row and last of the last row, exposed so that a
	 * neighbouring RepeatedField can chain its own rows to them.
	 */
	private JComponent firstComponent;
	private JComponent lastComponent;
	private DbObject dbo;

	private DbFieldComponent component;

	/**
	 * Cached once a Graphics object is available; stays null until the panel can be painted.
	 */
	private FontMetrics metrics = null;

	private boolean hasControls = true;

	/**
	 * Keys of the rows on screen, in display order, without deleted keys; index i matches pooled
	 * form i and the check box named i.
	 */
	private ArrayList orderList = new ArrayList();
	/**
	 * Record connector of the owner record, taken from recordActivated and refreshed on insert
	 * events.
	 */
	private RecordConnector rc;
	
	/**
	 * The title and hasControls must be set before buildView, which reads both to decide on the
	 * border and the button bar.
	 */
	public RepeatedField(ScreenForm form, String fieldId,
			String repForm, String fieldTitle, boolean hasControls) {
		setFieldId(fieldId);
		setFormName(repForm);
		setScreenForm(form);
		this.title = fieldTitle;
		this.hasControls = hasControls;
		buildView();
	}
	
	/**
	 * With no title the border is still a titled border, but with an empty caption and no minimum
	 * size set from it.
	 */
	public RepeatedField(ScreenForm form, String fieldId,
			String repForm, boolean hasControls) {
		this(form,fieldId,repForm,null,hasControls);
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}
	
	/**
	 * Returns this panel only for its own field id; any other name, including null, gives null.
	 */
	public JComponent getYourGuiComponent(String fieldName){
		if (fieldName != null && fieldName.equals(fieldId)){
			return this;
		}
		return null;
	}

	public void setFormName(String form) {
		this.formName = form;
	}

	/**
	 * Registering as a plug listener lets mediatorPlugged and mediatorUnplugged attach this panel
	 * to the form's mediator; a null form is stored without registration.
	 */
	public void setScreenForm(ScreenForm frm) {
		if (frm != null) {
			frm.addPlugListener(this);
		}
		form = frm;
	}

	/**
	 * Looks up the desk object whose create and delete access flags buildRows reads, so it has to
	 * run before rows with controls are built. Without create access the add button is disabled,
	 * except in preview state; a RemoteException goes to the critical handler after the names are
	 * already assigned.
	 */
	public void setDeskName(String name) {
		try {
			this.deskName = name;
			fullDeskName = '_' + fieldId + '_' + name;
			dbo = Environment.get().getBrowser().findObject(deskName);
			FormState stav = RendererStateHolder.getInstance().getState();
			if (addRowButt != null && !dbo.isCreateAccess() && (stav.getStateId() != FormState.PREVIEW_ID)) {
				addRowButt.setEnabled(false);
			}
		} catch (RemoteException e1) {
			Environment.get().getCriticalExceptionHandler().handleException(e1);
		}
	}

	
	public com.ixnovia.plaant.swing.ScreenForm getScreenForm() {
		return form;
	}

	/**
	 * Owner desk name plus the suffix, e.g. "Person" + "_phones_Phone" gives
	 * "Person_phones_Phone"; this is the key for the child table model and its metadata. Null
	 * while no mediator is plugged.
	 */
	public String getFullDeskName() {
		if (form != null && form.getRecordMediator() != null) {
			return form.getRecordMediator().getRecordTableModel()
					.getDeskName()
					+ fullDeskName;
		}
		return null;
	}
	// RecordMediatorListener .........................................
	public void recordActivated(RecordMediatorEvent evt) {
		rc = evt.getRecordConnector();
		if (rtm == null) {
			rtm = getRecordTableModel();
			rtm.setOwnerDeskName(getRecordMediator().getRecordTableModel()
					.getDeskName());
			rtm.setOwnerFieldId(this.fieldId);
			rtm.setOwnerRecordTableModel(getRecordMediator()
					.getRecordTableModel());

		}
		ownerPrimaryKey = evt.getPrimaryKey();
		if (ownerPrimaryKey != null) {
			innerRTF = true;
		} else {
			ownerPrimaryKey = getRecordMediator().getRecordTableModel()
					.getCurrentPrimaryKey();
		}
		boolean isTransientOwnerPrimaryKey = ownerPrimaryKey.isTransient();
		boolean applyFilter;
		if (isTransientOwnerPrimaryKey) {
			applyFilter = false;
		} else {
			applyFilter = true;
		}
		rtm.setOwnerPK(ownerPrimaryKey);
		// Looked up before the rebuild and handed to handleRecordDependentProperties afterwards.
		FieldConnector fc = rc.getFieldConnector(getFieldId());
		
		
		rebuildContent(applyFilter);
		
		// Change state of field according to field dependent restrictions.
		handleRecordDependentProperties(fc);
	}
	// Change state of field according to field dependent restrictions.
	public void recordModified(RecordMediatorEvent evt) {
		handleRecordDependentProperties(evt.getRecordConnector().
				getFieldConnector(getFieldId())
				);
	} 

	public void recordDeleted(RecordMediatorEvent evt) {
		throw new UnsupportedOperationException("Unsupported");
	}
	
	//................................... TableModelListener
	public void tableChanged(TableModelEvent e) {
		try {
			if (form == null || form.getRecordMediator() == null) {
				com.ixnovia.util.Log.warn(fieldId
						+ ":rtf ignoring TableModel event - form or mediator is null");
				return;
			}
			switch (e.getType()) {
				case TableModelEvent.DELETE :
					rebuildContent(false);
					break;
				case TableModelEvent.INSERT :
					// On insert the owner model's current connector is taken again before the rows
					// are read from it.
					rc = getRecordMediator().getRecordTableModel().getRecordConnector(); 
					rebuildContent(false);
					break;
			}

		} catch (RecordNotFoundException ex) {
			throw new RuntimeException(ex);
		}
	}

	/** Unplugs mediators from all pooled forms.
	 */
	private void unplugAll() {
		unplugPoolForms();
	}

	/**
	 * Renders count rows straight from a form definition, each through a new FormRenderer rather
	 * than the pool, and binds no data. The copy and remove buttons get no listeners, so they do
	 * nothing in this mode.
	 */
	public void buildPreviewRows(int count, Form dform)
			throws Exception {
		if (hasControls) {
			if (deleteIcon == null)
				deleteIcon = ImageLoader.get("general/Delete16.gif");
			if (copyIcon == null) {
				copyIcon = ImageLoader.get("general/Duplicate16.gif");
			}
			if (bottLine == null) {
				bottLine = BorderFactory.createMatteBorder(0, 0, 1, 0,
						Color.gray);
				bottLine = BorderFactory.createCompoundBorder(bottLine,
						BorderFactory.createEmptyBorder(0, 0, 2, 0));
				bottLine = BorderFactory.createCompoundBorder(BorderFactory
						.createEmptyBorder(0, 0, 2, 0), bottLine);
			}
		}
		// The group makes the row check boxes exclusive, so at most one row is marked main.
		ButtonGroup rbg = new ButtonGroup();
		itemStateHandling = false;
		ScreenForm prevForm = null;
		for (int i = 0; i < count; i++) {
			FormRenderer tform = new FormRenderer(dform, false, Environment
					.get());
			tform.setEnvironment(Environment
					.get());
			ScreenForm form = tform.produce();
			boolean isFirst = (i == 0);
			boolean isLast = (i == (count - 1));
			if (isFirst) {
				connectFirstToTabOrder(form);
			}
			if (isLast) {
				connectLastToTabOrder(form);
			}
			if (prevForm != null) {
				connectToTabOrder(prevForm,form);
			}
			prevForm = form;

			JPanel rowContainer = new JPanel();
			rowContainer.setLayout(new BoxLayout(rowContainer,BoxLayout.X_AXIS));
			JCheckBox rowRb = new JCheckBox();
			if (hasControls) {
				rowContainer.setBorder(bottLine);

				rowRb.setToolTipText(ResourceBundleHelper.getString(bundle,
						"MainFlagField"));
				rowRb.addItemListener(this);
				rowRb.setName(Integer.toString(i));
				rbg.add(rowRb);
			}
			rowContainer.add(form);
			if (hasControls) {
				JButton copyButt = new JButton(copyIcon);
				copyButt.setToolTipText(ResourceBundleHelper.getString(
						bundle, "CopyRepeatedRow"));
				copyButt.setMargin(new Insets(0, 0, 0, 0));
				rowContainer.add(copyButt);
				JButton removeButt = new JButton(deleteIcon);
				removeButt.setToolTipText(ResourceBundleHelper.getString(
						bundle, "RemoveRepeatedRow"));
				removeButt.setMargin(new Insets(0, 0, 0, 0));
				rowContainer.add(removeButt);
				rowContainer.add(rowRb);
			}
			content.add(rowContainer);
		}
		validateForm();
	}

	/**
	 * Reacts only to SELECTED; the DESELECTED event the group sends for the previously selected
	 * box is ignored. The row index comes from the check box name set when the row was built.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (itemStateHandling) {
			String rowNumberS = ((JToggleButton) e.getItem())
					.getName();
			boolean mainFlag = ((e.getStateChange() == ItemEvent.SELECTED));
			if (mainFlag) {
				updateMainFlag(Integer.valueOf(rowNumberS).intValue(),
						true);
			}
		}
	}

	/**
	 * Attaches and detaches this panel as a listener of the form's current mediator as it is
	 * plugged in or out.
	 */
	public void mediatorPlugged() {
		form.getRecordMediator().addRecordMediatorListener(this);
	}

	public void mediatorUnplugged() {
		form.getRecordMediator().removeRecordMediatorListener(this);
	}

	/**
	 * Creates an empty child record in the child model, then reports the owner field as changed.
	 * An AddException shows its own message, an application error shows a generic message, and
	 * runtime errors go to the critical handler.
	 */
	protected void addRepeatedRow() {
		try {
			rtm.create();
			form.fieldChanged(fieldId,
					(byte) 1);
		} catch (AddException aex) {
			Log.err(aex);
			MessageDialog.error(aex.getMessage(), LayerManagerController.getLayerManagerController(null).getMainFrame());
		} catch(ApplicationErrorException ex) {
			MessageDialog.error(ResourceBundleHelper.getString(
					ControlPanel.BUNDLE, "MsgApplicationError"),LayerManagerController.get().getMainFrame());
		} catch(RuntimeException e1) { 
			Environment.get().getCriticalExceptionHandler().handleException(e1); 
		}
	}

	/**
	 * Refuses with an info message while the top layer has local changes. After the dialog is
	 * confirmed, the new sort is written into the metadata, applied and saved, and the rows are
	 * rebuilt without refiltering.
	 */
	protected void sort() {
		if(LayerManagerController.get().peekLayer().getModel().isLocalChanges()) {
			MessageDialog.info(ResourceBundleHelper.getString(bundle, "Msg0056"), LayerManagerController.get().getMainFrame());
			return;
		}
		Metadata mtd = rtm.getMetadata();
		String deskOrigName = PlaantUtilities.getDeskOriginalName(getFullDeskName());
		ColumnSortDialog dlog = new ColumnSortDialog((Frame)SwingUtilities.windowForComponent(this),mtd.getSort(),deskOrigName);
		dlog.show();
		if (dlog.isOK) {
			mtd.setSort(dlog.getSort());
			handleMetadata(mtd, true);
			rebuildContent(false);
		}
	}

	/**
	 * Limits the filter to the keys now held by the owner field (an empty list when there are
	 * none), applies the metadata to the child model and optionally saves it, then rebuilds the
	 * key collection in the model's new order while keeping the main key. E.g. keys [A,B,C] with
	 * main B, sorted to [C,B,A], give main index 1; if the main key is missing the index becomes
	 * -1. The result is marked GUI_FINISHED, stored back into the field, and the connector is
	 * cached under the owner key.
	 */
	protected void handleMetadata(Metadata mtd, boolean save) {
		try {
			PlaantUniqueKey lastMainPuk = null;
			PrimaryKeyCollection lastPrimaryKeys = (PrimaryKeyCollection)rc.getFieldConnector(fieldId)
			.getValue();
			
			if (lastPrimaryKeys != null) {
				lastMainPuk = lastPrimaryKeys.getMainPrimaryKey();
				mtd.getFilter().setIncludes(lastPrimaryKeys.getPrimaryKeys());
			} else {
				mtd.getFilter().setIncludes(new ArrayList());
			}

			
			getRecordTableModel().metadataChanged(mtd);
			if (save) {
				storeMetadata(getRecordTableModel().getMetadata());
			}
			int mf = -1;
			PrimaryKeyCollection pkc = new PrimaryKeyCollection();
			Iterator it = rtm.getPrimaryKeys().iterator();
			int i = -1;
			while (it.hasNext()) {
				i++;
				PlaantUniqueKey puk = (PlaantUniqueKey)it.next();
				if (puk.equals(lastMainPuk)) {
					mf = i;
				}
				pkc.addPrimaryKey(puk);
			}
			pkc.setMainIndex(mf);
			pkc.setState(PrimaryKeysCollectionState.GUI_FINISHED);
			rc.getFieldConnector(getFieldId()).setValue(pkc);
			Environment
					.get()
					.getRecordConnectorCache().put(
							rc.getPrimaryKey(), rc);
		} catch(RuntimeException ex) {
				Environment.get().getCriticalExceptionHandler().handleException(ex);			
		}
	}

	/**
	 * Saved under the child desk name plus the default metadata extension.
	 */
	private void storeMetadata(Metadata metadata) {
		String key = rtm.getDeskName()
				+ MetadataImpl.getMetadataNameDefaultExtension();
		MetadataImpl.setMetadata(key, metadata, Environment.get());
	}

	/**
	 * Copies the given child record through the child model and reports the owner field as
	 * changed; add and not-found errors are only logged.
	 */
	protected void copyRepeatedRow(PlaantUniqueKey primaryKey) {
		try {
			rtm.copy(primaryKey);
			form.fieldChanged(fieldId,
					(byte) 1);
		} catch (AddException aex) {
			Log.err(aex);
		} catch (RecordNotFoundException ex) {
			Log.err(ex);
		} catch(ApplicationErrorException er) {
			MessageDialog.error(ResourceBundleHelper.getString(
					ControlPanel.BUNDLE, "MsgApplicationError"),LayerManagerController.get().getMainFrame());
		} catch(RuntimeException e) { 
			Environment.get().getCriticalExceptionHandler().handleException(e); 
		}
	}

	/**
	 * Removes the given child record through the child model and reports the owner field as
	 * changed; delete errors are only logged.
	 */
	protected void removeRepeatedRow(PlaantUniqueKey primaryKey) {
		try {
			rtm.remove(primaryKey);
			form.fieldChanged(fieldId,
					(byte) 1);
		} catch (DeleteException dex) {
			Log.err(dex);
		} catch(ApplicationErrorException er) {
			MessageDialog.error(ResourceBundleHelper.getString(
					ControlPanel.BUNDLE, "MsgApplicationError"),LayerManagerController.get().getMainFrame());
		} catch(RuntimeException e1) { 
			Environment.get().getCriticalExceptionHandler().handleException(e1); 
		}
	}

	/**
	 * Returns at once when the pool already holds count forms. Each new form is built from this
	 * panel's desk and form names, loses its border and gets this panel as its owner.
	 */
	protected void preparePool(int count) {
		int startBuildFrom = 0;
		if (formPool == null ) {
			formPool = new ArrayList(count);
		} else if (formPool.size() >= count){
			return;
		}
		PanelBuilder builder = Environment.get().getPanelBuilder();
		for (int i = startBuildFrom; i < count; i++) {
			ScreenForm form = builder.build(deskName, this.formName, null, null);
			form.setBorder(null);
			form.setRepeatedTextFieldOwner(this);
			formPool.add(form); 
		}
	}
	/** Breaks table-model/form connection so a new mediator can be created when the same
	 * form instances are reused.
	 */
	protected void  unplugPoolForms() {
		if (formPool == null ) return;
		for(int i=0; i < formPool.size(); i++) {
			ScreenForm sf = (ScreenForm)formPool.get(i);
			RecordMediator rm = sf.getRecordMediator();
			if (rm != null) {
				rm.getRecordTableModel().removeRecordMediatorListener(rm);
				sf.setRecordMediator(null);
			}
		}
	}

	
	/* Preferred size of the field ignores the real size of the content;
	 * it is only widened to fit the title plus 20 px of padding.
	 */
	protected void setPreferredSize() {
		// E.g. a title 80 px wide raises a minimum width below 100 px to 100 px; the size stays
		// unchanged while no Graphics, and so no metrics, are available.
		if (title == null) return;
		if (metrics == null) {
			Font font = titledBorder.getTitleFont();
			Graphics gr = this.getGraphics();
			if (gr != null)
				metrics = gr.getFontMetrics(font);
		}
		if (metrics != null) {
			int width = metrics.stringWidth(title);
			Dimension dimMin = minimumSize();
			if (dimMin.width < (width + 20))
				dimMin.width = (width + 20);
			setPreferredSize(dimMin);
		}
	}

	/**
	 * Layout and repaint are queued on the Swing event thread rather than run inline.
	 */
	protected void validateForm() {
		setPreferredSize();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				revalidate();
				repaint();
			}
		});
	}

	/**
	 * Timed through the time meter under this field's id. A runtime error goes to the critical
	 * handler, so the rows can be left partly rebuilt.
	 */
	protected void rebuildContent(boolean applyFilter) {
		try { 
		int evtId = Environment.get().getTimeMeter().getEventId();
		Environment.get().getTimeMeter().addEventStart(evtId,
				"RepeatedTextField.rebuildContent:" + fieldId);
		if (applyFilter) {
			applyFilter(rc);
		}
		buildRows(rc);
		Environment.get().getTimeMeter().addEventEnd(evtId, "");
		
		} catch(RuntimeException e1) { 
			Environment.get().getCriticalExceptionHandler().handleException(e1); 
		}
	}

	/**
	 * Throws instead of returning null, so every caller requires the form to be plugged.
	 */
	private RecordMediator getRecordMediator() {
		if (form != null && form.getRecordMediator() != null) {
			return form.getRecordMediator();
		}
		throw new RuntimeException(
				"RepeatedTextField2 not plugged:" + fieldId);
	}

	/**
	 * Loads stored metadata by desk name plus the default extension, and creates new metadata for
	 * that desk when none is stored.
	 */
	public Metadata getMetadata(final String fullDeskName,
			final RecordTableModel rtm) {
		String key = fullDeskName
				+ MetadataImpl.getMetadataNameDefaultExtension();

		Metadata metadata = MetadataImpl.getMetadata(key, Environment
				.get());

		if (metadata == null) {
			metadata = new MetadataImpl(fullDeskName,
					Environment.get());

			if (metadata != null) {
					Log.deb("Creating metadata anew in DeskView");
			} else {
					Log.deb("Metadata null in DeskView.getMetadata, key is : "
							+ key);
			}
		}

		return metadata;
	}

	/**
	 * Created by the factory under the full desk name, so the owner form must already have a
	 * mediator. It takes the layer model of the root form's table model, or of this form's when
	 * there is no root, and this panel listens to it for inserts and deletes.
	 */
	private RecordTableModel getRecordTableModel() {
		if (rtm == null) {
			rtm = Environment.get().getRecordTableModelFactory()
					.getRecordTableModel(
							getFullDeskName(),
							Environment.get(), this);

			ScreenForm rootForm = form.getRootForm();

			if (rootForm == null) {
				rootForm = form;
			}
			rtm.setLayerModel(rootForm.getRecordMediator()
					.getRecordTableModel().getLayerModel());
			rtm.addTableModelListener(this);
		}
		return rtm;
	}
	
	protected TitledBorder titledBorder = null;
	// ....................................................... view builder methods
	/** Creates the titled border, the control buttons and the panel holding the rows.
	 */
	private void buildView() {
		if (hasControls) {
			if (addIcon == null)
				addIcon = ImageLoader.get("general/New16.gif");
			if (sortIcon == null)
				sortIcon = ImageLoader.get("general/Sort16.gif");
		}
		// Buttons go in the south region and the row panel in the centre.
		BorderLayout layout = new BorderLayout();

		setLayout(layout);
		Dimension dim = null;
		Border b ;
		if (title != null) {
			b = BorderFactory.createTitledBorder(title);
			titledBorder = (TitledBorder)b;
			dim = titledBorder.getMinimumSize(this);
			
		} else {
			b = BorderFactory.createTitledBorder("");
		}
		setBorder(b);
		
		
		if (hasControls) {
			JPanel buttonsPan = new JPanel();
			buttonsPan.setLayout(new BoxLayout(buttonsPan,BoxLayout.X_AXIS));
			addRowButt = new JButton(addIcon);
			addRowButt.setToolTipText(ResourceBundleHelper.getString(bundle,"AddRepeatedRow"));
			addRowButt.setMargin(new Insets(0, 0, 0, 0));
			sortButt = new JButton(sortIcon);
			sortButt.setToolTipText(ResourceBundleHelper.getString(bundle,"ButtonDescSort"));
			sortButt.setMargin(new Insets(0, 0, 0, 0));
			FormState stav = RendererStateHolder.getInstance().getState();
			// In preview state the buttons are shown but get no listeners.
			if (stav.getStateId() != FormState.PREVIEW_ID) {
				addRowButt.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						addRepeatedRow();
					}
				});
				sortButt.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						sort();
					}
				});
			}
			buttonsPan.add(addRowButt);
			buttonsPan.add(sortButt);
			add(buttonsPan,BorderLayout.SOUTH);
		}
		content = new JPanel();
		content.setLayout(new BoxLayout(content,BoxLayout.Y_AXIS));
		add(content, BorderLayout.CENTER);
		// The minimum size is taken from the titled border only when a title was given, so that
		// the caption fits.
		if (dim != null) {
			// determine Rigth side alignment minimum size increase
			dim = ((TitledBorder) getBorder()).getMinimumSize(this);
			setMinimumSize(new Dimension(dim.width , dim.height ));
		}
	}

	/** Creates rows for current state of repeated table TableModel.
	 */
	private void buildRows(RecordConnector rc) {
		if (hasControls) {
			if (deleteIcon == null)
				deleteIcon = ImageLoader.get("general/Delete16.gif");
			if (copyIcon == null) {
				copyIcon = ImageLoader.get("general/Duplicate16.gif");
			}
			if (bottLine == null) {
				bottLine = BorderFactory.createMatteBorder(0, 0, 1, 0,
						Color.gray);
				bottLine = BorderFactory.createCompoundBorder(bottLine,
						BorderFactory.createEmptyBorder(0, 0, 2, 0));
				bottLine = BorderFactory.createCompoundBorder(BorderFactory
						.createEmptyBorder(0, 0, 2, 0), bottLine);
			}
		}
		// The row panel is created by buildView in the constructor; without it no rows can be
		// placed.
		if (content == null) {
			throw new RuntimeException(
					"Unable to build rows in RepeatedTextField2");
		}
		content.removeAll();
		unplugPoolForms();
		int count = 0;
		orderList.clear();
		PrimaryKeyCollection lastPrimaryKeys = (PrimaryKeyCollection)rc.getFieldConnector(fieldId)
		.getValue();
		if (lastPrimaryKeys != null) {
			Iterator it = lastPrimaryKeys.getPrimaryKeys().iterator();
			while (it.hasNext()) {
				PlaantUniqueKey key = (PlaantUniqueKey)it.next();
				if (!key.isDeleted()) {
					orderList.add(key);
					count++;
				}
			}
		}
		preparePool(count);
		ButtonGroup rbg = new ButtonGroup();
		itemStateHandling = false;
		ScreenForm prevForm = null;
		for (int i = 0; i < count; i++) {
			PlaantUniqueKey pk = (PlaantUniqueKey)orderList.get(i);
			ScreenForm form = (ScreenForm)formPool.get(i);
			boolean isFirst = (i == 0);
			boolean isLast = (i == (count - 1));
			if (isFirst) {
				connectFirstToTabOrder(form);
			}
			if (isLast) {
				connectLastToTabOrder(form);
			}
			if (prevForm != null) {
				connectToTabOrder(prevForm,form);
			}
			prevForm = form;

			try {
				// The mediator class can be replaced through the system property
				// "record.mediator.impl"; any failure to create or set it up stops the rebuild
				// with a RuntimeException.
				RecordMediator mediator = (RecordMediator) Class.forName(
						System.getProperty("record.mediator.impl",
								"com.ixnovia.plaant.swing.RecordMediatorImpl"))
						.newInstance();
				mediator.setPrimaryKeyBind(pk);
				mediator
						.setOwnerPrimaryKey(this.ownerPrimaryKey);
				mediator.setRecordTableModel(rtm);
				rtm
						.addRecordMediatorListener(mediator);
				mediator.setTableName(deskName);	
				
				form.setRecordMediator(mediator);

			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}

			JPanel rowContainer = new JPanel();
			rowContainer.setLayout(new BoxLayout(rowContainer,BoxLayout.X_AXIS));
			JCheckBox rowRb = new JCheckBox();
			if (hasControls) {
				rowContainer.setBorder(bottLine);

				rowRb.setToolTipText(ResourceBundleHelper.getString(bundle,
						"MainFlagField"));
				// The collection is present whenever this loop runs, since count stays 0 without
				// it. The box is selected before the listener is added, so the selection produces
				// no main-flag update.
				if (pk.equals(lastPrimaryKeys.getMainPrimaryKey())) {
					rowRb.setSelected(true);
				}
				rowRb.addItemListener(this);
				rowRb.setName(Integer.toString(i));
				rbg.add(rowRb);
			}
			rowContainer.add(form);
			if (hasControls) {
				JButton copyButt = new JButton(copyIcon);
				copyButt.setToolTipText(ResourceBundleHelper.getString(
						bundle, "CopyRepeatedRow"));
				copyButt.setMargin(new Insets(0, 0, 0, 0));
				copyButt.addActionListener(new CopyRowAction(pk));
				// Copy and remove buttons follow the desk object's create and delete access, so
				// setDeskName must have run first.
				if(!dbo.isCreateAccess()) {
					copyButt.setEnabled(false);
				}
				rowContainer.add(copyButt);				
				JButton removeButt = new JButton(deleteIcon);
				if(!dbo.isDeleteAccess()) {
					removeButt.setEnabled(false);
				}					
				removeButt.setToolTipText(ResourceBundleHelper.getString(
						bundle, "RemoveRepeatedRow"));
				removeButt.setMargin(new Insets(0, 0, 0, 0));
				removeButt.addActionListener(new RemoveRowAction(pk));
				rowContainer.add(removeButt);
				rowContainer.add(rowRb);
			}
			content.add(rowContainer);
		}
		// Item handling is enabled again only after every check box has its state and listener.
		itemStateHandling = true;
		this.validateForm();
		rtm.fireRecordActivated();
	}

	
	/**
	 * Clears the explicit filter, then narrows the child model to the keys in the owner field. A
	 * collection not yet marked GUI_FINISHED goes through handleMetadata without saving; a
	 * finished one is used as it is. With no collection the include list is empty, which leaves
	 * the model with nothing to include.
	 */
	private void applyFilter(RecordConnector rc) {
		Metadata mtd = rtm.getMetadata();
		if (mtd == null) {
			mtd = getMetadata(this.getFullDeskName(),
					rtm);
		}
		Filter filter = mtd.getFilter();
		if (filter == null) {
			filter = new Filter();
			mtd.setFilter(filter);
		}
		filter.clearExplicits();
		FieldConnector fc = rc.getFieldConnector(getFieldId());
		PrimaryKeyCollection pkcol = (PrimaryKeyCollection)fc.getValue();
		
		if (pkcol != null) {
			if (!pkcol.getState().equals(PrimaryKeysCollectionState.GUI_FINISHED)) {
				handleMetadata(mtd, false);
			}else {
				ArrayList includes = new ArrayList();
				pkcol = (PrimaryKeyCollection)fc.getValue();
				Iterator it = pkcol.getPrimaryKeys().iterator();
				while (it.hasNext()) {
					PlaantUniqueKey puk = (PlaantUniqueKey)it.next();
					includes.add(puk);
				}
				filter.setIncludes(includes);
				rtm.metadataChangedForInnerTable(mtd);
			}
		} else {
			filter.setIncludes(new ArrayList());
			rtm.metadataChangedForInnerTable(mtd);
		}

	}
	
	/**
	 * pkIndex is a display index, but the collection can still hold deleted keys, so the key is
	 * mapped back by equality. E.g. collection [A(deleted),B,C] is shown as [B,C]; clicking row 1
	 * picks C, which is index 2. The new main index is written through the owner mediator's
	 * current connector and the owner record is updated; errors there are only logged.
	 */
	private void updateMainFlag(int pkIndex, boolean mainFlag) {
		Log.deb("---------- RepeatedTextField2.updateMainFlag");
		PrimaryKeyCollection lastPrimaryKeys = (PrimaryKeyCollection)rc.getFieldConnector(fieldId)
		.getValue();
		if (lastPrimaryKeys == null) {
			throw new RuntimeException(
					"Unable to update main index without PrimaryKeyCollection");
		}
		if ((pkIndex >= 0)
				&& (pkIndex < lastPrimaryKeys.getPrimaryKeys()
						.size())) {
			try {
				Object pk = orderList.get(pkIndex);
				int newIndex = 0;
				List pks = lastPrimaryKeys.getPrimaryKeys();				
				for (int i = 0 ; i < pks.size(); i++) {
					if (pk.equals(pks.get(i)) ) {
						newIndex = i;
					}
				}
				Log
						.deb("MainFlag for pk="
								+ lastPrimaryKeys
										.getPrimaryKeys().get(
												newIndex) + " to "
								+ mainFlag);

				lastPrimaryKeys.setMainIndex(mainFlag ? newIndex
						: -1);
				RecordConnector rc = getRecordMediator()
						.getRecordConnector();
				rc.getFieldConnector(fieldId).setValue(
						lastPrimaryKeys);
				getRecordMediator().getRecordTableModel().update(
						rc);
			} catch (Exception ex) {
				Log.err(ex);
			}
		} else {
			throw new RuntimeException("Wrong MainFlag index");
		}

	}


	public void setFocusFrom(JComponent newFocusFrom) {
		this.focusFrom = newFocusFrom; 
	}


	public JComponent getFocusFrom() {
		return this.focusFrom;
	}


	public void setFocusTo(JComponent newFocusTo) {
		focusTo = newFocusTo; 
	}


	public JComponent getFocusTo() {
		return focusTo;
	}
	

	/**
	 * The first component is recorded even when no predecessor is set. A predecessor that is
	 * another RepeatedField hands over its last row's component; any other predecessor links to
	 * this row directly.
	 */
	private void connectFirstToTabOrder(ScreenForm frm) {
		JComponent first = frm.getFirstFocusComponent();
		this.setFirstComponent(first);
		if (first == null) {
			return;
		}
		if (this.getFocusFrom() == null) {
			return;
		}
		if (this.getFocusFrom() instanceof RepeatedField) {
			JComponent prev = ((RepeatedField)getFocusFrom()).getLastComponent();
			if (prev != null ) prev.setNextFocusableComponent(first);
		} else {
			this.getFocusFrom().setNextFocusableComponent(first);
		}
	}
	
	/**
	 * Mirror of connectFirstToTabOrder: the last row's last component points to the next field, or
	 * to that field's first row when it is another RepeatedField.
	 */
	private void connectLastToTabOrder(ScreenForm frm) {
		JComponent last = frm.getLastFocusComponent();
		this.setLastComponent(last);
		if (last == null) {
			return;
		}
		if (this.getFocusTo() == null) {
			return;
		}
		if (this.getFocusTo() instanceof RepeatedField) {
			JComponent next = ((RepeatedField)getFocusTo()).getFirstComponent();
			if (next != null) last.setNextFocusableComponent(next);
		} else {
			last.setNextFocusableComponent(getFocusTo());
		}
	}
	
	/**
	 * Links the last focusable component of one row to the first of the next, when both exist.
	 */
	private void connectToTabOrder(ScreenForm frm1, ScreenForm frm2) {
		JComponent prev = frm1.getLastFocusComponent();
		JComponent next = frm2.getFirstFocusComponent();
		if (prev != null && next != null) {
			prev.setNextFocusableComponent(next);
		}
	}

	public void setFirstComponent(JComponent newFirstComponent) {
		this.firstComponent = newFirstComponent;
	}

	public JComponent getFirstComponent() {
		return firstComponent;
	}

	public void setLastComponent(JComponent newLastComponent) {
		this.lastComponent = newLastComponent;
	}

	public JComponent getLastComponent() {
		return lastComponent;
	}

	
	/**
	 * Holds the key captured when the row was built, so the button removes that record whatever
	 * the row's position.
	 */
	class RemoveRowAction implements ActionListener {
		PlaantUniqueKey primaryKey;
		public RemoveRowAction(PlaantUniqueKey pk) {
			primaryKey = pk;
		}

		public void actionPerformed(ActionEvent e) {
			removeRepeatedRow(primaryKey);
		}
	}

	
	/**
	 * Holds the key captured when the row was built, so the button copies that record.
	 */
	class CopyRowAction implements ActionListener {
		PlaantUniqueKey primaryKey;

		public CopyRowAction(PlaantUniqueKey pk) {
			primaryKey = pk;
		}

		public void actionPerformed(ActionEvent e) {
			copyRepeatedRow(primaryKey);
		}
	}

	/**
	 * The field's value lives in the key collection of the owner's field connector, which the rows
	 * read and write directly; this accessor returns null and setValue ignores its argument.
	 */
	public Object getValue() { return null; }

	public String getFieldId() { return fieldId; }

	public void setReferece(boolean referece) { }

	public void setValue(Object value) { }

	/**
	 * Always returns true and changes nothing.
	 */
	public boolean handleRecordDependentProperties(FieldConnector fc) {
		return true;
	}

	/**
	 * Stored here and returned as is; no other method reads it.
	 */
	public DbFieldComponent getComponent() {
		return component;
	}

	public void setComponent(DbFieldComponent component) {
		this.component = component;
	}

}
