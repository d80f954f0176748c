/*
 * Commits the changes held in the record navigator's container through the desk's genericUpdate,
 * scoped to a domain named after the desk and tagged with the user's identifier. Failures from the
 * update are logged and turned into the checked exceptions that commit declares.
 */
package com.ixnovia.plaant.businessFunctions.impl;

import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.StateMachineContext;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.desk.UpdateResult;
import com.ixnovia.plaant.desk.container.PlaantContainerException;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;

public class StateMachineContextImpl extends AbstractServerContext implements
		StateMachineContext {



	
	public UpdateResult commit() throws ValidationException, WizardException 
	{

		// recordNavigator and userUniqueIdentifier are inherited from AbstractServerContext.
		Container container = recordNavigator.getContainer();
		
		try
		{
			return PlaantUtilities.getDesk((java.util.Properties)null).genericUpdate(container,new DomainImpl(getDeskName()), null, null,null, userUniqueIdentifier);
		}
		catch(PlaantContainerException ee)
		{
			Log.err(ee);
			
			// Every error in the container's error map becomes part of one ValidationException
			// message. The errors are joined with no separator, so errors "x" and "y" give "xy".
			StringBuffer errors=new StringBuffer();
			
			Exception[] emap = ee.getErrorsMap().getErrors();
			for (int i=0;i<emap.length;i++)
			{
				errors.append(emap[i].toString());
			}
			ValidationException vex=new ValidationException(errors.toString());
			throw vex;

		}
		catch(ApplicationErrorException er)
		{
			// ApplicationErrorException is wrapped whole, while the concurrent-modification and
			// remote failures below pass on only their message.
			throw new WizardException(er);
		}
		catch(com.ixnovia.plaant.desk.container.ContainerConcurrentModificationException ex)
		{
			Log.err(ex);
			throw new WizardException(ex.getMessage());
		}
		catch(java.rmi.RemoteException ex)
		{
			Log.err(ex);
			throw new WizardException(ex.getMessage());
		}

		
	}


	public void rollback() 
	{

	}

}
