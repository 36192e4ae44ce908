/*
 * Wraps a server answer as a status code, a message and typed data. success builds a local answer
 * with code SUCCESS and no message. withData keeps the code and message and swaps only the
 * payload, so a mapped result still reports the first answer's status.
 */
package com.lanlatra.basic.bean;

/**
 * The server's answer: {"code", "msg", "data"}. Code 200 is success.
 */
public class BaseResponse<T> {

    public static final int SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public static <T> BaseResponse<T> success(T data) {
        BaseResponse<T> response = new BaseResponse<>();
        response.code = SUCCESS;
        response.data = data;
        return response;
    }

    /** The same status and message, carrying other data. */
    public <R> BaseResponse<R> withData(R data) {
        BaseResponse<R> response = new BaseResponse<>();
        response.code = code;
        response.msg = msg;
        response.data = data;
        return response;
    }

    /**
     * Only code 200 counts as success. Any other code fails, including 0 from an answer whose code
     * was never set.
     */
    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
