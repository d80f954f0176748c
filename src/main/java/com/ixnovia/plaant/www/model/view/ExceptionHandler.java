package com.ixnovia.plaant.www.model.view;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.NoRowSelectedException;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.businessFunctions.UpdateException;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.desk.container.ContainerConcurrentModificationException;
import com.ixnovia.plaant.desk.container.PlaantContainerException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.www.util.WebUtilities;
import com.ixnovia.util.ResourceBundleHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.HTMLWriter;
import org.dom4j.io.OutputFormat;

/**
 * Renders at most one pending error, stored in the session, as HTML for each open/close cycle. The
 * texts of the exceptions it renders are kept under the "errorMessages" session attribute.
 */
public class ExceptionHandler {
	
	public static final String ERROR_COLOR_STRING = "red";
	
	public static final String WARNING_COLOR_STRING = "#E77918";
	
	public static final String EXCEPTION_TITLE = "exceptionMessagesTitle";
	
	public static final String EXCEPTION_BODY = "exceptionMessagesBody";
	
	public static final String WARNING_ICON = "/images/controls/messages/warning.gif";
	
	public static final String VALIDATION_ICON = "/images/controls/messages/validation.gif";

	private List errorMessages = new ArrayList(); 
	
	protected HTMLWriter htmlWriter;
	
	protected ResourceBundle clientBundle;
	
	// request-scoped reference
	protected HttpServletRequest request;

	protected HttpServletResponse response;
	
	/**
	 * Tracks open/close pairing. It must be exactly 1 between open and close; the formatting
	 * methods throw IOException otherwise.
	 */
	protected int counter = 0;
	
	public void open(HttpServletRequest request, HttpServletResponse response, Writer os) throws UnsupportedEncodingException {
		// reset message list and its session attribute
		errorMessages.clear(); 
		// Clears the messages kept from the previous cycle. close stores the list again only if
		// this cycle added something.
		request.getSession().setAttribute("errorMessages", null); 
		
		// open writer to stream
		htmlWriter = new HTMLWriter(os, OutputFormat.createPrettyPrint());
		
		// The fields are assigned before the check, so a second open without close replaces them
		// and then throws.
		counter++;
		
		this.request = request;
		this.response = response;
		
		if (counter != 1) {
			throw new IllegalStateException("");
		}
	}
	
	public static int calling = 0;
	
