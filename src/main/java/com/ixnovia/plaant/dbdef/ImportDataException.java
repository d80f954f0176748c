package com.ixnovia.plaant.dbdef;

/**
 * A record of the import XML that cannot be stored.
 */
public class ImportDataException extends Exception {

    public ImportDataException(String msg) {
        super(msg);
    }

    public ImportDataException(Throwable cause) {
        super(cause);
    }
}
