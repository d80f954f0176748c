package com.ixnovia.util.ptable;

import java.io.File;
import java.io.IOException;

/**
 * Configuration of a PTableCache: the file of its table, either an absolute path or a name
 * relative to the system temporary directory, the trigger told of every put and how many entries
 * the cache keeps in memory.
 */
public class PTableCacheConfig {

    private static final int DEFAULT_CACHE_SIZE = 5000;

    private String absName;
    private String relName;
    private DefaultTrigger trigger;
    private int cacheSize = DEFAULT_CACHE_SIZE;

    public PTableCacheConfig() {
    }

    /** The table is kept in exactly this file. */
    public PTableCacheConfig setAbsName(String absName) {
        this.absName = absName;
        return this;
    }

    /**
     * The table is kept in the system temporary directory, in a file whose name starts with the
     * base of relName and ends with its extension; each table gets a file of its own.
     */
    public PTableCacheConfig setRelName(String relName) {
        this.relName = relName;
        return this;
    }

    public PTableCacheConfig setTrigger(DefaultTrigger trigger) {
        this.trigger = trigger;
        return this;
    }

    DefaultTrigger getTrigger() {
        return trigger;
    }

    /** @return how many entries the cache keeps in memory. */
    int getCacheSize() {
        return cacheSize;
    }

    File createFile() throws IOException {
        if (absName != null) {
            return new File(absName);
        }
        String name = relName != null ? relName : "ptable.ptable";
        int dot = name.lastIndexOf('.');
        String prefix = dot > 0 ? name.substring(0, dot) : name;
        String suffix = dot > 0 ? name.substring(dot) : null;
        if (prefix.length() < 3) {
            prefix = prefix + "___";
        }
        return File.createTempFile(prefix, suffix);
    }
}
