/*
 * Stand-in for the host's DW service reply: a code, a message and the data.
 */
package com.kingdee.bos.qing.openapi.dw;

public class ApiResponse<T> {

    private int code = ApiCode.SUCCESS.getCode();
    private String message;
    private T data;

    public static <T> ApiResponse<T> success(T data) {
        ApiResponse<T> response = new ApiResponse<>();
        response.setData(data);
        return response;
    }

    public static <T> ApiResponse<T> fail(ApiCode code, String message) {
        ApiResponse<T> response = new ApiResponse<>();
        response.setCode(code.getCode());
        response.setMessage(message);
        return response;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public enum ApiCode {
        SUCCESS(0), FAIL(1), ERROR(2);

        private final int code;

        ApiCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
