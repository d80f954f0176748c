/*
 * Supplies FieldsFilter with records by looking each unique key up in a given Container, while the
 * View goes to FieldsFilter itself.
 */
package com.ixnovia.exchange;

import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.UniqueKey;

public class ContainerFieldsFilter extends FieldsFilter {
  private final Container container;

  public ContainerFieldsFilter(Container container, View view) {
    super(view);
    this.container = container;
  }



  @Override
  protected Record readRecord(UniqueKey key) throws ContainerException {
    // Container failures reach FieldsFilter unchanged as ContainerException.
    return container.get(key);
  }

}
