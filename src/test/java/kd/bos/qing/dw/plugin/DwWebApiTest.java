/*
 * Exercises the DW web API plug-ins and the lookups on QingDwStreamDataPlugin against an orders
 * table that DwTestDb creates once in PostgreSQL. Before each test the DW settings are pointed at
 * PostgreSQL, and they are cleared after each one. Successful calls are checked through the
 * ApiResponse nested in the result data. Failures are checked through the error code and a
 * fragment of the message, covering bad requests, unknown names, a replaced failing service and an
 * unreachable port.
 */
package kd.bos.qing.dw.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kingdee.bos.qing.dw.model.DwDBQueryAuthResult;
import com.kingdee.bos.qing.dw.model.QueryMode;
import com.kingdee.bos.qing.dw.service.QingDwDBQuerySupportService;
import com.kingdee.bos.qing.dw.service.QingDwExternalService;
import com.kingdee.bos.qing.openapi.dw.ApiResponse;
import com.kingdee.bos.qing.openapi.dw.request.DwFilterItem;
import com.kingdee.bos.qing.openapi.dw.response.AbstractNode;
import com.kingdee.bos.qing.openapi.dw.response.DWCatalogNode;
import com.kingdee.bos.qing.openapi.dw.response.DWDBSourceSetting;
import com.kingdee.bos.qing.openapi.dw.response.DWDBType;
import com.kingdee.bos.qing.openapi.dw.response.DWField;
import com.kingdee.bos.qing.openapi.dw.response.DWTableInfo;
import com.kingdee.bos.qing.openapi.dw.response.DWTableMeta;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.api.ApiResult;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.qing.dw.plugin.model.request.QueryDwBaseParam;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Table list and table metadata through the web API plug-ins, and the DW lookups on a concrete
 * controller, against the dev PostgreSQL.
 */
public class DwWebApiTest {

    private static final String DS = "dwweb_t";
    /**
     * This is the expected field list in the "name:TYPE" form built by fields(), in the table's
     * column order.
     */
    private static final String ORDERS_FIELDS = "id:INT name:STRING amount:NUMBER day:DATE at:DATETIME paid:BOOLEAN";

    @BeforeAll
    static void createTable() throws Exception {
        // Created once per class because the tests only read the table.
        DwTestDb.createOrders(false, DS);
    }

    @BeforeEach
    void pointAtPostgres() {
        // Runs before every test, so each one starts from the same DW settings whatever an earlier
        // test changed.
        DwTestDb.useDw(false);
    }

    @AfterEach
    void clearSettings() {
        DwTestDb.clearDw();
    }

    @Test
    void listsTables() {
        // An empty parameter map is enough to list the tables.
        ApiResult result = new QingDwTablesPlugin().doCustomService(new HashMap<String, Object>());
        assertTrue(result.getSuccess());
        AbstractNode root = ((ApiResponse<AbstractNode>) result.getData()).getData();
        // The root can hold other dataspaces, so the one named DS is picked by name; get() fails
        // the test if it is absent.
        AbstractNode dataspace = root.getChildren().stream().filter(n -> n.getName().equals(DS)).findFirst().get();
        assertEquals("dataspace", dataspace.getType());
        assertEquals("orders", dataspace.getChildren().get(0).getName());
        assertEquals(1, dataspace.getChildren().size());
    }

    @Test
    void readsTableMeta() {
        Map<String, Object> params = new HashMap<>();
        // dataTaskId carries the dataspace name.
        params.put("dataTaskId", DS);
        params.put("tableName", "orders");
        ApiResult result = new QingDwTableMetaPlugin().doCustomService(params);
        assertTrue(result.getSuccess());
        assertEquals(ORDERS_FIELDS, fields(((ApiResponse<DWTableMeta>) result.getData()).getData().getFields()));
    }

