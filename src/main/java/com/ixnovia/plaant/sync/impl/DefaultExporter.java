/*
 * Exports the records of one or more domains from a container, visiting them in domain order and,
 * within each domain, in sort order. The constructor resolves one sort per domain name up front;
 * accept then loads each key's record and threads the visitor's return value through all calls.
 */
package com.ixnovia.plaant.sync.impl;

import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RecordVisitor;
import com.ixnovia.plaant.sync.Sort;
import com.ixnovia.plaant.sync.UniqueKey;

/** Default exporter using a container
 *
 */
public class DefaultExporter implements Exporter {
    protected final Container container;
    protected final Sort[] sorts;

    /*************************************************************************
     * Constructors
     *************************************************************************/

    public DefaultExporter(final Container container, final String domainName) {
        this(container, new String []{domainName});
    }

    public DefaultExporter(final Container container, final String[] domainNames) {
        this.container = container;
        // One sort per name, in the order given; a duplicated name produces a second sort and its
        // records are visited twice.
        sorts = new Sort[domainNames.length];
        for (int i = 0; i < domainNames.length; i ++) {
            final String query = domainNames[i];
            sorts[i] = this.container.getSort(null, new DomainImpl(query));
        }
    }

    /*************************************************************************
     * Interface impl
     *************************************************************************/

    public Object accept(final RecordVisitor rv, Object data) throws ContainerException {
        for (int i = 0; i < sorts.length; i ++) {
            final Sort sort = sorts[i];
            data = acceptSort(sort, rv, data);
        }
        return data;
    }

    private Object acceptSort(final Sort sort, final RecordVisitor rv, Object data) throws ContainerException {
        // getSize is read on each pass, and a record that fails to load ends the whole export with
        // its ContainerException.
        for (int i = 0; i < sort.getSize(); i ++) {
            final UniqueKey uk = sort.getKey(i);
            final Record rec = container.get(uk);
            data = rv.visit(rec, data);
        }
        return data;
    }

    public Record get(final UniqueKey pk) throws ContainerException {
        // A null key yields null without a container lookup; DefaultMerger treats a null result as
        // an invalid reference.
        if (pk == null) return null;
        return container.get(pk);
    }
}
