/*
 * Extends the client wizard context with accessors for the underlying desk, the environment and
 * the table model's uncommitted metadata, each read from objects passed to the parent constructor.
 */
package com.ixnovia.plaant.businessFunctions.impl;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.businessFunctions.WizardContextClientSystem;
import com.ixnovia.plaant.businessFunctions.WizardController;
import com.ixnovia.plaant.dbdef.BusinessMethod;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.metadata.Metadata;

public class WizardContextClientSystemImpl extends WizardContextClientImpl implements WizardContextClientSystem
{
  public WizardContextClientSystemImpl(RecordTableModel rtm, WizardController wc, Environment env, RecordConnector wr, BusinessMethod bm)
  {
    super(rtm, wc, env, wr, bm);
  }
  
  public Desk getDesk()
  {
    return rtm.getDesk();
  }
  
  public Environment getEnvironment()
  {
    return environment;
  }
  
  /**
   * Reads the table model's dirty metadata, as opposed to getMetadata in the parent.
   */
  public Metadata getMetadataDirty()
  {
    return rtm.getMetadataDirty();
  }
}
