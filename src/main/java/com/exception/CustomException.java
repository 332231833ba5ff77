package com.exception;

/**
 * Carries one of the codes in ExceptionConstants, or another code, with the failure's cause.
 */
public class CustomException extends Exception {

    private final int errorCode;

    public CustomException(String message, int errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
