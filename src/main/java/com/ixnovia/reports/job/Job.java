package com.ixnovia.reports.job;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the report job session bean; JobEJB supplies the method.
 */
public interface Job extends EJBObject {

    /**
     * Runs the job to its end and returns FINISHED or CANCELLED.
     */
    public String start(JobSpecification js, boolean useJMS) throws RemoteException;
}
