package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantCompositeField;
import com.ixnovia.plaant.desk.container.impl.PlaantEJBContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantTableField;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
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
import java.util.Iterator;
import java.util.List;

/**
 * Walks the records of a memory container the way PlaantMerger stores them, but writes nothing:
 * for each record it fires the create (transient key), delete (deleted key) or update trigger
 * through the EJB container, then goes on to the records its reference, table and composite
 * fields point to. Changes made by the triggers land in the memory container itself.
 */
public class PlaantTriggerMerger implements Merger {

	private PlaantMemoryContainer from;
	private PlaantEJBContainer to;
	/**
	 * Records whose triggers have fired since the last startMerge, so that records referring to
	 * each other fire once.
	 */
	private List finishedKeys = new ArrayList();
	private NestedKeys nestedKeys = new NestedKeys();

	public PlaantTriggerMerger(PlaantMemoryContainer from, PlaantEJBContainer to) {
		this.from = from;
		this.to = to;
	}

	public void merge(Record rc, Exporter exporter) throws MergerException {
		PlaantUniqueKey key = (PlaantUniqueKey) rc.getKey();
		if (finishedKeys.contains(key))
			return;
		// never stored and already deleted: nothing to trigger
		if (key.isDeleted() && key.isTransient())
			return;
		finishedKeys.add(key);

		try {
			if (key.isTransient()) {
				to.fireCreateTrigger(rc);
			} else if (key.isDeleted()) {
				to.fireDeleteTrigger(rc);
			} else {
				to.fireUpdateTrigger(rc);
			}
			// the trigger may have replaced the record in the container
			Record current = from.get(key);
			if (current == null)
				current = rc;

			List nested = new ArrayList();
			Field[] flds = current.getFields();
			for (int j = 0; j < flds.length; j++) {
				// a deleted record skips its table (2) and composite (3) fields
				if (key.isDeleted() && (flds[j].getType() == Field.TABLE || flds[j].getType() == Field.COMPOSITE))
					continue;
				flds[j].accept(nestedKeys, nested);
			}
			for (Iterator it = nested.iterator(); it.hasNext();) {
				Record ref = from.get((UniqueKey) it.next());
				if (ref != null)
					merge(ref, exporter);
			}
		} catch (ApplicationErrorException e) {
			throw new PlaantTriggerMergerException(e);
		} catch (ContainerException e) {
			throw new MergerException(e);
		}
	}

	/**
	 * Clears the guard so that records of an earlier pass fire again.
	 */
	public void startMerge() {
		finishedKeys.clear();
	}

	public void endMerge() {
	}

	/**
	 * Adds to the list given as param the keys of the records a field points to.
	 */
	class NestedKeys implements FieldVisitor {

		public Object visit(SimpleField field, Object param) {
			return param;
		}

		public Object visit(ReferenceField field, Object param) {
			if (field.getKey() != null)
				((List) param).add(field.getKey());
			return param;
		}

		public Object visit(TableField field, Object param) {
			PlaantUniqueKey[] keys = ((PlaantTableField) field).getKeysInternal();
			for (int i = 0; keys != null && i < keys.length; i++) {
				if (keys[i] != null)
					((List) param).add(keys[i]);
			}
			return param;
		}

		public Object visit(CompositeField field, Object param) {
			PlaantUniqueKey key = ((PlaantCompositeField) field).getKeyInternal();
			if (key != null)
				((List) param).add(key);
			return param;
		}

		public Object visit(BinaryField field, Object param) {
			return param;
		}
	}
}