	/**
	 * Test whether or not an exception occured.  If so then write out the content.
	 */	
	public void processPrint(HttpSession session) throws IOException {
		
		// The session keys are tested in a fixed order. Only the first one found is rendered and
		// cleared; any later ones stay for a following call.
		Object attribute = session.getAttribute("errorformdata");
		if(attribute != null) {
			// write the validation exception to the writer
			ValidationException validationException  = (ValidationException)attribute;
			
			// process a validation type exception.
			Element validationExceptionElement = processValidationExceptionPrint(validationException);
			
			htmlWriter.write(createTitle(false, validationException.getMessage()));

			htmlWriter.write(validationExceptionElement);
			// remove session attribute
			session.setAttribute("errorformdata", null);
			
			// form submitable transaction
			errorMessages.add(validationException.toString()); 
			return;
		}
		
		attribute = session.getAttribute("plaantContainerException");
		if(attribute!=null) {
			Element ulElement = DocumentHelper.createElement("ul"); 
			
			PlaantContainerException plaantContainerExeption = 
				(PlaantContainerException)attribute;

			// Each nested error becomes one list item, formatted by its type. Types other than
			// validation and delete get the general format.
			Exception[] exceptions = plaantContainerExeption.getErrorsMap().getErrors(); 
						
			for (int i = 0; i < exceptions.length; i++) {
				// might be validation exception 
				if(exceptions[i] instanceof ValidationException) {
					Element liElement = DocumentHelper.createElement("li"); 
					ValidationException vexcp = 
						((ValidationException)exceptions[i]);
					liElement.add(createTitle(false, vexcp.getMessage()));
					liElement.add(processValidationExceptionPrint(vexcp));
					
				    ulElement.add(liElement);
					// form submitable transaction
					errorMessages.add(vexcp.toString()); 
				} 
				
				// might be delete exception 
				else if(exceptions[i] instanceof DeleteException) {
					Element liElement = DocumentHelper.createElement("li"); 
					DeleteException vexcp = 
						((DeleteException)exceptions[i]);
					liElement.add(createTitle(false, vexcp.getMessage()));
				
					liElement.add(processDeleteExceptionPrint(vexcp));
					
				    ulElement.add(liElement);
					// form submitable transaction
					errorMessages.add(vexcp.toString()); 
				} else {
					Element liElement = DocumentHelper.createElement("li"); 
					Exception vexcp = exceptions[i];
					liElement.add(createTitle(false, vexcp.getMessage()));
					liElement.add(processGeneralException(vexcp));
					
				    ulElement.add(liElement);
					// form submitable transaction
					errorMessages.add(vexcp.toString()); 
				}
			}
			
			// flash contents of errorElement to writer
			htmlWriter.write(ulElement);
			
			// remove session attribute
			session.setAttribute("plaantContainerException", null);
			
			return;
		}

		// get the AddException from the session (if exists)
		attribute = session.getAttribute("erroradd");
		if(attribute != null) {
			// write the add exception to the writer
			AddException addException  = (AddException)attribute;
			Element addExceptionElement = processGeneralException(addException);
			// For a bundle title the argument is a resource key, not the exception text.
			htmlWriter.write(createTitle(true, "Msg0058"));
			htmlWriter.write(addExceptionElement);

			// remove session attribute
			session.setAttribute("erroradd", null);
			
			// form submitable transaction
			errorMessages.add(addException.toString()); 
			
			return;
		}
		
		// container concurrent modification exception types
		attribute = session.getAttribute("containerConcurrentModificationException");
		if (attribute != null) {
		    
		    ContainerConcurrentModificationException concurrentException
		    	= (ContainerConcurrentModificationException)attribute;
		    
		    Element concurrentExceptionElement
				= processGeneralException(concurrentException);
		    
		    htmlWriter.write(createTitle(true, "Msg0057"));
		    htmlWriter.write(concurrentExceptionElement);
		    session.setAttribute("containerConcurrentModificationException", null);
		    errorMessages.add(concurrentException.toString()); 
		    return;
		}
		
		// get the WizardException from the session (if exists)
		attribute = session.getAttribute("errorWizard");
		if (attribute != null) {
			// write the Wizard exception to the writer
			WizardException wizardException  = (WizardException)attribute;
			Element wizardExceptionElement = processGeneralException(wizardException);
			htmlWriter.write(createTitle(true, "Msg0059"));
			htmlWriter.write(wizardExceptionElement);
			
			// remove session attribute
			session.setAttribute("errorWizard", null);
			
			// form submitable transaction
			errorMessages.add(wizardException.toString()); 
			
			return;
		}

		// get the NoRowSelectedException from the session (if exists)
		attribute = session.getAttribute("errornorowsel");
		if (attribute != null) {
			// write the NoRowSelected exception to the writer
			NoRowSelectedException noRowSelected  = (NoRowSelectedException)attribute;
			Element noRowSelectionElement = processGeneralException(noRowSelected);
			htmlWriter.write(createTitle(true, "Msg0060"));
			htmlWriter.write(noRowSelectionElement);
			
			// remove session attribute
			session.setAttribute("errornorowsel", null);
			
			// form submitable transaction
			errorMessages.add(noRowSelected.toString()); 
			
			return;
		}
		
		// get the UpdateException from the session (if exists)
		attribute = session.getAttribute("errorupdate");
		if (attribute != null) {
			// write the Update exception to the writer
			UpdateException updateExcp  = (UpdateException)attribute;
			Element updateExcepElement = processGeneralException(updateExcp);
			htmlWriter.write(createTitle(true, "Msg0061"));
			htmlWriter.write(updateExcepElement);
			
			// remove session attribute
			session.setAttribute("errorupdate", null);
			
			// form submitable transaction
			errorMessages.add(updateExcp.toString()); 
			
			return;
		}
		
		// get the DeleteException from the session (if exists)
		attribute = session.getAttribute("errordelete");
		if(attribute != null) {
			// write the new deletion exception to the object writer
			DeleteException dexp  = (DeleteException)attribute;
			Element deleteExcepElement = processDeleteExceptionPrint(dexp);
			htmlWriter.write(createTitle(false, dexp.getMessage()));

			htmlWriter.write(deleteExcepElement);

			// remove session attribute
			session.setAttribute("errordelete", null);
			
			// form submitable transaction
			errorMessages.add(dexp.toString()); 
			return;
		}
		attribute = session.getAttribute("applicationError");
		// This branch and the next write only a title. The stored object appears only through its
		// toString in errorMessages.
		if(attribute != null) {
			// write the application error title to the writer
			
			htmlWriter.write(createTitle(true, "MsgApplicationError"));

			// remove session attribute
			session.setAttribute("applicationError", null);
			
			// form submitable transaction
			errorMessages.add(attribute.toString()); 
			
			return;
		}
		
		attribute = session.getAttribute("exception");
		if(attribute != null) {
			// write the general error title to the writer
			
			htmlWriter.write(createTitle(true, "MsgGeneralError"));

			// remove session attribute
			session.setAttribute("exception", null);
			
			// form submitable transaction
			errorMessages.add(attribute.toString()); 
			
			return;
		}
	}
	
