/*
 * Builds a fixed CSV export chain with two device references, in order. The first is a
 * PlaantBroker configured with the given desk name and an empty export document. The second is an
 * Xslt device whose begin template writes CSV headers and whose run template writes rows, with no
 * end template. The storage filter is "plain".
 */
package com.ixnovia.plaant.dbdef.chains;

import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.device.Xslt;
import com.ixnovia.reports.devices.PlaantBroker;

public class CSVChain extends InternalChain {

    public CSVChain(String deskName) {
        // "CSV" becomes both the chain name and its bundle key.
        super("CSV");
        this.storage = "plain";
        try {

            DataObject pbParams = PlaantBroker.getDefaultParams();
            // Starts from the broker's defaults and overrides only the desk name and export
            // document.
            pbParams.setObject("http://www.ixnovia.com/reports/device/plaantBroker/params/deskName", MarshallingUtils.newStringObject(deskName));
            pbParams.setObject("http://www.ixnovia.com/reports/device/plaantBroker/params/exportDoc", MarshallingUtils.newStringObject(""));

            DevRef pbRef = new DevRef(PlaantBroker.class.getName(), pbParams);

            DataObject xslParams = Xslt.getDefaultParams();
            // Template parameter keys end with '/', unlike the broker keys; they are set exactly
            // as written.
            xslParams.setObject("http://www.ixnovia.com/reports/device/xslt/params/beginTemplate/", MarshallingUtils.newStringObject("/defs/reports/xslt/csv-headers.xslt"));
            xslParams.setObject("http://www.ixnovia.com/reports/device/xslt/params/runTemplate/", MarshallingUtils.newStringObject("/defs/reports/xslt/csv.xslt"));
            xslParams.setObject("http://www.ixnovia.com/reports/device/xslt/params/endTemplate/", MarshallingUtils.newStringObject(""));

            DevRef xslRef = new DevRef(Xslt.class.getName(), xslParams);

            // refs keeps insertion order, so getDeviceReferences returns the broker before the
            // XSLT device.
            this.refs.add(pbRef);
            this.refs.add(xslRef);
        } catch (ReportException e) {
            throw new RuntimeException(e);
        } catch (MarshallingException e) {
            throw new RuntimeException(e);
        }
    }
}
