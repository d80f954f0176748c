/*
 * Supplies activities whose id is the prefix joined directly to the name. A static cache hands out
 * one shared instance per name and prefix pair. Equality and hashing are both by id.
 */
package com.ixnovia.plaant.repository;

import com.ixnovia.active.Activity;
import com.ixnovia.security.SecuritySubject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Class manage activities mask for custom activities defined in the database tab. 
 * 
 */
public class CustomActivity implements Activity, Serializable {
    
    /**
     * Cache of all used activities. 
     */
    private static final Map cache = new HashMap();
    
    private String name;
    private String prefix;
    
    public static Activity getActivity(String name, String prefix,SecuritySubject peer) {
        // A two-element list compares by content, so the same name and prefix reuse one instance.
        // The pairs ("AB","x") and ("B","xA") both give the id "xAB" and compare equal, yet they
        // are cached as separate instances.
        Object key = Arrays.asList(new String[] {name, prefix});
        Activity act = (Activity) cache.get(key);
        if(act != null)
            return act;
        else {
            act = new CustomActivity(name,prefix,peer);
            cache.put(key, act);
            return act;
        }
    }
    
    private CustomActivity(String name,String prefix,SecuritySubject peer) {
        super();
        this.name = name;
        this.prefix = prefix;
    }

    
    public String getName() {
        return name; 
    }
    
    public String getDescription() {
        return name; 
    }
    
    public String getId() {
        return prefix+name; 
    }
    
    public boolean equals(Object obj) {
        if(!(obj instanceof Activity))
            return false;
        return ((Activity) obj).getId().equals(getId());
    }
    
    public int hashCode() {
        return getId().hashCode();
    }
    
    
    public String toString() {
        return getName(); 
    }
    
}
