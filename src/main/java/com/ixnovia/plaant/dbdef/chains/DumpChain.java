/*
 * Builds a single-device XML chain: one PlaantBroker reference configured with the given desk name
 * and an empty export document. Its storage filter is "xmlappender".
 */
package com.ixnovia.plaant.dbdef.chains;

import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.devices.PlaantBroker;

public class DumpChain extends InternalChain {

    public DumpChain(String deskName) {
        // "XML" is both the chain name and the bundle key used for localization.
        super("XML");
        this.storage = "xmlappender";
        try {
            DataObject pbParams = PlaantBroker.getDefaultParams();
            pbParams.setObject("http://www.ixnovia.com/reports/device/plaantBroker/params/deskName", MarshallingUtils.newStringObject(deskName));
            pbParams.setObject("http://www.ixnovia.com/reports/device/plaantBroker/params/exportDoc", MarshallingUtils.newStringObject(""));
            DevRef pbRef = new DevRef(PlaantBroker.class.getName(), pbParams);
            // Only the broker is added; unlike CSVChain, no transformation device follows it.
            this.refs.add(pbRef);
        } catch (ReportException e) {
            throw new RuntimeException(e);
        } catch (MarshallingException e) {
            throw new RuntimeException(e);
        }
    }
}
