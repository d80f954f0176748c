/*
 * Builds the routing tables of the web front end and turns a handled request into the URL the
 * browser is sent to next. Three factory methods build maps: from action name to screen key, from
 * action name to the action of the follow-up request, and from screen key to the template
 * parameters (title, header, body, footer) of each page. The two createRedirectURL methods read a
 * redirect map from the ModelManager kept in the session under "modelManager", so that attribute
 * must be set before any redirect is built. After a successful request, the event's class picks a
 * helper that looks up the action, adjusts the desk name, anchor and extra parameters, and yields
 * plaant?action=...&deskName=...; after an exception, the request parameters alone drive the same
 * choice. A null result means no redirect was built.
 */
package com.ixnovia.plaant.www.control.desc;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.plaant.www.RequestEvent;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.event.AccountRequestEvent;
import com.ixnovia.plaant.www.event.BindataRequestEvent;
import com.ixnovia.plaant.www.event.DeskRequestEvent;
import com.ixnovia.plaant.www.event.DeskTableRequestEvent;
import com.ixnovia.plaant.www.event.LogoutRequestEvent;
import com.ixnovia.plaant.www.event.MetadataRequestEvent;
import com.ixnovia.plaant.www.event.ReportsRequestEvent;
import com.ixnovia.plaant.www.event.SelectPreviewRequestEvent;
import com.ixnovia.plaant.www.event.SettingsRequestEvent;
import com.ixnovia.plaant.www.event.ViewsRequestEvent;
import com.ixnovia.plaant.www.event.WizardRequestEvent;
import com.ixnovia.plaant.www.model.DeskModel;
import com.ixnovia.plaant.www.taglib.TemplateParameter;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.plaant.www.util.WebUtilities;
import com.ixnovia.util.ResourceBundleHelper;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds only static methods and no state; each call builds new maps, so the caller decides where
 * the results are kept and shared.
 */
public class ActionMappings {

	/**
	 * Maps each action that shows a page directly to its key in createScreensMap. Most keys map to
	 * themselves; "default" falls back to crossroads, and two actions use a different screen key.
	 */
	public static HashMap createActionScreenMap() {

		java.util.HashMap actionScreenMap = new java.util.HashMap();

		actionScreenMap.put("default", "crossroads");
		actionScreenMap.put("crossroads", "crossroads");
		actionScreenMap.put("desk", "desk");
		actionScreenMap.put("metadata", "metadata");
		actionScreenMap.put("dialogFinish", "dialogFinish");
		actionScreenMap.put("dialogFinishLight", "dialogFinishLight");
		// The action name differs from the screen key here, so renaming either side means keeping
		// this pair in step with createScreensMap.
		actionScreenMap.put("metadataFilterRule", "filterRule");
		actionScreenMap.put("views", "views");
		actionScreenMap.put("reports", "reports");
		actionScreenMap.put("selectPreview", "selectPreview");
		// Same kind of pair: the action selectPreviewShower stands for the screen key
		// selectPreviewShow.
		actionScreenMap.put("selectPreviewShower", "selectPreviewShow");
		actionScreenMap.put("selectPreviewCreator", "selectPreviewCreator");
		actionScreenMap.put("selectPreviewEditor", "selectPreviewEditor");
		actionScreenMap.put("settingsCrossroads", "settingsCrossroads");
		actionScreenMap.put("bindataZoom", "bindataZoom");
		actionScreenMap.put("bindataExport", "bindataExport");
		actionScreenMap.put("bindataImport", "bindataImport");
		actionScreenMap.put("wizard", "wizard");
		/* for interactive functions that are opened in main window */
		actionScreenMap.put("wizardInMainWindow", "wizardInMainWindow");
		actionScreenMap.put("help", "help");
		actionScreenMap.put("changePassword", "changePassword");

		return actionScreenMap;
	}

