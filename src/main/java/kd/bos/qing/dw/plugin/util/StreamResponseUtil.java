/*
 * Writes Server-Sent Events to a servlet response. setupSSEResponse sets the streaming headers;
 * callers then emit data or named events either straight to an OutputStream, flushed per event, or
 * through a BufferedWriter, where flushing can be deferred and batched with flushIfNeeded. Every
 * event ends with a blank line, which closes it for the client. The sendError and sendStream
 * helpers ignore a null target and log an IOException rather than rethrowing it.
 */
package kd.bos.qing.dw.plugin.util;

import com.kingdee.bos.qing.util.LogUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

public class StreamResponseUtil {

    /**
     * 设置 SSE 响应头
     *
     * @param response HTTP 响应
     */
    public static void setupSSEResponse(HttpServletResponse response) {
        // Must run before any body bytes are written, because headers cannot change once the
        // response is committed.
        response.setContentType("text/event-stream");
        response.setCharacterEncoding("UTF-8");
        // no-cache stops the event stream from being served out of a cache.
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Connection", "keep-alive");
        response.setHeader("Access-Control-Allow-Methods", "GET, POST");
        response.setHeader("Access-Control-Allow-Headers", "Content-Type");
    }

    /**
     * 发送 SSE 数据事件
     *
     * @param outputStream 输出流
     * @param data SSE 数据（可以是 JSON 字符串或普通文本）
     */
    public static void sendSSEData(OutputStream outputStream, String data) throws IOException {
        // The data goes on a single data line, so it should be single-line text such as compact
        // JSON. An embedded line break would end the data field early.
        String event = "data: " + data + "\n\n";
        outputStream.write(event.getBytes(StandardCharsets.UTF_8));
        outputStream.flush();
    }

    /**
     * 发送 SSE 数据事件但不立即刷新流（延迟刷新）
     *
     * @param writer BufferedWriter 流
     * @param data SSE 数据（可以是 JSON 字符串或普通文本）
     */
    public static void sendSSEDataWithoutFlush(BufferedWriter writer, String data) throws IOException {
        String event = "data: " + data + "\n\n";
        // Nothing reaches the client until the writer is flushed, for example by flushIfNeeded or
        // sendSSEDataWithFlush.
        writer.write(event);
    }

    /**
     * 发送 SSE 数据事件并立即刷新流
     *
     * @param writer BufferedWriter 流
     * @param data SSE 数据（可以是 JSON 字符串或普通文本）
     */
    public static void sendSSEDataWithFlush(BufferedWriter writer, String data) throws IOException {
        String event = "data: " + data + "\n\n";
        writer.write(event);
        writer.flush();
    }

    /**
     * 智能刷新缓冲区：基于记录数或缓冲区大小
     *
     * @param writer BufferedWriter 流
     * @param recordCount 当前记录数
     * @param approximateSize 估计的缓冲区大小（字节）
     */
    public static void flushIfNeeded(BufferedWriter writer, int recordCount, int approximateSize) throws IOException {
        // 每 500 条记录刷新一次
        if (recordCount % 500 == 0) {
            // A record count of 0, 500 or 1000 always flushes, whatever the size; the early return
            // skips the size check.
            writer.flush();
            return;
        }
        
        // 缓冲区大小超过 32KB 时刷新
        if (approximateSize > 32 * 1024) {
            // 32 * 1024 is 32768, so at record 501 an estimated size of 40000 flushes while 30000
            // does not. The size is the caller's estimate and is not reset here.
            writer.flush();
        }
    }

    /**
     * 发送带事件名称的 SSE 事件
     *
     * @param outputStream 输出流
     * @param event 事件名称
     * @param data SSE 数据
     */
    public static void sendSSEEvent(OutputStream outputStream, String event, String data) throws IOException {
        // The event line names the type the client listens for. Event error with data msg is
        // written as "event: error", a newline, "data: msg" and a blank line.
        String eventStream = "event: " + event + "\ndata: " + data + "\n\n";
        outputStream.write(eventStream.getBytes(StandardCharsets.UTF_8));
        outputStream.flush();
    }

    /**
     * 发送带事件名称的 SSE 事件（使用 BufferedWriter）
     *
     * @param writer BufferedWriter 流
     * @param event 事件名称
     * @param data SSE 数据
     */
    public static void sendSSEEvent(BufferedWriter writer, String event, String data) throws IOException {
        String eventStream = "event: " + event + "\ndata: " + data + "\n\n";
        writer.write(eventStream);
        // This overload always flushes, so errors and named events reach the client immediately.
        writer.flush();
    }

    /**
     * 发送错误响应
     *
     * @param outputStream 输出流
     * @param errorMessage 错误信息
     */
    public static void sendError(OutputStream outputStream, String errorMessage) {
        if (outputStream != null) {
            try {
                // The IOException is logged and swallowed, so the caller cannot tell whether the
                // error reached the client.
                sendSSEEvent(outputStream, "error", errorMessage);
            } catch (IOException e) {
                LogUtil.error("发送错误响应失败: " + e.getMessage(), e);
            }
        }
    }

    /**
     * 发送错误响应（使用 BufferedWriter）
     *
     * @param writer BufferedWriter 流
     * @param errorMessage 错误信息
     */
    public static void sendError(BufferedWriter writer, String errorMessage) {
        if (writer != null) {
            try {
                sendSSEEvent(writer, "error", errorMessage);
            } catch (IOException e) {
                LogUtil.error("发送错误响应失败: " + e.getMessage(), e);
            }
        }
    }

    /**
     * 发送数据流（不带事件类型）
     *
     * @param outputStream 输出流
     * @param data 数据内容
     */
    public static void sendStream(OutputStream outputStream, String data) {
        if (outputStream != null) {
            try {
                if (null != data) {
                    // Unlike the SSE senders, this writes raw text with no data prefix, only the
                    // blank-line terminator. Null data writes nothing and does not flush.
                    String stream = data + "\n\n";
                    outputStream.write(stream.getBytes(StandardCharsets.UTF_8));
                    outputStream.flush();
                }
            } catch (IOException e) {
                LogUtil.error("发送数据流失败: " + e.getMessage(), e);
            }
        }
    }
}
