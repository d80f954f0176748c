/*
 * Runs a pull-based XSLT step in a device chain. setup compiles up to three templates from the
 * device parameters, and the run template is required. Each read then pulls one block from the
 * input and transforms it. Begin output is added ahead of the first block, and once the input runs
 * dry the end template is applied to the last input block. The started, finished and last fields
 * carry this state between calls and are never reset, so an instance serves a single run.
 */
package com.ixnovia.reports.device;

import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.marshalling.objects.impl.FindObjectVisitor;
import com.ixnovia.metadata.DefaultMetadata;
import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.apimodel.DeviceRef;
import com.ixnovia.reports.job.Block;
import com.ixnovia.reports.job.JobSpecification;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Transforms each XML block of its input with the run template. The begin template's output goes
 * before the first block's, the end template is applied to the last block and its output closes
 * the report. The templates are paths read from the URL in the job's "base" context parameter; an
 * empty path means no template.
 */
public class Xslt extends AbstractDevice {

    /**
     * Locations matched against each param's location metadata by
     * FindObjectVisitor.findByLocation.
     */
    public static final String BEGIN_TEMPLATE_URI = "http://www.ixnovia.com/reports/device/xslt/params/beginTemplate/";
    public static final String RUN_TEMPLATE_URI = "http://www.ixnovia.com/reports/device/xslt/params/runTemplate/";
    public static final String END_TEMPLATE_URI = "http://www.ixnovia.com/reports/device/xslt/params/endTemplate/";

    private Templates begin;
    private Templates run;
    private Templates end;

    private boolean started;
    private boolean finished;
    private byte[] last;

    /**
     * The three template paths, all empty.
     */
    public static DataObject getDefaultParams() {
        return MarshallingUtils.newDataObject(new Object[] {
            param(BEGIN_TEMPLATE_URI), param(RUN_TEMPLATE_URI), param(END_TEMPLATE_URI) });
    }

    private static Object param(String location) {
        return AnnotatedObjectFactory.annotate(MarshallingUtils.newStringObject(""),
                new DefaultMetadata(null, null, null, null, null, null, null, null, null, location));
    }

    public void setup(DeviceRef ref, JobSpecification js) throws ReportException {
        super.setup(ref, js);
        try {
            // Templates are compiled once here and reused for every block; a ReportException
            // passes through unchanged, and any other failure, such as a cast or template error,
            // is wrapped.
            DataObject params = ref.getParams().getData();
            begin = load(params, BEGIN_TEMPLATE_URI);
            run = load(params, RUN_TEMPLATE_URI);
            end = load(params, END_TEMPLATE_URI);
        } catch (ReportException e) {
            throw e;
        } catch (Exception e) {
            throw new ReportException(e);
        }
        if (run == null) {
            throw new ReportException("Run template parameter not specified.");
        }
    }

    private Templates load(DataObject params, String location) throws ReportException, TransformerException {
        Object[] res = FindObjectVisitor.findByLocation(params, location);
        // Only the first match counts; a missing or empty value means the template is not used,
        // which for the run template makes setup fail.
        if (res.length == 0 || "".equals(res[0].toString())) {
            return null;
        }
        String base = (String) js.getContextParameters().get("base");
        if (base == null) {
            throw new ReportException("No base URL to read the template " + res[0] + " from.");
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return TransformerFactory.newInstance().newTemplates(new StreamSource(base + res[0].toString()));
    }

    public boolean acceptContentType(String contentType) {
        // Accepts any type ending in xml, such as text/xml or application/xhtml+xml; null is
        // refused.
        return contentType != null && contentType.endsWith("xml");
    }

    /**
     * The media type the run template declares in its output.
     */
    public String getContentType() {
        // Null when the run template declares no media-type, and a following Xslt then refuses
        // this device in setInput.
        return run.getOutputProperties().getProperty(OutputKeys.MEDIA_TYPE);
    }

    public Block read() throws ReportException {
        // Once finished or cancelled, every later call returns null without reading the input
        // again.
        if (isCancelled() || finished) {
            return null;
        }
        Block in = input.read();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            finished = true;
            // With empty input, the first read gets null and returns null with neither begin nor
            // end output, because last was never set.
            if (end == null || last == null) {
                return null;
            }
            transform(end, last, out);
        } else {
            // Trace for input blocks A and B: the first call returns begin(A) followed by run(A)
            // in one block, the second run(B), the third end(B), the fourth null.
            if (!started && begin != null) {
                transform(begin, in.getBytes(), out);
            }
            started = true;
            last = in.getBytes();
            transform(run, last, out);
        }
        Block block = new Block(out.toByteArray());
        fireOnDataLeaving(block);
        return block;
    }

    private void transform(Templates templates, byte[] data, ByteArrayOutputStream out) throws ReportException {
        try {
            // A new Transformer is made for each call because it holds per-transform state, while
            // the compiled Templates are reused.
            templates.newTransformer().transform(new StreamSource(new ByteArrayInputStream(data)), new StreamResult(out));
        } catch (TransformerException e) {
            throw new ReportException(e);
        }
    }
}