	/**
	 * Maps each action that changes state to the action placed in the redirect URL. Every value is
	 * an action in createActionScreenMap, except login. What happens to an action missing here
	 * depends on the caller: most helpers return null, while the desk helper and the exception
	 * path fall back to desk unless the request is raw.
	 */
	public static HashMap createActionRedirectMap() {

		java.util.HashMap actionRedirectMap = new java.util.HashMap();

		actionRedirectMap.put("login", "crossroads");
		actionRedirectMap.put("deskTablePageFirst", "desk");
		actionRedirectMap.put("deskTablePageDown", "desk");
		actionRedirectMap.put("deskTablePageUp", "desk");
		actionRedirectMap.put("deskTablePageLast", "desk");
		actionRedirectMap.put("deskTableSortOnColumn", "desk");
		actionRedirectMap.put("deskTableSearch", "desk");
		actionRedirectMap.put("deskCreate", "desk");
		actionRedirectMap.put("deskCopy", "desk");
		actionRedirectMap.put("deskEdit", "desk");
		actionRedirectMap.put("deskRefresh", "desk");
		actionRedirectMap.put("deskFormUndo", "desk");
		actionRedirectMap.put("deskReturn", "desk");
		actionRedirectMap.put("deskRemove", "desk");
		actionRedirectMap.put("deskFormSubmit", "desk");
		actionRedirectMap.put("deskFormSubmitByField", "desk");
		actionRedirectMap.put("deskZoom", "desk");
		// Binary-data actions started from the desk leave it for their own screens; only removal
		// stays on the desk.
		actionRedirectMap.put("deskBindataZoom", "bindataZoom");
		actionRedirectMap.put("deskBindataRemove", "desk");
		actionRedirectMap.put("deskBindataImport", "bindataImport");
		actionRedirectMap.put("deskBindataExport", "bindataExport");
		actionRedirectMap.put("deskRepeatedTableEdit", "desk");
		actionRedirectMap.put("deskRepeatedTableRemove", "desk");
		actionRedirectMap.put("deskRepeatedTableCreate", "desk");
		actionRedirectMap.put("deskRepeatedCreate", "desk");
		actionRedirectMap.put("deskReferenceSelect", "desk");
		actionRedirectMap.put("deskReferenceDelete", "desk");
		actionRedirectMap.put("deskReference", "desk");
		actionRedirectMap.put("deskReferencesFrom", "desk");
		// deskRepeatedMetadata also targets metadata, but createDeskRedirectURL swaps in the inner
		// desk's name.
		actionRedirectMap.put("deskMetadata", "metadata");
		actionRedirectMap.put("deskRepeatedMetadata", "metadata");
		actionRedirectMap.put("deskViews", "views");
		actionRedirectMap.put("deskViewsUse", "desk");
		actionRedirectMap.put("deskSelectPreview", "selectPreview");
		actionRedirectMap.put("deskReports", "reports");

		// Submit ends on dialogFinish and undo on dialogFinishLight; createMetadataRedirectURL
		// replaces both with views when the metadata model is for a view.
		actionRedirectMap.put("metadataSubmit", "dialogFinish");
		actionRedirectMap.put("metadataUndo", "dialogFinishLight");
		actionRedirectMap.put("metadataSortRuleCreate", "metadata");
		actionRedirectMap.put("metadataSortRuleRemove", "metadata");
		actionRedirectMap.put("metadataSortRemove", "metadata");
		actionRedirectMap.put("metadataSortRuleDown", "metadata");
		actionRedirectMap.put("metadataSortRuleUp", "metadata");
		// Creating or editing a filter rule goes through the metadataFilterRule action to the
		// filterRule screen; submitting, undoing or reordering returns to metadata.
		actionRedirectMap.put("metadataFilterRuleCreate", "metadataFilterRule");
		actionRedirectMap.put("metadataFilterRuleCreateAggregate", "metadataFilterRule");
		actionRedirectMap.put("metadataFilterRuleEdit", "metadataFilterRule");
		actionRedirectMap.put("metadataFilterRuleSubmit", "metadata");
		actionRedirectMap.put("metadataFilterRuleUndo", "metadata");
		actionRedirectMap.put("metadataFilterRuleRemove", "metadata");
		actionRedirectMap.put("metadataFilterRuleUp", "metadata");
		actionRedirectMap.put("metadataFilterRuleDown", "metadata");
		actionRedirectMap.put("metadataFilterRemove", "metadata");

		// viewsEdit opens the metadata screen; when that metadata is for a view, its submit and
		// undo come back to views.
		actionRedirectMap.put("viewsEdit", "metadata");
		actionRedirectMap.put("viewsCreateFolder", "views");
		actionRedirectMap.put("viewsRemove", "views");
		actionRedirectMap.put("viewsSave", "views");
		actionRedirectMap.put("viewsUse", "dialogFinish");
		actionRedirectMap.put("viewsUndo", "dialogFinishLight");

		// Both the default and the named preview land on the same viewer action.
		actionRedirectMap.put("selectPreviewViewDefault", "selectPreviewShower");
		actionRedirectMap.put("selectPreviewView", "selectPreviewShower");
		actionRedirectMap.put("selectPreviewEdit", "selectPreviewEditor");
		actionRedirectMap.put("selectPreviewUndo", "dialogFinishLight");
		actionRedirectMap.put("selectPreviewEditorSubmit", "selectPreview");
		actionRedirectMap.put("selectPreviewEditorUndo", "selectPreview");

		actionRedirectMap.put("selectPreviewCreate", "selectPreviewCreator");
		actionRedirectMap.put("selectPreviewCreatorSubmit", "selectPreview");
		actionRedirectMap.put("selectPreviewCreatorUndo", "selectPreview");
		actionRedirectMap.put("selectPreviewRemove", "selectPreview");
		actionRedirectMap.put("selectPreviewShowerUndo", "selectPreview");

		// The dialog stays open after Run, to show that the report was sent (or the link to the
		// browser's report).
		actionRedirectMap.put("reportsRun", "reports");
		actionRedirectMap.put("reportsDestination", "reports");
		actionRedirectMap.put("reportsUndo", "dialogFinishLight");

		actionRedirectMap.put("settingsCrossroadsSubmit", "dialogFinish");
		actionRedirectMap.put("settingsCrossroadsUndo", "dialogFinishLight");

		actionRedirectMap.put("bindataUpload", "dialogFinish");
		actionRedirectMap.put("bindataUndo", "dialogFinishLight");

		// Next, previous and submit all redisplay the wizard; createWizardRedirectURL turns
		// wizardSubmit into dialogFinish when no messages are pending.
		actionRedirectMap.put("wizardNext", "wizard");

		/* for interactive functions that are opened in main window */
		actionRedirectMap.put("wizardNextInMainWindow", "wizardInMainWindow");

		actionRedirectMap.put("wizardPrevious", "wizard");

		/* for interactive functions that are opened in main window */
		actionRedirectMap.put("wizardPreviousInMainWindow", "wizardInMainWindow");

		actionRedirectMap.put("wizardSubmit", "wizard");

		/* for interactive functions that are opened in main window */
		actionRedirectMap.put("wizardSubmitInMainWindow", "wizardInMainWindow");

		actionRedirectMap.put("wizardUndo", "dialogFinishLight");
		/* for interactive functions that are opened in main window */
		actionRedirectMap.put("wizardUndoInMainWindow", "desk");
		// A LogoutRequestEvent gets its fixed login URL without this map; the entry is reached
		// through the exception path.
		actionRedirectMap.put("logout", "login");

		actionRedirectMap.put("changePasswordSubmit", "dialogFinish");
		actionRedirectMap.put("changePasswordUndo", "dialogFinishLight");

		return actionRedirectMap;
	}

