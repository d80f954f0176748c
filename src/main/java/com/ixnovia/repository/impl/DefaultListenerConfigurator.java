package com.ixnovia.repository.impl;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActivityEditor;
import com.ixnovia.active.ActivityTool;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.repository.ListenerConfigurator;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Properties;

/**
 * Configuration bean of a session listener that needs no settings. Run as an activity it takes no
 * input and gives its settings as the text of a properties file.
 */
public class DefaultListenerConfigurator implements ListenerConfigurator {

    /**
     * The settings shown by execute; subclasses add theirs.
     */
    protected Properties getSettings() {
        Properties p = new Properties();
        p.setProperty("class", getClass().getName());
        return p;
    }

    public InputStream getInputTemplate(Active target) throws ExecutableActivityException {
        return new ByteArrayInputStream(new byte[0]);
    }

    public InputStream execute(Active target, InputStream input) throws ExecutableActivityException {
        StringWriter w = new StringWriter();
        try {
            getSettings().store(w, getName());
        } catch (IOException e) {
            throw new ExecutableActivityException(e);
        }
        try {
            return new ByteArrayInputStream(w.toString().getBytes("ISO-8859-1"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new ExecutableActivityException(e);
        }
    }

    public boolean requiresInput(Active target) {
        return false;
    }

    public boolean producesOutput(Active target) {
        return true;
    }

    public boolean requiresMarshalling() {
        return false;
    }

    /**
     * There is no interactive tool; the settings take no input.
     */
    public ActivityTool getActivityTool(Component parentComponent, ActivityEditor activityEditor) {
        return null;
    }

    public String getId() {
        return getClass().getName();
    }

    public String getName() {
        return "Configuration";
    }

    public String getDescription() {
        return "Shows the settings of the session listener";
    }
}
