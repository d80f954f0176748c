package com.ixnovia.plaant.www.control;

import com.ixnovia.plaant.NoRowSelectedException;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.businessFunctions.UpdateException;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.desk.container.ContainerConcurrentModificationException;
import com.ixnovia.plaant.desk.container.PlaantContainerException;
import com.ixnovia.plaant.env.WebEnvironment;
import com.ixnovia.plaant.www.Model;
import com.ixnovia.plaant.www.RequestEvent;
import com.ixnovia.plaant.www.control.desc.ActionNames;
import com.ixnovia.plaant.www.control.desc.URLParameters;
import com.ixnovia.plaant.www.control.desc.WebConstants;
import com.ixnovia.plaant.www.event.AccountRequestEvent;
import com.ixnovia.plaant.www.event.BindataRequestEvent;
import com.ixnovia.plaant.www.event.DeskRequestEvent;
import com.ixnovia.plaant.www.event.DeskTableRequestEvent;
import com.ixnovia.plaant.www.event.LoginRequestEvent;
import com.ixnovia.plaant.www.event.LogoutRequestEvent;
import com.ixnovia.plaant.www.event.MetadataRequestEvent;
import com.ixnovia.plaant.www.event.ReportsRequestEvent;
import com.ixnovia.plaant.www.event.SelectPreviewRequestEvent;
import com.ixnovia.plaant.www.event.SettingsRequestEvent;
import com.ixnovia.plaant.www.event.ViewsRequestEvent;
import com.ixnovia.plaant.www.event.WizardRequestEvent;
import com.ixnovia.plaant.www.model.DeskTableModel;
import com.ixnovia.plaant.www.util.WebUtilities;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class is responsible for processing requests that were received via
 * HTTP protocol and mapped to request events
 */
public class RequestProcessor {


  /**
   * Processes the given request. May select the current row from the current
   * desk table before the request event is delegated to its model.
   * @param req       HttpServletRequest parameters of the current client request
   * @throws WizardException          Error in a wizard
   * @throws DeleteException          Error during delete to container
   * @throws AddException             An error occurred during an add operation
   * @throws NoRowSelectedException   None of the rows was selected, and a row must
   * be selected in order to perform the requested operation
   * @throws ValidationException      An error that may occur due to the form data
   * not complying with the expected format
   * @throws UpdateException          An error occurred during an update operation
   * @throws PlaantContainerException Container exception from the
   * Desk/Drawer/File/Record layer
   * @throws ApplicationErrorException Error in application model
   * @throws ContainerConcurrentModificationException Concurrent modification
   * was attempted
   */
  public static RequestEvent processRequest(HttpServletRequest req)
      throws  WizardException, AddException, DeleteException, NoRowSelectedException,
          ValidationException, UpdateException, PlaantContainerException, ApplicationErrorException,
          ContainerConcurrentModificationException {
    // Row selection runs before the event is built, so a NoRowSelectedException leaves the
    // environment's event untouched and no model is updated. The request is stored first: row
    // selection may make the desk's model, whose interactive filter leaves its URL on the request.
    Model model;
    ModelManager modelManager;
    // Fetch the model manager
    HttpSession session = req.getSession();
    // The session must already hold the model manager under this key; if it is absent,
    // getEnvironment below throws a NullPointerException.
    modelManager = (ModelManager) session.getAttribute(WebConstants.MODEL_MANAGER);
    WebEnvironment wenv = (WebEnvironment)modelManager.getEnvironment();
    wenv.setRequest(req);
    // select current row
    handleRowSelection(req);
    RequestEvent event = createRequestEvent(req);
    // The event is stored before the null check, so even an ignored request replaces the
    // previously recorded event with null.
    wenv.setEvent(event);
    if ( event == null ) {
      // indicates that a request could not be recognized and should be
      // simply ignored
      return null;
    }

    // Stays null for logout and for any event type not listed below, in which case no model is
    // updated.
    model = null;
    // Delegate to model the responsibility for changing state
    if (event instanceof AccountRequestEvent) {
      model = modelManager.getAccountModel();
    }
    else if (event instanceof WizardRequestEvent) {
      WizardRequestEvent ev = (WizardRequestEvent)event;
      model = modelManager.getWizardModel( ev.getDeskName(), ev.getWizardName(), ev.isInitRequest() );
    }
    else if (event instanceof SettingsRequestEvent) {
      model = modelManager.getSettingsModel();
    }
    else if (event instanceof DeskRequestEvent) {
      DeskRequestEvent ev = (DeskRequestEvent) event;
      model = modelManager.getDeskModel(ev.getDeskName());
    }
    else if (event instanceof MetadataRequestEvent) {
      MetadataRequestEvent ev = (MetadataRequestEvent) event;
      model = modelManager.getDeskModel(ev.getDeskName()).getMetadataModel();
    }
    else if (event instanceof ViewsRequestEvent) {
      ViewsRequestEvent ev = (ViewsRequestEvent) event;
      model = modelManager.getDeskModel(ev.getDeskName()).getViewsModel();
    }
    else if (event instanceof SelectPreviewRequestEvent) {
      SelectPreviewRequestEvent ev = (SelectPreviewRequestEvent) event;
      model = modelManager.getDeskModel(ev.getDeskName()).getQuickPreviewModel();
    }
    else if (event instanceof BindataRequestEvent) {
      BindataRequestEvent ev = (BindataRequestEvent) event;
      model = modelManager.getDeskModel(ev.getDeskName()).getBindataModel();
    }
    else if (event instanceof ReportsRequestEvent) {
        ReportsRequestEvent ev = (ReportsRequestEvent) event;
        model = modelManager.getDeskModel(ev.getDeskName()).getReportsModel();
    }
    else if (event instanceof DeskTableRequestEvent) {
      // Store table config changes in the designated model
      DeskTableRequestEvent ev = (DeskTableRequestEvent) event;
      model = modelManager.getDeskModel(ev.getDeskName()).getTableModel();
    }
    else if (event instanceof LogoutRequestEvent) {
      // Logout only invalidates the session; the event is still returned to the caller.
      modelManager.invalidateSession(req);
    }
    if (model != null) {
      model.performUpdate(event);
    }
    return event;
  }