	/**
	 * Builds, for each screen key, the ordered list of TemplateParameter entries for that page: a
	 * title read from the bundle (flag true) and page paths (flag false). Titles are resolved
	 * once, so the map holds the bundle's locale only. Only crossroads, desk and
	 * wizardInMainWindow have a header, only crossroads and desk a footer, the two finish screens
	 * have a body alone, and the rest have a title and a body.
	 */
	public static HashMap createScreensMap(ResourceBundle bundle) {

		java.util.HashMap screensMap = new java.util.HashMap();
		ArrayList crossroadsParams = new ArrayList();

		crossroadsParams.add(new TemplateParameter("HtmlTitle", ResourceBundleHelper.getString(bundle, "Crossroads"),
				true));
		crossroadsParams.add(new TemplateParameter("HtmlHeader", "/header.jsp", false));
		crossroadsParams.add(new TemplateParameter("HtmlBody", "/crossroads.jsp", false));
		crossroadsParams.add(new TemplateParameter("HtmlFooter", "/footer.jsp", false));
		screensMap.put("crossroads", crossroadsParams);

		ArrayList crossroadsParams2 = new ArrayList();

		crossroadsParams2.add(new TemplateParameter("HtmlTitle", ResourceBundleHelper.getString(bundle, "Crossroads"),
				true));
		crossroadsParams2.add(new TemplateParameter("HtmlHeader", "/header.jsp", false));
		crossroadsParams2.add(new TemplateParameter("HtmlBody", "/crossroads.jsp", false));
		crossroadsParams2.add(new TemplateParameter("HtmlFooter", "/footer.jsp", false));
		screensMap.put("crossroads", crossroadsParams2);

		ArrayList deskParams = new ArrayList();

		deskParams.add(new TemplateParameter("HtmlTitle", ResourceBundleHelper.getString(bundle, "Desk"), true));
		deskParams.add(new TemplateParameter("HtmlHeader", "/header.jsp", false));
		deskParams.add(new TemplateParameter("HtmlBody", "/desk.jsp", false));
		deskParams.add(new TemplateParameter("HtmlFooter", "/footer.jsp", false));
		screensMap.put("desk", deskParams);

		ArrayList metadataParams = new ArrayList();

		// Reuses the Settings title key, the same one settingsCrossroads uses.
		metadataParams.add(new TemplateParameter("HtmlTitle", ResourceBundleHelper.getString(bundle, "Settings"), true));
		metadataParams.add(new TemplateParameter("HtmlBody", "/deskMetadata.jsp", false));
		screensMap.put("metadata", metadataParams);

		ArrayList dialogFinishParams = new ArrayList();

		// The finish screens have no title, only a static HTML body.
		dialogFinishParams.add(new TemplateParameter("HtmlBody", "/dialogFinish.html", false));
		screensMap.put("dialogFinish", dialogFinishParams);

		ArrayList filterRuleParams = new ArrayList();

		filterRuleParams.add(new TemplateParameter("HtmlTitle", ResourceBundleHelper.getString(bundle, "FilterRule"),
				true));
		filterRuleParams.add(new TemplateParameter("HtmlBody", "/deskFilterRule.jsp", false));
		screensMap.put("filterRule", filterRuleParams);

		ArrayList viewsParams = new ArrayList();

		viewsParams.add(new TemplateParameter("HtmlTitle", ResourceBundleHelper.getString(bundle, "Views"), true));
		viewsParams.add(new TemplateParameter("HtmlBody", "/deskViews.jsp", false));
		screensMap.put("views", viewsParams);

		ArrayList reportsParams = new ArrayList();

		reportsParams.add(new TemplateParameter("HtmlTitle", ResourceBundleHelper.getString(bundle, "Reports"), true));
		reportsParams.add(new TemplateParameter("HtmlBody", "/deskReports.jsp", false));
		screensMap.put("reports", reportsParams);

		ArrayList selectPreviewParams = new ArrayList();

		selectPreviewParams.add(new TemplateParameter("HtmlTitle", ResourceBundleHelper.getString(bundle,
				"SelectPreviewStructure"), true));
		selectPreviewParams.add(new TemplateParameter("HtmlBody", "/deskSelectPreview.jsp", false));
		screensMap.put("selectPreview", selectPreviewParams);

		ArrayList selectPreviewShowParams = new ArrayList();

		selectPreviewShowParams.add(new TemplateParameter("HtmlTitle", ResourceBundleHelper.getString(bundle,
				"QuickView"), true));
		selectPreviewShowParams.add(new TemplateParameter("HtmlBody", "/deskSelectPreviewShow.jsp", false));
		screensMap.put("selectPreviewShow", selectPreviewShowParams);

		ArrayList selectPreviewCreatorParams = new ArrayList();

		selectPreviewCreatorParams.add(new TemplateParameter("HtmlTitle", ResourceBundleHelper.getString(bundle,
				"EnterPreviewName"), true));
		selectPreviewCreatorParams.add(new TemplateParameter("HtmlBody", "/deskSelectPreviewNew.jsp", false));
		screensMap.put("selectPreviewCreator", selectPreviewCreatorParams);

		ArrayList selectPreviewEditorParams = new ArrayList();

		selectPreviewEditorParams.add(new TemplateParameter("HtmlTitle",
				ResourceBundleHelper.getString(bundle, "Columns"), true));
		selectPreviewEditorParams.add(new TemplateParameter("HtmlBody", "/deskSelectPreviewEdit.jsp", false));
		screensMap.put("selectPreviewEditor", selectPreviewEditorParams);

		ArrayList settingsCrossroadsParams = new ArrayList();

		settingsCrossroadsParams.add(new TemplateParameter("HtmlTitle", ResourceBundleHelper.getString(bundle,
				"Settings"), true));
		settingsCrossroadsParams.add(new TemplateParameter("HtmlBody", "/crossroadsSettings.jsp", false));
		screensMap.put("settingsCrossroads", settingsCrossroadsParams);

		ArrayList bindataZoomParams = new ArrayList();

		bindataZoomParams.add(new TemplateParameter("HtmlTitle", ResourceBundleHelper.getString(bundle, "ZoomBinData"),
				true));
		bindataZoomParams.add(new TemplateParameter("HtmlBody", "/deskBindataZoom.jsp", false));
		screensMap.put("bindataZoom", bindataZoomParams);

		ArrayList bindataImportParams = new ArrayList();

		bindataImportParams.add(new TemplateParameter("HtmlTitle", ResourceBundleHelper.getString(bundle,
				"ImportBinData"), true));
		bindataImportParams.add(new TemplateParameter("HtmlBody", "/deskBindataImport.jsp", false));
		screensMap.put("bindataImport", bindataImportParams);

		ArrayList bindataExportParams = new ArrayList();

		bindataExportParams.add(new TemplateParameter("HtmlTitle", ResourceBundleHelper.getString(bundle,
				"ExportBinData"), true));
		bindataExportParams.add(new TemplateParameter("HtmlBody", "/deskBindataExport.jsp", false));
		screensMap.put("bindataExport", bindataExportParams);

		ArrayList wizardParams = new ArrayList();

		wizardParams.add(new TemplateParameter("HtmlTitle", ResourceBundleHelper.getString(bundle,
				"BusinessFunctionDialog"), true));
		wizardParams.add(new TemplateParameter("HtmlBody", "/wizard.jsp", false));
		screensMap.put("wizard", wizardParams);

		ArrayList helpParams = new ArrayList();

		helpParams.add(new TemplateParameter("HtmlTitle", ResourceBundleHelper.getString(bundle, "MenuHelp"), true));
		helpParams.add(new TemplateParameter("HtmlBody", "/help.jsp", false));
		screensMap.put("help", helpParams);

		ArrayList changePasswordParams = new ArrayList();

		changePasswordParams.add(new TemplateParameter("HtmlTitle", ResourceBundleHelper.getString(bundle,
				"ChangePassword"), true));
		changePasswordParams.add(new TemplateParameter("HtmlBody", "/changePassword.jsp", false));
		screensMap.put("changePassword", changePasswordParams);

		ArrayList dialogFinishLightParams = new ArrayList();

		dialogFinishLightParams.add(new TemplateParameter("HtmlBody", "/dialogFinishLight.html", false));
		screensMap.put("dialogFinishLight", dialogFinishLightParams);

		/* for the interactive function opened in main window */
		ArrayList wizardInMainWindowParams = new ArrayList();

		// Same title and body as wizard, plus the header shared with crossroads and desk; unlike
		// those two it has no footer.
		wizardInMainWindowParams.add(new TemplateParameter("HtmlTitle", ResourceBundleHelper.getString(bundle,
				"BusinessFunctionDialog"), true));
		wizardInMainWindowParams.add(new TemplateParameter("HtmlHeader", "/header.jsp", false));
		wizardInMainWindowParams.add(new TemplateParameter("HtmlBody", "/wizard.jsp", false));
		screensMap.put("wizardInMainWindow", wizardInMainWindowParams);

		return screensMap;
	}

