package com.ixnovia.tasks;

/**
 * Gives the tasks framework the application's name and its task controller.
 */
public interface ApplicationAdapter {
    String getAppName();

    TaskController getAppTaskController();
}
