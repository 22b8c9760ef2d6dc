/*
 * Stand-in for the host's business data helper, reading the shared in-memory store.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    /**
     * load ignores fields here and returns whole rows; the host loads only the listed fields.
     */
    public static DynamicObject[] load(String entityName, String fields, QFilter[] filters) {
        return DataStore.find(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.find(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(entityName, new QFilter("id", "=", pk).toArray());
    }
}
