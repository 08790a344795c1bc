/*
 * Callback through which getNotchInfo delivers the notch height, possibly 0.
 */
package com.weltaria.common.utils;

public interface NotchInfoListener {
	public void onComplete(int notchHeight);
}
