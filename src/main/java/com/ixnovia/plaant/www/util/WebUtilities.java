/*
 * Static helpers for the servlet layer that turn request data into model objects and model state
 * into HTML and JavaScript snippets. getPukAsString and createPuk encode and decode record keys as
 * plain strings, and createFormModel uses that decoding to read posted parameters named
 * fld_<key>_<name>. Several helpers read the ModelManager stored in the HTTP session under
 * "modelManager", so that attribute must be set before they run. The remaining methods build
 * links, buttons and alert scripts, convert layout measures to pixels or characters, and derive
 * client-side validation settings, with createValidationJsParameters calling
 * createDatePickerFormat for date and time fields. The class keeps no static state between calls.
 */
package com.ixnovia.plaant.www.util;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.forms.Unit;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantTransientKeyImpl;
import com.ixnovia.plaant.desk.container.impl.PlaantUniqueKeyImpl;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.plaant.www.HtmlForm;
import com.ixnovia.plaant.www.HtmlFormField;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.model.DeskModel;
import com.ixnovia.plaant.www.taglib.Template;
import com.ixnovia.plaant.www.taglib.TemplateParameter;
import com.ixnovia.util.Log;
import com.ixnovia.util.db.fsdb.StringTokenizer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class WebUtilities {      

    /**
     * The title is inserted as given, with no escaping, so callers must pass text that is already
     * valid HTML.
     */
    public static String headWithTitle(String title) {
        return "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 TRANSITIONAL//EN\">\n" +
            "<HTML>\n" +
            "<HEAD><TITLE>" + title + "</TITLE></HEAD>\n";
    }
    
    /**
     * Parses a key written by getPukAsString: domain (dots written as "XqX"),
     * key type and key, separated by "QxQ".
     */
    public static PlaantUniqueKey createPuk(String pukAsString){
        // A null input gives a null key, and so does the "DEFAULT" marker written by
        // getPukAsString for a null key.
        if(pukAsString==null) return null;
        PlaantUniqueKey puk=null;
        
        if(pukAsString.equals("DEFAULT")){
            puk=null;
        }else{            
            // Expects exactly the three-part form written by getPukAsString, for example
            // "aXqXbQxQNQxQ42" for domain "a.b", type N and primary key 42.
            StringTokenizer st=new StringTokenizer(pukAsString,"QxQ");
            String domain=st.nextToken();
            String keyType=st.nextToken();
            String key=st.nextToken();

            String domainTmp="";
            // Rebuilds the dotted qualified domain name by joining the parts again with '.', so
            // "aXqXb" becomes "a.b".
            StringTokenizer stDomain=new StringTokenizer(domain,"XqX");
            while(stDomain.hasMoreTokens()){
                domainTmp+=stDomain.nextToken();
                if(stDomain.hasMoreTokens()) domainTmp+=".";
            }
            domain=domainTmp;
            
            // Type "T" keeps the third part as the session string of a transient key; any other
            // type is parsed with Integer.valueOf, which throws NumberFormatException when that
            // part is not a whole number.
            if(keyType.equals("T")){
             puk=new PlaantTransientKeyImpl(new DomainImpl(domain),key);
            }else{
             puk=new PlaantUniqueKeyImpl(new DomainImpl(domain), Integer.valueOf(key));
            }
        }
        return puk;
    }
    
    public static String getPukAsString(PlaantUniqueKey puk){
        String pukAsString;
        
        // A null key is written as the "DEFAULT" marker, which createPuk maps back to null.
        if(puk==null){
            pukAsString="DEFAULT";
        }else{
            // Dots in the qualified domain name are replaced by "XqX", so the name can sit inside
            // a request parameter name and be restored by createPuk.
            String domainName=puk.getDomain().getQName();
            StringBuffer filtered=new StringBuffer(domainName.length());
            for(int i=0;i<domainName.length();i++){
                char c=domainName.charAt(i);
                if(c=='.'){
                  filtered.append("XqX");   
                }else{
                  filtered.append(c);  
                }
            }   
            domainName=filtered.toString();
            pukAsString=domainName+"QxQ";
            
            // A transient key carries its session string in the third part, a stored key carries
            // its primary key, for example "aXqXbQxQTQxQ" followed by the session text.
            if(puk.isTransient()){
              pukAsString=pukAsString+ "T"+"QxQ";
              pukAsString=pukAsString+((PlaantTransientKeyImpl)puk).getSession();   
            }else{
              pukAsString=pukAsString+ "N"+"QxQ";
              pukAsString=pukAsString+puk.getPrimaryKey();  
            }           
        }             
        
        return pukAsString;
    }
    
    public static boolean isBrowserCompatible(HttpServletRequest req){
         boolean retVal=false;            
         // A request without a User-Agent header skips the loop, counts as incompatible and is
         // logged as a warning with "null".
         String userAgent=req.getHeader( "User-Agent" );
         // The agent is searched for each listed name in turn, and the first one found ends the
         // search.
         StringTokenizer st=new StringTokenizer("Firefox,MSIE,Safari,Gecko",",");
         while(userAgent!=null && st.hasMoreTokens()){
             if(userAgent.indexOf(st.nextToken())!=-1) {
                 retVal=true;
                 break;
             }
         }         
         
         if(!retVal) Log.warn("Not compatible browser request:"+userAgent);
        
        return retVal;
    }

    public static boolean isMicrosoftExplorer(HttpServletRequest req){
         boolean retVal=false;            
         // Only a literal "MSIE" in the User-Agent header counts; a missing header gives false.
         String userAgent=req.getHeader( "User-Agent" );
         if(userAgent!=null && userAgent.indexOf("MSIE")!=-1) {
                 retVal=true;                
         }                  
        return retVal;
    }

    /**
     * Returns a complete static HTML page to send back in place of the application when
     * isBrowserCompatible fails.
     */
    public static String getInvalidBrowserTypeText(){
        StringBuffer sb=new StringBuffer();
        sb.append("<html>");
        sb.append("<head>");
        sb.append("</head>");
        sb.append("<body>");
        sb.append("You are not allowed running Plaant application using your browser type!!!");
        sb.append("</body>");
        sb.append("</html>");
        
        return sb.toString();
    }
    /**
     * Returns the trimmed request parameter cut off at the first '#',
     * or null when the parameter is missing.
     **/
    public static String getParameterHelper(String parName, HttpServletRequest request){
        // The value is trimmed before the cut, so " abc #x" gives "abc " with its inner trailing
        // space kept, and " abc#top " gives "abc".
        if(request.getParameter(parName)==null) return null;
            String retVal=request.getParameter(parName).trim();
            if(retVal.indexOf("#")!=-1){
                retVal=retVal.substring(0,retVal.indexOf("#"));
            }
            return retVal;
      
    }
    
    
     /**
     * This method creates a simple sendedForm Form model from the parameters
     * named fld_<puk>_<name> or fld_<name>. Multiple values of one parameter
     * are joined with ';'.
     *
     * @return HtmlForm value of sended sendedForm.
     */
    
    public static HtmlForm createFormModel( HttpServletRequest request, ImageUpload imageUpload ) {              
        HtmlForm sendedForm = new HtmlForm();        
        Enumeration e;        
        // With a multipart upload the parameter names and values come from the ImageUpload
        // wrapper, because the plain request does not expose them then.
        if(imageUpload == null) e = request.getParameterNames();
        else e = imageUpload.getParameterNames();
        
        while ( e.hasMoreElements() ) {
            String fld = (String) e.nextElement();
            String fldId="";
            // Only parameters with the "fld_" prefix become form fields; all other request
            // parameters are skipped.
            if(fld.startsWith("fld_") ){
               fldId=fld.substring("fld_".length());
            }else{
               continue;
            }
            // The first underscore after the prefix splits key from field name:
            // "fld_aXqXbQxQNQxQ42_title" gives key string "aXqXbQxQNQxQ42" and name "title", while
            // "fld_title" gives a null key, so a field name sent without a key must not contain
            // '_'.
            int pos = fldId.indexOf( "_" );
            PlaantUniqueKey puk = null;
            String name = null;
            if ( pos != -1 ) {
                String pukString = fldId.substring( 0, pos );
                puk = createPuk(pukString);
                name = fldId.substring( pos + 1 );
            }
            else {
                name = fldId;
            }
            byte[] binaryValue = null;
            String param[] = null;            
            // Binary content is only read from the upload wrapper; for a plain request the field's
            // binary value stays null.
            if(imageUpload == null) param = request.getParameterValues( fld );
            else {
                param = imageUpload.getParameterValues(fld);
                binaryValue = imageUpload.getImageContent(fld);
            }
            StringBuffer pars=new StringBuffer();

            // Repeated values of one parameter are joined with ';', so values "a" and "b" become
            // "a;b".
            for(int i=0;i<param.length;i++){
              pars.append(param[i]);
              if(i<param.length-1) pars.append(";");
            }
            
            HtmlFormField httpFormField = new HtmlFormField( name, puk, pars.toString(), binaryValue );
            sendedForm.add(httpFormField);
        }
        
        return sendedForm;
        
    }
    
    /**
     *Stores clients locale
     */
    
    public static void storeClientLocale(HttpServletRequest req){
        // Language and country are joined without a separator, so English in the United States is
        // stored as "enUS".
        Locale loc=req.getLocale();
        String locInfo=loc.getLanguage()+loc.getCountry();
        Log.deb("Client locale:"+locInfo);
        // Requires the session ModelManager; a failure while saving the preference is logged and
        // the cache reset below is still attempted.
        ModelManager modelManager= (ModelManager)req.getSession().getAttribute("modelManager");
        try{
          modelManager.getEnvironment().getPrefs().
            setString("gui.client.locale", locInfo, null);
        }catch(Exception ex){
           Log.err(ex);
        }
        // Clears the locale the browser has cached so that later lookups see the newly stored
        // preference.
        try {
            // reseting cached locale
            modelManager.getEnvironment().getBrowser().resetCachedUserLocale();
        } catch ( RemoteException e ) {
            Log.err( "ERROR RESETING CACHED USER LOCALE", e );
        }
    }
    
    
    private static  Metadata loadDefaultMetadata(String key,Environment environment)  {
        Metadata retval=null;
        DbBrowser dbb = environment.getBrowser();
        try {
            // A remote failure is logged as a warning and leaves the result null, so the caller
            // falls back to creating metadata.
            retval = dbb.loadDefaultView(key);
        } catch (RemoteException e) {
            Log.warn("Default metadata not loaded for " + key, e);
        }
        if (retval != null){
            // The loaded default view is given an empty view name before it is returned.
            retval.setViewName("");
        }
        return retval;
    }
    
    public static Metadata getMetadata( String key, HttpSession httpSession ) {
        ModelManager modelManager = (ModelManager) httpSession.getAttribute( "modelManager" );
        // A null key selects the "crossroads" metadata.
        key = (key == null) ? "crossroads" : key;
        Metadata metadata = MetadataImpl.getMetadata( key, modelManager.getEnvironment() );
        // Lookup order is the MetadataImpl store for this environment, then the default view from
        // the browser, then a new empty MetadataImpl, so a Metadata object is always returned.
        if ( metadata == null ) {
            metadata = loadDefaultMetadata( key, modelManager.getEnvironment() );
            if ( metadata == null ) {
                Log.deb( "Creating metadata anew" );
                metadata = new MetadataImpl();
            }
            // Only the "crossroads" metadata is written back to the MetadataImpl store here; other
            // keys are returned without being stored.
            if ( "crossroads".equals( key ) ) {
                MetadataImpl.setMetadata( "crossroads", metadata, modelManager.getEnvironment() );
            }
        }
        Log.deb("returning metadata : "+metadata);
        return metadata;
    }
    
    private static String getCurrentScreen(HttpServletRequest req) {
        ModelManager modelManager= (ModelManager)req.getSession().getAttribute("modelManager");
        String action=req.getParameter("action");
        // A request without an "action" parameter is mapped as the "default" action.
        if (action == null){
            action="default";
        }
        
        // Returns null when the action has no entry in the session's action-to-screen map.
        String screen = (String) modelManager.getActionScreenMap().get(action);
        Log.deb("ScreenFlowManager.getCurrentScreen: screen = "+screen);
        return screen;
    }
    
    /**
     * Resolves the screen for the current action and fills a new Template with that screen's
     * TemplateParameter list.
     */
    public static void prepareScreen(HttpServletRequest request) {
    ModelManager modelManager = (ModelManager) request.getSession().getAttribute("modelManager");
    String screen = getCurrentScreen(request);
    
        String templateName =  "template";
        Template template = new Template();
        HashMap screens = modelManager.getScreensMap();
        ArrayList params = (ArrayList)screens.get(screen);
        Iterator ir = null;
        // A screen with no parameter list leaves the template empty rather than failing.
        if (params != null) ir = params.iterator();
        while (ir!=null && ir.hasNext()){
            TemplateParameter p = null;
            p = (TemplateParameter) ir.next();
            template.setParam(p);
        }
        // The template is published as the request attribute "template", where the page rendering
        // the screen reads it.
        if (templateName != null){
           request.setAttribute(templateName, template);
        }
        else {
           Log.deb("Template = null for screen:"+screen);
        }
    }
    
    /**
     * Builds the HTML for a toolbar image: a clickable link when sensitive, otherwise the disabled
     * image variant with no link.
     */
    public static String createImageControl(boolean sensitive,
                                            String imgId,
                                            String imgName,
                                            String titleKey,
                                            String action,
                                            HashMap parameters,
                                            ModelManager modelManager,
                                            String onClickBefore,
                                            boolean urlCall,
                                            boolean modalCall
                                            ) {
        String retval = "";
        // Images are loaded from the "/images/" folder below the resources URL of the
        // ModelManager, with ".gif" or "-d.gif" appended to imgName.
        String imgStart =  "<img src=\""+ (modelManager.getResourcesUrl(null)) + "/images/";
        String imgProps = " border = 0 ";
        String imgEndPart = " border = 0  id=\"" + imgId + "\"" +
                " title=\"" + titleKey + "\"" +
                "  alt=\"" + titleKey + "\">";
        // Both mouse events call switchImage with the image id, so the page script must define
        // that function.
        String mouseOver = " onmouseover=\"switchImage('" + imgId +
                "')\" onmouseout=\"switchImage('" + imgId + "')\"";
        onClickBefore = (onClickBefore == null) ? "" : onClickBefore;
        String pomOnClick;
        if (sensitive) {
            String parametersS = "";
            // Parameters are added in HashMap iteration order, which is not defined; urlCall
            // selects query-string pairs such as "&amp;id=5", otherwise each pair becomes a
            // setParameter(...) call run before the action.
            if (parameters != null && !parameters.isEmpty()) {
                Iterator it = parameters.keySet().iterator();
                while (it.hasNext()) {
                    String parameterName = (String)it.next();
                    String parameterValue = (String)parameters.get(parameterName);

                    if (urlCall) {
                        parametersS += "&amp;" + parameterName + "=" + parameterValue;
                    } else {
                        parametersS +=  " setParameter('" + parameterName +
                                "','" + parameterValue + "');";
                    }
                }
            }
            if (urlCall) {
                // For action "save" and parameters {id=5} the link target becomes
                // "plaant?action=save&amp;id=5".
                String url = "plaant?action=" + action + parametersS;
                
                    
                if (modalCall) {
                    // A modal link opens in the window named plaantModalWindow, and
                    // openModalWindow runs after the caller's onClickBefore code.
                    retval = "<a href=\"" + url + "\" onClick=\"" + onClickBefore + " openModalWindow()\" target=\"plaantModalWindow\">" + imgStart + imgName + ".gif\""
                    + mouseOver + imgEndPart + "</a>";
                }else{
                    // A normal link shows the loading indicator before the caller's onClick code
                    // runs, and the browser then follows the href.
                    onClickBefore="showLoad(); "+onClickBefore;
                    pomOnClick=" onClick=\""+onClickBefore+"\"";
                    retval="<a href=\"" + url + "\""+pomOnClick+" >"+imgStart + imgName + ".gif\""
                    + mouseOver + imgEndPart + "</a>";
                    
                }
                
            }else{
                // Script-driven links use href="#" and end with "return false;" so the browser
                // does not navigate and actionCall submits the action instead.
                String mouseClick = parametersS + " actionCall('" + action + "'); return false;";
                // A modal script call redirects the submit target to the modal window before
                // actionCall runs.
                if (modalCall) {mouseClick = onClickBefore + " setTarget2Modal();openModalWindow();" + mouseClick;
                 retval = "<a href=\"#\"  onClick=\"" + mouseClick + "\">" + imgStart + imgName + ".gif\""
                    + mouseOver + imgEndPart + "</a>";
                }else {
                  retval = "<a href=\"#\"  onClick=\"showLoad(); " + onClickBefore + mouseClick + "\">" + imgStart + imgName + ".gif\""
                    + mouseOver + imgEndPart + "</a>";
                }
                    
                
            }
        }
        else {
            // The disabled form uses the "-d.gif" file of the same image name and has no link or
            // mouse handlers.
            retval = imgStart + imgName + "-d.gif\"" + imgEndPart;
        }
        return retval;
    }
    
    /**
     * Builds an image wrapped in a BUTTON that runs the given script; the appended "return false;"
     * stops the button from also submitting a surrounding form.
     */
    public static String createJSImageControl(boolean sensitive,
                                            String imgId,
                                            String imgName,
                                            String titleKey,
                                            ModelManager modelManager,
                                            String onClick) {
        String retval = "";
        String imgStart =  "<img src=\""+ (modelManager.getResourcesUrl(null)) + "/images/";
        String imgProps = " border = 0 ";
        String imgEndPart = " border = 0  id=\"" + imgId + "\"" +
                " title=\"" + titleKey + "\"" +
                " alt=\"" + titleKey + "\">";
        String mouseOver = " onmouseover=\"switchImage('" + imgId +
                "')\" onmouseout=\"switchImage('" + imgId + "')\"";
        onClick = (onClick == null) ? "" : onClick;
        if (sensitive) {           
            retval="<BUTTON  onClick=\"" + onClick + " return false;" + "\"" + " title=\"" + titleKey + "\"" +">"+imgStart + imgName + ".gif\""+ mouseOver + imgEndPart + "</BUTTON>";
                     
            
        }
        else {
            // When not sensitive the plain disabled "-d.gif" image is returned without the button.
            retval = imgStart + imgName + "-d.gif\"" + imgEndPart;
        }
        return retval;
    }
    
    /**
     * Same link scheme as createImageControl but with plain text as the link body; when not
     * sensitive the text is returned with no markup.
     */
    public static String createTextControl(boolean sensitive,
                                            String text,
                                            String action,
                                            HashMap parameters,
                                            boolean urlCall,
                                            boolean modalCall
                                            ) {
        String retval;
        if (sensitive) {
            String parametersS = "";
            if (parameters != null && !parameters.isEmpty()) {
                Iterator it = parameters.keySet().iterator();
                while (it.hasNext()) {
                    String parameterName = (String)it.next();
                    String parameterValue = (String)parameters.get(parameterName);

                    if (urlCall) {
                        parametersS += "&amp;" + parameterName + "=" + parameterValue;
                    } else {
                        parametersS +=  " setParameter('" + parameterName +
                                "','" + parameterValue + "');";
                    }
                }
            }
            String onClick;
            if (urlCall) {                                    
                if (modalCall) {
                    // This onClick string also carries the closing '>' of the anchor tag, so the
                    // modal branch appends the text directly after it.
                    onClick =  " onClick=\"openModalWindow()\"" + " target=\"plaantModalWindow\">";
                    retval ="<a href=\"plaant?action=" + action + parametersS +"\""+ onClick + text + "</a>";
                }else{
                  onClick =   " onClick=\"showLoad()\"";
                  retval ="<a href=\"plaant?action=" + action  + parametersS +"\""+ onClick + ">"+text + "</a>";
                }
                
            }else{
                // setParameter calls come first so the parameters are set before actionCall sends
                // the action.
                String mouseClick = parametersS + " actionCall('" + action + "'); return false;";
                if (modalCall) {mouseClick = " setTarget2Modal();openModalWindow();" + mouseClick;
                 retval = "<a href=\"#\"  onClick=\"" + mouseClick + "\">" +  text + "</a>";
                }else {
                   retval = "<a href=\"#\"  onClick=\"showLoad();" + mouseClick + "\">"  + text + "</a>";
                }
            }

            
        }
        else{
            retval = text;
        }
        return retval;
    }
    
         
    
     /**
      * Renders a tab as a button whose CSS class is "active" or "passive", with "-d" appended when
      * not sensitive.
      */
     public static String createTabControl(boolean sensitive,
                                            boolean active,
                                            String text,
                                            String action,
                                            HashMap parameters,
                                            String onClickBefore,
                                            boolean urlCall
                                            ) {
        String retval;
        if (sensitive) {
            String className;
            if(active) className="active";
            else className="passive";
                     
            String parametersS = "";
            if (parameters != null && !parameters.isEmpty()) {
                Iterator it = parameters.keySet().iterator();
                while (it.hasNext()) {
                    String parameterName = (String)it.next();
                    String parameterValue = (String)parameters.get(parameterName);

                    if (urlCall) {
                        parametersS += "&amp;" + parameterName + "=" + parameterValue;
                    } else {
                        parametersS +=  " setParameter('" + parameterName +
                                "','" + parameterValue + "');";
                    }
                }
            }
            String onClick;
            if (urlCall) {                                    
                   // URL-style tabs are not supported; passing urlCall as true always throws
                   // UnsupportedOperationException.
                   throw new UnsupportedOperationException();               
                
            }else{
               onClick =   " onClick=\"showLoad();"+((onClickBefore==null) ? "":onClickBefore) + parametersS+" actionCall('" + action+"'); return false;\"";
               // The active tab gets no click handler, so clicking the current tab does nothing.
               if(active) onClick="";                   
               retval ="<button class=\""+className+"\""+ onClick+">"+text + "</button>";                
               
            }

            
        }
        else{
            String className;
            if(active) className="active-d";
            else className="passive-d";
            retval ="<button class=\""+className+"\""+">"+text + "</button>";
        }
        return retval;
    }
    
    /**
     * Returns an empty string for a null or empty list, otherwise one script that shows all
     * messages in a single alert.
     */
    public static String createAlertBox(List messages) {
        if (messages != null && !messages.isEmpty()) {
            String retval = "<script>";
            
            Iterator it = messages.iterator();
            
            retval += "setTimeout(\" alert('";
            while (it.hasNext()) {
                String msg = (String) it.next();
                // Each message is filtered for JavaScript and cut at its first line break, so only
                // its first line is shown.
                msg = Messages.filterJSMessage(msg);
                if (msg.indexOf("\n") != -1){
                    msg = msg.substring(0, msg.indexOf("\n"));
                }                                
                
                retval += msg;                
                
                if (it.hasNext()){
                    // The Java literal writes "\\n"; inside the double-quoted setTimeout string it
                    // becomes "\n", which the alert then shows as a line break between messages.
                    retval += "\\\\n";
                }
            }
            
            // The alert runs from setTimeout after 100 ms rather than immediately.
            retval += "')\",100);";
            retval += "</script>";
            return retval;
        }
        else {
            return "";
        }
    }
    
    public static String createWindowClose(){
       // Returns a script that closes the browser window as soon as the page runs it.
       String retval = "<script>";
       retval += "window.close();";
       retval += "</script>";
       return retval;
                                          
    }

    public static String getReturnDeskName(DeskModel deskModel){
        DeskModel ownerDeskModel=null;
        String retval;
        // Climbs owner desks while they are repeated-field desks not in table mode; for C owned by
        // B (repeated field, not table mode) owned by plain A, starting at C moves to B, stops at
        // A and returns A's record table desk name.
        do{
          ownerDeskModel=deskModel.getOwnerDeskModel();
          if(ownerDeskModel.isRepeatedFieldDesk()&&!ownerDeskModel.isRepeatedTableMode()){
            deskModel=ownerDeskModel;
          }
        }while(deskModel.isRepeatedFieldDesk()&&ownerDeskModel.isRepeatedFieldDesk()&&!ownerDeskModel.isRepeatedTableMode());
        // Every desk visited must have an owner desk model; a null owner ends in a
        // NullPointerException.
        retval=deskModel.getOwnerDeskModel().getRecordTableModel().getDeskName();
        return retval;
    }
    

/**
 Method for debugging http request parameters
 **/
  public static void debugRequestParameters(HttpServletRequest request, ImageUpload imageUpload){   
      // Nothing is logged when neither source is given; otherwise the upload wrapper is used
      // whenever it is present.
      if(request==null&&imageUpload==null) return;
      String prefix="";
      // The "BBB" prefix on the marker lines tells upload requests apart from plain ones in the
      // log.
      if(imageUpload!=null) prefix="BBB";
      Log.deb(prefix+"MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM");
      Enumeration e; 
      if(imageUpload == null) e = request.getParameterNames();
      else e = imageUpload.getParameterNames();
      
      while (e.hasMoreElements()) { 
         String par1=(String)e.nextElement();
         try{           
           String[] param =null;
           if(imageUpload == null) param = request.getParameterValues(par1);
           else {
               param = imageUpload.getParameterValues(par1);
           }
           // A parameter without values is logged and skipped, not joined.
           if(param==null){
             Log.deb("parameter"+par1+"has NULL value");
             continue;
           }
           StringBuffer pars=new StringBuffer();
           for(int i=0;i<param.length;i++){
             pars.append(param[i]);
             if(i<param.length-1) pars.append(";");
           }           
           Log.deb(par1+"="+pars.toString());
         }catch(Exception ex){
           Log.err(ex);
         }         
      }      
      Log.deb(prefix+"MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM");
  }   
   
   /**
    * Converts a measure to pixels at 72 pixels per inch and 9 pixels per character, cutting
    * fractions toward zero by the int cast.
    */
   public static int parseMeasure(int value,Unit unit){
     double charWidth=9.0;
     double resulution=72.0;
     int pixels;    
     
     
     if(unit.equals(Unit.POINT)){
       double val=value;
         double inches=val/72.0;
       pixels=(int)(resulution*inches);   
     }else if(unit.equals(Unit.PIXEL)){
      pixels=value;
     }else if(unit.equals(Unit.CENTIMETER)){
       double val=value;
         // Five centimetres give 5 / 2.54 = 1.9685 inches, times 72 = 141.7, stored as 141 pixels.
         double inches=val/2.54;
         pixels=(int)(resulution*inches);     
     }else if(unit.equals(Unit.CHARACTER)){
         double val=value;
       // Ten characters give 10 × 9 = 90 pixels.
       pixels=(int)(charWidth*val);  
     }else if(unit.equals(Unit.MILIMETER)){
       double val=value;
         // Ten millimetres give 10 / 25.4 × 72 = 28.3, stored as 28 pixels.
         double inches=val/25.4;
         pixels=(int)(resulution*inches);   
     }else if(unit.equals(Unit.INCH)){
       double inches=value;
       pixels=(int)(resulution*inches);   
     }else{
       // A unit not handled above leaves the value unchanged, as if it were in pixels.
       pixels=value;
     }
        
     return pixels;
   }
   
   /**
    * Converts a measure to a count of 9-pixel characters, using the same pixel rules as
    * parseMeasure.
    */
   public static int parseMeasureAsChars(int value,Unit unit){ 
     double charWidth=9.0;
     double resulution=72.0;
     int pixels;    
     
     if(unit.equals(Unit.POINT)){
       double val=value;
         double inches=val/72.0;
       pixels=(int)(resulution*inches);   
     }else if(unit.equals(Unit.PIXEL)){
      pixels=value;
     }else if(unit.equals(Unit.CENTIMETER)){
       double val=value;
         double inches=val/2.54;
         pixels=(int)(resulution*inches);     
     }else if(unit.equals(Unit.CHARACTER)){
         double val=value;
       // A value already in characters is returned directly without the rounding step below.
       return (int)val;
     }else if(unit.equals(Unit.MILIMETER)){
       double val=value;
         double inches=val/25.4;
         pixels=(int)(resulution*inches);   
     }else if(unit.equals(Unit.INCH)){
       double inches=value;
       pixels=(int)(resulution*inches);   
     }else{
       pixels=value;
     }
        
     // The division is done in double and cut, then one is added, so 72 pixels give 72 / 9 = 8
     // plus 1 = 9 characters, and 10 pixels give 1 plus 1 = 2.
     return ((int)(pixels/charWidth))+1;
   }
   
   /**
    If human help is html, then this will ellide </html> and create
    html tool tip text with appending date format
    **/
   public static String prepareToolTipText(String humanHelp, String formatExample){
       String retVal;
       // Plain help gets the example appended after "...", so "Date" with "dd.MM.yyyy" becomes
       // "Date...dd.MM.yyyy".
       int htmlPos=humanHelp.indexOf("</html>");
       if(htmlPos==-1){
         retVal=humanHelp+"..."+formatExample;
       }else{
         // HTML help keeps everything before "</html>", adds a line break and the example, then
         // closes the tag again; any text after the first "</html>" is dropped.
         retVal=humanHelp.substring(0,htmlPos);
         retVal=retVal+"<br>..."+formatExample;
         retVal=retVal+"</html>";
       }
       return retVal;
   }
   
   public static String getFileContent(ServletContext context, String fileName){
       try{
         // Returns null when the servlet context has no resource with this name.
         InputStream in=context.getResourceAsStream(fileName);   
         
         if(in==null){        
             return null;
         }
         StringWriter stringWriter=new StringWriter();
         int l=-1;
         try{
           // Reads one byte at a time and writes each byte value as one char with that code, so
           // multi-byte characters are not decoded.
           while((l=in.read())>-1){
             stringWriter.write(l);
           }
         }finally{
           // The stream is closed in the finally block even when a read fails.
           in.close();
         }
         String retVal = stringWriter.toString();   
         return retVal;   
       }catch(IOException e){
           // IOException is rethrown unchecked, so callers see a RuntimeException instead of null.
           throw new RuntimeException(e);
       }
   }
   
   
   /**
    * Builds a JavaScript object literal of validation settings whose keys depend on the field
    * type; every value is quoted, so even isNotNull arrives as the string 'true' or 'false'.
    */
   public static String createValidationJsParameters(DbFieldComponent inputBox, Environment environment){
       String validationJsParameters;
       if(inputBox.getFieldType().equals(DbFieldType.STRING_TYPE)){
           validationJsParameters = "{fieldType : '" + inputBox.getFieldType() + "', " +
                           "isNotNull : '" + inputBox.isNotNull() + "', " +
                           "maxSize : '" + inputBox.getMaxSize() + "'";
           // The input format pattern is only added to the string settings when the component
           // defines one.
           if(inputBox.getFormatPatternForInput() != null){
               validationJsParameters += ", formatPatternForInput : '" +  inputBox.getFormatPatternForInput() + "'";
           }
           validationJsParameters += "}";
       }else if(inputBox.getFieldType().equals(DbFieldType.INTEGER_TYPE)){
           validationJsParameters = "{fieldType : '" + inputBox.getFieldType() + "', " +
                           "isNotNull : '" + inputBox.isNotNull() + "', " +
                           "precision : '" + inputBox.getPrecision() + "', " +
                           "low : '" + inputBox.getLow() + "', " +
                           "high : '" + inputBox.getHigh() + "'" +
                                   "}";
       }else if(inputBox.getFieldType().equals(DbFieldType.NUMERIC_TYPE)){
           // Numeric fields also send the decimal separator of the environment locale, for example
           // ',' for German locales and '.' for English ones.
           validationJsParameters = "{fieldType : '" + inputBox.getFieldType() + "', " +
                           "isNotNull : '" + inputBox.isNotNull() + "', " +
                           "precision : '" + inputBox.getPrecision() + "', " +
                           "scale : '" + inputBox.getScale() + "', " +
                           "low : '" + inputBox.getLow() + "', " +
                           "high : '" + inputBox.getHigh() + "', " +
                                   "decimalSeparator : '" + new DecimalFormatSymbols(environment.getLocale()).getDecimalSeparator() + "'" +
                                   "}";
       }else if(inputBox.getFieldType().equals(DbFieldType.DATE_TYPE)){
           // Dates send the letter order and separator from createDatePickerFormat, for example
           // 'dmy' and '.' for "dd.MM.yyyy".
           String[] format = WebUtilities.createDatePickerFormat(inputBox.getFormatPatternForInput(), environment, false);
           validationJsParameters = "{fieldType : '" + inputBox.getFieldType() + "', " +
                           "isNotNull : '" + inputBox.isNotNull() + "', " +
                           "dateFormat : '" + format[0] + "', " +
                           "dateSeparator : '" + format[1] + "'" +
                                   "}";
       }else if(inputBox.getFieldType().equals(DbFieldType.TIME_TYPE)){
           String[] format = WebUtilities.createDatePickerFormat(inputBox.getFormatPatternForInput(), environment, true);
           validationJsParameters = "{fieldType : '" + inputBox.getFieldType() + "', " +
                           "isNotNull : '" + inputBox.isNotNull() + "', " +
                           "timeFormat : '" + format[0] + "', " +
                           "timeSeparator : '" + format[1] + "'" +
                                   "}";
       }else{
           // Any other field type sends only its type and the not-null flag.
           validationJsParameters = "{fieldType : '" + inputBox.getFieldType() + "', " +
                                                      "isNotNull : '" + inputBox.isNotNull() + "'" +
                                                      "}";
       }
       return validationJsParameters;
   }
   
   
   /**
    * Reduces a SimpleDateFormat-style pattern to a letter order and one separator for the client
    * picker, for example "dd.MM.yyyy" gives {"dmy", "."} and "HH:mm:ss" with time set gives
    * {"hms", ":"}.
    */
   public static String[] createDatePickerFormat(String formatPatternForInput, Environment env, boolean time) {
       String jsFormat = "";
       String jsSeparator = "";
       char[] validSymbolsTime = new char[] {'H', 'm', 's'};
       char[] validSymbolsDate = new char[] {'d', 'M', 'y'};
       char[] validSymbols = time ? validSymbolsTime : validSymbolsDate;
       
       // Marks which of the three symbols has been seen, so that each may form only one run in the
       // pattern.
       boolean[] validSymbolsFinished = new boolean[] {false, false, false};
       String pattern;
       // A null pattern is replaced by the browser's default date or time pattern for the
       // environment locale.
       if (formatPatternForInput == null) {
           if(time==true){
               
               pattern = PlaantUtilities.getDefaultTimePattern(env.getBrowser(), env.getLocale());
           }
           else{
               pattern = PlaantUtilities.getDefaultDatePattern(env.getBrowser(), env.getLocale());
           }
           
       } else {
           pattern = formatPatternForInput;
       }
       int i = 0;
       while (i < pattern.length()) {
           char chr = pattern.charAt(i);
           int validSymbolIndex = -1;

           if (Character.isLetter(chr)) {
               for(int j = 0; j < validSymbols.length; j++) {
                   if (chr == validSymbols[j]){ validSymbolIndex = j; break; }
               }
               // A letter outside the allowed set, such as 'H' in a date pattern or 'a' in a time
               // pattern, makes the whole pattern unsupported.
               if(validSymbolIndex == -1) throw new UnsupportedOperationException("Unsupported date format pattern:" + pattern);
               // A symbol appearing in two separate runs, as in "dd.MM.dd", is rejected.
               if(validSymbolsFinished[validSymbolIndex]) throw new UnsupportedOperationException("Unsupported date format pattern:" + pattern);
               // skip the rest of the repeated symbol
               for (i++; i < pattern.length() && pattern.charAt(i) == validSymbols[validSymbolIndex]; i++);
               if(jsFormat.indexOf(chr) == -1) {
                   // Each run is written as one lowercase letter, so 'M' and 'H' are reported as
                   // 'm' and 'h'.
                   jsFormat += Character.toLowerCase(chr);
               }
               validSymbolsFinished[validSymbolIndex] = true;
               validSymbolIndex = -1;
           } else if (Character.isDigit(chr)) {
               // Literal digits in the pattern are not supported and always throw.
               throw new UnsupportedOperationException("Unsupported date format pattern:" + pattern);
           } else {
               // Any other character is taken as the separator; when several occur, the last one
               // wins, so "d/M-y" gives "-".
               jsSeparator = String.valueOf(chr);
               i++;
           }
       }
       // An empty pattern returns two empty strings.
       return new String[] {jsFormat, jsSeparator};
   }
   

}
