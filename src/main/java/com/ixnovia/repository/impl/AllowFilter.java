/*
 * Document filter with no condition: accept returns true for any document, null included.
 */
package com.ixnovia.repository.impl;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.util.RepositoryDocumentFilter;

/**
 * Filter that accepts every document.
 */
public class AllowFilter implements RepositoryDocumentFilter {

    public boolean accept(RepositoryDocument doc) {
        return true;
    }
}
