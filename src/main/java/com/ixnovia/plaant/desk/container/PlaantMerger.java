/*
 * Copies the changes held in a source container into a PlaantContainer, one record at a time.
 * merge inserts, removes or updates a record according to the state of its key, marks it finished,
 * and then hands its fields to the inner FieldTypeSwitch visitor. For reference, table and
 * composite fields, the visitor merges the linked records recursively and then creates, removes or
 * adjusts owner links and main flags in the target. The finished list is shared by these recursive
 * calls, so a record is written at most once per pass, and startMerge must clear it before each
 * new pass.
 */
package com.ixnovia.plaant.desk.container;

import com.ixnovia.plaant.desk.AddExceptionWrapper;
import com.ixnovia.plaant.desk.DeleteExceptionWrapper;
import com.ixnovia.plaant.desk.UpdateExceptionWrapper;
import com.ixnovia.plaant.desk.container.impl.PlaantCompositeField;
import com.ixnovia.plaant.desk.container.impl.PlaantTableField;
import com.ixnovia.plaant.msg.NewsEvent;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Merger;
import com.ixnovia.plaant.sync.MergerException;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;

import java.util.ArrayList;
import java.util.List;

public class PlaantMerger implements Merger {
	
    /**
     * Holds the records that reference, table and composite fields point to; this class only reads
     * it, by key, through get.
     */
    private Container from;
	/**
	 * Receives the inserts, removes and updates, plus the owner-link, main-flag and pending-event
	 * adjustments.
	 */
	private PlaantContainer to;
	private FieldTypeSwitch fieldTypeSwitch;
	/**
	 * Holds the records already merged in the current pass. Lookup uses contains, so Record
	 * equality decides what counts as a duplicate.
	 */
	private List finishedRecords = new ArrayList();
    
	public PlaantMerger(Container from, PlaantContainer to) {
		this.from = from;
		this.to = to;
        fieldTypeSwitch = new FieldTypeSwitch();
	}

	public void merge(Record rc, Exporter exporter) throws MergerException {
        if(finishedRecords.contains(rc))
            return;
        
        boolean deleted = false;
        PlaantUniqueKey rcKey = (PlaantUniqueKey)rc.getKey();
        
        // A transient key always leads to an insert, so a record that is both transient and
        // deleted has nothing in the target to remove. It is skipped and is not marked finished.
        if(rcKey.isDeleted() && rc.getKey().isTransient()) {
            return;
        }
		
        try {
	        // Transient is tested before deleted: a transient key means insert, a stored key
	        // marked deleted means remove, and any other key means update.
	        if(rc.getKey().isTransient()) {
	    		to.insert(rc);
	        }
	        else if(rcKey.isDeleted()) {
	            to.remove(rc);
	            deleted = true;
	        }
	        else
	    		to.update(rc);
		}
		catch(ContainerException e) {
            throw new MergerException(e);
        }
		
        // The record is marked before its fields are visited because the visitor calls merge again
        // for linked records, and this mark is what stops cycles. Example: A references B and B
        // references A; merge(A) writes and marks A, visits B and merges it, and B's visit of A
        // returns at the first check.
        finishedRecords.add(rc);

        Field[] flds = rc.getFields();
		for(int j = 0; j < flds.length; j++) {
			Field fld = flds[j];
            
            // a deleted record skips its table (2) and composite (3) fields
            if(deleted) {
                // The other fields of a removed record are still visited, so the records it
                // references are still merged.
                if(fld.getType() == Field.COMPOSITE || fld.getType() == Field.TABLE)
                    continue;
            }
            try {
				// The record goes in as the visitor's data, and each visit method reads it back as
				// the master record.
				fieldTypeSwitch.visitField(fld, rc);
            }
            catch(ContainerException e) {
                throw new MergerException(e);
            }
		}
	}

	public void endMerge() {
	}

