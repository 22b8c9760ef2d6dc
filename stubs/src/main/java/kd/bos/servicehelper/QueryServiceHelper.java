/*
 * Stand-in for the host's query helper, reading the shared in-memory store.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObject queryOne(String entityName, String fields, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.find(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * query ignores fields here and returns whole rows; the host returns only the listed fields.
     */
    public static DynamicObjectCollection query(String entityName, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(entityName);
        rows.addAll(DataStore.find(entityName, filters));
        return rows;
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !DataStore.find(entityName, filters).isEmpty();
    }
}
