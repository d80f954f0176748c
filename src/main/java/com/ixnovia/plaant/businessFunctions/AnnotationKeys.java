package com.ixnovia.plaant.businessFunctions;

/**
 * Annotation keys used by the BusinessModel.
 */
public class AnnotationKeys
{

    /** Used for setting name to the main view list */
    public static final String LIST_NAME_PROPERTY  = "list.name";

    /** Used for setting custom source for the main view list */
    public static final String LIST_SOURCE_CUSTOM_PROPERTY = "list.source.custom";

    /** Used for setting a list subset */
    public static final String LIST_SUBSET_PROPERTY = "list.subset";

    /**
     * Used for setting an object readonly or readwrite.
     * The possible values are "true"/"false".
     */
    public static final String READ_ONLY_SECURITY_PROPERTY  = "readonly.security";

    /**
     * Used for setting an object hidden.
     * The possible values are "true"/"false".
     */
    public static final String HIDDEN_SECURITY_PROPERTY  = "hidden.security";

    /**
     * Used for setting an object remove forbidden.
     * The possible values are "true"/"false".
     */
    public static final String REMOVE_FORBIDDEN_SECURITY_PROPERTY  = "removeForbidden.security";

    /**
     * String forms of the "true"/"false" values the security keys above take; values are strings,
     * not booleans.
     */
    public static final String TRUE_VALUE = "true";

    /**
     * Paired with TRUE_VALUE; any other string is neither of the two documented values.
     */
    public static final String FALSE_VALUE = "false";


    /** this class contains only constant and cannot be instantiated */
    private AnnotationKeys()
    {
    }


}
