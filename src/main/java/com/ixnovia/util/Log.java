package com.ixnovia.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The framework's log: debug, warning and error messages through java.util.logging under the
 * logger "com.ixnovia", and plain output lines for the command line tools.
 */
public class Log {

    private static final Logger logger = Logger.getLogger("com.ixnovia");

    private Log() {
    }

    /** A debug message. */
    public static void deb(String msg) {
        logger.fine(msg);
    }

    /** A debug message of the given source (a class name). */
    public static void deb(String msg, String source) {
        logger.logp(Level.FINE, source, null, msg);
    }

    /** A line for the user of a command line tool. */
    public static void prn(String msg) {
        System.out.println(msg);
    }

    public static void warn(String msg) {
        logger.warning(msg);
    }

    public static void warn(Throwable t) {
        logger.log(Level.WARNING, String.valueOf(t.getMessage()), t);
    }

    public static void warn(String msg, Throwable t) {
        logger.log(Level.WARNING, msg, t);
    }

    public static void err(String msg) {
        logger.severe(msg);
    }

    public static void err(Throwable t) {
        logger.log(Level.SEVERE, String.valueOf(t.getMessage()), t);
    }

    public static void err(String msg, Throwable t) {
        logger.log(Level.SEVERE, msg, t);
    }
}
