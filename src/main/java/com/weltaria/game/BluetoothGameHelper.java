/*
 * Static relay from Java Bluetooth events to C++. Each public method forwards its arguments
 * unchanged to the matching native method, and BluetoothLibrary's delegate is what calls them.
 * @Keep stops code shrinking from removing or renaming these members.
 */
package com.weltaria.game;

import android.support.annotation.Keep;

/**
 * java:中转类给c++ 中转接口
 */
@Keep
public class BluetoothGameHelper {

	/**
	 * 扫描到蓝牙设备
	 */
    public static void onScanDevice(String deviceName){
        // deviceName arrives as the "{id:n,name:x}" string built by BluetoothLibrary, not as a
        // bare name.
        nativeOnScanDevice(deviceName);
    }
    public static native void nativeOnScanDevice(String deviceName);

	/**
	 * 搜索结束
	 */
    public static void onScanDeviceEnd(){
        nativeOnScanDeviceEnd();
    }
    public static native void nativeOnScanDeviceEnd();

	/**
	 * 接受到消息
	 */
	public static void onReceiveMsgComplate(byte[] msg) {
		nativeOnReceiveMsgComplate(msg);
	}
	public static native void nativeOnReceiveMsgComplate(byte[] msg);

	/**
	 * 连接断开
	 */
	public static void onDisConnect() {
		nativeOnDisConnect();
	}
	public static native void nativeOnDisConnect();

	/**
	 * 建立服务器完成
	 */
	public static void onCreateServerComplate(int resultCode) {
		// resultCode 0 to 3 marks the server setup stage that BluetoothLibrary.onActivityResult
		// reached.
		nativeOnCreateServerComplate(resultCode);
	}
	public static native void nativeOnCreateServerComplate(int resultCode);

	/**
	 * 连接服务器 完成
	 */
	public static void onConnectionServerComplate(int resultCode, String serverName){
		nativeOnConnectionServerComplate(resultCode, serverName);
	}
	public static native void nativeOnConnectionServerComplate(int resultCode, String serverName);

	/**
	 * 收到客户端请求链接
	 */
	public static void onConnectNewClient(String clientInfo){
		nativeOnConnectNewClient(clientInfo);
	}
	public static native void nativeOnConnectNewClient(String clientInfo);

	/**
	 * 打开蓝牙完成
	 */
	public static void onOpenBluetoothComplate(int resultCode){
		nativeOnOpenBluetoothComplate(resultCode);
	}
	public static native void nativeOnOpenBluetoothComplate(int resultCode);
}
