/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.ixnovia.plaant.swing.model;

class ButtonModelImpl$1 {
}