  /**
   * Finds out if a row is currently selected in the table from the current
   * request, and then passes the row selection to the desk's table model.
   * @param req   HttpServletRequest
   * @throws NoRowSelectedException   None of the rows was selected, and a row must
   * be selected in order to perform the requested operation
   */
  public static void handleRowSelection(HttpServletRequest req) throws NoRowSelectedException {
    // Returns without touching the session when the request carries no table selection.
    if ( ! DeskTableRequestEvent.withSelection(req)) {
      return;
    }
    ModelManager modelManager;
    HttpSession session = req.getSession();
    modelManager = (ModelManager) session.getAttribute( WebConstants.MODEL_MANAGER);
    DeskTableRequestEvent tableRequestEvent = new DeskTableRequestEvent(req);
    // The synthetic event gets the row-selection action whatever action the request itself names.
    // It is handled by the table model of the desk named in the request.
    tableRequestEvent.setProgrammaticAction(ActionNames.DESK_TABLE_ROWS_SELECTION);
    DeskTableModel tableModel = modelManager.getDeskModel(tableRequestEvent.getDeskName()).getTableModel();
    tableModel.performUpdate(tableRequestEvent);
  }


  /**
   * If request principal is set and is not 'guest' and the account model
   * is not yet logged in, create a login event, handle it, and return true.
   * Otherwise, don't do anything and return false.
   * @param req       HttpServletRequest. It may be the entry page request
   * @return true if a new login event was submitted to the running model,
   * false otherwise
   */
  public static boolean checkForNewLogin(HttpServletRequest req) {
    ModelManager modelManager;
    HttpSession session = req.getSession();
    modelManager = (ModelManager) session.getAttribute(WebConstants.MODEL_MANAGER);
    // Order matters: the null check guards getName, and the account model is consulted only for a
    // non-guest principal. The comparison is exact, so "Guest" is not treated as guest.
    if ( req.getUserPrincipal() == null || req.getUserPrincipal().getName().equals("guest") ||
        modelManager.getAccountModel().isLoggedIn() ) {
      return false;
    }
    // if above checks fail we can perform the login
    LoginRequestEvent loginEvent = createLoginEvent(req);
    try {
      modelManager.getAccountModel().performUpdate(loginEvent);
    }
    catch (ValidationException e) {
      // The method declares no checked exceptions, so a failed login validation surfaces as an
      // unchecked exception. The client locale is then not stored.
      throw new RuntimeException(e);
    }
    // Store the client's locale
    WebUtilities.storeClientLocale(req);
    return true;
  }


  /**
   * Creates a login request event for user and password submitted in a request.
   * @param request  HttpServletRequest from which event parameters are read
   * @return The desired request event for the provided request object
   */
  public static LoginRequestEvent createLoginEvent(HttpServletRequest request) {
    return new LoginRequestEvent(request);
  }


