/*
 * Converts values between JDBC and the data-warehouse field model. formatDbData reads one column
 * of the current row, by the field's DataType, into a plain Java value. setParams binds one Java
 * value to a PreparedStatement slot, choosing the setter from the value's runtime class; for
 * StarRocks it sends decimals and dates as strings.
 */
package kd.bos.qing.dw.plugin.util;

import com.kingdee.bos.qing.openapi.dw.response.DWDBType;
import com.kingdee.bos.qing.openapi.dw.response.DWField;
import com.kingdee.bos.qing.openapi.dw.response.DataType;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;

/**
 * @Description: 封装了一些通用的 纯函数 用于数仓数据的读取与参数设置
 */

public class DWDataSetFormatUtil {


  /**
   * @Description: 根据 DWField 中设置的类型，将 db中的数据导出并且通过 dwfield 的指示进行传递
   * @Param:
   * @return:
   */
  public static Object formatDbData(ResultSet rs, DWField field) throws SQLException {
    DataType dataType = field.getType();
    String fieldName = field.getName();
    Object value = null;

    switch (dataType) {
      case NUMBER:
        value = rs.getBigDecimal(fieldName);
        break;
      case INT:
        // getLong returns 0 for SQL NULL, so getObject is checked first to keep a null distinct
        // from zero.
        if (null == rs.getObject(fieldName)) {   // note当从数据库取数据为null时需要针对基础数据类型作特殊处理，其他参考以下判断逻辑
          value = null;
        } else {
          value = rs.getLong(fieldName);
        }
        break;
      case DATETIME:
        Timestamp timestamp = rs.getTimestamp(fieldName);
        if (null == timestamp) {
          value = null;
        } else {
          // 去掉纳秒部分
          timestamp.setNanos(0);
          // Clearing nanos just above drops any fraction of a second before the epoch milliseconds
          // are taken, so 12:00:00.123456 becomes 12:00:00.000.
          value = timestamp.getTime();
        }
        break;
      case DATE:
        Date date = rs.getDate(fieldName);
        if (null == date) {
          value = null;
        } else {
          value = date.getTime();
        }
        break;
      case BOOLEAN:
        if (null == rs.getObject(fieldName)) {   // note当从数据库取数据为null时需要针对基础数据类型作特殊处理，其他参考以下判断逻辑
          value = null;
        } else {
          // Same null guard as INT, since getBoolean returns false for SQL NULL.
          value = rs.getBoolean(fieldName);
        }
        break;
      default:
        // Any other type, text included, is read as a string.
        value = rs.getString(fieldName);
        break;
    }

    return value;
  }

  /**
   * 设置PreparedStatement的参数
   */
  public static void setParams(DWDBType dwType, PreparedStatement ps, int index, Object param) throws SQLException {
    if (null == param) {
      // A null parameter is bound as SQL NULL with Types.NULL, whatever the column type.
      ps.setNull(index, java.sql.Types.NULL);
      return;
    }
    if (param instanceof String) {
      ps.setString(index, param.toString());
      return;
    }
    if (param instanceof Long) {
      ps.setLong(index, (Long) param);
      return;
    }
    if (param instanceof BigDecimal) {
      BigDecimal bigDecimal = (BigDecimal) param;
      // StarRocks gets the decimal's toString form, so 12.50 is sent as the text "12.50"; other
      // databases bind it as a decimal.
      if (dwType == DWDBType.STARROCKS) {
        ps.setString(index, bigDecimal.toString());
      } else {
        ps.setBigDecimal(index, bigDecimal);
      }
      return;
    }
    // Calendar is checked before Date and converted through its epoch milliseconds.
    // java.sql.Timestamp and java.sql.Date are subclasses of java.util.Date and so fall into the
    // next branch.
    if (param instanceof Calendar) {
      Calendar calendar = (Calendar) param;
      java.sql.Timestamp timestamp = new java.sql.Timestamp(calendar.getTimeInMillis());
      ps.setTimestamp(index, timestamp);
      return;
    }
    if (param instanceof java.util.Date) {
      java.util.Date date = (java.util.Date) param;
      if (dwType == DWDBType.STARROCKS) {
        // The StarRocks text uses the JVM default time zone and drops milliseconds, so
        // 12:00:00.750 is sent ending in "12:00:00".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = dateFormat.format(date);
        ps.setString(index, dateString);
      } else {
        java.sql.Timestamp timestamp = new java.sql.Timestamp(date.getTime());
        ps.setTimestamp(index, timestamp);
      }
      return;
    }
    if (param instanceof LocalDate) {
      LocalDate localDate = (LocalDate) param;
      ps.setDate(index, java.sql.Date.valueOf(localDate));
      return;
    }
    if (param instanceof LocalDateTime) {
      LocalDateTime localDateTime = (LocalDateTime) param;
      ps.setTimestamp(index, Timestamp.valueOf(localDateTime));
      return;
    }
    if (param instanceof Boolean) {
      ps.setBoolean(index, (Boolean) param);
      return;
    }
    // Any other class, such as Integer or Double, is left to the driver through setObject.
    ps.setObject(index, param);
  }

}
