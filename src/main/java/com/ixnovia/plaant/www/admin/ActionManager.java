package com.ixnovia.plaant.www.admin;

import com.ixnovia.plaant.www.admin.actions.ReloadApplicationAction;
import com.ixnovia.plaant.www.admin.actions.ResetMemoryRepositoryAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages all available administrative actions.
 */
public class ActionManager
{
    /** Map that contains all registered actions */
    public static final Map actions = new HashMap();

    /**
     * This runs once when the class loads, so every ActionManager shares these same action
     * instances. Keys are the names that follow "action_" in a posted parameter.
     */
    static
    {
        actions.put("reloadApplication", new ReloadApplicationAction());
        actions.put("resetMemoryRepository", new ResetMemoryRepositoryAction());
    }

    /**
     * Gets the action whose name was supplied as the argument.
     *
     * @param actionName name of the action
     * @return action handler or null if there is no action with this name
     */
    public Action getAction(String actionName)
    {
        // Returns null for an unknown name and for a null name.
        return (Action)actions.get(actionName);
    }
}
