package com.alterel.sdk.cmtalker.exception;

/**
 * A model field could not be read or written.
 */
public class ModelException extends BaseException {
    public ModelException(String message, Throwable cause) {
        super(ERR_BAD_REPLY, message, cause);
    }
}
