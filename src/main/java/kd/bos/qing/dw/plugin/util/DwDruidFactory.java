/*
 * Hands out pooled JDBC connections for PostgreSQL, Greenplum, DM and StarRocks warehouses.
 * getConnection builds a JDBC URL and a cache key from the source setting, reuses or creates a
 * Druid pool for that key, and stamps its access time. A background task, shared with callers
 * through a concurrent map, closes pools idle for over 30 minutes. The other helpers switch on the
 * same DWDBType: configConnection turns autocommit off for the transactional types, commitIfNeeded
 * commits them, safeRollback and safeResetAutoCommit undo that work, and the close helpers release
 * resources.
 */
package kd.bos.qing.dw.plugin.util;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidDataSourceFactory;
import com.kingdee.bos.qing.openapi.dw.response.DWDBSourceSetting;
import com.kingdee.bos.qing.openapi.dw.response.DWDBType;
import com.kingdee.bos.qing.util.LogUtil;
import com.kingdee.bos.qing.util.StringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.codec.binary.Base64;

public class DwDruidFactory {

  // PostgreSQL URL 格式
  public static final String URL_TEMPLATE_PG = "jdbc:postgresql://%s:%s/%s?OpenSourceSubProtocolOverride=true";
  // StarRocks URL 格式 (MySQL协议)
  public static final String URL_TEMPLATE_STAR_ROCKS =
      "jdbc:mysql://%s:%s/%s"
          + "?useUnicode=true"
          + "&characterEncoding=utf-8"
          + "&serverTimezone=Asia/Shanghai"
          + "&zeroDateTimeBehavior=convertToNull"
          + "&useCursorFetch=true"
          + "&defaultFetchSize=1000"
          + "&disableMariaDbDriver"
          + "&useGoldendbDriver=false";
  /**
   * The third placeholder takes the schema part with its leading slash, which getJdbcUrl supplies
   * only when the database name is not blank.
   */
  public static final String URL_TEMPLATE_DM = "jdbc:dm://%s:%s%s?useUnicode=true&characterEncoding=utf-8&zeroDateTimeBehavior=convertToNull";
  // 数据源缓存
  private static final ConcurrentHashMap<String, DataSourceWrapper> DATA_SOURCE_MAP = new ConcurrentHashMap<>(32);

  // 清理任务的执行器
  private static final ScheduledExecutorService CLEAN_SERVICE = Executors.newSingleThreadScheduledExecutor();

  static {
    // 每30分钟清理一次过期的数据源
    CLEAN_SERVICE.scheduleWithFixedDelay(() -> {
      // Exceptions are caught inside the task because a periodic task that throws is never run
      // again.
      try {
        cleanupExpiredDataSources();
      } catch (Exception e) {
        LogUtil.error("error during data source cleanup", e);
      }
    }, 30, 30, TimeUnit.MINUTES);
  }

  /**
   * 内部类：包装数据源和最后访问时间
   */
  private static class DataSourceWrapper {

    private final DruidDataSource dataSource;
    /**
     * Milliseconds of the last getConnection for this pool; the cleanup compares it against 30
     * minutes.
     */
    private final AtomicLong lastAccessTime = new AtomicLong(0);
    private final AtomicInteger accessCount = new AtomicInteger(0);

    public DataSourceWrapper(DruidDataSource dataSource) {
      this.dataSource = dataSource;
      // Stamping the creation time keeps a new pool from counting as expired before its first use.
      this.lastAccessTime.set(System.currentTimeMillis());
    }

    /**
     * 更新访问时间
     */
    void updateAccess() {
      lastAccessTime.set(System.currentTimeMillis());
      accessCount.incrementAndGet();
    }

  }

  /**
   * 清理过期的数据源（超过30分钟未使用）
   */
  private static void cleanupExpiredDataSources() {
    long currentTime = System.currentTimeMillis();
    // 30 * 60 * 1000 = 1,800,000 ms. A pool last used at 10:00 survives a run at 10:20 and is
    // closed by the first run after 10:30. Since runs are 30 minutes apart, an idle pool can stay
    // open close to an hour.
    long expireTime = 30 * 60 * 1000; // 30分钟
    // Each pool is checked and closed under its key's lock, the lock getConnection stamps under,
    // so a pool just handed out is never closed as idle.
    DATA_SOURCE_MAP.forEach((key, cached) -> DATA_SOURCE_MAP.computeIfPresent(key, (k, wrapper) -> {
      try {
        boolean isExpire = currentTime - wrapper.lastAccessTime.get() > expireTime;
        // Pools already closed elsewhere are dropped too, and close() is skipped for them.
        if (wrapper.dataSource.isClosed() || isExpire) {
          if (!wrapper.dataSource.isClosed()) {
            wrapper.dataSource.close();
          }
          LogUtil.info("cleaned up data source: " + key);
          return null;
        }
        return wrapper;
      } catch (Exception e) {
        LogUtil.error("error closing data source: " + key, e);
        // Returning null on error drops the entry even if closing failed, so that pool is never
        // handed out again.
        return null; // 出错的也移除
      }
    }));
  }

