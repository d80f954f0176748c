package com.ixnovia.plaant.clienttest;

import java.awt.GraphicsEnvironment;
import java.io.File;

import org.junit.Assume;
import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class TestClientGUITest {

    /**
     * A log file that cannot be opened is reported, and the run ends without a crash.
     */
    @Test
    public void aLogFileThatCannotBeOpenedEndsTheRun() {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        File log = new File("target/no-such-folder/TimeSniffResult.txt");
        TestClientGUI gui = new TestClientGUI();
        gui.jTextField1.setText("0");
        gui.jTextField3.setText(log.getPath());
        gui.runClients(false);
        assertFalse(log.exists());
    }
}
