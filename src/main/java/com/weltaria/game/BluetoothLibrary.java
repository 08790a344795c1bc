/*
 * Connects native game code to Bluetooth play through BluetoothMger. The static methods ending in
 * Static are the entry points, and they act on one shared instance. init must first set that
 * instance up with an Activity context, because it builds the delegate, a main-thread MyHandler,
 * and the BluetoothMger that is given that handler. connectUseType is set to "server" by
 * createBluetoothConnect or "client" by scanDevices, and it decides how onActivityResult and
 * handler message 101 proceed. Each event ends in a delegate call that forwards it to
 * BluetoothGameHelper's native methods. mDeviceList keeps devices in the order of the ids reported
 * to native code.
 */
package com.weltaria.game;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.weltaria.common.UserApp;
import com.weltaria.common.bluetooth.BluetoothDelegate;
import com.weltaria.common.bluetooth.BluetoothMger;
import com.weltaria.common.bluetooth.BluetoothUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BluetoothLibrary {

    /**
     * Request code for the enable-Bluetooth prompt, matched in onActivityResult and also passed to
     * getConnectionDevices.
     */
    public static final int REQUEST_CODE = 0;
    /**
     * Same value as the literal 1 that onActivityResult checks for the visibility prompt.
     */
    public static final int REQUEST_CODE_VISIBLE = 1;
    //接受回调
    private BluetoothDelegate delegate;
    //socket
    private BluetoothMger bluetoothMger;
    //链接设备表
    private List<BluetoothDevice> mDeviceList;

    private MyHandler handler;

    private Context ctx;

    /**
     * One of "", "server" or "client". While it is empty, neither onActivityResult nor message 101
     * takes any action.
     */
    private String connectUseType = "";


    /**
     * Lazily created shared instance behind every static entry point.
     */
    private static BluetoothLibrary instance = null;


    public static BluetoothLibrary getInstance() {
        if (instance == null) {
            instance = new BluetoothLibrary();
        }
        return instance;
    }

    /**
     * The other instance methods use the objects built here, so this must run first. ctx is cast
     * to Activity for BluetoothMger and reused later when making the device visible. Calling init
     * again replaces the delegate, list, handler and manager.
     */
    public void init(Context context) {
        ctx = context;
        // Each callback logs and then forwards to the matching BluetoothGameHelper method.
        // onScanning passes the formatted "{id:n,name:x}" string.
        delegate = new BluetoothDelegate() {

            @Override
            public void onReceiveMsgComplate(byte[] msg) {
                BluetoothGameHelper.onReceiveMsgComplate(msg);
            }

            @Override
            public void onDisConnect() {
                UserApp.LogD("BT", "onDisConnect");
                BluetoothGameHelper.onDisConnect();
            }

            @Override
            public void onCreateServerComplate(int resultCode) {
                UserApp.LogD("BT", "onCreateServerComplate:" + resultCode);
                BluetoothGameHelper.onCreateServerComplate(resultCode);
            }

            @Override
            public void onConnectionServerComplate(int resultCode, String name) {
                UserApp.LogD("BT", "onConnectionServerComplate:" + resultCode + ", name = " + name);
                BluetoothGameHelper.onConnectionServerComplate(resultCode, name);
            }

            @Override
            public void onConnectNewClient(String clientInfo) {
                UserApp.LogD("BT", "onConnectNewClient:" + clientInfo);
                BluetoothGameHelper.onConnectNewClient(clientInfo);
            }

            @Override
            public void onScanning(String deviceName) {
                UserApp.LogD("BT", "onScanning:" + deviceName);
                BluetoothGameHelper.onScanDevice(deviceName);
            }

            @Override
            public void onScanningEnd() {
                UserApp.LogD("BT", "onScanningEnd");
                BluetoothGameHelper.onScanDeviceEnd();
            }

            @Override
            public void onOpenBluetoothComplate(int resultCode) {
                UserApp.LogD("BT", "onOpenBluetoothComplate:" + resultCode);
                BluetoothGameHelper.onOpenBluetoothComplate(resultCode);
            }
        };

        mDeviceList = new ArrayList<BluetoothDevice>();

        // The handler holds this instance only weakly and is bound to the main looper, so manager
        // events are handled on the UI thread.
        handler = new BluetoothLibrary.MyHandler(BluetoothLibrary.this);
        bluetoothMger = new BluetoothMger((Activity) ctx, handler);
    }

    /**
     * 创建节点，打开服务器
     */
    public static void createBluetoothConnectStatic() {
        BluetoothLibrary.getInstance().createBluetoothConnect();
    }

    /**
     * * 如果没有设备
     * 返回空字符串
     * 否则返回设备列表 格式：{id:1,name:xxx}
     **/
    public static String getConnectionDevicesStatic() {
        return BluetoothLibrary.getInstance().getConnectionDevices();
    }

    /**
     * 搜索设备
     */
    public static void scanDevicesStatic() {
        BluetoothLibrary.getInstance().scanDevices();
    }

    /**
     * 搜索设备_取消
     **/
    public static void scanDevicesCancleStatic() {
        BluetoothLibrary.getInstance().scanDevicesCancle();
    }

    /**
     * 连接蓝牙设备，设备id通过getConnectionDevices 获得
     */
    public static void connectBluetoothStatic(int deviceId) {
        BluetoothLibrary.getInstance().connectBluetooth(deviceId);
    }

    /**
     * 断开与蓝牙设备的链接
     */
    public static void disconnectStatic() {
        BluetoothLibrary.getInstance().disconnect();
    }

    /**
     * 获取本设备蓝牙名称
     */
    public static String getBluetoothNameStatic() {
        return BluetoothLibrary.getInstance().getBluetoothName();
    }

    private String getBluetoothName() {
        return BluetoothAdapter.getDefaultAdapter().getName();
    }

    /**
     * 发送消息
     **/
    public static boolean sendMessageStatic(byte[] msg) {
        return BluetoothLibrary.getInstance().sendMessage(msg);
    }

    /**
     * 获取消息 如果没有消息返回空数组
     */
    public static byte[] getMessageStatic(int msgId) {
        // A null from the manager becomes an empty array, so native callers never receive null.
        byte[] ret = BluetoothLibrary.getInstance().getMessage(msgId);
        if (ret == null) {
            ret = new byte[0];
        }
        return ret;
    }







    /**
     * 创建并打开服务器
     */
    public void createBluetoothConnect() {
        //显示弹出框，是否打开蓝牙
        //如果打开蓝牙，开启服务器
        connectUseType = "server";
        // The role is set before asking the user; the answer to this prompt comes back through
        // onActivityResult with REQUEST_CODE.
        bluetoothMger.enableBluetoothForServer(REQUEST_CODE, 120, 1);
    }

    /**
     * * 如果没有设备
     * 返回空字符串
     * 否则返回设备列表 格式：{id:1,name:xxx}
     **/
    private String getConnectionDevices() {
        // The list is replaced by the manager's result, so the ids in the returned string index
        // this new list. For example, connectBluetooth(1) then picks the second device.
        mDeviceList.clear();
        mDeviceList = bluetoothMger.getConnectionDevices(REQUEST_CODE);
        return BluetoothLibrary.getDeviceListToJsonString(mDeviceList);
    }


    /**
     * 搜索设备
     */
    public void scanDevices() {
        //打开蓝牙和可链接属性
        connectUseType = "client";
        // With the client role set, the enable outcome is later reported as
        // onOpenBluetoothComplate.
        bluetoothMger.enableBluetoothForClinet(REQUEST_CODE);
    }

    /**
     * 搜索设备_取消
     **/
    public void scanDevicesCancle() {
        bluetoothMger.cancleSearchBluetooth();
    }

    /**
     * 连接指定序号的设备
     */
    public boolean connectBluetooth(int deviceId) {
        // deviceId is a position in mDeviceList as last reported. The list must not have been
        // rebuilt since then. The method always returns true, and the real outcome arrives later
        // as handler message 126 or 127.
        BluetoothDevice tmpDevice = mDeviceList.get(deviceId);
        bluetoothMger.doBoundAndConnectDevice(tmpDevice);
        return true;
    }

    /**
     * 发送消息
     */
    public boolean sendMessage(byte[] msg) {
        return bluetoothMger.sendMessage(msg);
    }

    /**
     * 获取消息
     */
    public byte[] getMessage(int msgId) {
        byte[] data = bluetoothMger.getMessage(msgId);
        return data;
    }

    /**
     * 断开与蓝牙设备的链接
     */
    public void disconnect() {
        bluetoothMger.stopThread();
    }

    /**
     * Handles results for both prompts. The server role reports through onCreateServerComplate: 0
     * if enabling is refused, and 1 once Bluetooth is on, after which the device is made visible.
     * The client role gets only 0 or 1 through onOpenBluetoothComplate.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // 打开去否手机蓝牙
            if (resultCode != Activity.RESULT_OK) {
                //打开蓝牙失败
                if (delegate != null) {
                    if (connectUseType.equals("server")) {
                        delegate.onCreateServerComplate(0);
                    } else if (connectUseType.equals("client")) {
                        delegate.onOpenBluetoothComplate(0);
                    }
                }
            } else {
                //打开蓝牙成功
                if (delegate != null && connectUseType.equals("server")) {
                    BluetoothUtils.makeBluetoothVisible(ctx, 120, 1);
                    delegate.onCreateServerComplate(1);
                } else if (delegate != null && connectUseType.equals("client")) {
                    delegate.onOpenBluetoothComplate(1);
                }
            }
        } else if (requestCode == 1) {
            // 打开手机可被链接开启
            if (resultCode == Activity.RESULT_CANCELED) {
                //打开蓝牙失败
                if (delegate != null && connectUseType.equals("server")) {
                    delegate.onCreateServerComplate(2);
                }
            } else {
                //打开蓝牙成功，并开启服务等待链接
                if (delegate != null && connectUseType.equals("server")) {
                    delegate.onCreateServerComplate(3);
                    // Message 101 makes the handler start the server thread, since connectUseType
                    // is "server" on this path.
                    Message msg = handler.obtainMessage(101);
                    handler.sendMessage(msg);
                }
            }
        }
    }


    private static class MyHandler extends Handler {

        // 使用弱引用避免Handler泄露
        private final WeakReference<BluetoothLibrary> weakHold;

        public MyHandler(BluetoothLibrary object) {
            super(Looper.getMainLooper());
            weakHold = new WeakReference<BluetoothLibrary>(object);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the outer instance has been collected, queued messages are dropped.
            if (weakHold.get() == null) {
                return;
            }
            BluetoothLibrary outer = weakHold.get();
            switch (msg.what) {
                // Code 101 starts the next step for the current role: the server thread for
                // "server", or a device search for "client".
                case 101:
                    if ("server".equals(outer.connectUseType)) {
                        outer.bluetoothMger.startServerThread();
                    } else if ("client".equals(outer.connectUseType)) {
                        outer.bluetoothMger.searchBluetooth();
                    }
                    break;
                case 126:
                    //client link server complate
                    //socket获取成功
                    if (outer.delegate != null) {
                        // msg.obj carries the connected BluetoothSocket, and its remote device's
                        // name is reported with result 1.
                        BluetoothSocket socket = (BluetoothSocket) msg.obj;
                        outer.delegate.onConnectionServerComplate(1, socket.getRemoteDevice().getName());
                    }

                    break;
                case 127:
                    //client link server complate
                    //完全失败
                    if (outer.delegate != null) {
                        outer.delegate.onConnectionServerComplate(0, "");
                    }
                    break;
                case 5:
                    //收到消息
                    byte[] data = (byte[]) msg.obj;
                    // decodePackage runs on the data before the same array is passed to the
                    // delegate.
                    outer.bluetoothMger.decodePackage(data);

                    if (outer.delegate != null) {

                        outer.delegate.onReceiveMsgComplate(data);
                    }
                    break;
                case 123:
                    //服务器创建成功，对方请求连接成功
                    if (outer.delegate != null) {
                        BluetoothSocket socket = (BluetoothSocket) msg.obj;
                        outer.delegate.onConnectNewClient(socket.getRemoteDevice().getName());
                    }
                    break;
                // Both 102 and -1 end as onDisConnect; -1 also prints msg.obj as the error text.
                case 102:
                    //断开连接
                    outer.delegate.onDisConnect();
                    break;
                case -1:
                    //蓝牙连接错误
                    outer.delegate.onDisConnect();
                    String info = String.valueOf(msg.obj);
                    System.out.println("蓝牙连接错误:" + info);
                    break;
                case 110:
                    //搜索蓝牙完毕
                    if (outer.delegate != null) {
                        outer.delegate.onScanningEnd();
                    }
                    break;
                // Starting a search rebuilds mDeviceList from the manager's device list and
                // reports each device with its index, so ids restart at 0.
                case 111:
                    //开始搜索蓝牙
                    outer.mDeviceList.clear();
                    List<BluetoothDevice> tmpList = outer.bluetoothMger.getConnectionDevices(REQUEST_CODE);
                    for (BluetoothDevice device : tmpList) {
                        outer.mDeviceList.add(device);
                        if (outer.delegate != null) {
                            String deviceInfo = String.format("{id:%d,name:%s}", outer.mDeviceList.size() - 1, device.getName());
                            outer.delegate.onScanning(deviceInfo);
                        }
                    }
                    break;
                case 112:
                    //搜索到蓝牙设备
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    UserApp.LogD("BT", String.format("搜索到蓝牙设备:%s", device.getName()));
                    // Only named devices that are not already bonded are appended after the listed
                    // ones. For example, after case 111 reported ids 0 and 1, the first device
                    // found is reported as id 2.
                    if (device != null && device.getName() != null && device.getName().length() > 0 && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        outer.mDeviceList.add(device);
                        if (outer.delegate != null) {
                            outer.delegate.onScanning(String.format("{id:%d,name:%s}", outer.mDeviceList.size() - 1, device.getName()));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stops the manager first, then removes all queued handler messages so none run afterwards.
     */
    public void onDestroy() {
        bluetoothMger.destroy();
        handler.removeCallbacksAndMessages(null);
    }

    public static void showToast(Context context, String message) {
        Toast toast;
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public static String getDeviceListToJsonString(List<BluetoothDevice> devices) {
        // Concatenates "{id:i,name:x}" entries with no separator, with ids matching list
        // positions. Devices A and B give "{id:0,name:A}{id:1,name:B}", and an empty list gives
        // "".
        String ret = "";
        for (int i = 0; i < devices.size(); i++) {
            BluetoothDevice device = devices.get(i);
            //{id:1,name:xxx}
            ret += String.format("{id:%d,name:%s}", i, device.getName());
        }
        return ret;
    }
}
