/*
 * Checks three helper classes against a live PostgreSQL reached through DwTestDb. DwDruidFactory
 * builds JDBC URLs and tunes connections and statements per database type. DWDataSetFormatUtil
 * binds Java values into a prepared insert and reads them back as normalized values, and
 * StreamResponseUtil decides when to flush a buffered writer. The connection test drops and
 * recreates its own schema, and uses a second connection that sees only committed rows. The format
 * test uses a temporary table, so nothing it writes outlives its connection.
 */
package kd.bos.qing.dw.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kingdee.bos.qing.openapi.dw.response.DWDBSourceSetting;
import com.kingdee.bos.qing.openapi.dw.response.DWDBType;
import com.kingdee.bos.qing.openapi.dw.response.DWField;
import com.kingdee.bos.qing.openapi.dw.response.DataType;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.qing.dw.plugin.util.DWDataSetFormatUtil;
import kd.bos.qing.dw.plugin.util.DwDruidFactory;
import kd.bos.qing.dw.plugin.util.StreamResponseUtil;

/** DwDruidFactory's per-type settings, DWDataSetFormatUtil against PostgreSQL, StreamResponseUtil's flush rule. */
public class DwUtilTest {

    @Test
    void jdbcUrlPerType() {
        // The port string is copied into the URL unchanged. POSTGRESQL URLs end with one fixed
        // parameter, so they can be matched exactly, while the other types are checked by prefix
        // only.
        assertEquals("jdbc:postgresql://127.0.0.1:55432/dw?OpenSourceSubProtocolOverride=true", url(DWDBType.POSTGRESQL, "dw"));
        // GREENPLUM gives the same URL as POSTGRESQL for the same setting.
        assertEquals(url(DWDBType.POSTGRESQL, "dw"), url(DWDBType.GREENPLUM, "dw"));
        assertTrue(url(DWDBType.STARROCKS, "dw").startsWith("jdbc:mysql://127.0.0.1:55432/dw?useUnicode=true&"));
        assertTrue(url(DWDBType.DM, "SYSDBA").startsWith("jdbc:dm://127.0.0.1:55432/SYSDBA?useUnicode=true&"));
        // A database name of one space drops the whole "/name" segment, so the query string
        // follows the port directly.
        assertTrue(url(DWDBType.DM, " ").startsWith("jdbc:dm://127.0.0.1:55432?useUnicode=true&"));
    }

    @Test
    void connectionSettingsPerTypeOnPostgres() throws Exception {
        // There are two separate connections: `other` sees only what `conn` has committed, which
        // is how the commit behaviour is observed.
        try (Connection conn = DwTestDb.connect(false); Connection other = DwTestDb.connect(false);
             Statement st = conn.createStatement()) {
            // Dropping with CASCADE first means a rerun starts from an empty table even after an
            // earlier run failed midway.
            st.execute("DROP SCHEMA IF EXISTS \"dwutil_t\" CASCADE");
            st.execute("CREATE SCHEMA \"dwutil_t\"");
            st.execute("CREATE TABLE \"dwutil_t\".\"t\" (\"id\" INTEGER)");
            // StarRocks keeps autocommit, so its commit step must not commit (PostgreSQL refuses a commit in autocommit).
            DwDruidFactory.configConnection(DWDBType.STARROCKS, conn);
            assertTrue(conn.getAutoCommit());
            DwDruidFactory.commitIfNeeded(DWDBType.STARROCKS, conn);

            // Switching to POSTGRESQL turns autocommit off on the same connection, so later
            // statements on st join an open transaction.
            DwDruidFactory.configConnection(DWDBType.POSTGRESQL, conn);
            assertFalse(conn.getAutoCommit());
            st.execute("INSERT INTO \"dwutil_t\".\"t\" VALUES (1)");
            // Before commitIfNeeded the insert is invisible to the other connection; after it the
            // count seen there goes from 0 to 1.
            assertEquals(0, count(other));
            DwDruidFactory.commitIfNeeded(DWDBType.POSTGRESQL, conn);
            assertEquals(1, count(other));

            DwDruidFactory.configStatement(DWDBType.POSTGRESQL, st);
            assertEquals(500, st.getFetchSize());
            // Resetting to 0 means the DM assertion proves that configStatement sets the fetch
            // size itself, rather than keeping the value left by the POSTGRESQL call.
            st.setFetchSize(0);
            DwDruidFactory.configStatement(DWDBType.DM, st);
            assertEquals(500, st.getFetchSize());
            assertEquals(ResultSet.FETCH_FORWARD, st.getFetchDirection());
            // Ends the transaction left open after autocommit was turned off, before the
            // connections close.
            conn.commit();
        }
    }