  /**
   * 获取数据库连接
   *
   * @param dbSourceSetting 数据库连接设置
   * @return Connection 数据库连接对象
   */
  public static Connection getConnection(DWDBSourceSetting dbSourceSetting) throws Exception {
    if (dbSourceSetting == null) {
      throw new IllegalArgumentException("dbSourceSetting cannot be null");
    }

    String username = dbSourceSetting.getUserName();
    String enCodePsw = dbSourceSetting.getPassword();
    // The stored password is Base64-encoded; it is decoded before it is used and before it is
    // hashed into the key.
    String password = new String(Base64.decodeBase64(enCodePsw));
    DWDBType dbType = dbSourceSetting.getDbType();

    String dbAddress = dbSourceSetting.getDbAddress();
    String dbPort = dbSourceSetting.getDbPort();
    String dbName = dbSourceSetting.getDbName();
    // 构建数据源键名，密码只取哈希值
    String dataSourceKey = dbType.name() + "_" + dbAddress + "_" + dbPort + "_" + dbName
        + "_" + username + "_" + getHash(password);
    String jdbcUrl = getJdbcUrl(dbSourceSetting);

    // 获取数据源包装器，添加访问计数
    DataSourceWrapper wrapper = DATA_SOURCE_MAP.compute(dataSourceKey, (key, cached) -> {
      if (cached != null) {
        // 更新访问时间, under the key's lock, so the cleanup cannot close the pool in between
        cached.updateAccess();
        return cached;
      }
      try {
        DruidDataSource dataSource = createDataSource(dbType, jdbcUrl, username, password);
        return new DataSourceWrapper(dataSource);
      } catch (Exception e) {
        throw new RuntimeException("failed to create data source for: " + dataSourceKey, e);
      }
    });

    // Refreshing the access stamp just above keeps busy pools from being closed by the cleanup.
    // The borrowed connection belongs to the caller, who must close it to hand it back.
    return wrapper.dataSource.getConnection();
  }

  /**
   * 根据数据库类型配置连接
   */
  public static void configConnection(DWDBType dbType, Connection conn) throws SQLException {
    switch (dbType) {
      case POSTGRESQL:
      case GREENPLUM:
      case DM:
        // Transactional types run with autocommit off, which the PostgreSQL driver also needs
        // before a fetch size takes effect; commitIfNeeded and safeResetAutoCommit pair with this.
        conn.setAutoCommit(false);
        break;
      case STARROCKS:
        // StarRocks/MySQL 协议，保持默认的自动提交模式
        break;
      default:
        throw new IllegalArgumentException("Unsupported database type：" + dbType);
    }
  }

  /**
   * 根据数据库类型提交事务
   */
  public static void commitIfNeeded(DWDBType dbType, Connection conn) throws SQLException {
    switch (dbType) {
      case POSTGRESQL:
      case GREENPLUM:
      case DM:
        conn.commit();
        break;
      case STARROCKS:
        // StarRocks 使用自动提交，不需要手动提交
        break;
      default:
        throw new IllegalArgumentException("Unsupported database type：" + dbType);
    }
  }

  /**
   * 根据数据库类型配置Statement
   */
  public static void configStatement(DWDBType dbType, Statement stmt) throws SQLException {
    switch (dbType) {
      case POSTGRESQL:
      case GREENPLUM:
        // Fetches 500 rows per round trip instead of loading the whole result.
        stmt.setFetchSize(500);
        break;
      case DM:
        stmt.setFetchSize(500);
        stmt.setFetchDirection(ResultSet.FETCH_FORWARD);
        break;
      case STARROCKS:
        // StarRocks 使用流式结果集处理大数据量
        stmt.setFetchSize(Integer.MIN_VALUE);
        break;
      default:
        throw new IllegalArgumentException("Unsupported database type：" + dbType);
    }
  }

  /**
   * 根据数据库类型生成JDBC URL
   */
  public static String getJdbcUrl(DWDBSourceSetting dbSourceSetting) {
    String dbAddress = dbSourceSetting.getDbAddress();
    String dbPort = dbSourceSetting.getDbPort();
    String dbName = dbSourceSetting.getDbName();
    DWDBType dbType = dbSourceSetting.getDbType();
    String jdbcUrl = null;
    switch (dbType) {
      case POSTGRESQL:
      case GREENPLUM:
        jdbcUrl = String.format(URL_TEMPLATE_PG, dbAddress, dbPort, dbName);
        break;
      case DM:
        String schema = "";
        if (StringUtils.isNotBlank(dbName)) {
          schema = "/" + dbName;
        }
        jdbcUrl = String.format(URL_TEMPLATE_DM, dbAddress, dbPort, schema);
        break;
      case STARROCKS:
        jdbcUrl = String.format(URL_TEMPLATE_STAR_ROCKS, dbAddress, dbPort, dbName);
        break;
      default:
        throw new IllegalArgumentException("Unsupported database type：" + dbType);
    }
    return jdbcUrl;
  }

