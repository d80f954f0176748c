/*
 * Type-tagged event for settings, close, OK, cancel, function and shortcut actions. The type
 * string doubles as the event source and is compared by equality in the matching check, so any
 * other string matches none of them.
 */
package com.ixnovia.plaant.swing;

public class ControlEvent extends java.util.EventObject {
    static final String SETTINGS_EVENT = "SETTINGS_EVENT";
    static final String CLOSE_EVENT = "CLOSE_EVENT";
    static final String OK_EVENT = "OK_EVENT";
    static final String CANCEL_EVENT = "CANCEL_EVENT";
    static final String FUNCTION_EVENT = "FUNCTION_EVENT";
    static final String SHORTCUT_EVENT = "SHORTCUT_EVENT";

    private String eventType;

    /**
     * strEventType must be non-null: EventObject throws on a null source, and each check calls
     * equals on it.
     */
    public ControlEvent(String strEventType) {
        super(strEventType);
        eventType = strEventType;
    }

    public boolean isSettingsEvent() {
        if (eventType.equals(SETTINGS_EVENT)){
            return true;
        } else {
            return false;
        }
    }

    public boolean isCloseEvent() {
        if (eventType.equals(CLOSE_EVENT)){
            return true;
        } else {
            return false;
        }
    }

    public boolean isOKEvent() {
        if (eventType.equals(OK_EVENT)){
            return true;
        } else {
            return false;
        }
    }

    public boolean isCancelEvent() {
        if (eventType.equals(CANCEL_EVENT)){
            return true;
        } else {
            return false;
        }
    }

    public boolean isFunctionEvent() {
        if (eventType.equals(FUNCTION_EVENT)){
            return true;
        } else {
            return false;
        }
    }

    public boolean isShortcutEvent() {
        if (eventType.equals(SHORTCUT_EVENT)){
            return true;
        } else {
            return false;
        }
    }
}
