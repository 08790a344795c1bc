package com.weltaria.common.utils;

/**
 * 应用运行时异常
 */
public class AppRuntimeException extends RuntimeException {
	/**
	 * Unchecked, so callers need not declare it; only a message is kept, no cause.
	 */
	public AppRuntimeException(String msg) {
		super(msg);
	}
}
