/*
 * Supplies FieldsFilter with records from an ExternalContextServer. It builds a Plaant key from
 * the incoming key's domain and the value of its "ID" field, then asks the server to resolve that
 * key.
 */
package com.ixnovia.exchange;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.impl.ExternalContextServer;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantUniqueKeyImpl;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.UniqueKey;

public class ECSFieldsFilter extends FieldsFilter {
  
  private final ExternalContextServer ecs;

  /**
   * 
   * @param ecs
   * @param browser is not used
   * @param view
   */
  public ECSFieldsFilter(ExternalContextServer ecs, DbBrowser browser, View view) {
    super(view);
    this.ecs = ecs;
  }

  @Override
  protected Record readRecord(UniqueKey key) throws ContainerException {
    // Build a Plaant key from the domain and the "ID" field value
    try {
      Domain domain = key.getDomain();
      Field field = key.getField("ID");
      // The cast requires a numeric ID value; the Plaant key carries it as its primary key.
      Number value = (Number) field.getValue();
      PlaantUniqueKey plantkey = new PlaantUniqueKeyImpl(domain, value);
      return ecs.getRecord(plantkey);
    }
    catch (RecordNotFoundException e) {
      // A missing record reaches FieldsFilter callers as a ContainerException that wraps the
      // original exception.
      throw new ContainerException(e);
    }
  }
}