	/**
	 * Must run before each pass; otherwise records merged in an earlier pass would be skipped.
	 */
	public void startMerge() {
        finishedRecords.clear();
	}
    
    /**
     * Does the field-specific part of merge, using the enclosing merger's from and to containers
     * and calling merge recursively for linked records. Simple and binary fields get no extra
     * step.
     */
    class FieldTypeSwitch implements FieldVisitor {
        public Object visit(SimpleField sf, Object data) {
            return null;
        }

        /**
         * The referenced record is merged first, so it is written before createReference links the
         * master to it. The link is created only when the reference key is transient. A null key,
         * or a key with no source record, leaves the master's links untouched.
         */
        public Object visit(ReferenceField rf, Object data) {
            try {
                Record masterRecord = (Record)data;
                
                UniqueKey key = rf.getKey();
                if(key == null)
                    return data;
                
                Record ref = from.get(key);
                if(ref != null) {
                    PlaantMerger.this.merge(ref, null);
                    
                    if(key.isTransient()) {
                        PlaantMerger.this.to.createReference(rf.getLocalName(),
                                masterRecord, ref);
                    }
                }
                
            } catch (ContainerException e) {
                // Visit methods declare no checked exceptions, so the ContainerException is
                // carried out in this unchecked wrapper.
                throw new PlaantMergerException(e);
            }        	
        	return data;
        }

        /**
         * Each table key found in the source is merged. Its owner link is then created for a
         * transient key, removed for a deleted key, or adjusted otherwise. A key with no source
         * record only has its owner link adjusted. After the loop the table's main flag is set.
         */
        public Object visit(TableField tf, Object data) {
        	/** parcourt tous les enregistrements
        	 */
            Record masterRecord = (Record)data;
            UniqueKey[] key = ((PlaantTableField)tf).getKeysInternal();
            
            for(int i=0;i<key.length;i++)
            {
                PlaantUniqueKey uniqueKey = (PlaantUniqueKey)key[i];
                try {
                    
                    // Null keys are skipped, and so are transient-deleted keys, for the same
                    // reason as in merge.
                    if(uniqueKey == null)
                        continue;

                    if(uniqueKey.isDeleted() && uniqueKey.isTransient()) {
                        continue;
                    }

                    
                    Record ref = from.get(uniqueKey);
                    if(ref == null) {
                        PlaantMerger.this.to.adjustOwnerReference(uniqueKey, tf.getLocalName(), (PlaantUniqueKey)masterRecord.getKey());
                        
                    } else {                   
                        PlaantMerger.this.merge(ref, null);
                        
                        if(uniqueKey.isTransient()) {
                            PlaantMerger.this.to.createOwnerReference(ref, tf.getDomain().getQName(),
                                    tf.getLocalName(), masterRecord);
                        } else if(uniqueKey.isDeleted()) {
                            PlaantMerger.this.to.removeOwnerReference(ref, tf.getDomain().getQName(), tf.getLocalName(),masterRecord);
                        } else {
                            PlaantMerger.this.to.adjustOwnerReference(uniqueKey, tf.getLocalName(), (PlaantUniqueKey)masterRecord.getKey());
                        }
                        
                        // If the latest pending news event for the row's domain was raised for
                        // this row, that is, its source equals the row's real primary key, the
                        // event is given the master's primary key as its owner.
                        NewsEvent lastUpdatedEvent = PlaantMerger.this.to.getMessages().peekMessage(ref.getDomain());
                        if(lastUpdatedEvent != null) {
                            Object realPk = PlaantMerger.this.to.getPk(ref.getKey());
                            
                            if(realPk != null && lastUpdatedEvent!=null && realPk.equals(lastUpdatedEvent.getSource()))
                                lastUpdatedEvent.setOwnerPK(PlaantMerger.this.to.getPk(masterRecord.getKey()));
                        }
                    }
                    
                } catch (ContainerException e) {
                    throw new PlaantMergerException(e);
                }
            }
            
            try {

                // With no main key, or a deleted one, the three-argument adjustMainFlag runs;
                // otherwise the main key is passed along as well.
                PlaantUniqueKey mainPK = ((PlaantTableField)tf).getMainPrimaryKey();
                if(mainPK == null || mainPK.isDeleted())
                    PlaantMerger.this.to.adjustMainFlag(masterRecord.getDomain().getQName(), tf.getLocalName(), (PlaantUniqueKey)masterRecord.getKey());
                else 
                    PlaantMerger.this.to.adjustMainFlag(masterRecord.getDomain().getQName(), tf.getLocalName(), (PlaantUniqueKey)masterRecord.getKey(), mainPK);
                
            } catch (ContainerException e) {
                throw new PlaantMergerException(e);
            }
            
            return data;
        }

