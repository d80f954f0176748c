/*
 * Reference from a chain to one device: it pairs a new Dev for the class name with the device's
 * parameter object, and it has no listeners.
 */
package com.ixnovia.plaant.dbdef.chains;

import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.reports.apimodel.Device;
import com.ixnovia.reports.apimodel.DeviceListenerRef;
import com.ixnovia.reports.apimodel.DeviceRef;
import com.ixnovia.reports.apimodel.Params;
import com.ixnovia.reports.apimodel.ReportsModelException;

public class DevRef extends AbstractReportsElement implements DeviceRef {

    final Device dev;
    final DeviceParams params;

    public DevRef(String devClass, DataObject params) {
        // Each reference creates its own Dev, so two references to the same class do not share a
        // device object.
        this.dev = new Dev(devClass);
        this.params = new DeviceParams(params);
    }

    public Device getReferencedDevice() {
        return dev;
    }

    public Params getParams() throws ReportsModelException {
        return params;
    }

    /**
     * Returns an empty array, never null.
     */
    public DeviceListenerRef[] getListeners() throws ReportsModelException {
        return new DeviceListenerRef[0];
    }
}
