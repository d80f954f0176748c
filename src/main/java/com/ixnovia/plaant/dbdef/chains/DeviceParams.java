/*
 * Holds a device's parameter DataObject. Because the field is transient, the custom writeObject
 * and readObject carry it across Java serialization: it is marshalled to UTF-8 bytes, prefixed
 * with their length, and rebuilt on read.
 */
package com.ixnovia.plaant.dbdef.chains;

import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.UnmarshallFactory;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.reports.apimodel.Params;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Device parameters; the transient data object is serialized in marshalled UTF-8 form.
 */
public class DeviceParams extends AbstractReportsElement implements Params {
    /**
     * Excluded from default serialization; writeObject and readObject carry it instead.
     */
    private transient DataObject data;

    private void readObject(ObjectInputStream ois)
        throws MarshallingException, ClassNotFoundException, IOException {
        ois.defaultReadObject();
        // Reads back the length prefix written by writeObject; the byte count must match exactly.
        int length = ois.readInt();
        byte[] ba = new byte[length];
        int rd;
        int rest = length;
        int pos = 0;
        // A single read may return fewer bytes than requested, so reading repeats until all length
        // bytes are in. For example, 100 bytes arriving as 60 and 40 go to offsets 0 and 60.
        while (true) {
            rd = ois.read(ba, pos, rest);
            rest -= rd;
            if (rest == 0) {
                break;
            }
            pos += rd;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(ba);
        // Uses the same UTF-8 encoding that writeObject marshalled with.
        Object obj = UnmarshallFactory.newInstance().unmarshall(bis, "UTF-8");
        data = (DataObject) obj;
    }

    private void writeObject(ObjectOutputStream oos) throws MarshallingException, IOException {
        // Default fields go first, then the length and the bytes; readObject consumes them in this
        // same order.
        oos.defaultWriteObject();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        MarshallingUtils.marshallToStream(data, bos, "UTF-8");
        byte[] ba = bos.toByteArray();
        oos.writeInt(ba.length);
        oos.write(ba, 0, ba.length);
    }

    public DeviceParams(DataObject data) {
        this.data = data;
    }

    public DataObject getData() {
        return data;
    }
}