        /**
         * Unlike the table case, the merged record's own key decides the owner link, and a stored
         * key that is neither transient nor deleted gets no owner-link call. A null key, or a key
         * absent from the source, skips everything, including the main flag.
         */
        public Object visit(CompositeField cf, Object data) {
            try {
                Record masterRecord = (Record)data;
                UniqueKey key = ((PlaantCompositeField)cf).getKeyInternal();
                if(key == null) {
                    return data;
                }
                
                Record ref = from.get(key);
                if(ref != null) {
                    PlaantMerger.this.merge(ref, null);
                    
                    PlaantUniqueKey uniqueKey = (PlaantUniqueKey)ref.getKey();
                    if(uniqueKey.isTransient()) {
                    	PlaantMerger.this.to.createOwnerReference(ref, cf.getDomain().getQName(),
                                cf.getLocalName(), masterRecord);
                    } else if(uniqueKey.isDeleted()) {
                        PlaantMerger.this.to.removeOwnerReference(ref, cf.getDomain().getQName(), cf.getLocalName(),masterRecord);
                    }
                    
                    // The real key is fetched even when no event is pending; the combined test
                    // below covers both the null event and the null key.
                    NewsEvent lastUpdatedEvent = PlaantMerger.this.to.getMessages().peekMessage(ref.getDomain());
                    Object realPk = PlaantMerger.this.to.getPk(ref.getKey());
                    
                    if(realPk != null && lastUpdatedEvent!=null && realPk.equals(lastUpdatedEvent.getSource()))
                        lastUpdatedEvent.setOwnerPK(PlaantMerger.this.to.getPk(masterRecord.getKey()));
                    
                    PlaantMerger.this.to.adjustMainFlag(masterRecord.getDomain().getQName(), cf.getLocalName(), (PlaantUniqueKey)masterRecord.getKey());
                }
                
                
            } catch (ContainerException e) {
                throw new PlaantMergerException(e);
            }        	
            
            return data;
        }

        public Object visit(BinaryField bf, Object data) {
            return null;
        }
        
        /**
         * Runs the matching visit method with rc as the data. The three wrapper exceptions pass
         * through unchanged; any other exception, including PlaantMergerException, is rethrown
         * inside a RuntimeException.
         */
        public void visitField(Field field, Record rc) throws ContainerException {
            try {
                field.accept(this, rc);
            }
            catch(AddExceptionWrapper e) {
                throw e;
            } catch(UpdateExceptionWrapper e) {
                throw e;
            } catch(DeleteExceptionWrapper e) {
                throw e;
            } catch(Exception e) {
            	throw new RuntimeException(e);
            }
        }
        
        /**
         * Unchecked carrier for a ContainerException raised inside a visit method;
         * getContainerException returns the original.
         */
        class PlaantMergerException extends RuntimeException {
        	
        	private ContainerException containerException;
        	
        	public PlaantMergerException(ContainerException containerException) {
        		this.containerException = containerException;
        	}
        	
        	public ContainerException getContainerException() {
        		return containerException;
        	}
        	
        }
    }
}