	/**
	 * Picks the redirect for a successfully handled event by its runtime class. The checks run top
	 * to bottom and the first matching instanceof wins, so a subclass must be tested before any
	 * class it extends. Returns null for any other event class, or when the chosen helper finds no
	 * mapping; a LogoutRequestEvent always gets plaant?action=login.
	 */
	public static String createRedirectURL(RequestEvent requestEvent) {

		String redirectURL = null;

		// Every helper reads the ModelManager from the session the same way, so the session must
		// already hold it under "modelManager".
		if (requestEvent instanceof DeskRequestEvent)
			redirectURL = createDeskRedirectURL((DeskRequestEvent) requestEvent);
		else if (requestEvent instanceof MetadataRequestEvent)
			redirectURL = createMetadataRedirectURL((MetadataRequestEvent) requestEvent);
		else if (requestEvent instanceof ViewsRequestEvent)
			redirectURL = createViewsRedirectURL((ViewsRequestEvent) requestEvent);
		else if (requestEvent instanceof ReportsRequestEvent) {
			// Reports are handled inline: only mapped actions redirect, and the dialog's desk is
			// kept. For example, reportsRun on desk D gives plaant?action=reports&deskName=D.
			ReportsRequestEvent ev = (ReportsRequestEvent) requestEvent;
			ModelManager modelManager = (ModelManager) ev.getRequest().getSession().getAttribute("modelManager");
			String redirectAction = (String) modelManager.getActionRedirectMap().get(ev.getAction());
			if (redirectAction != null)
				redirectURL = "plaant?action=" + redirectAction + "&deskName=" + ev.getDeskName();
		}
		else if (requestEvent instanceof SelectPreviewRequestEvent)
			redirectURL = createSelectPreviewRedirectURL((SelectPreviewRequestEvent) requestEvent);
		else if (requestEvent instanceof SettingsRequestEvent)
			redirectURL = createSettingsRedirectURL((SettingsRequestEvent) requestEvent);
		else if (requestEvent instanceof WizardRequestEvent)
			redirectURL = createWizardRedirectURL((WizardRequestEvent) requestEvent);
		else if (requestEvent instanceof BindataRequestEvent)
			redirectURL = createBindataRedirectURL((BindataRequestEvent) requestEvent);
		else if (requestEvent instanceof AccountRequestEvent)
			redirectURL = createAccountRedirectURL((AccountRequestEvent) requestEvent);
		else if (requestEvent instanceof LogoutRequestEvent)
			redirectURL = "plaant?action=login";
		else if (requestEvent instanceof DeskTableRequestEvent)
			redirectURL = createTableRedirectURL((DeskTableRequestEvent) requestEvent);

		return redirectURL;
	}

