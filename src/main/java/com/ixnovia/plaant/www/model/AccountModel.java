/*
 * Keeps the web session's logged-in user id and role, updated from request events. A login event
 * stores the user id and role. An account event with action "changePasswordSubmit" validates the
 * new password and changes it for the stored user id. The ModelManager passed at construction
 * supplies the resource bundle, user tree and session that changePassword uses. status and contact
 * information are only set by copy.
 */
package com.ixnovia.plaant.www.model;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.prefs.ContactInformation;
import com.ixnovia.plaant.www.Model;
import com.ixnovia.plaant.www.RequestEvent;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.event.AccountRequestEvent;
import com.ixnovia.plaant.www.event.LoginRequestEvent;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.security.ejb.PrincipalNotFoundException;
import com.ixnovia.util.ResourceBundleHelper;

import java.rmi.RemoteException;
import java.util.ResourceBundle;

/**
 * <b>BusinessModelle</b><br> <p>The Model who give usefull display management
 * data for Account forms.</p>
 * 
 *
 */

public class AccountModel implements Model
{
    /**
     * Null until a login event arrives, which is what isLoggedIn tests.
     */
    private String userId;
    private String role;
    private String status;
    private ContactInformation info;

    private ModelManager modelManager;
    
    /**
     * constructor of AccountModel
     *
     * @param mm
     */
    public AccountModel(ModelManager mm)
    {
    	setModelManager(mm);
    }

    public void performUpdate(RequestEvent event)
    	throws ValidationException
    {
    	// Events of any other type leave the model unchanged.
    	if (event instanceof LoginRequestEvent)
    	{
    		LoginRequestEvent loginRequestEvent = (LoginRequestEvent)event;
    		userId = loginRequestEvent.getUserId();
    		role = loginRequestEvent.getRole();
    	}
    	else if (event instanceof AccountRequestEvent)
    	{
    		AccountRequestEvent accountRequestEvent = (AccountRequestEvent)event;
    		String action = accountRequestEvent.getAction();
    		if (action.equals("changePasswordSubmit"))
    		{
    			// The password is changed for the user id recorded at login, not for any id
    			// carried by the account event.
    			changePassword(userId, accountRequestEvent.getNewPassword(),
    				accountRequestEvent.getRepeatedPassword());
    		}
    	}
    }
    
    public String getUserId() {
        return userId;
    }

    public String getRole() {
        return role;
    }

    public String getStatus() {
        return status;
    }
    
    public boolean isLoggedIn() {
        return userId != null;
    }

    public ContactInformation getContactInformation() {
        return info;
    }

    /**
     * Copies all data in <code>other</code> into this object.
     *
     * @param other the object to copy from
     */
    public void copy(AccountModel other)
    {
    	// Fields are assigned by reference, so both models share the same ContactInformation
    	// object.
    	userId = other.userId;
    	role = other.role;
    	status = other.status;
    	info = other.info;
    }

    /**
     * Changes current password with a new password.
     *
     * @param userName user name.
     * @param newPassword new password.
     * @param repeatedPassword repeated password.
     * @throws ValidationException when something is wrong
     */
    public void changePassword(String userName, String newPassword, String repeatedPassword)
    	throws ValidationException
    {
		try
		{
            // Messages come from the environment's client bundle in the environment's locale.
            ResourceBundle bundle = ResourceBundle.getBundle(modelManager.getEnvironment().getClientBundleName(), 
                                                             modelManager.getEnvironment().getLocale());

            // Both checks run before the user tree is touched: a null or empty password gives
            // Msg0015, a repeat that differs gives Msg0016, and in either case nothing changes.
            if ( newPassword == null || newPassword.equals("") )
		        throw new ValidationException(ResourceBundleHelper.getString(bundle, "Msg0015"), null);
		    		    		        
		    if ( !newPassword.equals(repeatedPassword) )
		        throw new ValidationException(ResourceBundleHelper.getString(bundle, "Msg0016"), null);
            
            modelManager.getEnvironment().getUserTree().changePassword(userName, newPassword);
            
            // A confirmation message is queued on the session only after the change call returns.
            Messages.addMessage("The password has been changed", modelManager.getSession());
            
		}
		catch (RemoteException ex)
		{
			// Remote and principal-lookup failures are rethrown unchecked, so ValidationException
			// is the only checked exception callers see.
			throw new RuntimeException(ex);
		}   
		catch (PrincipalNotFoundException ex)
		{
			throw new RuntimeException(ex);
		} 		
    }

    public void setModelManager(ModelManager modelManager)
    {
    	this.modelManager = modelManager;
    }
}
