package com.ixnovia.plaant.www;

import com.ixnovia.plaant.NoRowSelectedException;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.businessFunctions.UpdateException;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.desk.container.ContainerConcurrentModificationException;
import com.ixnovia.plaant.desk.container.PlaantContainerException;

import java.io.Serializable;

/**
 * The model from the MVC design pattern for the web applications.
 */

public interface Model extends Serializable {
  /**
   * Perform update event (click on event button)
   * @param requestEvent
   * @throws AddException
   * @throws DeleteException
   * @throws NoRowSelectedException
   * @throws ValidationException
   * @throws UpdateException
   * @throws PlaantContainerException
   * @throws ApplicationErrorException
   * @throws WizardException
   * @throws ContainerConcurrentModificationException
   * 
   */
  void performUpdate(RequestEvent requestEvent) throws AddException, DeleteException, NoRowSelectedException, ValidationException, UpdateException, PlaantContainerException, ApplicationErrorException, WizardException, ContainerConcurrentModificationException;
}
