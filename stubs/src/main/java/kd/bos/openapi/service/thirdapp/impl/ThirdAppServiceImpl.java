/*
 * Stand-in for the host's third-party app service: keeps third_app in the shared in-memory store,
 * where the plug-in's own reads and writes of third_app meet it.
 */
package kd.bos.openapi.service.thirdapp.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.thirdapp.ThirdAppDto;
import kd.bos.openapi.thirdapp.ThirdAppService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class ThirdAppServiceImpl implements ThirdAppService {

    private static final String ENTITY = "third_app";

    @Override
    public List<ThirdAppDto> findThirdApp(ThirdAppDto query) {
        List<ThirdAppDto> apps = new ArrayList<>();
        for (DynamicObject row : DataStore.find(ENTITY, new QFilter("number", "=", query.getNumber()).toArray())) {
            ThirdAppDto app = new ThirdAppDto();
            app.setId((Long) row.getPkValue());
            app.setNumber(row.getString("number"));
            app.setName(row.getString("name"));
            app.setStatus(row.getString("status"));
            app.setEnable("1".equals(row.getString("enable")) || "true".equals(row.getString("enable")));
            app.setAccessToken(row.getString("accesstoken"));
            apps.add(app);
        }
        return apps;
    }

    @Override
    public boolean createThirdApp(ThirdAppDto app) {
        if (!findThirdApp(app).isEmpty()) {
            return false;
        }
        DataStore.save(toRow(new DynamicObject(ENTITY), app));
        return true;
    }

    @Override
    public boolean updateThirdApp(ThirdAppDto app) {
        DynamicObject row = stored(app);
        if (row == null) {
            return false;
        }
        row.set("accesstoken", app.getAccessToken());
        row.set("modifytime", app.getModifytime());
        DataStore.save(row);
        return true;
    }

    @Override
    public boolean updateThirdAppEnable(ThirdAppDto app) {
        DynamicObject row = stored(app);
        if (row == null) {
            return false;
        }
        row.set("enable", app.isEnable() ? "1" : "0");
        row.set("modifier", app.getModifier());
        DataStore.save(row);
        return true;
    }

    @Override
    public boolean deleteThirdApp(ThirdAppDto app) {
        DynamicObject row = stored(app);
        if (row == null) {
            return false;
        }
        DataStore.delete(ENTITY, row.getPkValue());
        return true;
    }

    private static DynamicObject stored(ThirdAppDto app) {
        List<DynamicObject> rows = DataStore.find(ENTITY, new QFilter("id", "=", app.getId()).toArray());
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static DynamicObject toRow(DynamicObject row, ThirdAppDto app) {
        row.set("number", app.getNumber());
        row.set("name", app.getName());
        row.set("createtime", app.getCreateTime());
        row.set("modifytime", app.getModifytime());
        row.set("status", app.getStatus());
        row.set("enable", app.isEnable() ? "1" : "0");
        row.set("creator", app.getCreator());
        row.set("accesstoken", app.getAccessToken());
        row.set("allowip", app.isAllowip());
        return row;
    }
}
