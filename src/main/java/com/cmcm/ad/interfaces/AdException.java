/*
 * Unchecked exception that carries only a message, so ad methods can throw it without a throws
 * clause.
 */
package com.cmcm.ad.interfaces;

/**
 * 组件可感知和处理的错误
 */
public class AdException extends RuntimeException {

    private static final long serialVersionUID = 5697378993712660209L;

    public AdException(String errorMessage) {
        super(errorMessage);
    }
}
