/*
 * Server-side wizard context whose commit sends the container held by the inherited record
 * navigator to a desk obtained through PlaantUtilities, mapping container errors to
 * ValidationException and the other checked failures to WizardException.
 */
package com.ixnovia.plaant.businessFunctions.impl;

import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardContextServer;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.desk.UpdateResult;
import com.ixnovia.plaant.desk.container.ContainerConcurrentModificationException;
import com.ixnovia.plaant.desk.container.PlaantContainerException;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.Properties;

public class WizardContextServerImpl extends AbstractServerContext implements WizardContextServer
{

  public UpdateResult commit() throws ValidationException, WizardException
  {
    Container container = recordNavigator.getContainer();
    try
    {
      // Only the container and user identifier are passed; domain, call sequence and referrer are
      // null, unlike the client commit.
      return PlaantUtilities.getDesk((Properties)null).genericUpdate(container, null, null, null, null, userUniqueIdentifier);
    }
    catch (PlaantContainerException e)
    {
      Log.err(e);
      throw new ValidationException(e.getMessage());
    }
    catch (ApplicationErrorException er)
    {
      throw new WizardException(er);
    }
    catch (ContainerConcurrentModificationException e)
    {
      Log.err(e);
      throw new WizardException(e.getMessage());
    }
    catch (RemoteException e)
    {
      Log.err(e);
      throw new WizardException(e.getMessage());
    }
  }
  
  /**
   * Has no body, so calling it leaves the navigator's container and its pending changes untouched.
   */
  public void rollback()
  {
  }
}
