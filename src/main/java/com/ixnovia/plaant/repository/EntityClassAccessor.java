/*
 * Lets scripting expressions read a record's fields and call the desk entity's methods by name.
 * createMemberAccessor tries public methods of the entity's class before record fields. A visitor
 * turns each field into a marshalled value, a nested accessor, an array of accessors or the
 * marshalling null object. Accessors built for referenced, table and composite records carry no
 * entity, so only fields are visible through them. Writing and casting are not supported.
 */
package com.ixnovia.plaant.repository;

import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.ObjectFactoryMap;
import com.ixnovia.marshalling.objects.Castable;
import com.ixnovia.marshalling.objects.NameRegister;
import com.ixnovia.marshalling.objects.NameRegisterException;
import com.ixnovia.marshalling.objects.RScriptException;
import com.ixnovia.plaant.businessFunctions.RecordsArray;
import com.ixnovia.plaant.dbdef.FieldToDataObjectAdapter;
import com.ixnovia.plaant.desk.Entity;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;

import java.lang.reflect.Method;

/**
 * Entity (desk) proxy for the scripting expressions.
 * Methods access database fields of Record or functions that can exist in the desk class.
 */
public class EntityClassAccessor implements NameRegister, Castable {
	static {
    	// Runs once when the class loads and adds it to the marshalling object factory map.
    	ObjectFactoryMap.getInstance().addInternal(EntityClassAccessor.class);
    }
    
	private final Record rec;
	private final Entity entity;
	
	
	public EntityClassAccessor(Record rec, Entity entity) {
		this.rec = rec;
		this.entity = entity;
	}

	
	/**
	 * Returns the first public method whose name matches, inherited ones included, ignoring
	 * parameter lists; returns null when none matches.
	 */
	private static Method findMethod(Class entityClass, String method) {
		Method[] ma = entityClass.getMethods();
		Method m = null;
		for (int i = 0; i < ma.length; i++) {
			if(ma[i].getName().equals(method)) {
				m = ma[i];
				break;
			}
		}
		return m;
	}

	public Object createMemberAccessor(String member) throws Exception {	
		// A method of that name wins over a record field with the same name.
		if(entity != null && findMethod(entity.getClass(), member) != null) {
			return new EntityMethodCaller(rec, entity, member);
		}
		
		Field f = rec.getField(member);
		if(f == null) {
			// Unknown names fail here, with the desk's qualified name in the message.
			throw new RScriptException("No member "+member+" in the desk "+rec.getDomain().getQName());
		}
		
		return f.accept(new FieldVisitor() {
			public Object visit(SimpleField sf, Object data) {
				return FieldToDataObjectAdapter.toMarshalled(sf, sf.getValue());
			}

			public Object visit(ReferenceField rf, Object data) {
				Record refRec = rf.getReferencedRecord();
				// Nested accessors carry no entity, so the referenced record's fields are
				// reachable but desk methods are not.
				return new EntityClassAccessor(refRec,null);
			}

			public Object visit(TableField tf, Object data) {
				RecordsArray tar = tf.getTableRecordsArray();
				tar.getSize();
				// An empty table still yields an array object, not null.
				if(tar.getSize() == 0) {
					return MarshallingUtils.newArrayObject(EntityClassAccessor.class, 1);	
				}

				EntityClassAccessor[] entAcs = new EntityClassAccessor[tar.getSize()];
				for (int j=0;j<entAcs.length;j++) {
					// Each row becomes its own accessor at the same index, so a three-row table
					// gives a three-element array.
					Record item = tf.getTableRecordsArray().getRecord(j);
					entAcs[j] = new EntityClassAccessor(item,null);
				}
				try {
					return MarshallingUtils.newArrayObject(EntityClassAccessor.class, 1, entAcs);
				} catch (MarshallingException e) {
					// visit declares no checked exceptions, so a marshalling failure is wrapped in
					// an unchecked one.
					throw new RuntimeException(e);
				}
			}

            public Object visit(CompositeField cf, Object data) {
				// A composite without a key has no record to read, so scripts get the marshalling
				// null object.
				if(cf.getKey() == null) {
				    return MarshallingUtils.getNullObject();
				} 
				
				Record compoRec = cf.getCompositeRecord();
				return new EntityClassAccessor(compoRec,null);
            }
            public Object visit(BinaryField bf, Object data) {
                throw new UnsupportedOperationException("Binary data type cannot be referenced in a transition expression");
            }
		}, null);
	}


	public void update(String name, Object value) throws NameRegisterException {
		throw new UnsupportedOperationException("todo");
	}

	public Object get(String name) throws NameRegisterException {
		try {
			return createMemberAccessor(name);
		} catch(RuntimeException ex) {
			// Unchecked exceptions pass through unchanged; checked ones are wrapped, since get may
			// only throw NameRegisterException.
			throw ex;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public boolean has(String name) {
		// True when either a field or an entity method matches, which are the two sources
		// createMemberAccessor uses.
		if(rec.hasField(name))
			return true;
		if(entity != null && findMethod(entity.getClass(), name) != null)
			return true;
		return false;		
	}
	
	
	public Object cast(Object o) throws ClassCastException {
		throw new UnsupportedOperationException("todo");
	}

	public void insertToArray(Object array, int index, Class castClass) throws ClassCastException {
		throw new UnsupportedOperationException("todo");
	}

	public static Class getFactoryClass() {
		return null;
	}

	String getDeskName() {
		return rec.getDomain().getQName();
	}
}
