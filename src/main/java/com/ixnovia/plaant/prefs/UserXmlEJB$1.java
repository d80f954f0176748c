/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixnovia.plaant.prefs;

class UserXmlEJB$1 {}