    @Test
    void baseControllerLookups() throws Exception {
        QingDwStreamDataPlugin controller = new QingDwStreamDataPlugin();
        assertEquals(ORDERS_FIELDS, fields(controller.getTableMeta(DS, "orders").getData().getFields()));
        // The overload that takes a third argument of true must give the same fields as the
        // two-argument call.
        assertEquals(ORDERS_FIELDS, fields(controller.getTableMeta(DS, "orders", true).getData().getFields()));

        // There is one filter per compare type, each on a different column type, and every value
        // is given as a string.
        List<DwFilterItem> filters = Arrays.asList(filter("amount", DwFilterItem.CompareType.GREATER, "5"),
                filter("name", DwFilterItem.CompareType.NULL, null), filter("day", DwFilterItem.CompareType.LESS, "2024-01-02"),
                filter("at", DwFilterItem.CompareType.NOT_EQUALS, "2024-01-02 10:30:00"),
                filter("paid", DwFilterItem.CompareType.EQUALS, "true"), filter("id", DwFilterItem.CompareType.EQUALS, "3"));
        // Only the listed columns are selected, and they come back as fields in the listed order.
        DWTableInfo info = controller.getDwTableInfo(DS, "orders", Arrays.asList("paid", "id"), filters).getData();
        assertEquals("paid:BOOLEAN id:INT", fields(info.getFields()));
        // Filters become placeholders joined with AND in their given order. The NULL comparison
        // takes no placeholder, so six filters yield five params.
        assertEquals("SELECT \"paid\", \"id\" FROM \"" + DS + "\".\"orders\" WHERE \"amount\" > ? AND \"name\" IS NULL"
                + " AND \"day\" < ? AND \"at\" <> ? AND \"paid\" = ? AND \"id\" = ?", info.getSelectDwDataSql());
        // Each filter string is converted to its column's type: "5" to BigDecimal, the day to
        // java.sql.Date, the time to Timestamp, "true" to Boolean and "3" to Long.
        assertEquals(Arrays.<Object>asList(new BigDecimal("5"), Date.valueOf("2024-01-02"),
                Timestamp.valueOf("2024-01-02 10:30:00"), true, 3L), info.getSqlParams());
        DWDBSourceSetting setting = info.getDbSourceSetting();
        assertEquals(DWDBType.POSTGRESQL, setting.getDbType());
        // The fields are joined into one string so a single assertion shows every connection field
        // of the returned setting.
        assertEquals("127.0.0.1:" + DwTestDb.PG_PORT + "/dw dw ZHc=", setting.getDbAddress() + ":" + setting.getDbPort()
                + "/" + setting.getDbName() + " " + setting.getUserName() + " " + setting.getPassword());

        // Null columns and null filters select every column in table order, with no WHERE clause
        // and an empty parameter list.
        info = controller.getDwTableInfo(DS, "orders", null, null, false).getData();
        assertEquals(ORDERS_FIELDS, fields(info.getFields()));
        assertEquals("SELECT \"id\", \"name\", \"amount\", \"day\", \"at\", \"paid\" FROM \"" + DS + "\".\"orders\"",
                info.getSelectDwDataSql());
        assertTrue(info.getSqlParams().isEmpty());

        List<DWCatalogNode> catalogs = controller.invokeLoadCatalogTree().getData();
        // The catalog's id and name both equal the dataspace name.
        assertTrue(catalogs.stream().anyMatch(c -> c.getId().equals(DS) && c.getName().equals(DS)));
        assertEquals(Collections.singletonList("orders"), controller.invokeLoadCatalogResources(DS).getData().getTables());
        DWTableMeta meta = controller.invokeLoadCatalogResourcesV2(DS).getData().getTables().get(0);
        assertEquals("orders " + ORDERS_FIELDS, meta.getTableName() + " " + fields(meta.getFields()));

        CustomApiResult<DwDBQueryAuthResult> auth = controller.doAuthDwDBQueryAccessToken(QueryMode.STREAM);
        // Requesting a token in STREAM mode succeeds, echoes the mode and returns a non-empty
        // token.
        assertTrue(auth.isStatus());
        assertEquals("STREAM", auth.getData().getQueryMode());
        assertFalse(auth.getData().getAccessToken().isEmpty());

        QueryDwBaseParam param = new QueryDwBaseParam();
        // checkParams rejects a null param first, then an empty dataspace name, then an empty
        // table name.
        assertEquals("param can not be null.", assertThrows(IllegalArgumentException.class, () -> controller.checkParams(null)).getMessage());
        param.setDataspaceName("");
        assertEquals("dataspaceName can not be null.", assertThrows(IllegalArgumentException.class, () -> controller.checkParams(param)).getMessage());
        // A dataspace name of one space passes, so that check only rejects empty values; the next
        // failure is the table name, which is still unset.
        param.setDataspaceName(" ");
        assertEquals("tableName can not be null.", assertThrows(IllegalArgumentException.class, () -> controller.checkParams(param)).getMessage());
        param.setTableName(" ");
        // A table name of one space passes too, so the call returns without throwing.
        controller.checkParams(param);

        // The proxy answers every HttpServletRequest method with a new BufferedReader over the
        // same text, which is enough for a body read through getReader.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpServletRequest.class},
                (proxy, method, args) -> new BufferedReader(new StringReader("{\"a\":\n1}\n")));
        // The two lines come back joined with no line break, and the trailing newline is dropped.
        assertEquals("{\"a\":1}", controller.readRequestBody(request));
    }

    @Test
    void lookupFailuresBecomeFailResults() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("dataTaskId", DS);
        // Without tableName the meta plug-in fails with code "1" and a message about the empty
        // parameter.
        assertFail(new QingDwTableMetaPlugin().doCustomService(params), "1", "request param cannot be empty.");
        params.put("tableName", "nope");
        assertFail(new QingDwTableMetaPlugin().doCustomService(params), "1", "table not found: " + DS + ".nope");
        QingDwStreamDataPlugin controller = new QingDwStreamDataPlugin();
        assertEquals("field not found: nope", controller.getDwTableInfo(DS, "orders", Collections.singletonList("nope"), null).getMessage());
        assertEquals("catalog not found: nope", controller.invokeLoadCatalogResources("nope").getMessage());

        // Both DW services are replaced with DownService, so calls through them fail with "dw
        // service down". The finally block registers the regular services again so later calls get
        // working lookups.
        DispatchServiceHelper.register("qing_dw", "QingDwExternalService", new DwTestDb.DownService());
        DispatchServiceHelper.register("qing_dw", "QingDwDBQuerySupportService", new DwTestDb.DownService());
        try {
            assertFail(new QingDwTablesPlugin().doCustomService(new HashMap<String, Object>()), "1", "dw service down");
            assertFail(new QingDwTableMetaPlugin().doCustomService(params), "1", "dw service down");
            CustomApiResult<DwDBQueryAuthResult> auth = controller.doAuthDwDBQueryAccessToken(QueryMode.SQL);
            // The auth call reports the same failure with code "2", while the plug-ins above
            // report "1".
            assertEquals("2 dw service down", auth.getErrorCode() + " " + auth.getMessage());
        } finally {
            DispatchServiceHelper.register("qing_dw", "QingDwExternalService", new QingDwExternalService());
            DispatchServiceHelper.register("qing_dw", "QingDwDBQuerySupportService", new QingDwDBQuerySupportService());
        }

        // Pointing the DW port at a closed port makes the connection fail, which the table list
        // reports as code "2" with "refused" in its message.
        System.setProperty("dw.db.port", DwTestDb.closedPort());
        assertFail(new QingDwTablesPlugin().doCustomService(new HashMap<String, Object>()), "2", "refused");
    }

    /**
     * Uses contains rather than equals because the message can carry text around the expected
     * part; the full message is shown if the check fails.
     */
    private static void assertFail(ApiResult result, String code, String message) {
        assertFalse(result.getSuccess());
        assertEquals(code, result.getErrorCode());
        assertTrue(result.getMessage().contains(message), result.getMessage());
    }

    private static DwFilterItem filter(String field, DwFilterItem.CompareType compareType, String value) {
        DwFilterItem item = new DwFilterItem();
        item.setFieldName(field);
        item.setCompareType(compareType);
        item.setValue(value);
        return item;
    }

    /**
     * Renders the fields as space-joined "name:TYPE" pairs, so whole field lists compare as one
     * string.
     */
    private static String fields(List<DWField> fields) {
        List<String> names = new ArrayList<>();
        for (DWField field : fields) {
            names.add(field.getName() + ":" + field.getType());
        }
        return String.join(" ", names);
    }
}
