/*
 * Serves a custom API endpoint that streams data-warehouse table rows to the client as server-sent
 * events. doAction opens a buffered UTF-8 writer on the response and hands it to doStreamAction.
 * doStreamAction parses and checks the JSON body, then asks getDwTableInfo for the query SQL, its
 * bound values, the field list and the database settings. It then runs the query on a connection
 * from DwDruidFactory. The client receives one event with the fields, then one event per row. A
 * failure at any stage ends the stream with an error event written by
 * StreamResponseUtil.sendError.
 */
package kd.bos.qing.dw.plugin;

import com.kingdee.bos.qing.openapi.dw.ApiResponse;
import com.kingdee.bos.qing.openapi.dw.request.DwFilterItem;
import com.kingdee.bos.qing.openapi.dw.response.DWDBSourceSetting;
import com.kingdee.bos.qing.openapi.dw.response.DWDataSet;
import com.kingdee.bos.qing.openapi.dw.response.DWField;
import com.kingdee.bos.qing.openapi.dw.response.DWTableInfo;
import com.kingdee.bos.qing.util.CollectionUtils;
import com.kingdee.bos.qing.util.JsonUtil;
import com.kingdee.bos.qing.util.LogUtil;
import com.kingdee.bos.qing.util.StringUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.entity.api.ApiResult;
import kd.bos.openapi.common.spi.ICustomApiServlet;
import kd.bos.qing.dw.plugin.model.request.QueryDwDataParam;
import kd.bos.qing.dw.plugin.util.DWDataSetFormatUtil;
import kd.bos.qing.dw.plugin.util.DwDruidFactory;
import kd.bos.qing.dw.plugin.util.StreamResponseUtil;

/**
 * 流式传输服务处理插件
 */
public class QingDwStreamDataPlugin extends AbstractDwBaseController implements ICustomApiServlet {

    /**
     * 流式传输单次最大返回数据量
     */
    private static final int MAX_STREAM_ROWS = 5000000;

    /**
     * 查询条件数量限制
     */
    private static final int MAX_FILTER_COUNT = 50;

    /**
     * Both the input and output parameter descriptions are null; the request shape is read
     * directly from the body in doStreamAction.
     */
    @Override
    public String getInputParameter() {
        return null;
    }

    @Override
    public String getOutputParameter() {
        return null;
    }

    @Override
    public void doAction(HttpServletRequest request, HttpServletResponse response) {

        // Declared outside the try so that the catch and finally blocks can still flush and close
        // it. It stays null if response setup or getOutputStream fails, which is why both blocks
        // test it.
        BufferedWriter writer = null;

        try {
            // 设置 SSE 响应头
            StreamResponseUtil.setupSSEResponse(response);

            // 使用 ServletOutputStream
            OutputStream outputStream = response.getOutputStream();
            // A 32 KB buffer lets events accumulate between the flushes chosen by flushIfNeeded,
            // so not every single row goes straight to the output stream.
            writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8),
                                        32768);

            // 执行流式数据处理
            doStreamAction(request, writer);

