package com.ixnovia.plaant.swing.quickreports;

import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;

public class FormTest {

    /**
     * A save whose stream cannot be written ends with the write error.
     */
    @Test(expected = IOException.class)
    public void aWriteErrorFailsTheSave() throws Exception {
        Form form = new Form("quick-report", "com.ixnovia.erp.customer.Customer", true, false);
        form.Save(new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        });
    }
}