	/**
	 * Create Title element for each exception.
	 * 
	 * @return the title element
	 */
	private Element createTitle(boolean fromBundle, String msg) {

			// If fromBundle is true, msg is a key looked up in the client bundle for the
			// environment locale. Otherwise msg is used as literal text.
			Element nodeTitle = DocumentHelper.createElement("div");
			nodeTitle.addAttribute("class", ExceptionHandler.EXCEPTION_TITLE);

			if (fromBundle) {

				ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());
				nodeTitle.setText(ResourceBundleHelper.getString(bundle, msg));
			} else {

				nodeTitle.setText(msg);
			}

			return nodeTitle;
	}

	
	/**
	 * Format general exceptions.
	 * 
	 * @param exception
	 * @throws IOException
	 */
	private Element processGeneralException(Exception exception) throws IOException {
		
		// Needs the request captured by open to build the icon path from the context path.
		if (counter != 1) {
			throw new IOException("handler is not open");
		}
		
		Element spanElement = DocumentHelper.createElement("div");
		spanElement.addAttribute("class", ExceptionHandler.EXCEPTION_BODY);

		String path = request.getContextPath();

		Element image;

		image = DocumentHelper.createElement("img");
		image.addAttribute("src", path + ExceptionHandler.VALIDATION_ICON);
		image.addAttribute("border", "0");
		spanElement.add(image);
		// The leading space separates the message from the icon.
		spanElement.setText(" " + exception.getMessage());
		
		return spanElement;
	}
	
	/**
	 * Format the content of the DeleteException.
	 * 
	 * @param excp
	 * @throws IOException
	 */
	private Element processDeleteExceptionPrint(DeleteException excp) throws IOException {
		
		if (counter != 1) {
			throw new IOException("handler is not open");
		}
		Element spanElement = DocumentHelper.createElement("div");
		spanElement.addAttribute("class", ExceptionHandler.EXCEPTION_BODY);

		String path = request.getContextPath();

		Element image;
		
		// PlaantUniqueKey
		PlaantUniqueKey puk = null;
		// puk string. may be more PUK Strings separated by ';' (more puk
		// values for 1 desk name)
		String puks;
		// References to the same desk that follow one another are merged into one link, with their
		// keys joined by ';'. Example: A:k1, A:k2, B:k3 gives a link for A with "k1;k2;" and a
		// link for B with "k3". A ';' is appended whenever any reference follows, so only the last
		// group has no trailing ';'. References to the same desk that are not adjacent produce
		// separate links.
		Collection collection = excp.getReferences();

		// A null or empty reference collection gives an empty body div.
		if (collection != null && !collection.isEmpty()) {
			Iterator it = collection.iterator();
			DeleteException.Reference delRefGrp = null;
			delRefGrp = (DeleteException.Reference) it.next();
			// get the PUK and convert it to String
			puk = delRefGrp.deskPK;
			puks = WebUtilities.getPukAsString(puk);
			// add ";" if there are other references
			if (it.hasNext()) {
				puks = puks + ";";
			}

			while (it.hasNext()) {
				// the next object
				DeleteException.Reference delRef = (DeleteException.Reference) it
						.next();
				// if the desk is the same with the previous desk, concatenate
				// the puk String
				if (delRef.deskName.equals(delRefGrp.deskName)) {
					puk = delRef.deskPK;
					puks = puks + WebUtilities.getPukAsString(puk);
					// add ";" if there are other references
					if (it.hasNext()) {
						puks = puks + ";";
					}
				} else {

					image = DocumentHelper.createElement("img");
					image.addAttribute("src", path + ExceptionHandler.VALIDATION_ICON);
					image.addAttribute("border", "0");

					spanElement.add(image);

					// add the reference-based link
					spanElement.add(createReferenceLinkElement(delRefGrp, puks));

					Element br = DocumentHelper.createElement("br");
					spanElement.add(br);

					// delRef becomes the new delRefGrp
					delRefGrp = delRef;
					puk = delRef.deskPK;
					puks = WebUtilities.getPukAsString(puk);
					// add ";" if there are other references
					if (it.hasNext()) {
						puks = puks + ";";
					}

				}
			}

			// The loop writes a group only when the desk changes, so the last group is always
			// written here.
			image = DocumentHelper.createElement("img");
			image.addAttribute("src", path + ExceptionHandler.VALIDATION_ICON);
			image.addAttribute("border", "0");
			spanElement.add(image);

			// add the last reference-based link
			spanElement.add(createReferenceLinkElement(delRefGrp, puks));
		}
		
		return spanElement;
	}
	

	/**
	 * Prepare reference-based links for DeleteException (by references).
	 * 
	 * @param delRefGrp the DeleteException.Reference
	 * @param puks the PUK as string
	 * 
	 * @return the Element with the reference based link
	 */
	private Element createReferenceLinkElement(
			DeleteException.Reference delRefGrp, String puks) {

		String deskReferenced = delRefGrp.deskName;
		String deskReferencedHuman = delRefGrp.deskHumanName;

		// For example, field "owner" on desk "Person" gives "owner_Person".
		String refDeskName = delRefGrp.fieldName + String.valueOf('_')
				+ deskReferenced;

		// Create the hashmap and put the parameters
		HashMap parameters = new HashMap();
		// The desk name is taken from the current request, so open must have stored it.
		parameters.put("deskName", request.getParameter("deskName"));
		parameters.put("deskReferenced", refDeskName);
		parameters.put("uniqueKeysReferenced", puks);

		// Use of the createTextControl method in order to create the link
		String link = WebUtilities.createTextControl(true,
				deskReferencedHuman, "deskReferencesFrom", parameters, true,
				false);

		link = response.encodeUrl(link);
		
		String attref = "";
		String val = "";

		try {
			// The link markup is parsed so that only its href and text are copied into a new
			// anchor. A parse failure is rethrown as an unchecked exception.
			Document doc = DocumentHelper.parseText(link);
			attref = doc.getRootElement().attributeValue("href");
			val = doc.getRootElement().getText();
		} catch (DocumentException e) {
			throw new RuntimeException(e);
		}

		Element aelm = DocumentHelper.createElement("a");
		aelm.addAttribute("href", attref);
		aelm.setText(val);

		return aelm;
	}
	
	/**
	 * Format the content of the ValidationException.
	 * 
	 * @param excp
	 * @throws IOException
	 */
	protected Element processValidationExceptionPrint(ValidationException excp)
			throws IOException {

		if (counter != 1) {
			throw new IOException("handler is not open");
		}

		Element spanElement = DocumentHelper.createElement("div");
		spanElement.addAttribute("class", ExceptionHandler.EXCEPTION_BODY);

		String path = request.getContextPath();

		Collection collection;

		// A null field collection gives an empty body div.
		collection = excp.getFields();
		if (collection != null) {
			Iterator iterator = collection.iterator();
			while (iterator.hasNext()) {

				Element image = DocumentHelper.createElement("img");
				
				Object iterationObject = iterator.next();
				
				// A Field flagged as a warning gets the warning icon. Other Fields and any
				// non-Field entries get the validation icon.
				if(iterationObject instanceof ValidationException.Field) {
					ValidationException.Field field = (ValidationException.Field)iterationObject;
					if(field.warning) {
						
						image.addAttribute("src", path + ExceptionHandler.WARNING_ICON);
					}else {
						// <img src="path/images/controls/messages/validation.gif" border="0">
						image.addAttribute("src", path + ExceptionHandler.VALIDATION_ICON);
					}
				} else {
					// <img src="path/images/controls/messages/validation.gif" border="0">
					image.addAttribute("src", path + ExceptionHandler.VALIDATION_ICON);
				}
				
				image.addAttribute("border", "0");
				
				spanElement.add(image);
				
				spanElement.addText(" " + iterationObject.toString());

				// A break goes only between entries, never after the last one.
				if (iterator.hasNext()) {
					Element br = DocumentHelper.createElement("br");
					spanElement.add(br);
				}
			}
		}
		return spanElement;
	}
	
	public void close() throws UnsupportedEncodingException {
		// store errors if exist
		if(!errorMessages.isEmpty())
			request.getSession().setAttribute("errorMessages", errorMessages); 
			
		// After close, processPrint fails until open is called again.
		htmlWriter = null;
		request = null;
		counter--;

		// Must be back to 0, matching the single open.
		if (counter != 0) {
			throw new IllegalStateException("");
		}
	}
	

	/**
	 * @return Returns the clientBundle.
	 */
	public ResourceBundle getClientBundle() {
		return clientBundle;
	}
	/**
	 * @param clientBundle The clientBundle to set.
	 */
	public void setClientBundle(ResourceBundle clientBundle) {
		this.clientBundle = clientBundle;
	}
}
