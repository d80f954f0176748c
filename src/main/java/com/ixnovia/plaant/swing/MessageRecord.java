package com.ixnovia.plaant.swing;

import java.text.DateFormat;
import java.util.Date;

/**
 * One message of the message row history with the time it came.
 */
public class MessageRecord {
    private String text;
    private Date time;

    public MessageRecord(String text) {
        this.text = text;
        this.time = new Date();
    }

    /**
     * The history list shows the time followed by the text.
     */
    public String toString() {
        return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(time) + "  " + text;
    }
}
