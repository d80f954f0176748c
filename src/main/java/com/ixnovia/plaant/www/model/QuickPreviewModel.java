/*
 * Manages named quick-preview layouts for the desk's current record. performUpdate maps each
 * action to setShowState, which records the selected private or public preview name and a show
 * mode and checks that a required name is present. For create and remove it then saves a blank
 * MetadataImpl or deletes the preview through the DbBrowser. loadMetadata picks the stored
 * preview, preferring the public name, or null in default mode; getQuickPreviewText renders the
 * current record with it, and setColumns rebuilds its column list and saves it. Because these
 * methods read viewName, viewNamePublic and showType, setShowState has to run first, and
 * setModelManager must be called before any database access.
 */
package com.ixnovia.plaant.www.model;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.plaant.www.Model;
import com.ixnovia.plaant.www.RequestEvent;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.event.SelectPreviewRequestEvent;
import com.ixnovia.plaant.www.model.view.QuickPreviewView;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.rmi.RemoteException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class QuickPreviewModel implements Model {
	public static final String SHOW = "show";
	public static final String SHOW_DEFAULT = "showDefault";
	public static final String EDIT = "edit";
	public static final String NEW = "new";
	public static final String DELETE = "delete";

	private DeskModel deskModel;
	private ModelManager modelManager;
	private ResourceBundle bundle;
	private QuickPreviewView quickPreviewView;

	private String viewName;
	private String viewNamePublic;

	private String showType;

	public QuickPreviewModel(DeskModel dmm, ResourceBundle bundle) {
		this.deskModel = dmm;
		this.bundle = bundle;

		quickPreviewView = new QuickPreviewView(this);
		quickPreviewView.setBundle(bundle);
		quickPreviewView.setDmm(dmm);
	}

	public void setModelManager(ModelManager manager) {
		this.modelManager = manager;
		// The view receives the same manager, so it has to be set here rather than only on this
		// model.
		quickPreviewView.setMm(modelManager);

	}

	public QuickPreviewView getQuickPreviewView() {
		return quickPreviewView;
	}

	/**
	 * Any failure while loading or rendering returns the localized Msg0073 text followed by the
	 * public preview name in parentheses, or the private name when no public name is selected.
	 */
	public String getQuickPreviewText() {
		String previewText = "";
		try {
			previewText = deskModel.getRecordTableModel().getDesk()
					.getPreview(
							null,
							deskModel.getRecordTableModel()
									.getCurrentPrimaryKey(), loadMetadata(),
							"");
		} catch (Exception e) {
			return bundle.getString("Msg0073")+" ("+(viewNamePublic==null?viewName:viewNamePublic)+")";
		}
		return previewText;
	}

	public Metadata loadMetadata() {
		try {
			Metadata mtd = null;
			DbBrowser dbb = modelManager.getEnvironment().getBrowser();
			String deskName = deskModel.getRecordTableModel().getDeskName();

			// In SHOW_DEFAULT mode no preview is loaded and null is returned, so getPreview
			// receives null metadata; RemoteException is rethrown unchecked.
			if (!showType.equals(SHOW_DEFAULT)) {
				if (viewNamePublic != null) {
					mtd = dbb.loadPublicPreview(viewNamePublic, deskName);
				} else {
					mtd = dbb.loadPreview(viewName, deskName);
				}
			}
			return mtd;
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Both arguments are semicolon-separated lists paired by position; for example "id;name" with
	 * "ID;Full name" gives two columns. An alias is stored only when it differs from the field's
	 * own human name. Null column names make this a no-op, and a shorter alias list makes
	 * nextToken throw, which surfaces as a RuntimeException.
	 */
	public void setColumns(String columnNames, String columnHumanNames)
			throws ValidationException {
		if (columnNames == null)
			return;

		StringTokenizer stColumnNames = new StringTokenizer(columnNames, ";");
		StringTokenizer stColumnHumanNames = new StringTokenizer(
				columnHumanNames, ";");

		DbObject dbObject = null;
		Columns columns = new Columns();
		Metadata metadata = loadMetadata();

		try {
			DbBrowser dbBrowser = modelManager.getEnvironment().getBrowser();

			String deskName = PlaantUtilities
					.getDeskOriginalName(deskModel.getRecordTableModel()
							.getDeskName());
			dbObject = dbBrowser.findObject(deskName);

			while (stColumnNames.hasMoreTokens()) {
				String columnName = stColumnNames.nextToken();
				String columnAlias = stColumnHumanNames.nextToken();
				Column column = new Column();
				column.setColumnName(columnName);

				DbField dbField = deskModel.getColumnsModel().getRealField(
						dbObject, columnName);

				if (!dbField.getHumanName().equals(columnAlias))
					column.setColumnAlias(columnAlias);

				column.setDbField(dbField);

				columns.addColumn(column);
			}

			metadata.setColumns(columns);
			// The edited column list is always saved under the private viewName.
			dbBrowser.savePreview(viewName, metadata, deskName);
		} catch (Exception ex) {
			Log.err(ex);
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Empty strings become null. Blank names such as "   " are still stored but fail the trimmed
	 * checks below. SHOW accepts either name, EDIT, DELETE and NEW require a private name, and
	 * SHOW_DEFAULT requires none. The fields are updated before validation, so a failed check
	 * still leaves the new selection in place.
	 */
	public void setShowState(String pviewName, String pviewNamePublic, String showType)
			throws ValidationException {

		if (pviewName!=null && pviewName.length()!=0)
			viewName = pviewName;
		else
			viewName = null;
		
		if (pviewNamePublic!=null && pviewNamePublic.length()!=0)
			viewNamePublic = pviewNamePublic;
		else
			viewNamePublic = null;
		
		this.showType = showType;
		
		boolean privateSel = (viewName!=null && viewName.trim().length()>0);	
		boolean publicSel = (viewNamePublic!=null && viewNamePublic.trim().length()>0);
		
		if (showType.equals(SHOW)) {
			if (!privateSel && !publicSel) {
				throw new ValidationException(ResourceBundleHelper.getString(
						bundle, "Msg0047"));
			}
		} else if (showType.equals(EDIT) || showType.equals(DELETE)) {
			if (!privateSel) {
				throw new ValidationException(ResourceBundleHelper.getString(
						bundle, "Msg0048"));
			}
		} else if (showType.equals(NEW)) {
			if (!privateSel) {
				throw new ValidationException(ResourceBundleHelper.getString(
						bundle, "Msg0045"));
			}
		}
	}
	
	public void doNew() {
		String deskName = deskModel.getRecordTableModel().getDeskName();
		DbBrowser dbb = modelManager.getEnvironment().getBrowser();

		try {
			// The new preview starts from a MetadataImpl built for this desk and is saved under
			// the private viewName.
			MetadataImpl mtd = new MetadataImpl(deskName, dbb);
			dbb.savePreview(viewName, mtd, deskName);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	public void doDelete() {
		String deskName = deskModel.getRecordTableModel().getDeskName();
		DbBrowser dbb = modelManager.getEnvironment().getBrowser();

		try {
			dbb.deletePreview(viewName, deskName);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void performUpdate(RequestEvent re) throws ValidationException {
		SelectPreviewRequestEvent selectPreviewRequestEvent = (SelectPreviewRequestEvent) re;
		String action = selectPreviewRequestEvent.getAction();

		// Create and remove pass a null public name, so only private previews are created or
		// deleted, and a missing name throws from setShowState before doNew or doDelete run. The
		// editor submit keeps the previously selected show state.
		if (action.equals("selectPreviewViewDefault")) {
			setShowState(null, null, SHOW_DEFAULT);
		} else if (action.equals("selectPreviewView")) {
			setShowState(selectPreviewRequestEvent.getPreviewViewName(),selectPreviewRequestEvent.getPublicPreviewViewName(), SHOW);
		} else if (action.equals("selectPreviewEdit")) {
			setShowState(selectPreviewRequestEvent.getPreviewViewName(),selectPreviewRequestEvent.getPublicPreviewViewName(), EDIT);
		} else if (action.equals("selectPreviewEditorSubmit")) {
			setColumns(selectPreviewRequestEvent.getListValues(),
					selectPreviewRequestEvent.getListTexts());
		} else if (action.equals("selectPreviewCreatorSubmit")) {
			setShowState(selectPreviewRequestEvent.getPreviewViewName(), null, NEW);
			doNew();
		} else if (action.equals("selectPreviewRemove")) {
			setShowState(selectPreviewRequestEvent.getPreviewViewName(), null, DELETE);
			doDelete();
		}
	}
}
