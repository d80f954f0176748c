/*
 * Describes a source of panel models and embedded desks. The default implementation backs each
 * with an ArrayList that the add methods fill and the getters return as-is. Callers therefore see,
 * and can change, the live lists.
 */
package com.ixnovia.plaant.swing;

import java.util.ArrayList;
import java.util.Collection;

public interface PanelMetaData {

    public Collection getPanelModels();

    public Collection getEmbeddedDesks();

    public static class DefaultPanelMetaData
        implements PanelMetaData {
        ArrayList panelModels = new ArrayList();

        ArrayList embeddedDesks = new ArrayList();

        public Collection getPanelModels() {
            return panelModels;
        }

        public Collection getEmbeddedDesks() {
            return embeddedDesks;
        }

        /**
         * Any object is accepted, including null and duplicates, because the list does no
         * checking.
         */
        public void addPanelModel(Object model) {
            panelModels.add(model);
        }

        public void addEmbeddedDesk(EmbeddedDesk desk) {
            embeddedDesks.add(desk);
        }
    }
}
