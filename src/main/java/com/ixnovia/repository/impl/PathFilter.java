package com.ixnovia.repository.impl;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.util.RepositoryDocumentFilter;

import java.util.regex.Pattern;

/**
 * Filters documents by their path against a regular expression. With include set, the documents
 * whose whole path matches are accepted; otherwise they are the ones refused.
 */
public class PathFilter implements RepositoryDocumentFilter {

    private final Pattern pattern;
    private final boolean include;

    public PathFilter(String regex, boolean include) {
        this.pattern = Pattern.compile(regex);
        this.include = include;
    }

    public boolean accept(RepositoryDocument doc) {
        return pattern.matcher(doc.getPath()).matches() == include;
    }
}
