/*
 * Stand-in for the host's entry collection of data entities.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final String entityName;

    public DynamicObjectCollection(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(entityName);
        add(row);
        return row;
    }
}
