/*
 * Subclass of BasicComboBoxEditor that adds no behaviour of its own.
 */
package com.ixnovia.plaant.swing;

import javax.swing.plaf.basic.BasicComboBoxEditor;

class MyComboBoxEditor extends BasicComboBoxEditor {
        public MyComboBoxEditor() {
        }
}
