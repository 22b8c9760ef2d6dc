/*
 * Drives the example host end to end: the orders table is created in dataspace dwstream_t on both
 * test databases, the host is started once on a free port, and JSON bodies are POSTed to the
 * stream endpoint. A successful stream gives one event with the field list and then one event per
 * row, each wrapping a successful ApiResult. A failure gives a single error event. Each test
 * starts on PostgreSQL and clears the dw.db settings afterwards, so the StarRocks and DM settings
 * do not leak into other tests.
 */
package kd.bos.qing.dw.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kingdee.bos.qing.dw.service.QingDwExternalService;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.ExampleHost;
import kd.bos.servicehelper.DispatchServiceHelper;

/** Rows streamed as server-sent events through the example host's POST /kapi/qing_dw/stream. */
public class DwStreamTest {

    private static final String DS = "dwstream_t";
    /**
     * Numbers are read as BigDecimal and Long so that row values equal the BigDecimal and long
     * literals in the assertions; by default 12.50 would come back as a Double and 1 as an
     * Integer.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, DeserializationFeature.USE_LONG_FOR_INTS);
    private static Server server;
    /**
     * Set by every stream call, so it holds only the Content-Type of the latest reply.
     */
    private static String contentType;

    @BeforeAll
    static void startHost() throws Exception {
        // Both databases get the table once for the whole class, since the tests only read it.
        DwTestDb.createOrders(false, DS);
        DwTestDb.createOrders(true, DS);
        server = ExampleHost.start(0);
    }

    @AfterAll
    static void stopHost() throws Exception {
        server.stop();
    }

    @BeforeEach
    void pointAtPostgres() {
        // The StarRocks test switches to MariaDB itself after this.
        DwTestDb.useDw(false);
    }

    @AfterEach
    void clearSettings() {
        DwTestDb.clearDw();
    }

    @Test
    void streamsRowsFromPostgres() throws Exception {
        // With no selectFields and no filters, every column comes in table order with all three
        // rows, so four events.
        List<String> events = stream("{'dataspaceName':'" + DS + "','tableName':'orders'}");
        assertTrue(contentType.startsWith("text/event-stream"), contentType);
        assertEquals(4, events.size());
        assertEquals("[{name=id, type=INT}, {name=name, type=STRING}, {name=amount, type=NUMBER}, {name=day, type=DATE}, "
                + "{name=at, type=DATETIME}, {name=paid, type=BOOLEAN}]", data(events.get(0)).get("fields").toString());
        // DATE and DATETIME cells arrive as epoch milliseconds, computed here in the JVM's zone to
        // match; null cells stay null in the row list.
        assertEquals(Arrays.asList(1L, "apple", new BigDecimal("12.50"), DwTestDb.dayMillis("2024-01-02"),
                DwTestDb.millis("2024-01-02T10:30:00"), true), data(events.get(1)).get("data"));
        assertEquals(Arrays.asList(2L, "pear", null, DwTestDb.dayMillis("2024-02-03"),
                DwTestDb.millis("2024-02-03T08:00:00"), false), data(events.get(2)).get("data"));
        assertEquals(Arrays.asList(3L, null, new BigDecimal("7.25"), null, null, null), data(events.get(3)).get("data"));

        // Select fields in their order; one filter per column type narrows the rows to apple.
        events = stream("{'dataspaceName':'" + DS + "','tableName':'orders','selectFields':['name','id'],'filters':["
                + "{'fieldName':'id','compareType':'GREATER_EQUALS','value':'1'},{'fieldName':'name','compareType':'NOT_NULL'},"
                + "{'fieldName':'amount','compareType':'GREATER','value':'10'},{'fieldName':'day','compareType':'EQUALS','value':'2024-01-02'},"
                + "{'fieldName':'at','compareType':'LESS','value':'2024-01-03 00:00:00'},{'fieldName':'paid','compareType':'EQUALS','value':'true'}]}");
        // Only the field event and the apple row remain, and the fields follow the selectFields
        // order name, id instead of table order.
        assertEquals(2, events.size());
        assertEquals("[{name=name, type=STRING}, {name=id, type=INT}]", data(events.get(0)).get("fields").toString());
        assertEquals(Arrays.asList("apple", 1L), data(events.get(1)).get("data"));
    }

