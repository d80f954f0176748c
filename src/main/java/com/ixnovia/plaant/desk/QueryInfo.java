package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.metadata.Metadata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State of one desk query while the SQL generator builds it: the model collected so far, the
 * root desk and its aliases, and the joins already made, so that a path used twice is joined once.
 */
class QueryInfo {

    QueryModel model;

    EntityDescriptor desc;

    List<EntityDescriptor> subdescriptors;

    Metadata metadata;

    String currentPrincipal;

    /** Alias of the root table. */
    String rootAlias;

    /** Suffix making the root alias unique in nested selects. */
    String rootAliasExtension;

    /** Alias of the state machine table joined to the root. */
    String SMrootAlias;

    /** Counter numbering the aliases of joined tables. */
    int aliasCounter;

    /** Field path to the table and alias it was joined as. */
    Map<String, ResolvedPathInfo> resolvedSortPaths = new HashMap<String, ResolvedPathInfo>();

    /** "alias.declaringTable" to the alias of the joined declaring table. */
    Map<String, String> resolvedInheritanceJoins = new HashMap<String, String>();
}
