/*
 * Defines the integer error codes for custom and system errors.
 */
package com.exception;

public final class ExceptionConstants {
	public static final int CUSTOM_ERROR_CODE = 2;
	public static final int SYSTEM_ERROR_CODE = 1;
}
