package com.weltaria.common.utils;

/**
 * 用户取消操作时抛出的运行时异常
 */
public class AppRuntimeCancelException extends AppRuntimeException {
	/**
	 * Extends AppRuntimeException, so handlers for that type also catch cancellations.
	 */
	public AppRuntimeCancelException(String msg) {
		super(msg);
	}
}
