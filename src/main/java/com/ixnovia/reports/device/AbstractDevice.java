package com.ixnovia.reports.device;

import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.apimodel.DeviceRef;
import com.ixnovia.reports.job.Block;
import com.ixnovia.reports.job.JobSpecification;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the devices of a chain. The job sets each device up, then links it to the device before
 * it, whose blocks it reads; a device without input is the source of the chain. read() returns
 * null when the device has no more blocks.
 */
public abstract class AbstractDevice {

    protected DeviceRef ref;
    protected JobSpecification js;
    /** The device whose blocks this one reads; null for the first device of the chain. */
    protected AbstractDevice input;

    private final List listeners = new ArrayList();

    /**
     * Told of every block a device hands on.
     */
    public interface Listener {
        public void onDataLeaving(AbstractDevice device, Block block);
    }

    public void setup(DeviceRef ref, JobSpecification js) throws ReportException {
        this.ref = ref;
        this.js = js;
    }

    /**
     * Links the device to its input; the input's content type must be one this device accepts.
     */
    public void setInput(AbstractDevice input) throws ReportException {
        if (!acceptContentType(input.getContentType())) {
            throw new ReportException(getClass().getName() + " does not accept " + input.getContentType()
                    + " from " + input.getClass().getName());
        }
        this.input = input;
    }

    public abstract boolean acceptContentType(String contentType);

    public abstract String getContentType();

    public abstract Block read() throws ReportException;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * True once the job's cancel monitor reports a cancel.
     */
    public boolean isCancelled() {
        return js.getCancelMonitor().isCancelled();
    }

    protected void fireOnDataLeaving(Block block) {
        for (int i = 0; i < listeners.size(); i++) {
            ((Listener) listeners.get(i)).onDataLeaving(this, block);
        }
    }
}