	/**
	 * Builds the redirect after handling a request threw an exception, using only the raw
	 * HttpServletRequest. Multipart uploads end on dialogFinish at once. Otherwise the current
	 * action's mapping is used, wizard actions are rerouted by wizard kind, and a
	 * ValidationException on a dialog action reopens that dialog's screen.
	 */
	public static String createRedirectURL(Exception exception, HttpServletRequest request) {

		String redirectURL = null;
		ModelManager modelManager = (ModelManager) request.getSession().getAttribute("modelManager");

		// This branch returns before any request parameter is read; the result is always
		// plaant?action=dialogFinish, with no deskName.
		if (request.getContentType() != null && request.getContentType().startsWith("multipart/form-data")) { // uploading
			// binary
			// data
			redirectURL = "plaant?action=dialogFinish";

			return redirectURL;
		}

		String deskName = request.getParameter("deskName");

		DbObject dbObject;
		try {
			// Only the wizard branch needs the desk's DbObject, but it is looked up for every
			// non-multipart request. A RemoteException is rethrown unchecked, so this method then
			// throws instead of returning a URL.
			dbObject = modelManager.getEnvironment().getBrowser().findObject(PlaantUtilities.getDeskOriginalName(deskName));
		} catch (RemoteException re) {
			throw (new RuntimeException(re));
		}
		// Starts empty; only the wizard branch appends to it.
		String redirectPars = "";
		String actionCurr = request.getParameter("action");
		HashMap redirectMap = modelManager.getActionRedirectMap();
		String redirectAction = (String) redirectMap.get(actionCurr);

		// An unmapped action gives null when the request carries nothing beyond action, deskName
		// and dummy; otherwise it falls back to the desk screen.
		if (redirectAction == null) {
			if (isRawDeskRequest(request))
				return null;
			else
				redirectAction = "desk";
		}

		// Wizard actions are rerouted whatever the map said. The named-filter wizard and functions
		// whose business method opens in the main window go to wizardInMainWindow, all others to
		// the wizard dialog, and wizardName is carried along.
		if (actionCurr.startsWith("wizard")) {
			String wizardName = request.getParameter("wizardName");

			if (wizardName.equals("com.ixnovia.plaant.metadata.FilterParametersInteractive"))
				redirectAction = "wizardInMainWindow"; // NAMED FILTER
			else if (dbObject.getBussinesMethod(wizardName).isOpenInMainWindow()) // INTERACTIVE FUNCTION
				redirectAction = "wizardInMainWindow";
			else
				redirectAction = "wizard";
			redirectPars = "&" + "wizardName" + "=" + wizardName;
		}

		// Runs after the wizard branch; none of these prefixes matches a wizard action, so the two
		// branches never both change redirectAction. A validation failure sends the action back to
		// its family's screen, so viewsUse, mapped to dialogFinish, goes back to views; any other
		// exception keeps the mapped target.
		if (exception instanceof ValidationException) {
			if (actionCurr.startsWith("views"))
				redirectAction = "views";
			else if (actionCurr.startsWith("selectPreview"))
				redirectAction = "selectPreview";
			else if (actionCurr.startsWith("changePassword"))
				redirectAction = "changePassword";
			else if (actionCurr.startsWith("metadata")) {
				redirectAction = "metadata";
			}
		}

		// Example: wizardNext on desk D for wizard W that is not a main-window function gives
		// plaant?action=wizard&deskName=D&wizardName=W.
		redirectURL = "plaant?" + "action" + "=" + redirectAction + "&" + "deskName" + "="
				+ deskName + redirectPars;

		return redirectURL;
	}

