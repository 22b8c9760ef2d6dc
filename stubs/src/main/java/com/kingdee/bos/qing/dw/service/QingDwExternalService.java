/*
 * Stand-in for the host's DW service (app qing_dw), called through DispatchServiceHelper. The
 * third-party app record is kept in memory. Tables, columns and catalogs are read from a real
 * database given by the dw.db.* system properties, read on each call: dw.db.type (POSTGRESQL,
 * the default, STARROCKS on the MySQL protocol, or DM, whose tables are read here over PostgreSQL
 * while the plug-in connects with the DM driver), dw.db.host, dw.db.port, dw.db.name,
 * dw.db.user and dw.db.password. A dataspace (and a catalog) is a schema, or a database on the
 * MySQL protocol. The stand-in has one kind of dataspace, so the preset flag selects no other.
 */
package com.kingdee.bos.qing.dw.service;

import com.kingdee.bos.qing.openapi.dw.ApiResponse;
import com.kingdee.bos.qing.openapi.dw.request.DwFilterItem;
import com.kingdee.bos.qing.openapi.dw.response.AbstractNode;
import com.kingdee.bos.qing.openapi.dw.response.DW3rdAppInfo;
import com.kingdee.bos.qing.openapi.dw.response.DWCatalogNode;
import com.kingdee.bos.qing.openapi.dw.response.DWCatalogTablesResponse;
import com.kingdee.bos.qing.openapi.dw.response.DWCatalogTablesV2Response;
import com.kingdee.bos.qing.openapi.dw.response.DWDBSourceSetting;
import com.kingdee.bos.qing.openapi.dw.response.DWDBType;
import com.kingdee.bos.qing.openapi.dw.response.DWField;
import com.kingdee.bos.qing.openapi.dw.response.DWTableInfo;
import com.kingdee.bos.qing.openapi.dw.response.DWTableMeta;
import com.kingdee.bos.qing.openapi.dw.response.DataType;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QingDwExternalService {

    private static final Map<String, DW3rdAppInfo> APP_INFOS = new ConcurrentHashMap<>();

    private static final List<String> SYSTEM_SCHEMAS = Arrays.asList("information_schema", "pg_catalog",
            "mysql", "performance_schema", "sys");

    public static void clearAppInfos() {
        APP_INFOS.clear();
    }

    public ApiResponse<DW3rdAppInfo> loadDw3rdAppInfo(String appId) {
        DW3rdAppInfo stored = APP_INFOS.get(appId);
        return ApiResponse.success(stored == null ? null : copy(stored));
    }

    public ApiResponse<Void> saveDW3rdAppInfo(DW3rdAppInfo appInfo) {
        APP_INFOS.put(appInfo.getAppId(), copy(appInfo));
        return ApiResponse.success(null);
    }

    public ApiResponse<Void> updateDW3rdAppInfoIdentitySuccess(String appId, String xAcgwIdentity) {
        DW3rdAppInfo stored = APP_INFOS.get(appId);
        if (stored == null) {
            return ApiResponse.fail(ApiResponse.ApiCode.FAIL, "no app info " + appId);
        }
        stored.setxAcgwIdentity(xAcgwIdentity);
        stored.setSuccess(true);
        return ApiResponse.success(null);
    }

    /**
     * A root node named after the database, with one child per dataspace and its tables below.
     */
    public ApiResponse<AbstractNode> getDwTables() {
        try (Connection conn = connect()) {
            AbstractNode root = new AbstractNode(setting("name", "dw"), "database");
            for (Map.Entry<String, List<String>> dataspace : readTables(conn, null).entrySet()) {
                AbstractNode node = new AbstractNode(dataspace.getKey(), "dataspace");
                for (String table : dataspace.getValue()) {
                    node.getChildren().add(new AbstractNode(table, "table"));
                }
                root.getChildren().add(node);
            }
            return ApiResponse.success(root);
        } catch (SQLException e) {
            return ApiResponse.fail(ApiResponse.ApiCode.ERROR, e.getMessage());
        }
    }

    public ApiResponse<DWTableMeta> getTableMeta(String dataspaceName, String tableName) {
        try (Connection conn = connect()) {
            return readMeta(conn, dataspaceName, tableName);
        } catch (SQLException e) {
            return ApiResponse.fail(ApiResponse.ApiCode.ERROR, e.getMessage());
        }
    }

    public ApiResponse<DWTableMeta> getTableMeta(String dataspaceName, String tableName, Boolean preset) {
        return getTableMeta(dataspaceName, tableName);
    }

    public ApiResponse<DWTableInfo> getDwTableInfo(String dataspaceName, String tableName, List<String> selectFields,
                                                   List<DwFilterItem> filters) {
        ApiResponse<DWTableMeta> meta = getTableMeta(dataspaceName, tableName);
        if (meta.getCode() != ApiResponse.ApiCode.SUCCESS.getCode()) {
            ApiResponse<DWTableInfo> failure = new ApiResponse<>();
            failure.setCode(meta.getCode());
            failure.setMessage(meta.getMessage());
            return failure;
        }
        Map<String, DWField> columns = new LinkedHashMap<>();
        for (DWField field : meta.getData().getFields()) {
            columns.put(field.getName(), field);
        }
        List<DWField> fields = new ArrayList<>();
        if (selectFields == null || selectFields.isEmpty()) {
            fields.addAll(columns.values());
        } else {
            for (String name : selectFields) {
                if (!columns.containsKey(name)) {
                    return ApiResponse.fail(ApiResponse.ApiCode.FAIL, "field not found: " + name);
                }
                fields.add(columns.get(name));
            }
        }
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < fields.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(quote(fields.get(i).getName()));
        }
        sql.append(" FROM ").append(quote(dataspaceName)).append('.').append(quote(tableName));
        List<Object> params = new ArrayList<>();
        List<DwFilterItem> where = filters == null ? new ArrayList<DwFilterItem>() : filters;
        for (int i = 0; i < where.size(); i++) {
            DwFilterItem filter = where.get(i);
            DWField field = columns.get(filter.getFieldName());
            if (field == null) {
                return ApiResponse.fail(ApiResponse.ApiCode.FAIL, "field not found: " + filter.getFieldName());
            }
            DwFilterItem.CompareType compareType = filter.getCompareType();
            sql.append(i == 0 ? " WHERE " : " AND ").append(quote(field.getName())).append(' ')
                    .append(compareType.getOperator());
            if (compareType != DwFilterItem.CompareType.NULL && compareType != DwFilterItem.CompareType.NOT_NULL) {
                sql.append(" ?");
                try {
                    params.add(compareType == DwFilterItem.CompareType.LIKE ? filter.getValue()
                            : toJava(field.getType(), filter.getValue()));
                } catch (IllegalArgumentException e) {
                    return ApiResponse.fail(ApiResponse.ApiCode.FAIL,
                            "bad value for field " + field.getName() + ": " + filter.getValue());
                }
            }
        }
        DWDBSourceSetting dbSourceSetting = new DWDBSourceSetting();
        dbSourceSetting.setDbType(dbType());
        dbSourceSetting.setDbAddress(setting("host", "127.0.0.1"));
        dbSourceSetting.setDbPort(port());
        dbSourceSetting.setDbName(setting("name", "dw"));
        dbSourceSetting.setUserName(setting("user", "dw"));
        dbSourceSetting.setPassword(Base64.getEncoder()
                .encodeToString(setting("password", "").getBytes(StandardCharsets.UTF_8)));
        DWTableInfo info = new DWTableInfo();
        info.setFields(fields);
        info.setSelectDwDataSql(sql.toString());
        info.setSqlParams(params);
        info.setDbSourceSetting(dbSourceSetting);
        return ApiResponse.success(info);
    }

    public ApiResponse<DWTableInfo> getDwTableInfo(String dataspaceName, String tableName, List<String> selectFields,
                                                   List<DwFilterItem> filters, Boolean preset) {
        return getDwTableInfo(dataspaceName, tableName, selectFields, filters);
    }

    /**
     * One catalog per dataspace, its id and name being the dataspace name.
     */
    public ApiResponse<List<DWCatalogNode>> loadCatalogTree() {
        try (Connection conn = connect()) {
            List<DWCatalogNode> catalogs = new ArrayList<>();
            for (String dataspace : readTables(conn, null).keySet()) {
                DWCatalogNode node = new DWCatalogNode();
                node.setId(dataspace);
                node.setName(dataspace);
                catalogs.add(node);
            }
            return ApiResponse.success(catalogs);
        } catch (SQLException e) {
            return ApiResponse.fail(ApiResponse.ApiCode.ERROR, e.getMessage());
        }
    }

    public ApiResponse<DWCatalogTablesResponse> loadCatalogResources(String catalogId) {
        try (Connection conn = connect()) {
            List<String> tables = readTables(conn, catalogId).get(catalogId);
            if (tables == null) {
                return ApiResponse.fail(ApiResponse.ApiCode.FAIL, "catalog not found: " + catalogId);
            }
            DWCatalogTablesResponse response = new DWCatalogTablesResponse();
            response.setCatalogId(catalogId);
            response.setTables(tables);
            return ApiResponse.success(response);
        } catch (SQLException e) {
            return ApiResponse.fail(ApiResponse.ApiCode.ERROR, e.getMessage());
        }
    }

    public ApiResponse<DWCatalogTablesV2Response> loadCatalogResourcesV2(String catalogId) {
        try (Connection conn = connect()) {
            List<String> tables = readTables(conn, catalogId).get(catalogId);
            if (tables == null) {
                return ApiResponse.fail(ApiResponse.ApiCode.FAIL, "catalog not found: " + catalogId);
            }
            List<DWTableMeta> metas = new ArrayList<>();
            for (String table : tables) {
                metas.add(readMeta(conn, catalogId, table).getData());
            }
            DWCatalogTablesV2Response response = new DWCatalogTablesV2Response();
            response.setCatalogId(catalogId);
            response.setTables(metas);
            return ApiResponse.success(response);
        } catch (SQLException e) {
            return ApiResponse.fail(ApiResponse.ApiCode.ERROR, e.getMessage());
        }
    }

    private static ApiResponse<DWTableMeta> readMeta(Connection conn, String dataspaceName, String tableName)
            throws SQLException {
        List<DWField> fields = new ArrayList<>();
        DatabaseMetaData metaData = conn.getMetaData();
        // The names are patterns to JDBC, so only rows naming exactly this dataspace and table count.
        try (ResultSet rs = isMysqlProtocol() ? metaData.getColumns(dataspaceName, null, tableName, "%")
                : metaData.getColumns(null, dataspaceName, tableName, "%")) {
            while (rs.next()) {
                if (dataspaceName.equals(rs.getString(isMysqlProtocol() ? "TABLE_CAT" : "TABLE_SCHEM"))
                        && tableName.equals(rs.getString("TABLE_NAME"))) {
                    fields.add(new DWField(rs.getString("COLUMN_NAME"), toDataType(rs.getInt("DATA_TYPE"))));
                }
            }
        }
        if (fields.isEmpty()) {
            return ApiResponse.fail(ApiResponse.ApiCode.FAIL, "table not found: " + dataspaceName + "." + tableName);
        }
        DWTableMeta meta = new DWTableMeta();
        meta.setDataspaceName(dataspaceName);
        meta.setTableName(tableName);
        meta.setFields(fields);
        return ApiResponse.success(meta);
    }

    /**
     * Dataspace name to its table names, in name order; only the one dataspace when it is given.
     */
    private static Map<String, List<String>> readTables(Connection conn, String onlyDataspace) throws SQLException {
        Map<String, List<String>> dataspaces = new LinkedHashMap<>();
        DatabaseMetaData metaData = conn.getMetaData();
        try (ResultSet rs = isMysqlProtocol() ? metaData.getCatalogs() : metaData.getSchemas()) {
            while (rs.next()) {
                String name = rs.getString(isMysqlProtocol() ? "TABLE_CAT" : "TABLE_SCHEM");
                if (!SYSTEM_SCHEMAS.contains(name) && !name.startsWith("pg_")
                        && (onlyDataspace == null || onlyDataspace.equals(name))) {
                    dataspaces.put(name, new ArrayList<String>());
                }
            }
        }
        for (Map.Entry<String, List<String>> dataspace : dataspaces.entrySet()) {
            String name = dataspace.getKey();
            try (ResultSet rs = isMysqlProtocol()
                    ? metaData.getTables(name, null, "%", new String[]{"TABLE", "VIEW"})
                    : metaData.getTables(null, name, "%", new String[]{"TABLE", "VIEW"})) {
                while (rs.next()) {
                    if (name.equals(rs.getString(isMysqlProtocol() ? "TABLE_CAT" : "TABLE_SCHEM"))) {
                        dataspace.getValue().add(rs.getString("TABLE_NAME"));
                    }
                }
            }
        }
        return dataspaces;
    }

    private static DataType toDataType(int sqlType) {
        switch (sqlType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
                return DataType.INT;
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                return DataType.NUMBER;
            case Types.DATE:
                return DataType.DATE;
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return DataType.DATETIME;
            case Types.BOOLEAN:
            case Types.BIT:
                return DataType.BOOLEAN;
            default:
                return DataType.STRING;
        }
    }

    /**
     * A filter's text value as the Java type DWDataSetFormatUtil.setParams binds for the column.
     */
    private static Object toJava(DataType type, String value) {
        if (value == null) {
            return null;
        }
        switch (type) {
            case INT:
                return Long.valueOf(value.trim());
            case NUMBER:
                return new BigDecimal(value.trim());
            case BOOLEAN:
                return Boolean.valueOf(value.trim());
            case DATE:
                return java.sql.Date.valueOf(value.trim());
            case DATETIME:
                return Timestamp.valueOf(value.trim());
            default:
                return value;
        }
    }

    private static Connection connect() throws SQLException {
        String protocol = isMysqlProtocol() ? "mysql" : "postgresql";
        String url = "jdbc:" + protocol + "://" + setting("host", "127.0.0.1") + ":" + port() + "/" + setting("name", "dw");
        return DriverManager.getConnection(url, setting("user", "dw"), setting("password", ""));
    }

    private static String quote(String identifier) {
        String mark = isMysqlProtocol() ? "`" : "\"";
        return mark + identifier.replace(mark, mark + mark) + mark;
    }

    private static DWDBType dbType() {
        return DWDBType.valueOf(setting("type", DWDBType.POSTGRESQL.name()).trim().toUpperCase());
    }

    private static boolean isMysqlProtocol() {
        return dbType() == DWDBType.STARROCKS;
    }

    private static String port() {
        return setting("port", isMysqlProtocol() ? "3306" : "5432");
    }

    private static String setting(String name, String defaultValue) {
        return System.getProperty("dw.db." + name, defaultValue);
    }

    private static DW3rdAppInfo copy(DW3rdAppInfo source) {
        DW3rdAppInfo copy = new DW3rdAppInfo();
        copy.setAppId(source.getAppId());
        copy.setAppSecret(source.getAppSecret());
        copy.setxAcgwIdentity(source.getxAcgwIdentity());
        copy.setSuccess(source.isSuccess());
        return copy;
    }
}