    @Test
    void streamsRowsOnTheStarRocksPath() throws Exception {
        DwTestDb.useDw(true);
        // The StarRocks URL names serverTimezone=Asia/Shanghai, so a DATETIME is read as Shanghai time.
        long at = LocalDateTime.parse("2024-01-02T10:30:00").atZone(ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli();
        // Filter values are strings in each column's own format: decimals, ISO dates and
        // space-separated timestamps.
        List<String> events = stream("{'dataspaceName':'" + DS + "','tableName':'orders','filters':["
                + "{'fieldName':'amount','compareType':'GREATER','value':'10.00'},{'fieldName':'day','compareType':'EQUALS','value':'2024-01-02'},"
                + "{'fieldName':'at','compareType':'GREATER_EQUALS','value':'2024-01-02 10:30:00'},{'fieldName':'paid','compareType':'EQUALS','value':'true'}]}");
        assertEquals(2, events.size());
        assertEquals("[{name=id, type=INT}, {name=name, type=STRING}, {name=amount, type=NUMBER}, {name=day, type=DATE}, "
                + "{name=at, type=DATETIME}, {name=paid, type=BOOLEAN}]", data(events.get(0)).get("fields").toString());
        assertEquals(Arrays.asList(1L, "apple", new BigDecimal("12.50"), DwTestDb.dayMillis("2024-01-02"), at, true),
                data(events.get(1)).get("data"));

        // A NULL comparison takes no value and keeps only row 3.
        events = stream("{'dataspaceName':'" + DS + "','tableName':'orders','filters':[{'fieldName':'name','compareType':'NULL'}]}");
        assertEquals(2, events.size());
        assertEquals(Arrays.asList(3L, null, new BigDecimal("7.25"), null, null, null), data(events.get(1)).get("data"));
    }

    @Test
    void errorsEndTheStreamWithAnErrorEvent() throws Exception {
        String table = "{'dataspaceName':'" + DS + "','tableName':'orders'";
        // Request problems give code 1: an empty body, a blank table name or a blank select field.
        assertError("", "1", "request param cannot be empty.");
        assertError("{'dataspaceName':'" + DS + "','tableName':' '}", "1", "request param cannot be empty.");
        assertError(table + ",'selectFields':['id',' ']}", "1", "request param cannot be empty.");
        // Each filter is valid on its own, so the error here comes from having 51 of them.
        List<String> many = new ArrayList<>();
        for (int i = 0; i < 51; i++) {
            many.add("{'fieldName':'id','compareType':'EQUALS','value':'1'}");
        }
        assertError(table + ",'filters':[" + String.join(",", many) + "]}", "1", "request param filter error.");
        // A filter is rejected for a blank field name, a missing compareType, a blank value for
        // EQUALS, or any value at all, even empty, given to NULL.
        assertError(table + ",'filters':[{'fieldName':' ','compareType':'EQUALS','value':'1'}]}", "1", "request param filter error.");
        assertError(table + ",'filters':[{'fieldName':'id','value':'1'}]}", "1", "request param filter error.");
        assertError(table + ",'filters':[{'fieldName':'id','compareType':'EQUALS','value':'  '}]}", "1", "request param filter error.");
        assertError(table + ",'filters':[{'fieldName':'id','compareType':'NULL','value':''}]}", "1", "request param filter error.");
        // Unknown tables and fields also give code 1, and the message names dataspace.table or the
        // field.
        assertError("{'dataspaceName':'" + DS + "','tableName':'nope'}", "1", "table not found: " + DS + ".nope");
        assertError(table + ",'filters':[{'fieldName':'nope','compareType':'EQUALS','value':'1'}]}", "1", "field not found: nope");

        // DownService makes every DW call throw; the finally puts the real service back so later
        // tests are unaffected.
        DispatchServiceHelper.register("qing_dw", "QingDwExternalService", new DwTestDb.DownService());
        try {
            assertError(table + "}", "1", "dw service down");
        } finally {
            DispatchServiceHelper.register("qing_dw", "QingDwExternalService", new QingDwExternalService());
        }

        // DM: the stand-in reads the table over PostgreSQL, then the DM driver's own connection attempt fails.
        System.setProperty("dw.db.type", "DM");
        // Failures of the database connection itself give code 2 instead of 1.
        assertError(table + "}", "2", "Communication");

        // dw.db.type is still DM here; a port whose socket has already been closed makes the
        // connection get refused.
        System.setProperty("dw.db.port", DwTestDb.closedPort());
        assertError(table + "}", "2", "refused");
    }

    /**
     * The message is checked with contains, since driver messages put the expected fragment inside
     * longer text.
     */
    private static void assertError(String body, String code, String message) throws Exception {
        List<String> events = stream(body);
        assertEquals(1, events.size(), events.toString());
        String prefix = "event: error\ndata: ";
        assertTrue(events.get(0).startsWith(prefix), events.get(0));
        Map<?, ?> result = MAPPER.readValue(events.get(0).substring(prefix.length()), Map.class);
        assertEquals(false, result.get("success"));
        assertEquals(code, result.get("errorCode"));
        assertTrue(String.valueOf(result.get("message")).contains(message), String.valueOf(result.get("message")));
    }

    /** Posts the body (single quotes standing for double ones) and answers the events of the reply. */
    private static List<String> stream(String body) throws Exception {
        // The host was started on port 0, so the real port is read from its first connector.
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/kapi/qing_dw/stream").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            // Every single quote is replaced, including any inside values, so bodies cannot carry
            // an apostrophe.
            out.write(body.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        }
        contentType = conn.getContentType();
        // The \A delimiter makes next() return the whole reply; events are separated by blank
        // lines, so splitting on two newlines gives one string per event.
        try (Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return Arrays.asList(scanner.next().split("\n\n"));
        }
    }

    /** The DWDataSet carried by a data event's successful ApiResult. */
    private static Map<?, ?> data(String event) throws Exception {
        // Data events start with "data: " and carry a JSON ApiResult; an error event starts with
        // "event: error" and fails here.
        assertTrue(event.startsWith("data: "), event);
        Map<?, ?> result = MAPPER.readValue(event.substring("data: ".length()), Map.class);
        assertEquals(true, result.get("success"));
        return (Map<?, ?>) result.get("data");
    }
}