	/**
	 * True when every parameter name is action, deskName or dummy, including when there are none;
	 * the first other name ends the scan with false. For example,
	 * action=desk&deskName=D&dummy=dummy is raw, but adding panelName=table makes it not raw.
	 * Because dummy is ignored, the URLs built below with &dummy=dummy still count as raw when
	 * they come back.
	 */
	private static boolean isRawDeskRequest(HttpServletRequest request) {
		boolean retval = true;
		Enumeration parameterNames = request.getParameterNames();
		while (parameterNames.hasMoreElements()) {
			String parName = (String) parameterNames.nextElement();
			if (!parName.equals("action") && !parName.equals("deskName")
					&& !parName.equals("dummy")) {
				retval = false;
				break;
			}
		}
		return retval;
	}

	/**
	 * Redirect for desk actions. The mapped action is taken, then each action may change the
	 * target desk or add an anchor or view parameters; deskModel is the model of the event's own
	 * desk.
	 */
	private static String createDeskRedirectURL(DeskRequestEvent deskRequestEvent) {

		ModelManager modelManager = (ModelManager) deskRequestEvent.getRequest().getSession().getAttribute("modelManager");
		DeskModel deskModel = modelManager.getDeskModel(deskRequestEvent.getDeskName());
		String redirectURL = null;

		// A URL placed on the request under interactiveFilterUrl replaces everything below,
		// including the map lookup and the raw check.
		redirectURL = (String) deskRequestEvent.getRequest().getAttribute("interactiveFilterUrl");

		if (redirectURL != null)
			return redirectURL;

		String deskName = deskRequestEvent.getDeskName();
		String redirectPars = "";
		String actionCurr = deskRequestEvent.getAction();
		HashMap redirectMap = modelManager.getActionRedirectMap();
		String redirectAction = (String) redirectMap.get(actionCurr);

		// Same fallback as the exception path: unmapped and raw gives null; unmapped with other
		// parameters redirects to desk.
		if (redirectAction == null) {
			if (isRawDeskRequest(deskRequestEvent.getRequest()))
				return null;
			else
				redirectAction = "desk";
		}

		// Leaving a form in repeated-table mode returns to the desk given by getReturnDeskName.
		// The fragment #ownerFieldId points the browser at the element with that id; fragments are
		// not sent to the server, so the returning request holds only action, deskName and dummy.
		if (actionCurr.equals("deskFormSubmit")) {
			if (deskModel.isRepeatedTableMode()) {
				deskName = WebUtilities.getReturnDeskName(deskModel);
				redirectPars = "&" + "dummy" + "=" + "dummy" + "#"
						+ deskModel.getOwnerFieldId();
			}
		} else if (actionCurr.equals("deskFormUndo")) {
			// Undo returns the same way as submit.
			if (deskModel.isRepeatedTableMode()) {
				deskName = WebUtilities.getReturnDeskName(deskModel);
				redirectPars = "&" + "dummy" + "=" + "dummy" + "#"
						+ deskModel.getOwnerFieldId();
			}
		} else if (actionCurr.equals("deskReturn")) {
			// A referenced or inner desk returns to its owning desk at the owner field. A
			// top-level desk not in table view switches the same desk back to table view; one
			// already in table view goes to crossroads. For example, deskReturn on top-level desk
			// D in a non-table view gives
			// plaant?action=desk&deskName=D&viewType=table&panelName=table.
			if ((deskModel.isReferencedDesk() || deskModel.isInnerDesk())) {
				deskName = WebUtilities.getReturnDeskName(deskModel);
				redirectPars = "&" + "dummy" + "=" + "dummy" + "#"
						+ deskModel.getOwnerFieldId();
			} else {
				if (!deskModel.getViewType().equals("table")) {
					redirectPars = "&" + "viewType" + "=" + "table" + "&"
							+ "panelName" + "=" + "table";
				} else {
					// deskName is left as is, so the crossroads URL still carries deskName=D.
					redirectAction = "crossroads";
				}
			}
		} else if (actionCurr.equals("deskZoom")) {
			// Zooming, repeated metadata, repeated-table edit or create, and following a reference
			// all keep the mapped action but target the inner desk named by the event.
			deskName = deskRequestEvent.getInnerDeskName();
		} else if (actionCurr.equals("deskReferencesFrom")) {
			// Shows the desk named by the event's referenced desk rather than the current one.
			deskName = deskRequestEvent.getDeskReferenced();
		} else if (actionCurr.equals("deskRepeatedMetadata")) {
			deskName = deskRequestEvent.getInnerDeskName();
		} else if (actionCurr.equals("deskRepeatedTableEdit") || actionCurr.equals("deskRepeatedTableCreate")) {
			deskName = deskRequestEvent.getInnerDeskName();
		} else if (actionCurr.equals("deskRepeatedTableRemove") || actionCurr.equals("deskRepeatedCreate")
				|| actionCurr.equals("deskRepeatedRemove")) {
			// Removing or creating repeated rows stays on the current desk, anchored at the owner
			// field of the inner desk's model.
			String deskInnerName = deskRequestEvent.getInnerDeskName();
			DeskModel deskModelInner = modelManager.getDeskModel(deskInnerName);
			redirectPars = "&" + "dummy" + "=" + "dummy" + "#"
					+ deskModelInner.getOwnerFieldId();
		} else if (actionCurr.equals("deskReference")) {
			deskName = deskRequestEvent.getInnerDeskName();
		} else if (actionCurr.equals("deskReferenceSelect")) {
			// After a reference is chosen, goes back to the desk that getReturnDeskName gives for
			// this model, anchored at its owner field.
			deskName = WebUtilities.getReturnDeskName(deskModel);
			redirectPars = "&" + "dummy" + "=" + "dummy" + "#"
					+ deskModel.getOwnerFieldId();
		}

		redirectURL = "plaant?" + "action" + "=" + redirectAction + "&" + "deskName" + "="
				+ deskName + redirectPars;

		return redirectURL;
	}

