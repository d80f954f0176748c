package com.ixnovia.plaant.www.util;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * Messages for the user kept in the HTTP session until the next page shows them,
 * and filters making text safe for HTML and JavaScript.
 */
public class Messages {

    /** session attribute holding the List of messages */
    public static final String SESSION_KEY = "com.ixnovia.plaant.www.util.Messages";

    /**
     * Adds a plain text message to the session.
     */
    public static void addMessage(String msg, HttpSession session) {
        synchronized (session) {
            getList(session, true).add(msg);
        }
    }

    /**
     * Adds a message written in HTML; it is kept as text without the markup.
     */
    public static void addHtmlMessage(String msg, HttpSession session) {
        synchronized (session) {
            getList(session, true).add(removeHtmlTags(msg));
        }
    }

    public static boolean existMessages(HttpSession session) {
        List l = getList(session, false);
        return l != null && !l.isEmpty();
    }

    /**
     * Returns the messages of the session and removes them from it.
     */
    public static List getMessages(HttpSession session) {
        synchronized (session) {
            List l = getList(session, false);
            session.removeAttribute(SESSION_KEY);
            return l == null ? new ArrayList() : l;
        }
    }

    private static List getList(HttpSession session, boolean create) {
        synchronized (session) {
            List l = (List) session.getAttribute(SESSION_KEY);
            if (l == null && create) {
                l = new ArrayList();
                session.setAttribute(SESSION_KEY, l);
            }
            return l;
        }
    }

    /**
     * Escapes the characters with a meaning in HTML; null gives "".
     */
    public static String filter(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '&':
                sb.append("&amp;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Replaces spaces by non-breaking spaces; null gives "".
     */
    public static String filterSpace(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                sb.append("&nbsp;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Escapes a message for a single-quoted JavaScript string that itself sits in a
     * double-quoted one, as in setTimeout(" alert('...')"); new lines are kept.
     */
    public static String filterJSMessage(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '\\':
                sb.append("\\\\\\\\");
                break;
            case '\'':
                sb.append("\\\\\\'");
                break;
            case '"':
                sb.append("\\\"");
                break;
            case '\n':
                sb.append("\\\\n");
                break;
            case '\r':
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Removes the HTML tags (a '<' followed by a letter, '/' or '!' up to the next '>') from the
     * text; null gives "".
     */
    public static String removeHtmlTags(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(text.length());
        boolean inTag = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inTag) {
                if (c == '>') {
                    inTag = false;
                }
            } else if (c == '<' && i + 1 < text.length()
                    && (Character.isLetter(text.charAt(i + 1)) || text.charAt(i + 1) == '/'
                        || text.charAt(i + 1) == '!')) {
                inTag = true;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
