/*
 * Stand-in for the host's database: one in-memory store of data entities by entity name, shared by
 * the query, load and save helpers and the third-party app service. It starts with the host's
 * preset access strategy types.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.openapi.form.plugin.thirdapp.entity.StrategyTypeCodeEnum;
import kd.bos.orm.query.QFilter;

public class DataStore {

    private static final Map<String, List<DynamicObject>> ENTITIES = new ConcurrentHashMap<>();

    static {
        reset();
    }

    /**
     * Empties the store, keeping the preset rows.
     */
    public static synchronized void reset() {
        ENTITIES.clear();
        for (StrategyTypeCodeEnum type : StrategyTypeCodeEnum.values()) {
            DynamicObject row = new DynamicObject("access_strategy_type");
            row.set("id", type.getId());
            row.set("number", type.name());
            save(row);
        }
    }

    public static synchronized List<DynamicObject> find(String entityName, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : ENTITIES.getOrDefault(entityName, new ArrayList<>())) {
            boolean match = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                match &= filter.test(row);
            }
            if (match) {
                found.add(row.copy());
            }
        }
        return found;
    }

    /**
     * Inserts the object, or replaces the stored one with the same id; an object without an id gets
     * a new one.
     */
    public static synchronized void save(DynamicObject object) {
        if (object.getPkValue() == null || Long.valueOf(0L).equals(object.getPkValue())) {
            object.set("id", DB.genLongId(object.getEntityName()));
        }
        List<DynamicObject> rows = ENTITIES.computeIfAbsent(object.getEntityName(), key -> new ArrayList<>());
        QFilter byId = new QFilter("id", "=", object.getPkValue());
        rows.removeIf(byId::test);
        rows.add(object.copy());
    }

    public static synchronized void delete(String entityName, Object id) {
        QFilter byId = new QFilter("id", "=", id);
        ENTITIES.getOrDefault(entityName, new ArrayList<>()).removeIf(byId::test);
    }
}
