/*
 * Callback that reports whether a network connection attempt succeeded.
 */
package com.weltaria.common.net;

public interface NetConnectCallback {
	public void onResult(boolean isOK);
}
