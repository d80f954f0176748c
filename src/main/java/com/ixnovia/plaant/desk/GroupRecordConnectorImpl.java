/*
 * A record connector for group rows that also files each dotted field id into a nested group
 * connector, keyed by the text before the first dot.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;

import java.util.HashMap;
import java.util.Map;

public class GroupRecordConnectorImpl extends RecordConnectorImpl {

    private Map nestedConnectors = new HashMap();

    /**
     * Besides storing the group info, adds a field named after the group that carries its current
     * group value, so the group column appears among the fields.
     */
    public void setGroupInfo(GroupInfo gi) {
        super.setGroupInfo(gi);

        // by default make its group visible
        addFieldConnector(new FieldConnectorImpl(gi.getGroupName(), gi.getGroupValue()));
    }
    public RecordConnector getNestedGroupRecordConnector(String refFieldName) {
        return (RecordConnector)nestedConnectors.get(refFieldName);
    }

    // dotted ids ("super.sub") are also added to a nested connector under "super"
        public void addFieldConnector(FieldConnector connector) {
        super.addFieldConnector(connector);
        String fieldId = connector.getId();
        int firstDot = -1;
        // For the id "a.b.c", the field is kept here under its full id and is also added to nested
        // connector "a" as "b.c", which that connector then nests under "b".
        if ((firstDot=fieldId.indexOf('.'))>-1) {
            String supername = fieldId.substring(0, firstDot);
            String subname = fieldId.substring(firstDot + 1, fieldId.length());
            if (!nestedConnectors.containsKey(supername)) {
                GroupRecordConnectorImpl grc = new GroupRecordConnectorImpl();
                grc.setGroupInfo(new GroupInfo("",null));
                nestedConnectors.put(supername, grc);
            }
            GroupRecordConnectorImpl nestedRC = (GroupRecordConnectorImpl)
                    nestedConnectors.get(supername);
            nestedRC.addFieldConnector(new FieldConnectorImpl(subname, connector.getValue()));
        }
    }
}
