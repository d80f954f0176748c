package com.ixnovia.active;

import com.ixnovia.marshalling.MarshallingException;

import java.awt.Component;
import java.io.InputStream;

/**
 * Activity that runs on a target: it may read an input stream (filled from the template it
 * offers) and gives its result as a stream. A tool may edit the input interactively.
 */
public interface ExecutableActivity extends Activity {
    InputStream getInputTemplate(Active target) throws ExecutableActivityException, MarshallingException;

    InputStream execute(Active target, InputStream input) throws ExecutableActivityException, MarshallingException;

    boolean requiresInput(Active target);

    boolean producesOutput(Active target);

    /**
     * True when the input and output streams hold marshalled objects.
     */
    boolean requiresMarshalling();

    /**
     * Gives the interactive tool for the input, or null when the activity has none.
     */
    ActivityTool getActivityTool(Component parentComponent, ActivityEditor activityEditor);
}