    @Test
    void bindsAndFormatsEveryTypeOnPostgres() throws Exception {
        // The Calendar holds a local date-time, so the test can show how Calendar input is bound
        // for both a DATE and a TIMESTAMP column.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(DwTestDb.millis("2024-03-04T05:06:07"));
        // Row 2 binds an Integer id and null everywhere else; row 4 passes the same Calendar to
        // the date column and the timestamp column.
        Object[][] rows = {
            {1L, "apple", new BigDecimal("12.50"), java.sql.Date.valueOf("2024-01-02"), Timestamp.valueOf("2024-01-02 10:30:00.750"), true},
            {2, null, null, null, null, null},
            {3L, "pear", new BigDecimal("-0.01"), LocalDate.parse("2024-02-03"), LocalDateTime.parse("2024-02-03T08:00:00"), false},
            {4L, "fig", null, calendar, calendar, null}};
        // Field order matches the table's column order, and formatDbData uses each field's
        // DataType to choose the Java type it returns.
        List<DWField> fields = Arrays.asList(new DWField("id", DataType.INT), new DWField("name", DataType.STRING),
                new DWField("amount", DataType.NUMBER), new DWField("day", DataType.DATE),
                new DWField("at", DataType.DATETIME), new DWField("paid", DataType.BOOLEAN));
        List<List<Object>> read = new ArrayList<>();
        try (Connection conn = DwTestDb.connect(false); Statement st = conn.createStatement()) {
            st.execute("CREATE TEMP TABLE \"t\" (\"id\" INTEGER, \"name\" TEXT, \"amount\" NUMERIC(10,2), \"day\" DATE,"
                    + " \"at\" TIMESTAMP, \"paid\" BOOLEAN)");
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO \"t\" VALUES (?, ?, ?, ?, ?, ?)")) {
                for (Object[] row : rows) {
                    for (int i = 0; i < row.length; i++) {
                        // JDBC parameter indexes are 1-based, hence i + 1.
                        DWDataSetFormatUtil.setParams(DWDBType.POSTGRESQL, ps, i + 1, row[i]);
                    }
                    ps.executeUpdate();
                }
            }
            // ORDER BY id makes read.get(n) line up with rows[n].
            try (ResultSet rs = st.executeQuery("SELECT * FROM \"t\" ORDER BY \"id\"")) {
                while (rs.next()) {
                    List<Object> values = new ArrayList<>();
                    for (DWField field : fields) {
                        values.add(DWDataSetFormatUtil.formatDbData(rs, field));
                    }
                    read.add(values);
                }
            }
        }
        // Milliseconds of a timestamp are dropped; a NULL stays null for INT and BOOLEAN too.
        assertEquals(Arrays.asList(1L, "apple", new BigDecimal("12.50"), DwTestDb.dayMillis("2024-01-02"),
                DwTestDb.millis("2024-01-02T10:30:00"), true), read.get(0));
        // The Integer 2 comes back as the Long 2L, so an INT field is read as a long whatever type
        // was bound.
        assertEquals(Arrays.asList(2L, null, null, null, null, null), read.get(1));
        assertEquals(Arrays.asList(3L, "pear", new BigDecimal("-0.01"), DwTestDb.dayMillis("2024-02-03"),
                DwTestDb.millis("2024-02-03T08:00:00"), false), read.get(2));
        // The DATE column keeps only the day of the Calendar, while the DATETIME column keeps the
        // full 05:06:07.
        assertEquals(Arrays.asList(4L, "fig", null, DwTestDb.dayMillis("2024-03-04"),
                DwTestDb.millis("2024-03-04T05:06:07"), null), read.get(3));
    }

    @Test
    void flushesEvery500RecordsOrPast32Kb() throws Exception {
        // The 64 KB buffer is large enough that BufferedWriter never flushes on its own here, so
        // any text reaching out comes from flushIfNeeded.
        StringWriter out = new StringWriter();
        BufferedWriter writer = new BufferedWriter(out, 65536);
        writer.write("a");
        // Traced: 499 records does not flush, and 501 records at exactly 32768 bytes does not
        // either. A count of 500 flushes, and so does a size one byte past 32 * 1024.
        StreamResponseUtil.flushIfNeeded(writer, 499, 100);
        StreamResponseUtil.flushIfNeeded(writer, 501, 32 * 1024);
        assertEquals("", out.toString());
        StreamResponseUtil.flushIfNeeded(writer, 500, 100);
        assertEquals("a", out.toString());
        writer.write("b");
        StreamResponseUtil.flushIfNeeded(writer, 501, 32 * 1024 + 1);
        assertEquals("ab", out.toString());
    }

    /**
     * Fixes the address and port so that only the type and the database name vary between the URL
     * assertions.
     */
    private static String url(DWDBType type, String dbName) {
        DWDBSourceSetting setting = new DWDBSourceSetting();
        setting.setDbType(type);
        setting.setDbAddress("127.0.0.1");
        setting.setDbPort("55432");
        setting.setDbName(dbName);
        return DwDruidFactory.getJdbcUrl(setting);
    }

    private static int count(Connection conn) throws Exception {
        // Counts through whichever connection is passed; given `other`, the result covers
        // committed rows only.
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM \"dwutil_t\".\"t\"")) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
