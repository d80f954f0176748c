package com.ixnovia.active;

/**
 * Interactive tool of an activity; it reads and writes the input held by the editor.
 */
public interface ActivityTool {
    void run(ActivityEditor editor);
}
