package com.alterel.sdk.cmtalker.exception;

/**
 * A failure of the cloud talker, with the numeric code the callers branch on (HTTP status, or
 * one of the 2xxxx codes of the client itself).
 */
public class BaseException extends RuntimeException {
    /** the server could not be reached in time */
    public static final int ERR_CONNECT_TIMEOUT = 20001;
    /** the request could not be built */
    public static final int ERR_BAD_REQUEST = 20002;
    /** reading the reply timed out */
    public static final int ERR_READ_TIMEOUT = 20005;
    /** the reply was not the JSON expected */
    public static final int ERR_BAD_REPLY = 20021;
    /** no server address is known */
    public static final int ERR_NO_SERVER = 20022;

    private final int exceptionRet;

    public BaseException(int ret, String message) {
        super(message);
        this.exceptionRet = ret;
    }

    public BaseException(int ret, String message, Throwable cause) {
        super(message, cause);
        this.exceptionRet = ret;
    }

    public int getExceptionRet() {
        return exceptionRet;
    }
}
