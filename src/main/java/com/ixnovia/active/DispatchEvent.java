package com.ixnovia.active;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * One event logged while an activity was dispatched: an id, a severity and a message that may
 * span several lines.
 */
public class DispatchEvent implements Serializable {

    /**
     * Severity of an event.
     */
    public static final class Severity implements Serializable {
        public static final Severity INFO = new Severity("INFO");
        public static final Severity WARNING = new Severity("WARNING");
        public static final Severity ERROR = new Severity("ERROR");

        private final String name;

        private Severity(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }

        /**
         * The name written for the locale, e.g. "Info".
         */
        public String toString(Locale locale) {
            return name.substring(0, 1) + name.substring(1).toLowerCase(locale);
        }

        public boolean equals(Object obj) {
            return obj instanceof Severity && ((Severity) obj).name.equals(name);
        }

        public int hashCode() {
            return name.hashCode();
        }
    }

    private final String eventId;
    private final Severity severity;
    private final String message;

    public DispatchEvent(String eventId, Severity severity, String message) {
        this.eventId = eventId;
        this.severity = severity;
        this.message = message;
    }

    public String getEventId() {
        return eventId;
    }

    public Severity getSeverity() {
        return severity;
    }

    /**
     * The message split at its line breaks.
     */
    public String[] toLines() {
        List lines = new ArrayList();
        StringTokenizer st = new StringTokenizer(message == null ? "" : message, "\r\n");
        while (st.hasMoreTokens()) {
            lines.add(st.nextToken());
        }
        return (String[]) lines.toArray(new String[lines.size()]);
    }
}