  /**
   * Creates a request event for the desk operation in a request.
   * Creates a binary data event if the request is used for file upload,
   * and an event chosen by the action parameter otherwise
   * @param request  HttpServletRequest from which event parameters are read
   * @return The desired request event for the provided request object
   */
  public static RequestEvent createRequestEvent(HttpServletRequest request) throws ValidationException {
    RequestEvent event = null;
    String action;
    // File upload action
    if (request.getContentType() != null && request.getContentType().startsWith("multipart/form-data")) {
      event = new BindataRequestEvent(request);
      WebUtilities.debugRequestParameters(null, ((BindataRequestEvent)event).getImageUpload() );
      // An upload whose action starts with "wizard" is wrapped so processRequest routes it to the
      // wizard model, which reaches the upload through the attached binary data event.
      if (event.getAction().startsWith(ActionNames.WIZARD)) {
        WizardRequestEvent wizardRequestEvent = new WizardRequestEvent(request);
        wizardRequestEvent.setBindataRequestEvent((BindataRequestEvent)event);
        return wizardRequestEvent;
      }
      else {
        return event;
      }
    }

    WebUtilities.debugRequestParameters(request, null);
    action = request.getParameter(URLParameters.ACTION);
    // No action parameter, so processRequest ignores the request.
    if ( action == null ) {
      return null;
    }

    // Prefix order matters: "deskTableSearch" also starts with "desk", so the table check must
    // come first. Any other "desk..." action, such as "deskMetadata" or "deskViews", becomes a
    // DeskRequestEvent.
    if ( action.startsWith(ActionNames.DESK_TABLE) ) {
      //desk serving actions
      event = new DeskTableRequestEvent(request);
    }
    else if ( action.startsWith(ActionNames.DESK)) {
      event = new DeskRequestEvent(request);
    }
    else if ( action.startsWith(ActionNames.METADATA)) {
      event = new MetadataRequestEvent(request);
    }
    else if ( action.startsWith(ActionNames.VIEWS)) {
      event = new ViewsRequestEvent(request);
    }
    else if ( action.startsWith(ActionNames.SELECT_PREVIEW)) {
      event = new SelectPreviewRequestEvent(request);
    }
    else if ( action.startsWith(ActionNames.SETTINGS)) {
      event = new SettingsRequestEvent(request);
    }
    else if ( action.startsWith(ActionNames.WIZARD) ) {
      event = new WizardRequestEvent(request);
    }
    else if ( action.startsWith(ActionNames.BINDATA) ) {
      event = new BindataRequestEvent(request);
    }
    else if ( action.startsWith(ActionNames.REPORTS) ) {
      event = new ReportsRequestEvent(request);
    }
    else if ( action.startsWith(ActionNames.CHANGE_PASSWORD) ) {
      event = new AccountRequestEvent(request);
    }
    else if ( action.equals(ActionNames.LOGOUT) ) {
      event = new LogoutRequestEvent();
    }
    return event;
  }


  /**
   * Associates an exception with a session attribute of appropriate type
   * @param ex the exception
   * @param request  HttpServletRequest whose session receives the exception
   */
  public static void storeRequestException(Exception ex, HttpServletRequest request) {
    // Only the first matching type is stored, under its own key. A later exception of the same
    // kind replaces the earlier one in the session.
    HttpSession session = request.getSession();

    if ( ex instanceof ValidationException ) {
      session.setAttribute("errorformdata", ex);
    }
    else if ( ex instanceof NoRowSelectedException ) {
      session.setAttribute("errornorowsel",ex);
    }
    else if ( ex instanceof DeleteException ) {
      session.setAttribute("errordelete",ex);
    }
    else if ( ex instanceof UpdateException ) {
      session.setAttribute("errorupdate",ex);
    }
    else if ( ex instanceof AddException ) {
     session.setAttribute("erroradd",ex);
    }
    else if ( ex instanceof WizardException ) {
      session.setAttribute("errorWizard",ex);
    }
    else if (ex instanceof PlaantContainerException) {
      session.setAttribute("plaantContainerException",ex);
    }
    else if (ex instanceof ContainerConcurrentModificationException) {
      session.setAttribute("containerConcurrentModificationException",ex);
    }
    else if (ex instanceof ApplicationErrorException) {
      session.setAttribute("applicationError",ex);
    }
    else {
      // Catch-all key for exceptions of any other type.
      session.setAttribute("exception",ex);
    }
  }


}
