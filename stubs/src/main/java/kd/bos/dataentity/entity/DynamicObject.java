/*
 * Stand-in for the host's data entity: a named bag of properties, read with dotted paths such as
 * country.number, with entry collections created on first use.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        Object parent = values.get(path.substring(0, dot));
        return parent instanceof DynamicObject ? ((DynamicObject) parent).get(path.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (!(value instanceof DynamicObjectCollection)) {
            value = new DynamicObjectCollection(name);
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    /**
     * A copy of this object's own properties; nested objects and collections are shared.
     */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        copy.values.putAll(values);
        return copy;
    }
}
