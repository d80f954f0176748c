/*
 * Holds one record's field connectors keyed by field id, together with its primary key, stamp,
 * group info and a private property bag, and exposes them to the marshalling framework as a data
 * object. getFieldConnector does the main work. A plain id is looked up or created locally. A
 * dotted id such as "a.b" reads the reference value in field "a", turns it into a primary key,
 * fetches that record through the environment or desk, and asks it for "b". clone deep-copies the
 * key, stamp, fields and properties, and equals compares the key and every field.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.marshalling.AbstractMarshalledObject;
import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.objects.NameRegisterException;
import com.ixnovia.marshalling.objects.impl.AbstractDataObject;
import com.ixnovia.model.Stamp;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.PrimaryKeysCollectionState;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

public class RecordConnectorImpl extends AbstractDataObject implements RecordConnector, Serializable, Cloneable {
	
    static final long serialVersionUID = 1001L;
	
	//----------------------------------------------------------
	//  Data members
	//----------------------------------------------------------

    private Map fields;
    
    /**
     * Transient, so it is null after deserialization; getFieldConnector fills it from the
     * environment, or from PlaantUtilities, before following a dotted path.
     */
    private transient Desk desk;
    
    /**
     * Backing store for putProperty and getProperty; clone gives the copy its own table via
     * Properties.clone.
     */
    private Properties properties = new Properties();
	
    private GroupInfo groupInfo;
    
    /**
     * Transient as well; when it is set, referenced records are fetched through it rather than
     * through the desk.
     */
    private transient Environment environment;
    
    private PlaantUniqueKey primaryKey;
	
    private Stamp stamp;
	
	//----------------------------------------------------------
	//  Constructors
	//----------------------------------------------------------

	/** Default constructor */	
    public RecordConnectorImpl() {
        fields = new HashMap();
    }

     /**
     * Vrati kopii sebe
     */
    public Object clone() throws CloneNotSupportedException {
        RecordConnectorImpl retval = null;
        // super.clone makes a shallow copy, so the steps below replace the shared key, stamp,
        // field map and properties with copies.
        retval = (RecordConnectorImpl) super.clone();
        // primaryKey.clone is called without a null check, so clone requires a primary key to be
        // set.
        retval.setPrimaryKey((PlaantUniqueKey)primaryKey.clone());
        if (this.stamp != null) {
            retval.setStamp((Stamp)stamp.clone());
        }        
        if (fields != null) {
            // The copy map is keyed by each cloned connector's getId, so the copy's keys always
            // equal the connector ids.
            HashMap flds = new HashMap();
            Iterator it = fields.values().iterator();
            while (it.hasNext()) {
                FieldConnector fc = (FieldConnector)((FieldConnector) it.next()).clone();
                flds.put(fc.getId(),fc);
            }
            retval.setFields(flds);
        }
        retval.properties = (Properties)properties.clone();
        return retval;
    }
    public FieldConnector getFieldConnector(String fieldId) {
        //Pokud neobsahuje '.' pak hledej lokalne, jinak vyhledej v nadrizene entite a predej to dal
        int firstDot=-1;
        // A missing plain id gets a new empty connector that is stored, so later calls return the
        // same instance and the field then shows up in getFields and equals.
        if ((firstDot = fieldId.indexOf('.')) == -1) {
            if (fields.get(fieldId) == null) {
                fields.put(fieldId,new FieldConnectorImpl(fieldId,null));
            }
            return (FieldConnector)fields.get(fieldId);
        }
        // A dotted id stored locally, for example through addFieldConnector, wins over following
        // the reference.
        if (fields.containsKey(fieldId)) {
                return (FieldConnector)fields.get(fieldId);
        }
        if (desk==null) {
            if (environment==null) {
                desk = PlaantUtilities.getDesk((Properties) null);
            } else {
                desk = environment.getDesk();
            }
        }
        // The split is at the first dot only: "a.b.c" gives supername "a" and subname "b.c", which
        // the referenced record resolves again in the same way.
        String supername = fieldId.substring(0,firstDot);
        String subname = fieldId.substring(firstDot+1,fieldId.length());
        // This recursive call creates an empty local field when the reference field is unknown, so
        // that case ends in the null-value branch below.
        Object refPK = getFieldConnector(supername).getValue();
        if (refPK == null) {
            // Connectors built for unresolved paths are returned but never stored in fields.
            return new FieldConnectorImpl(fieldId,null);
        }
        PlaantUniqueKey refPuk = null;
        PrimaryKeyCollection pkc = null;
        if (refPK instanceof PlaantUniqueKey) {
            refPuk = (PlaantUniqueKey) refPK;
        } else if (refPK instanceof PrimaryKeyCollection) {
            pkc = (PrimaryKeyCollection) refPK;
        } else {
            throw new IllegalStateException("Nepripustny typ hodnoty v poli "+supername+":"+refPK.getClass().getName()+",povoleno je pouze PrimaryKeyCollection,PlaantUniqueKey");
        }
        //Pokud se jedna o PrimaryKeyCollection dotaz ho na hlavni PrimaryKey
        if (pkc !=null) {
            // The collection is loaded from the desk unless it is already FETCHED or GUI_FINISHED,
            // and never while this record's own key is transient; then its main primary key is
            // used.
            if (!(pkc.getState().equals(PrimaryKeysCollectionState.FETCHED)
                 || pkc.getState().equals(PrimaryKeysCollectionState.GUI_FINISHED))
                && ! primaryKey.isTransient() ) {//nemuze byt dotazovano nad transientni entitou
                pkc.getPrimaryKeys(desk,primaryKey,supername,null);
            }
            refPuk = pkc.getMainPrimaryKey();
        }
        // A missing or transient referenced key gives an empty connector instead of a lookup.
        if ((refPuk != null) && (!refPuk.isTransient()) ) {//V kontejneru muze byt transientni puk
            try {
                RecordConnector refRc;
                if (environment == null) {
                    refRc = desk.getRecordConnector(refPuk);
                } else {
                    refRc = environment.getRecordConnector(refPuk);
                }
                return refRc.getFieldConnector(subname);
            } catch (RecordNotFoundException e) {
                Log.warn(e);
                
                return new FieldConnectorImpl(fieldId,null);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
        return new FieldConnectorImpl(fieldId,null);
    }

    /**
     * A null connector is ignored; one with an existing id replaces the earlier entry.
     */
    public void addFieldConnector(FieldConnector connector) {
        if (connector != null) {
            fields.put(connector.getId(), connector);
        }
    }

    /**
     * This is the map's live values view, not a copy.
     */
    public Collection getFields() {
        return fields.values();
    }

    public void clearFields() {
        fields.clear();
    }

    public String toString() {

        StringBuffer buff = new StringBuffer();
        buff.append("Rc for pk=").append(primaryKey).append("\n{");

        Iterator iter = fields.values().iterator();
        while (iter.hasNext()) {
            buff.append((FieldConnector)iter.next()).append("\n");
        }
        // The identity hash tells apart equal records in log output.
        buff.append(System.identityHashCode(this));
        buff.append("}\n");

        return buff.toString();
    }

    private static Pattern pattern = Pattern.compile("(\n)+");

    private static String indentTab(String input) {
        return input;
    }

    /**
     * Marshalling callback; only FieldConnector objects are accepted.
     */
    public void addObject(Object object) throws MarshallingException {
        if (object instanceof FieldConnector)
            addFieldConnector((FieldConnector) object);
        else
            throw new MarshallingException("Invalid object type: "+ object.getClass() +
                                           " - FieldConnector expected");
    }
    
    /**
     * The order follows HashMap iteration, not insertion order.
     */
    public Object[] getData() {
        return getFields().toArray();
    }

    /**
     * Positional insert and set are rejected because fields are keyed by id, not by index.
     */
    public void insertObject(int index, Object object) throws MarshallingException {
        throw new UnsupportedOperationException("insertObject not supported in RecordConnector");
    }

    public void removeObject(Object object) throws MarshallingException {
        if (object instanceof FieldConnector)
            fields.remove(((FieldConnector) object).getId());
        else
            throw new MarshallingException("Invalid object type: "+ object.getClass() +
                                           " - FieldConnector expected");
    }
    
    public void removeObject(int index) throws MarshallingException {
    }

    public Object setObject(int index, Object object) throws MarshallingException {
        throw new UnsupportedOperationException("setObject not supported in RecordConnector");
    }

    /**
     * Names may be dotted paths, and an unknown plain name creates an empty field.
     */
    public Object findObject(String name) throws NameRegisterException {
        return getFieldConnector(name);
    }

    /**
     * Tells the marshalling framework to instantiate this class by default.
     */
    public static final class RecordConnectorFactory extends AbstractMarshalledObject.Factory {

        public String getDefaultClass() {
            return RecordConnectorImpl.class.getName();
        }
    }

    public Class getObjectFactoryClass() {
        return RecordConnectorFactory.class;
    }

    /**
     * Used only by clone to install the copied map.
     */
    private void setFields(HashMap fields) {
        this.fields = fields;
    }


    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(GroupInfo info) {
        groupInfo = info;
    }

    public boolean isGrouped() {
        return groupInfo!=null;
    }

    public void setPrimaryKey(PlaantUniqueKey primaryKey) {
        this.primaryKey = primaryKey;
    }

    public PlaantUniqueKey getPrimaryKey() {
        return primaryKey;
    }

    public boolean equals(Object obj) {
        if (obj instanceof RecordConnectorImpl) {
            RecordConnectorImpl recImpl = (RecordConnectorImpl)obj;
            // The key is dereferenced first, so equals needs a primary key to be set.
            if (!primaryKey.equals(recImpl.getPrimaryKey())) {
                return false;
            }
            // Equal sizes let one pass over this record's keys prove that both key sets match.
            if (fields.size() != recImpl.getFields().size()) return false;
            Set keySet = fields.keySet();
            Iterator iter = keySet.iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                FieldConnector tcon = (FieldConnector)fields.get(key);
                FieldConnector fcon = (FieldConnector)recImpl.fields.get(key);
                if (!tcon.equals(fcon)) {
                    return false;
                }
            }
            return true;
        } else if (obj instanceof PlaantUniqueKey) {
            // A bare PlaantUniqueKey matches the record whose key equals it.
            return obj.equals(primaryKey);
        }
        return false;
    }

    private String rowRepresentative;

    public void setRowRepresentative(String s) {
        rowRepresentative = s;
    }

    public String getRowRepresentative() {
        return this.rowRepresentative;
    }
    /**
     * @param environment The environment to set.
     */
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }
    /**
     * @return Returns the stamp.
     */
    public Stamp getStamp() {
        return stamp;
    }
    /**
     * @param stamp The stamp to set.
     */
    public void setStamp(Stamp stamp) {
        this.stamp = stamp;
    }
    /**
     *Metoda umožňující uchovávat si vlastní data v rámci daného RC.
     *Hodnota null daný klíč odstraní.
     * @param key klíč pod nímž se má daná hodnota uchovat
     * @param value hodnota
     */
    public void putProperty(Object key, Object value) {
        // A null key is ignored, and a null value removes the entry, because Properties, being a
        // Hashtable, rejects null keys and values.
        if(key==null) return;
        if(value==null){
            properties.remove(key);
        }else{
            properties.put(key, value);    
        }
    }
    /**
     * Metoda umožňující získat příslušná data která byla uložena metodou putProperty
     * @param key
     */
    public Object getProperty(Object key) {
        // This uses Hashtable.get, so Properties defaults do not apply, and a null key throws.
        return properties.get(key);
    }
}
