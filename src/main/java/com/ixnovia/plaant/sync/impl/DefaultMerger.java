/*
 * Copies records from an exporter into a target container, first merging each record's referenced,
 * table and composite records so they reach the target before the record that points to them.
 * startMerge must run first: it creates the done and invalid-reference sets, the field visitor and
 * the target container; endMerge closes the sets, then commits and closes the container. merge
 * recurses through the inner visitor, which calls merge again for each referenced record the
 * exporter resolves. Record properties choose insert or update, and the optional merge handler may
 * replace the record before it is written.
 */
package com.ixnovia.plaant.sync.impl;

import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.ContainerFactory;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.HashCodeEqualsArbiter;
import com.ixnovia.plaant.sync.Merger;
import com.ixnovia.plaant.sync.MergerException;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.util.ptable.PTableCacheConfig;
import com.ixnovia.util.ptable.PTableSet;

import java.io.Serializable;
import java.util.logging.Logger;

/** Default merger
 *
 */
public final class DefaultMerger implements Merger, Serializable {
    private static final transient Logger Log = Logger.getLogger(DefaultMerger.class.getName());

    /*************************************************************************
     * Instance variable
     *************************************************************************/

    protected final ContainerFactory targetContainerFactory;
    /**
     * Null when no factory was given; merging then still walks references and fills the done set
     * but writes nothing.
     */
    protected Container targetContainer;
    protected transient ReferenceMergerVisitor referenceVisitor;
    /**
     * Keys already merged in this run, wrapped in HashCodeEqualsArbiter; merge checks it first so
     * each record is processed once per run and reference cycles end.
     */
    private transient PTableSet done;
    /**
     * Keys the exporter returned null for, so later references to them skip the lookup.
     */
    private transient PTableSet invalidReferences;
    private MergeErrorHandler errorHandler;
    private MergeHandler mergeHandler;
    
    /*************************************************************************
     * Constructors
     *************************************************************************/

    public DefaultMerger(final ContainerFactory targetContainerFactory, MergeErrorHandler errorHandler, MergeHandler mergeHandler) {
        this.targetContainerFactory = targetContainerFactory;
        this.mergeHandler = mergeHandler;
        this.errorHandler = errorHandler;
    }

    public DefaultMerger(final ContainerFactory targetContainerFactory) {
        this(targetContainerFactory, null, null);
    }

    /*************************************************************************
     * Merger impl
     *************************************************************************/

    public final void startMerge() {
        done = new PTableSet(new PTableCacheConfig().setRelName("merger-done.ptable"));
        invalidReferences = new PTableSet(new PTableCacheConfig().setRelName("merger-invalidReferences.ptable"));
        referenceVisitor = new ReferenceMergerVisitor();
        try {
            // A ContainerException from the factory is rethrown unchecked because startMerge
            // declares no checked exception.
            targetContainer = (targetContainerFactory != null) ? targetContainerFactory.createContainer() : null;
        } catch (final ContainerException e) {
            throw new RuntimeException(e);
        }
        if (mergeHandler != null) mergeHandler.onStartMerge(this);
    }

    public final void endMerge() {
        try {
            done.close();
            invalidReferences.close();
            if (targetContainer != null) {
                try {
                    // close sits in finally so the container is closed even when commit throws.
                    targetContainer.commit();
                } finally {
                    targetContainer.close();
                }
            }
            if (mergeHandler != null) mergeHandler.onEndMerge(this);
        } catch (final ContainerException e) {
            throw new RuntimeException(e);
        }
    }

    public Container getTargetContainer() {
        return targetContainer;
    }
    