	/**
	 * Only a mapped action redirects; the URL keeps the event's desk name and nothing else. For
	 * example, viewsSave on D gives plaant?action=views&deskName=D.
	 */
	private static String createViewsRedirectURL(ViewsRequestEvent viewsRequestEvent) {

		ModelManager modelManager = (ModelManager) viewsRequestEvent.getRequest().getSession().getAttribute("modelManager");
		String redirectURL = null;
		String deskName = viewsRequestEvent.getDeskName();
		String redirectPars = "";
		String actionCurr = viewsRequestEvent.getAction();
		HashMap redirectMap = modelManager.getActionRedirectMap();
		String redirectAction = (String) redirectMap.get(actionCurr);

		if (redirectAction == null)
			return null;

		redirectURL = "plaant?" + "action" + "=" + redirectAction + "&" + "deskName" + "="
				+ deskName + redirectPars;

		return redirectURL;
	}

	/**
	 * Same rule as views: for example, selectPreviewCreate on D gives
	 * plaant?action=selectPreviewCreator&deskName=D.
	 */
	private static String createSelectPreviewRedirectURL(SelectPreviewRequestEvent selectPreviewRequestEvent) {

		ModelManager modelManager = (ModelManager) selectPreviewRequestEvent.getRequest().getSession().getAttribute(
				"modelManager");
		String redirectURL = null;
		String deskName = selectPreviewRequestEvent.getDeskName();
		String redirectPars = "";
		String actionCurr = selectPreviewRequestEvent.getAction();
		HashMap redirectMap = modelManager.getActionRedirectMap();
		String redirectAction = (String) redirectMap.get(actionCurr);

		if (redirectAction == null)
			return null;

		redirectURL = "plaant?" + "action" + "=" + redirectAction + "&" + "deskName" + "="
				+ deskName + redirectPars;

		return redirectURL;
	}

	/**
	 * The URL carries only the mapped action, with no deskName; for example,
	 * settingsCrossroadsSubmit gives plaant?action=dialogFinish.
	 */
	private static String createSettingsRedirectURL(SettingsRequestEvent settingsRequestEvent) {

		ModelManager modelManager = (ModelManager) settingsRequestEvent.getRequest().getSession().getAttribute("modelManager");
		String redirectURL = null;
		String redirectPars = "";
		String actionCurr = settingsRequestEvent.getAction();
		HashMap redirectMap = modelManager.getActionRedirectMap();
		String redirectAction = (String) redirectMap.get(actionCurr);

		if (redirectAction == null)
			return null;

		redirectURL = "plaant?" + "action" + "=" + redirectAction;

		return redirectURL;
	}

	/**
	 * The redirect depends on whether the wizard model reports a finished run and whether session
	 * messages are pending. The display actions wizard and wizardInMainWindow redirect only after
	 * a run with no messages. Submit actions with no messages finish instead of redisplaying, and
	 * every URL carries wizardName.
	 */
	private static String createWizardRedirectURL(WizardRequestEvent wizardRequestEvent) {

		ModelManager modelManager = (ModelManager) wizardRequestEvent.getRequest().getSession().getAttribute("modelManager");
		String redirectURL = null;
		String redirectPars = "";
		String actionCurr = wizardRequestEvent.getAction();
		String deskName = wizardRequestEvent.getDeskName();
		String wizardName = wizardRequestEvent.getWizardName();
		HashMap redirectMap = modelManager.getActionRedirectMap();
		String redirectAction = (String) redirectMap.get(actionCurr);
		boolean afterRun = false;

		// The wizard model is looked up by the desk's original name from getDeskOriginalName; the
		// event's desk name is kept unchanged for the URL.
		afterRun = modelManager.getWizardModel(PlaantUtilities.getDeskOriginalName(deskName), wizardName, false)
				.isAfterRun();

		// After a run, any pending message gives null (no redirect). Without messages, the dialog
		// variant finishes on dialogFinish and the main-window variant goes to desk.
		if ((actionCurr.equals("wizard") || actionCurr.equals("wizardInMainWindow")) && afterRun) {
			if (actionCurr.equals("wizard")) {
				if (Messages.existMessages(wizardRequestEvent.getRequest().getSession()))
					return null;
				else
					redirectAction = "dialogFinish";
			} else if (actionCurr.equals("wizardInMainWindow")) {
				if (Messages.existMessages(wizardRequestEvent.getRequest().getSession()))
					return null;
				else
					redirectAction = "desk";
			}
		} else {
			// wizard and wizardInMainWindow are not keys of the redirect map, so before a run they
			// reach here and give null.
			if (redirectAction == null)
				return null;
		}

		// Submit with no messages ends the wizard; with messages, the mapped wizard or
		// wizardInMainWindow redisplays it. For example, wizardSubmit on D for W with no messages
		// gives plaant?action=dialogFinish&deskName=D&wizardName=W.
		if (actionCurr.equals("wizardSubmit")) {
			if (!Messages.existMessages(wizardRequestEvent.getRequest().getSession()))
				redirectAction = "dialogFinish";
		}

		else if (actionCurr.equals("wizardSubmitInMainWindow")) {
			if (!Messages.existMessages(wizardRequestEvent.getRequest().getSession()))
				redirectAction = "desk";
		}

		// Appended for every outcome, including dialogFinish and desk.
		redirectPars = "&" + "wizardName" + "=" + wizardName;
		redirectURL = "plaant?" + "action" + "=" + redirectAction + "&" + "deskName" + "="
				+ deskName + redirectPars;

		return redirectURL;
	}

