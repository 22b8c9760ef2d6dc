/*
 * Test databases shared by the DW tests: connections to the dev PostgreSQL and MariaDB (ports from
 * test.pg.port / test.mysql.port), an orders table in a dataspace of the caller's name, and the
 * dw.db.* settings that point the DW service stand-in at one of them.
 */
package kd.bos.qing.dw.plugin;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

final class DwTestDb {

    static final String PG_PORT = System.getProperty("test.pg.port", "55432");
    static final String MYSQL_PORT = System.getProperty("test.mysql.port", "53306");

    /** The orders rows: text, integer, decimal, date, timestamp, boolean and NULLs. */
    static final Object[][] ROWS = {
        {1, "apple", new BigDecimal("12.50"), Date.valueOf("2024-01-02"), Timestamp.valueOf("2024-01-02 10:30:00"), true},
        {2, "pear", null, Date.valueOf("2024-02-03"), Timestamp.valueOf("2024-02-03 08:00:00"), false},
        {3, null, new BigDecimal("7.25"), null, null, null}};

    private DwTestDb() {
    }

    static Connection connect(boolean mysql) throws SQLException {
        return DriverManager.getConnection(mysql ? "jdbc:mysql://127.0.0.1:" + MYSQL_PORT + "/dw"
                : "jdbc:postgresql://127.0.0.1:" + PG_PORT + "/dw", "dw", "dw");
    }

    /** Makes the dataspace (a schema, or a database on MariaDB) anew with the orders table. */
    static void createOrders(boolean mysql, String dataspace) throws SQLException {
        String q = mysql ? "`" : "\"";
        String table = q + dataspace + q + "." + q + "orders" + q;
        try (Connection conn = connect(mysql); Statement st = conn.createStatement()) {
            st.execute("DROP SCHEMA IF EXISTS " + q + dataspace + q + (mysql ? "" : " CASCADE"));
            st.execute("CREATE SCHEMA " + q + dataspace + q);
            st.execute("CREATE TABLE " + table + " (id INTEGER, name " + (mysql ? "VARCHAR(50)" : "TEXT")
                    + ", amount DECIMAL(10,2), day DATE, at " + (mysql ? "DATETIME" : "TIMESTAMP") + ", paid BOOLEAN)");
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO " + table + " VALUES (?, ?, ?, ?, ?, ?)")) {
                for (Object[] row : ROWS) {
                    for (int i = 0; i < row.length; i++) {
                        if (row[i] == null) {
                            ps.setNull(i + 1, Types.NULL);
                        } else {
                            ps.setObject(i + 1, row[i]);
                        }
                    }
                    ps.executeUpdate();
                }
            }
        }
    }

    /** Points the DW service stand-in at the dev PostgreSQL, or at MariaDB on the STARROCKS path. */
    static void useDw(boolean mysql) {
        System.setProperty("dw.db.type", mysql ? "STARROCKS" : "POSTGRESQL");
        System.setProperty("dw.db.host", "127.0.0.1");
        System.setProperty("dw.db.port", mysql ? MYSQL_PORT : PG_PORT);
        System.setProperty("dw.db.name", "dw");
        System.setProperty("dw.db.user", "dw");
        System.setProperty("dw.db.password", "dw");
    }

    static void clearDw() {
        for (String name : new String[]{"type", "host", "port", "name", "user", "password"}) {
            System.clearProperty("dw.db." + name);
        }
    }

    static long millis(String localDateTime) {
        return LocalDateTime.parse(localDateTime).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static long dayMillis(String localDate) {
        return LocalDate.parse(localDate).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** A local port nothing listens on. */
    static String closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return String.valueOf(socket.getLocalPort());
        }
    }

    /** Registered in place of a DW service to make its dispatch fail. */
    public static class DownService {
        public Object getDwTables() {
            throw new IllegalStateException("dw service down");
        }

        public Object getTableMeta(String dataspaceName, String tableName) {
            throw new IllegalStateException("dw service down");
        }

        public Object getDwTableInfo(String dataspaceName, String tableName, List<?> selectFields, List<?> filters, Boolean preset) {
            throw new IllegalStateException("dw service down");
        }

        public Object authDwDBQuery(Map<String, String> params) {
            throw new IllegalStateException("dw service down");
        }
    }
}