            // 确保最终数据被刷新
            writer.flush();

        } catch (Exception e) {
            // 尝试 flush 输出流
            if (null != writer) {
                // Pushes out whatever was already buffered, so rows produced before the failure
                // reach the client ahead of the error event.
                try {
                    writer.flush();
                } catch (IOException ioe) {
                    LogUtil.error("关闭输出流失败: " + ioe.getMessage(), ioe);
                }
            }

            LogUtil.error("流式传输失败: " + e.getMessage(), e);

            // The client gets only this generic message with the FAIL code; the exception detail
            // goes only to the log.
            String errorMsg = "stream data transform failed.";
            ApiResult apiResult = ApiResult.fail(errorMsg, String.valueOf(ApiResponse.ApiCode.FAIL.getCode()));
            // 发送错误信息
            StreamResponseUtil.sendError(writer, JsonUtil.encodeToString(apiResult));

        } finally {
            // Closing the writer also closes the servlet output stream beneath it, which ends the
            // event stream.
            if (null != writer) {
                try {
                    writer.close();
                } catch (Exception e) {
                    LogUtil.error("关闭输出流失败: " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 流式处理业务逻辑
     */
    private void doStreamAction(HttpServletRequest request, BufferedWriter writer) throws IOException, SQLException {

        // An empty or whitespace-only body yields an empty parameter object, so checkParams
        // rejects it instead of the request failing in JSON decoding.
        String requestBody = readRequestBody(request);
        QueryDwDataParam params = parseRequestBody(requestBody);

        // 校验参数
        String dataspaceName = params.getDataspaceName();
        String tableName = params.getTableName();

        // Validation failures write a single error event and return before any database work, so
        // no connection is opened.
        if (!checkParams(params)) {
            String errorMsg = "request param cannot be empty.";
            ApiResult apiResult = ApiResult.fail(errorMsg, String.valueOf(ApiResponse.ApiCode.FAIL.getCode()));
            StreamResponseUtil.sendError(writer, JsonUtil.encodeToString(apiResult));
            return;
        }

        if (!checkFilter(params.getFilters())) {
            String errorMsg = "request param filter error.";
            ApiResult apiResult = ApiResult.fail(errorMsg, String.valueOf(ApiResponse.ApiCode.FAIL.getCode()));
            StreamResponseUtil.sendError(writer, JsonUtil.encodeToString(apiResult));
            return;
        }

        ApiResponse<DWTableInfo> response = null;

        // A thrown exception is reported with its own message and the FAIL code. An unsuccessful
        // response, handled below, forwards the response's own message and code instead.
        try {
            response = getDwTableInfo(dataspaceName, tableName, params.getSelectFields(), params.getFilters(), params.getPreset());
        } catch (Exception e) {
            LogUtil.error("get dw table info response error:", e);
            ApiResult apiResult = ApiResult.fail(e.getMessage(), String.valueOf(ApiResponse.ApiCode.FAIL.getCode()));
            StreamResponseUtil.sendError(writer, JsonUtil.encodeToString(apiResult));
            return;
        }

        if (!isResponseSuccess(response)) {
            LogUtil.error("get dw table info error:" + response.getMessage());
            ApiResult apiResult = ApiResult.fail(response.getMessage(), String.valueOf(response.getCode()));
            StreamResponseUtil.sendError(writer, JsonUtil.encodeToString(apiResult));
            return;
        }

        // The table info supplies everything the query needs: the SQL, its bound values in order,
        // the field list used to format each column, and the connection settings.
        DWTableInfo dwTableInfo = response.getData();
        List<DWField> fields = dwTableInfo.getFields();
        String selectDwDataSql = dwTableInfo.getSelectDwDataSql();
        List<Object> sqlParams = dwTableInfo.getSqlParams();
        DWDBSourceSetting dbSourceSetting = dwTableInfo.getDbSourceSetting();

        // 执行查询
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

            // Connection and statement are configured per database type. The statement is
            // forward-only and read-only, which lets JDBC drivers stream rows instead of loading
            // the whole result.
            conn = DwDruidFactory.getConnection(dbSourceSetting);
            DwDruidFactory.configConnection(dbSourceSetting.getDbType(), conn);
            ps = conn.prepareStatement(selectDwDataSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            DwDruidFactory.configStatement(dbSourceSetting.getDbType(), ps);

            // 设置查询参数
            for (int i = 0; i < sqlParams.size(); i++) {
                DWDataSetFormatUtil.setParams(dbSourceSetting.getDbType(), ps, i + 1, sqlParams.get(i));
            }

            rs = ps.executeQuery();

            // 发送字段信息
            DWDataSet fieldDataSet = new DWDataSet();
            fieldDataSet.setFields(fields);
            ApiResult fieldResult = ApiResult.success(fieldDataSet);
            StreamResponseUtil.sendSSEDataWithFlush(writer, JsonUtil.encodeToString(fieldResult));

            // 流式发送数据行
            int recordCount = 0;
            int approximateSize = 0; // 估算累计数据大小
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();

            while (rs.next()) {
                List<Object> data = new ArrayList<>(columnCount);

                DWDataSet dwDataSet = new DWDataSet();

                // Column i is formatted with fields.get(i). The field list must therefore follow
                // the query's column order and have at least columnCount entries.
                for (int i = 0; i < columnCount; i++) {
                    Object value = DWDataSetFormatUtil.formatDbData(rs, fields.get(i));
                    data.add(value);
                }

                // 包装为 ApiResult 并发送
                dwDataSet.setData(data);
                ApiResult apiResult = ApiResult.success(dwDataSet);
                String jsonData = JsonUtil.encodeToString(apiResult);
                StreamResponseUtil.sendSSEDataWithoutFlush(writer, jsonData);

                // 累计数据大小（简单估算）
                approximateSize += jsonData.length();
                recordCount++;

                // 按需刷新
                StreamResponseUtil.flushIfNeeded(writer, recordCount, approximateSize);

                // 检查是否达到最大返回行数限制
                if (recordCount >= MAX_STREAM_ROWS) {
                    LogUtil.warn("stream query reached max row limit " + MAX_STREAM_ROWS + ", truncated.");
                    String limitErrorMsg = "stream data exceeds max row limit: " + MAX_STREAM_ROWS;
                    ApiResult limitResult = ApiResult.fail(limitErrorMsg, String.valueOf(ApiResponse.ApiCode.FAIL.getCode()));
                    StreamResponseUtil.sendSSEDataWithFlush(writer, JsonUtil.encodeToString(limitResult));
                    break;
                }
            }

            // The commit is delegated by database type and runs after the loop ends, whether the
            // results ran out or the row limit was hit.
            DwDruidFactory.commitIfNeeded(dbSourceSetting.getDbType(), conn);

        } catch (Exception e) {
            LogUtil.error("get dw data stream error", e);
            ApiResult apiResult = ApiResult.fail(e.getMessage(), String.valueOf(ApiResponse.ApiCode.ERROR.getCode()));
            StreamResponseUtil.sendError(writer, JsonUtil.encodeToString(apiResult));
            DwDruidFactory.safeRollback(conn);
        } finally {
            DwDruidFactory.closeResultAndStatement(rs, ps);
            DwDruidFactory.safeResetAutoCommit(conn);
            DwDruidFactory.closeConnection(conn);
        }
    }

    private QueryDwDataParam parseRequestBody(String requestBody) {
        if (null == requestBody || requestBody.trim().isEmpty()) {
            // 这里允许参数为空走后续的校验
            return new QueryDwDataParam();
        }
        return JsonUtil.decodeFromString(requestBody, QueryDwDataParam.class);
    }

    /**
     * No filters at all is valid. More than MAX_FILTER_COUNT (50) filters rejects the request, and
     * every filter needs a non-blank field name and a non-null compare type.
     */
    private boolean checkFilter(List<DwFilterItem> filters) {
        if (CollectionUtils.isEmpty(filters)) {
            return true;
        }

        // 检查查询条件数量
        if (filters.size() > MAX_FILTER_COUNT) {
            LogUtil.warn("filter count exceeds max limit " + MAX_FILTER_COUNT + ", actual: " + filters.size() + ", request rejected.");
            return false;
        }

        for (DwFilterItem filter : filters) {
            if (StringUtils.isBlank(filter.getFieldName())) {
                return false;
            }

            DwFilterItem.CompareType compareType = filter.getCompareType();
            if (null == compareType) {
                return false;
            }

            // An empty string value is rejected for every compare type, including NULL and
            // NOT_NULL. A null value passes this check.
            String value = filter.getValue();
            if (null != value && value.length() == 0) {
                return false;
            }

            // A null or blank value is allowed only for NULL and NOT_NULL. For example, a value of
            // two spaces fails here for any other compare type.
            if (StringUtils.isBlank(filter.getValue())
                && compareType != DwFilterItem.CompareType.NULL
                && compareType != DwFilterItem.CompareType.NOT_NULL) {
                return false;
            }
        }

        return true;
    }

    /**
     * Dataspace and table names are mandatory. Select fields may be absent or empty, but one blank
     * entry rejects the whole request; for example, ["a", " "] fails.
     */
    private boolean checkParams(QueryDwDataParam params) {
        String dataspaceName = params.getDataspaceName();
        String tableName = params.getTableName();
        if (StringUtils.isBlank(dataspaceName)
            || StringUtils.isBlank(tableName)) {
            return false;
        }

        List<String> selectFields = params.getSelectFields();
        // 列名字段可以为空
        if (CollectionUtils.isEmpty(selectFields)) {
            return true;
        }

        for (String selectField : selectFields) {
            if (StringUtils.isBlank(selectField)) {
                return false;
            }
        }
        return true;
    }
}
