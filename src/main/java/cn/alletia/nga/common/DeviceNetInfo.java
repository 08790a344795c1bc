/*
 * Gathers screen, identifier, network, carrier and location details for one Context, caching most
 * identifiers in fields after the first successful lookup. The constructor measures the screen and
 * takes a last known coarse location. If there is none, it registers a LocationUpdater that later
 * writes latitude and longitude back into this object. It then starts a user-agent lookup.
 * fetchUserAgent tries the API 17 static default, then a reflectively built WebSettings, then a
 * background UserAgentFetchTask, and each path reports through a UserAgentCallback that stores the
 * result in the package-private userAgent field. Most lookup failures are logged and turned into
 * empty strings, null or UNKNOWN rather than thrown.
 */
package cn.alletia.nga.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ta.utdid2.device.UTDevice;

import cn.brivovia.library.log.core.Logger;
import cn.brivovia.library.util.NetworkUtil.NetworkType;
import cn.alletia.nga.config.AdConfig2;
import cn.brivovia.library.task.TaskExecutor;
import cn.brivovia.library.task.base.TaskPriority;
import cn.brivovia.library.util.UniqueIdUtil;
import cn.alletia.nga.util.CacheKeyGenerator;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceNetInfo {

    private static final Logger logger = Logger.getLogger(DeviceNetInfo.class.getName());

    // 设备ID
    private String deviceId;
    // 用户识别码
    private String subscriberId;
    // 唯一ID
    private String uniqueId;
    // ANDROID ID
    private String androidId;
    private Context context;
    // 屏幕density横向DP
    private int screenWidthDp;
    // 屏幕density竖向DP
    private int screenHeightDp;
    // 屏幕横向像素值
    private int screenWidthPixels;
    // 屏幕竖向像素值
    private int screenHeightPixels;
    // 屏幕方向 p/l
    private String orientation;
    // 运营商编码
    private String networkOperator;
    // 网络类型wifi:wi;移动:ed
    private String networkType;

    /**
     * Written here and by LocationUpdater from its location callback, hence volatile and
     * package-private. The value is null until a position is known, and the getters report that as
     * an empty string.
     */
    volatile String latitude;
    volatile String longitude;
    /**
     * Set only from a last known location in the constructor; LocationUpdater does not change it.
     */
    private volatile float accuracy;
    /**
     * Starts at 0 and changes only through setUpdateTime.
     */
    private long updateTime = 0L;
    /**
     * Package-private so the callback classes can store the fetched value. It may be set after
     * construction on a task thread, and it becomes null when the background fetch fails.
     */
    String userAgent;

    /**
     * Screen values are fixed here. Any failure in the location and user-agent block is swallowed,
     * so those values stay unset instead of failing construction.
     */
    public DeviceNetInfo(Context context) {
        String model = Build.MODEL;

        this.context = context;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (getSdkVersion() > 3) {
            int densityDpi = dm.densityDpi;
        }
        this.screenWidthPixels = dm.widthPixels;
        this.screenHeightPixels = dm.heightPixels;
        // Below SDK 4 raw pixels are kept. Otherwise scaleDimension may convert them, so 1080
        // pixels at density 3.0 become 360.
        this.screenWidthDp = getSdkVersion() > 3 ? scaleDimension(dm.density, dm.widthPixels) : dm.widthPixels;
        this.screenHeightDp = getSdkVersion() > 3 ? scaleDimension(dm.density, dm.heightPixels) : dm.heightPixels;

        try {
            LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // Asks for a coarse, low-power provider that may cost money and needs no altitude
                // or bearing; the true argument below limits the choice to enabled providers.
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                criteria.setCostAllowed(true);
                criteria.setPowerRequirement(Criteria.POWER_LOW);
                String providerName = null;
                LocationUpdater locationUpdater = null;
                try {
                    providerName = locationManager.getBestProvider(criteria, true);
                    // A null provider name or a denied permission makes this throw into the silent
                    // catch. locationUpdater then stays null, so no updates are requested.
                    Location location = locationManager.getLastKnownLocation(providerName);
                    if (location != null) {
                        this.latitude = "" + location.getLatitude();
                        this.longitude = "" + location.getLongitude();
                        this.accuracy = location.getAccuracy();
                    } else {
                        // With no cached fix, LocationUpdater will write the first reported
                        // position back into this instance.
                        locationUpdater = new LocationUpdater(this, locationManager);
                    }
                } catch (Throwable e) {
                    // 定位失败时不再请求位置更新
                }
                if (locationUpdater != null) {
                    // 无定位权限时直接返回
                    if (ActivityCompat.checkSelfPermission(AdConfig2.getInstance().getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(AdConfig2.getInstance().getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // This return also skips fetchUserAgent, so the user agent is then
                        // obtained lazily by getUserAgent.
                        return;
                    }
                    // Updates come at most every 2000 ms and only after 7000 m of movement;
                    // LocationUpdater unregisters after its first fix.
                    locationManager.requestLocationUpdates(providerName, 2000L, 7000.0F, locationUpdater);
                }
            }
            // With WebViewUserAgentCallback, the result lands in userAgent, possibly later on a
            // task thread.
            fetchUserAgent(context, new WebViewUserAgentCallback(this));
        } catch (Throwable e) {
        }
    }

    /**
     * Returns an empty string until the constructor or LocationUpdater has stored a value.
     */
    public final String getLatitude() {
        return this.latitude != null ? this.latitude : "";
    }

    public final String getLongitude() {
        return this.longitude != null ? this.longitude : "";
    }

    /**
     * Fetched lazily. On API 17+ the static default is read synchronously. Below that,
     * fetchUserAgent may fill the field only later through a background task, so this call can
     * return null or empty.
     */
    public final String getUserAgent() {
        if (TextUtils.isEmpty(this.userAgent)) {
            if (Build.VERSION.SDK_INT >= 17) {
                this.userAgent = WebViewUserAgentCallback.getDefaultUserAgent(this.context);
            } else {
                fetchUserAgent(this.context, new UserAgentCallbackImpl(this));
            }
        }

        return this.userAgent;
    }

    /**
     * Three fallbacks run in order: the API 17 static default, a WebSettings built through its
     * reflectively obtained (Context, WebView) constructor, and a UserAgentFetchTask that creates
     * a real WebView. Only the last is asynchronous, and each path hands its result to callback.
     */
    private void fetchUserAgent(Context context, DeviceNetInfo.UserAgentCallback callback) {
        String defaultUserAgent = null;
        if (Build.VERSION.SDK_INT >= 17) {
            defaultUserAgent = WebViewUserAgentCallback.getDefaultUserAgent(context);
        }

        if (!TextUtils.isEmpty(defaultUserAgent)) {
            callback.onUserAgentReady(WebViewUserAgentCallback.getDefaultUserAgent(context));
        } else {
            try {
                Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                // Accessibility is reset in finally, so it is restored even when newInstance
                // throws.
                constructor.setAccessible(true);

                try {
                    WebSettings webSettings = constructor.newInstance(context, null);
                    callback.onUserAgentReady(webSettings.getUserAgentString());
                } finally {
                    constructor.setAccessible(false);
                }
            } catch (Exception e) {
                // Any reflective failure, including a missing constructor, falls back to the
                // background task at normal priority.
                TaskExecutor.execute(new UserAgentFetchTask(this, TaskPriority.NORMAL, callback, context));
            }
        }

    }

    /**
     * A blank ID is cached as "". An exception, such as a missing permission, leaves the field
     * null, so this call returns null and the next call retries.
     */
    public final String getDeviceId() {
        if (this.deviceId == null) {
            try {
                TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
                if (TextUtils.isEmpty(tm.getDeviceId())) {
                    this.deviceId = "";
                } else {
                    this.deviceId = tm.getDeviceId().toLowerCase(Locale.US);
                }
            } catch (Exception e) {
                logger.error(e);
            }
        }

        return this.deviceId;
    }

    /**
     * Follows the same rules as getDeviceId: lowercased in Locale.US, "" when blank, and null and
     * retried when the lookup throws.
     */
    public final String getSubscriberId() {
        if (this.subscriberId == null) {
            try {
                TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
                if (TextUtils.isEmpty(tm.getSubscriberId())) {
                    this.subscriberId = "";
                } else {
                    this.subscriberId = tm.getSubscriberId().toLowerCase(Locale.US);
                }
            } catch (Exception e) {
                logger.error(e);
            }
        }

        return this.subscriberId;
    }

    /**
     * Falls back to 3 when SDK_INT cannot be read, which the constructor treats as too old for
     * scaling screen dimensions.
     */
    private static int getSdkVersion() {
        int sdkVersion = 3;

        try {
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (Exception e) {
        }

        return sdkVersion;
    }

    /**
     * Recomputed while the cached value is null or empty. An exception keeps the previous value,
     * which may be null.
     */
    public final String getUniqueId() {
        try {
            if (TextUtils.isEmpty(this.uniqueId)) {
                this.uniqueId = UniqueIdUtil.getUniqueId(this.context);
            }
        } catch (Exception e) {
            logger.error(e);
        }

        return this.uniqueId;
    }

    /**
     * A missing ANDROID_ID is replaced by the literal "emulator" before
     * CacheKeyGenerator.generate, and the generated value is cached. On an exception, "" is
     * returned without caching.
     */
    public final String getAndroidId() {
        try {
            if (this.androidId == null) {
                String inVal = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (inVal == null) {
                    inVal = "emulator";
                }

                this.androidId = CacheKeyGenerator.generate(inVal);
            }
            return this.androidId;
        } catch (Exception e) {
            logger.error(e);
            return "";
        }
    }

    public final int getScreenWidthDp() {
        return this.screenWidthDp;
    }

    public final int getScreenHeightDp() {
        return this.screenHeightDp;
    }

    public final int getScreenWidthPixels() {
        return this.screenWidthPixels;
    }

    public final int getScreenHeightPixels() {
        return this.screenHeightPixels;
    }

    /**
     * Recomputed on each call. For any orientation other than landscape or portrait, the last
     * stored value is returned, which is null before the first match.
     */
    public final String getOrientation() {
        try {
            if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.orientation = "l";
            } else if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.orientation = "p";
            }
            return this.orientation;
        } catch (Exception e) {
            logger.error(e);
            return "";
        }
    }

    /**
     * Cached only once non-empty, so an empty operator string is queried again on later calls.
     */
    public final String getNetworkOperator2() {
        try {
            if (TextUtils.isEmpty(this.networkOperator)) {
                this.networkOperator = ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
            }
        } catch (Exception e) {
            logger.error(e);
        }

        return this.networkOperator;
    }

    /**
     * Returns the short code that getIpAddress2 tests: "ed" for mobile, "wi" for Wi-Fi and
     * "unknow" for other types. It returns null when there is no active network or the lookup
     * throws, and it also stores the code in the field.
     */
    private String getNetworkType() {
        NetworkInfo networkInfo;
        try {
            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            networkInfo = null;
        }

        if (networkInfo == null) {
            return null;
        } else {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    this.networkType = "ed";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    this.networkType = "wi";
                    break;
                default:
                    this.networkType = "unknow";
            }

            return this.networkType;
        }
    }

    /**
     * Divides pixels by density only when the application flags share a bit with the mask 0x2004;
     * otherwise the pixel count is returned unchanged. For example, 720 pixels at density 2.0 give
     * 360 when a bit matches.
     */
    private int scaleDimension(float density, int fixedMetricValue) {
        boolean isLargeScreen = (this.context.getApplicationInfo().flags & 0x2004) != 0;
        return isLargeScreen ? (int) (fixedMetricValue / density) : fixedMetricValue;
    }

    /**
     * Maps the code from getNetworkOperator2 by exact match; a null, empty or unlisted code gives
     * UNKNOWN.
     */
    public final CarrierType getCarrier() {
        try {
            String operator = this.getNetworkOperator2();
            if (operator != null) {
                if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator) || "46020".equals(operator)) {
                    return CarrierType.CMCC;
                }

                if ("46001".equals(operator) || "46006".equals(operator)) {
                    return CarrierType.UNICOM;
                }

                if ("46003".equals(operator) || "46005".equals(operator)) {
                    return CarrierType.TELECOM;
                }
            }

            return CarrierType.UNKNOWN;
        } catch (Exception e) {
            logger.error(e);
            return CarrierType.UNKNOWN;
        }
    }

    /**
     * Exceptions are not caught here, so a null ConnectivityManager raises NullPointerException to
     * the caller. Only a connected network is classified: Wi-Fi is checked first, mobile subtypes
     * map to 2G, 3G or 4G, and everything else is UNKNOWN.
     */
    public final NetworkType getNetworkStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkType.WIFI;
            }

            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subtypeName = networkInfo.getSubtypeName();
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NetworkType.NET_2G;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return NetworkType.NET_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkType.NET_4G;
                    default:
                        // Subtypes without a listed constant are matched by name; unmatched names
                        // fall out of the switch to UNKNOWN.
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA") || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            return NetworkType.NET_3G;
                        }
                }
            }
        }

        return NetworkType.UNKNOWN;
    }

    /**
     * On Wi-Fi the IPv4 address comes from WifiInfo. Otherwise every interface is scanned, and the
     * result is "" when no address qualifies or enumeration fails.
     */
    public final String getIpAddress2() {
        String ipAddress = "";
        if ("wi".equals(this.getNetworkType())) {
            // WiFi ip地址
            WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return Formatter.formatIpAddress(wifiInfo.getIpAddress());
        } else {
            try {
                // 列举本机所有网络接口
                for (Enumeration<NetworkInterface> netList = NetworkInterface.getNetworkInterfaces(); netList.hasMoreElements(); ) {
                    // 列举某个网络接口的ip地址，优先取IPv4地址
                    for (Enumeration<InetAddress> cardInfo = netList.nextElement().getInetAddresses(); cardInfo.hasMoreElements(); ) {
                        InetAddress addr = cardInfo.nextElement();
                        // The held address is replaced while it is empty or IPv6 (it contains
                        // ':'). A later IPv4 address therefore overrides an IPv6 one, and the
                        // first IPv4 address found is kept. Loopback addresses are skipped.
                        if (!addr.isLoopbackAddress() && (ipAddress.isEmpty() || ipAddress.contains(":"))) {
                            ipAddress = addr.getHostAddress();
                            // Strips the scope suffix, so "fe80::1%wlan0" becomes "fe80::1".
                            if (ipAddress.contains("%")) {
                                ipAddress = ipAddress.substring(0, ipAddress.indexOf("%"));
                            }
                        }
                    }
                }
            } catch (SocketException e) {
                logger.error(e);
                ipAddress = "";
            }
            return ipAddress;
        }
    }

    /**
     * Returns "" when the Wi-Fi lookup throws; otherwise it returns what WifiInfo reports.
     */
    public final String getMacAddress2() {
        String macAddress;
        try {
            WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) {
            logger.error(e);
            macAddress = "";
        }

        return macAddress;
    }

    public final long getUpdateTime() {
        return this.updateTime;
    }

    public final void setUpdateTime(long time) {
        this.updateTime = time;
    }

    /**
     * Returns "" if UTDevice.getUtdid throws; the result is not cached.
     */
    public final String getUtdid() {
        String utdid = "";
        try {
            utdid = UTDevice.getUtdid(context);
        } catch (Exception e) {

        }
        return utdid;
    }

    /**
     * Returns 1 when the screen-layout size bits are at least SCREENLAYOUT_SIZE_LARGE (large or
     * xlarge), and 0 otherwise or on error.
     */
    public static int getLargeScreenFlag(Context context) {
        int flag = 0;
        try {
            boolean lflag = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            flag = lflag ? 1 : 0;
        } catch (Exception e) {
            logger.error(e);
        }
        return flag;
    }

    /**
     * Receives the user agent from whichever fetch path runs. The implementations here write it
     * into userAgent and may be called on a background task thread.
     */
    public interface UserAgentCallback {
        void onUserAgentReady(String userAgent);
    }

}
