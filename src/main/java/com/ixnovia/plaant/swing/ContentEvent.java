/*
 * Event carrying a type string plus an optional message and data string, used to route content
 * actions among the view, controller and model.
 */
package com.ixnovia.plaant.swing;

public class ContentEvent extends java.util.EventObject {
    static final String CONTROL_EVENT = "CONTROL_EVENT";
    static final String EDIT_EVENT = "EDIT_EVENT";
    static final String OPEN_EVENT = "OPEN_EVENT";

    private String eventMessage;
    private String eventType;
    private String eventData;

    /**
     * The type string also serves as the event source, so it must be non-null: EventObject rejects
     * a null source, and each check calls equals on it.
     */
    public ContentEvent(String strEventType) {
        super(strEventType);
        eventType = strEventType;
    }

    public void setMessage(String strMsg) {
        eventMessage = strMsg;
    }

    public String getMessage() {
        return eventMessage;
    }

    public void setData(String evtData) {
        eventData = evtData;
    }

    public String getData() {
        return eventData;
    }

    /**
     * Matches by string equality, so an event built with any other type string answers false to
     * all three checks.
     */
    public boolean isControlEvent() {
        if (eventType.equals(CONTROL_EVENT)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isEditEvent() {
        if (eventType.equals(EDIT_EVENT)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOpenEvent() {
        if (eventType.equals(OPEN_EVENT)) {
            return true;
        } else {
            return false;
        }
    }

}
