/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixnovia.plaant.swing.widgets;

class RefCleanButtonAction$1 {}