    public void merge(Record rc, final Exporter exporter) throws MergerException {
        final UniqueKey key = rc.getKey();
        HashCodeEqualsArbiter arbiter = new HashCodeEqualsArbiter(key);
        // An already merged key returns at once; when a target container exists a dot is printed
        // for each such skip.
        if (done.contains(arbiter)) {
            if (targetContainer != null) System.out.print(".");
            return;
        }
        Log.fine("Merging " + key);
        // The key is marked done before its fields are visited, so a reference cycle leading back
        // to this record stops here instead of recursing forever.
        done.add(arbiter);
        final Field[] flds = rc.getFields();
        for (int j = 0; j < flds.length; j ++) {
            final Field fld = flds[j];
            // Transient fields are not followed, so records they point to are not merged through
            // this record.
            if (fld.isTransient()) continue;
            try {
                referenceVisitor.visitField(fld, exporter);
            } catch (Exception e) {
                // Without an error handler every exception aborts with MergerException; with one,
                // non-critical exceptions are logged and the next field is visited, while any
                // non-Exception throwable aborts after the handler sees it.
                if (errorHandler == null) throw new MergerException(e);
                if (errorHandler.isCriticalException(e, rc)) throw new MergerException(e);
                Log.warning(e.getMessage());
                errorHandler.handleError(e, rc);
            } catch (Throwable t) {
                if (errorHandler != null) errorHandler.handleError(t, rc);
                Log.warning(t.getMessage());
                throw new MergerException(t);
            }
        }
        try {
            if (targetContainer != null) {
                // Inserts unless forceUpdate is "true", provided forceInsert is "true" or the key
                // is absent from the target; otherwise updates. For example, with no flags and an
                // existing key, exists returns true, so the update branch runs.
                if (!"true".equals(rc.getProperty("com.ixnovia.plaant.sync.forceUpdate"))
                        && ("true".equals(rc.getProperty("com.ixnovia.plaant.sync.forceInsert")) || !targetContainer.exists(key))) {
                    if (mergeHandler != null) rc = mergeHandler.doInsert(this, rc, exporter);
                    targetContainer.insert(rc);
                } else {
                    // With ignoreExisting set, the merge handler gets null as the existing record
                    // and the target copy is never read.
                    if ("true".equals(rc.getProperty("com.ixnovia.plaant.sync.ignoreExisting"))) {
                        Log.fine("Ignoring existing record");
                    	if (mergeHandler != null) rc = mergeHandler.doMerge(this, null, rc, exporter);
                        targetContainer.update(rc);
                    }
                    else {
                        Log.fine("Taking into account existing record");
                        if (mergeHandler != null) {
                            // The existing target record is fetched only when a handler is there
                            // to use it.
                            Record irec = targetContainer.get(key);
                    		rc = mergeHandler.doMerge(this, irec, rc, exporter);
                        }
                        targetContainer.update(rc);
                    }
                }
            }
        } catch (Exception e) {
            // A non-critical write failure is logged and handed to the handler, and merge then
            // returns normally.
            if (errorHandler == null) throw new MergerException(e);
            if (errorHandler.isCriticalException(e, rc)) throw new MergerException(e);
            Log.warning(e.getMessage());
            errorHandler.handleError(e, rc);
        } catch (Throwable t) {
            if (errorHandler != null) errorHandler.handleError(t, rc);
            Log.warning(t.getMessage());
            throw new MergerException(t);
        }
    }

    /*************************************************************************
     * Inner classes
     *************************************************************************/

    class ReferenceMergerVisitor implements FieldVisitor {

        /**
         * The visit methods declare no checked exceptions, so a ContainerException is wrapped in
         * this unchecked type and unwrapped again by visitField.
         */
        private class ReferenceMergerVisitorContainerException extends RuntimeException {
            public ReferenceMergerVisitorContainerException(ContainerException ce) {
                super(ce);
            }

            ContainerException getContainerException() {
                return (ContainerException)getCause();
            }
        }

        /**
         * Simple and binary fields hold no keys, so nothing is done and visitField ignores the
         * returned value.
         */
        public Object visit(final SimpleField sf, final Object data) {
            return null;
        }

        /**
         * data is the Exporter passed from visitField; a key it cannot resolve is recorded as
         * invalid, otherwise the referenced record is merged before the current record continues.
         */
        public Object visit(final ReferenceField rf, final Object data) {
            try {
                final UniqueKey key = rf.getKey();
                if (key == null) return data;
                HashCodeEqualsArbiter arbiter = new HashCodeEqualsArbiter(key);
                if (invalidReferences.contains(arbiter)) return data;
                final Record rec = ((Exporter)data).get(key);
                if (rec != null) {
                    merge(rec, (Exporter)data);
                } else {
                    invalidReferences.add(arbiter);
                }
            } catch (final ContainerException e) {
                throw new ReferenceMergerVisitorContainerException(e);
            }
            return data;
        }

        public Object visit(final TableField tf, final Object data) {
            try {
                final UniqueKey[] key = tf.getKeys();
                for (int i = 0; i < key.length; i ++) {
                    final UniqueKey uniqueKey = key[i];
                    // Null entries in the key array are skipped; each remaining key is resolved
                    // and merged on its own, in array order.
                    if (uniqueKey == null) continue;
                    HashCodeEqualsArbiter arbiter = new HashCodeEqualsArbiter(uniqueKey);
                    if (invalidReferences.contains(arbiter)) continue;
                    final Record rec = ((Exporter)data).get(uniqueKey);
                    if (rec != null) {
                        merge(rec, (Exporter)data);
                    } else {
                        invalidReferences.add(arbiter);
                    }
                }
            } catch (final ContainerException e) {
                throw new ReferenceMergerVisitorContainerException(e);
            }
            return data;
        }

        public Object visit(final CompositeField cf, final Object data) {
            try {
                final UniqueKey key = cf.getKey();
                if (key == null) return data;
                HashCodeEqualsArbiter arbiter = new HashCodeEqualsArbiter(key);
                if (invalidReferences.contains(arbiter)) return data;
                final Record rec = ((Exporter)data).get(key);
                if (rec != null) {
                    merge(rec, (Exporter)data);
                } else {
                    invalidReferences.add(arbiter);
                }
            } catch (final ContainerException e) {
                throw new ReferenceMergerVisitorContainerException(e);
            }
            return data;
        }

        public Object visit(final BinaryField bf, final Object data) {
            return null;
        }

        public void visitField(final Field fld, final Exporter exporter) throws ContainerException {
            try {
                fld.accept(this, exporter);
            } catch (ReferenceMergerVisitorContainerException e) {
                // Restores the original checked ContainerException so merge handles it in its
                // Exception branch.
                throw e.getContainerException();
            }
        }
    }
}