	/**
	 * Same rule as views: for example, bindataUpload on D gives
	 * plaant?action=dialogFinish&deskName=D.
	 */
	private static String createBindataRedirectURL(BindataRequestEvent bindataRequestEvent) {

		ModelManager modelManager = (ModelManager) bindataRequestEvent.getRequest().getSession().getAttribute("modelManager");
		String redirectURL = null;
		String redirectPars = "";
		String deskName = bindataRequestEvent.getDeskName();
		String actionCurr = bindataRequestEvent.getAction();
		HashMap redirectMap = modelManager.getActionRedirectMap();
		String redirectAction = (String) redirectMap.get(actionCurr);

		if (redirectAction == null)
			return null;

		redirectURL = "plaant?" + "action" + "=" + redirectAction + "&" + "deskName" + "="
				+ deskName + redirectPars;

		return redirectURL;
	}

	/**
	 * Like settings, no deskName is added: for example, changePasswordSubmit gives
	 * plaant?action=dialogFinish.
	 */
	private static String createAccountRedirectURL(AccountRequestEvent accountRequestEvent) {

		ModelManager modelManager = (ModelManager) accountRequestEvent.getRequest().getSession().getAttribute("modelManager");
		String redirectURL = null;
		String actionCurr = accountRequestEvent.getAction();
		HashMap redirectMap = modelManager.getActionRedirectMap();
		String redirectAction = (String) redirectMap.get(actionCurr);

		if (redirectAction == null)
			return null;

		redirectURL = "plaant?" + "action" + "=" + redirectAction;

		return redirectURL;
	}

	/**
	 * Like the plain helpers, except that submit or undo on metadata whose model is for a view
	 * returns to the views screen of the same desk.
	 */
	private static String createMetadataRedirectURL(MetadataRequestEvent metadataRequestEvent) {

		ModelManager modelManager = (ModelManager) metadataRequestEvent.getRequest().getSession().getAttribute("modelManager");
		String redirectURL = null;
		String deskName = metadataRequestEvent.getDeskName();
		String redirectPars = "";
		String actionCurr = metadataRequestEvent.getAction();
		HashMap redirectMap = modelManager.getActionRedirectMap();
		String redirectAction = (String) redirectMap.get(actionCurr);

		// Read only for the isForView test below, but fetched before the null check, so unmapped
		// actions read it too.
		DeskModel deskModel = modelManager.getDeskModel(metadataRequestEvent.getDeskName());

		if (redirectAction == null)
			return null;

		// For example, metadataSubmit on D gives plaant?action=views&deskName=D for a view, and
		// plaant?action=dialogFinish&deskName=D otherwise.
		if ((actionCurr.equals("metadataSubmit") || actionCurr.equals("metadataUndo")) && deskModel.getMetadataModel().isForView()) {
			redirectAction = "views";
		}

		redirectURL = "plaant?" + "action" + "=" + redirectAction + "&" + "deskName" + "="
				+ deskName + redirectPars;

		return redirectURL;
	}

	/**
	 * Table paging, sorting and searching all map to desk, so deskTablePageDown on D, for example,
	 * gives plaant?action=desk&deskName=D.
	 */
	private static String createTableRedirectURL(DeskTableRequestEvent tableRequestEvent) {

		ModelManager modelManager = (ModelManager) tableRequestEvent.getRequest().getSession().getAttribute("modelManager");
		modelManager.getDeskModel(tableRequestEvent.getDeskName());
		String redirectURL = null;
		String deskName = tableRequestEvent.getDeskName();
		String redirectPars = "";
		String actionCurr = tableRequestEvent.getAction();
		HashMap redirectMap = modelManager.getActionRedirectMap();
		String redirectAction = (String) redirectMap.get(actionCurr);

		if (redirectAction == null)
			return null;

		redirectURL = "plaant?" + "action" + "=" + redirectAction + "&" + "deskName" + "="
				+ deskName + redirectPars;

		return redirectURL;
	}
}
