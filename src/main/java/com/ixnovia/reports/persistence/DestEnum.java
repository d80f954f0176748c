package com.ixnovia.reports.persistence;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Where a finished report goes. The client stores the report it receives for MEMORY, LOCAL_FILE,
 * LOCAL_PRINTER and PREVIEW; the server stores it for the others.
 */
public final class DestEnum implements Serializable {

    public static final DestEnum MEMORY = new DestEnum("MEMORY", true);
    public static final DestEnum LOCAL_FILE = new DestEnum("LOCAL_FILE", true);
    public static final DestEnum LOCAL_PRINTER = new DestEnum("LOCAL_PRINTER", true);
    public static final DestEnum PREVIEW = new DestEnum("PREVIEW", true);
    public static final DestEnum REPOSITORY = new DestEnum("REPOSITORY", false);
    public static final DestEnum EMAIL = new DestEnum("EMAIL", false);
    public static final DestEnum SERVER_PRINTER = new DestEnum("SERVER_PRINTER", false);
    public static final DestEnum FAX = new DestEnum("FAX", false);

    private static final DestEnum[] ALL = { MEMORY, LOCAL_FILE, LOCAL_PRINTER, PREVIEW, REPOSITORY, EMAIL, SERVER_PRINTER, FAX };

    private final String name;
    private final boolean clientSide;

    private DestEnum(String name, boolean clientSide) {
        this.name = name;
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public String toString() {
        return name;
    }

    /**
     * Keeps the constants single across serialization, so == holds on both sides.
     */
    private Object readResolve() throws ObjectStreamException {
        for (int i = 0; i < ALL.length; i++) {
            if (ALL[i].name.equals(name)) {
                return ALL[i];
            }
        }
        return this;
    }
}
