/*
 * Declares an empty package-private class with no members.
 */
package com.ixnovia.plaant.export;

class PlaantTableExporter$1 { }
