package com.ixnovia.active;

/**
 * Executable activity that can also be run directly with unmarshalled parameters.
 */
public interface RunnableActivity extends ExecutableActivity {
    Object run(Active target, Object params) throws ExecutableActivityException;

    Object getInputParameterTemplate();
}