  /**
   * 关闭数据库连接
   */
  public static void closeConnection(Connection conn) {
    try {
      // Closing a pooled connection returns it to its Druid pool; errors are only logged.
      if (conn != null && !conn.isClosed()) {
        conn.close();
      }
    } catch (SQLException e) {
      LogUtil.error("close db connection error:", e);
    }
  }

  /**
   * 关闭数据库结果集和Statement的方法
   *
   * @param rs   需要关闭的结果集
   * @param stmt 需要关闭的Statement
   */
  public static void closeResultAndStatement(ResultSet rs, Statement stmt) {
    // The result set is closed before its statement, each in its own try, so one failure does not
    // stop the other.
    if (rs != null) {
      try {
        rs.close();
      } catch (SQLException e) {
        LogUtil.error("close db result set error:", e);
      }
    }
    if (stmt != null) {
      try {
        stmt.close();
      } catch (SQLException e) {
        LogUtil.error("close db statement error:", e);
      }
    }
  }

  /**
   * 安全回滚事务，异常只记录警告不再抛出
   *
   * @param conn 数据库连接
   */
  public static void safeRollback(Connection conn) {
    if (conn == null) {
      return;
    }
    try {
      // Rollback errors are logged as warnings and swallowed so they do not replace the failure
      // that led to the rollback.
      conn.rollback();
    } catch (SQLException e) {
      LogUtil.warn("rollback transaction error: " + e.getMessage());
    }
  }

  /**
   * 安全重置自动提交模式
   *
   * @param conn 数据库连接
   */
  public static void safeResetAutoCommit(Connection conn) {
    if (conn == null) {
      return;
    }
    try {
      // Restores the autocommit mode that configConnection turned off, before the connection goes
      // back to the pool.
      conn.setAutoCommit(true);
    } catch (SQLException e) {
      LogUtil.warn("reset autoCommit error: " + e.getMessage());
    }
  }

  /**
   * 创建数据源
   *
   * @param dbType   数据库类型
   * @param url      JDBC URL
   * @param username 用户名
   * @param password 密码
   * @return DruidDataSource 数据源对象
   */
  private static DruidDataSource createDataSource(DWDBType dbType, String url, String username, String password) throws Exception {
    Properties props = new Properties();

    // 根据数据库类型设置驱动类名
    switch (dbType) {
      case POSTGRESQL:
      case GREENPLUM:
        props.setProperty("driverClassName", "org.postgresql.Driver");
        break;
      case STARROCKS:
        // StarRocks 使用 MySQL 驱动
        props.setProperty("driverClassName", "com.mysql.cj.jdbc.Driver");
        break;
      case DM:
        props.setProperty("driverClassName", "dm.jdbc.driver.DmDriver");
        break;
      default:
        throw new IllegalArgumentException("Unsupported database type：" + dbType);
    }

    props.setProperty("url", url);
    props.setProperty("username", username);
    props.setProperty("password", password);
    // Each pool opens 5 connections at start, keeps at least 5 idle, allows up to 100, and makes a
    // borrower wait at most 60 seconds.
    props.setProperty("initialSize", "5");
    props.setProperty("minIdle", "5");
    props.setProperty("maxActive", "100");
    props.setProperty("maxWait", "60000");
    // An evictor runs every 60 seconds and may close connections idle for over 5 minutes beyond
    // minIdle. Idle connections are checked with the validation query rather than on borrow or
    // return.
    props.setProperty("timeBetweenEvictionRunsMillis", "60000");
    props.setProperty("minEvictableIdleTimeMillis", "300000");
    props.setProperty("validationQuery", getValidationQuery(dbType));
    props.setProperty("testWhileIdle", "true");
    props.setProperty("testOnBorrow", "false");
    props.setProperty("testOnReturn", "false");

    return (DruidDataSource) DruidDataSourceFactory.createDataSource(props);
  }

  /**
   * 根据数据库类型获取验证查询语句
   */
  private static String getValidationQuery(DWDBType dbType) {
    switch (dbType) {
      case POSTGRESQL:
      case GREENPLUM:
        return "SELECT 1";
      case DM:
        return "SELECT 1 FROM DUAL";
      case STARROCKS:
        // StarRocks 使用 MySQL 协议
        return "SELECT 1";
      default:
        return "SELECT 1";
    }
  }

  /**
   * 生成密码哈希值用于数据源键名
   *
   * @param password 原始密码
   * @return 哈希后的密码
   */
  private static String getHash(String password) {
    // Objects.hash of a single value equals 31 plus that value's hashCode.
    return String.valueOf(Objects.hash(password));
  }

  private static String normalizeUrl(String url) {
    if (url == null) {
      return "";
    }
    // 移除查询参数，库名
    int queryIndex = url.indexOf('?');
    String baseUrl = queryIndex > 0 ? url.substring(0, queryIndex) : url;
    int conditionIndex = baseUrl.indexOf(';');
    if (conditionIndex > 0) {
      baseUrl = baseUrl.substring(0, conditionIndex);
    }
    int whereIndex = baseUrl.toUpperCase().indexOf(" WHERE ");
    if (whereIndex > 0) {
      baseUrl = baseUrl.substring(0, whereIndex);
    }
    return baseUrl;
  }
}
