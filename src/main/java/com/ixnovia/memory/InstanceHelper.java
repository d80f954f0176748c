package com.ixnovia.memory;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the live instances per class of the objects that register here when created and leave
 * when finalized. Only the counts are kept, so the objects stay collectable.
 */
public class InstanceHelper {

    private static final Map instanceMap = new HashMap();

    private InstanceHelper() {
    }

    public static void addObjectIntoInstanceMap(Object obj) {
        String name = obj.getClass().getName();
        synchronized (instanceMap) {
            int[] count = (int[]) instanceMap.get(name);
            if (count == null) {
                count = new int[1];
                instanceMap.put(name, count);
            }
            count[0]++;
        }
    }

    public static void removeObjectFromInstanceMap(Object obj) {
        String name = obj.getClass().getName();
        synchronized (instanceMap) {
            int[] count = (int[]) instanceMap.get(name);
            if (count == null) {
                return;
            }
            count[0]--;
            if (count[0] <= 0) {
                instanceMap.remove(name);
            }
        }
    }
}
