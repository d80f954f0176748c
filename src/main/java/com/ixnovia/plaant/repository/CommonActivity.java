/*
 * Defines a fixed set of named activities (SHOW, EDIT, CREATE, DELETE, SETTINGS) whose ids are a
 * shared prefix plus the name. Each activity adds itself to a static map when it is constructed.
 * getAll hands out a copy of that map. initializeActivityRegistry registers, inside an attached
 * repository session, each activity that the container administrator does not yet know.
 */
package com.ixnovia.plaant.repository;

import com.ixnovia.active.ActiveContainerAdministrator;
import com.ixnovia.active.Activity;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.util.Log;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class and mask activities on Plaant objects. CREATE,DELETE,EDIT,SHOW,SETTINGS,...
 * 
 */
public class CommonActivity implements Activity, Serializable {

    /**
     * Ids are this prefix plus the name, e.g. "com.ixnovia.plaant.field_activity.EDIT".
     */
    private static final String PREFIX = "com.ixnovia.plaant.field_activity.";

    private String name;
    
    
    private CommonActivity(String name) {
        super();
        this.name = name;
        // Static fields initialize in textual order, so ALL must stay declared above the
        // constants, or this line fails with a NullPointerException. A second activity with the
        // same name would replace the first in the map.
        ALL.put(name, this);
    }

    
    public String getName() {
        return name; 
    }
    
    public String getDescription() {
        return name; 
    }
    
    public String getId() {
        return PREFIX + name; 
    }
    
    /**
     * Equality is by id against any Activity implementation, so an object of another class with
     * the same id is equal.
     */
    public boolean equals(Object obj) {
        if(!(obj instanceof Activity))
            return false;
        return ((Activity) obj).getId().equals(getId());
    }
    
    
    public String toString() {
        return getName(); 
    }
    

    
    /**
     * Map of all activities. 
     */
    private static final Map ALL = new LinkedHashMap();

    ////////////////////// predefined activities
    
    
    /** Show activity*/
    public static final CommonActivity SHOW = new CommonActivity("SHOW");
    
    /** Edit activity*/
    public static final CommonActivity EDIT = new CommonActivity("EDIT");
    
    /** Create activity*/
    public static final CommonActivity CREATE = new CommonActivity("CREATE");
    
    /** Delete activity*/
    public static final CommonActivity DELETE = new CommonActivity("DELETE");
    
    /** Settings activity*/
    public static final CommonActivity SETTINGS = new CommonActivity("SETTINGS");
    

///////////////////////// CommonActivity pool
    
    /**
     * Get registry of all activities. Use to create user activities list. 
     */
    public static final Map getAll() {
         // A copy, so callers can change the result without touching the registry; the insertion
         // order SHOW, EDIT, CREATE, DELETE, SETTINGS is kept.
         return new LinkedHashMap(ALL);
    }
    
    public static void initializeActivityRegistry() {
        RepositoryController.attach();
        try {
            RepositoryHandler session = RepositoryController.getCurrentSession();
            ActiveContainerAdministrator admin = (ActiveContainerAdministrator) session.getContainerAdministrator();
            for(Iterator i = ALL.values().iterator(); i.hasNext();) {
                CommonActivity activity = (CommonActivity) i.next();
                // Checking by id first means repeated calls register nothing new.
                if(! admin.hasActivityRegistered(activity.getId())) {
                    Log.deb("Registering activity " + activity.getId());
                    admin.registerFormalActivity(activity.getId(), activity.getName(), activity.getDescription());
                }
            }
        } finally {
            // Detaches even when a registration throws.
            RepositoryController.detach();
        }
    }
}
