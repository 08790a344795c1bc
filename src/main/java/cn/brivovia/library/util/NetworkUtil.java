package cn.brivovia.library.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import cn.brivovia.library.log.core.Logger;

/**
 * 判断网路类型
 */
public class NetworkUtil {

    private static final Logger LOG = Logger.getLogger(NetworkUtil.class.getName());
    private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    public static enum NetworkType {

    	WIFI("wifi"), NET_2G("2g"), NET_3G("3g"), NET_4G("4g"), UNAVAILABLE("unavailable"), UNKNOWN("unknown");

        private String label;

        private NetworkType(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }

        @Override
        public final String toString() {
            return label;
        }
    };

    /**
     * Maps the numeric network code to a name. Code 128 (no network) and any unlisted code fall
     * through to the preferred-APN lookup, which only runs on API 16 and below; otherwise the
     * result is "none".
     */
    public static String getApnName(Context context) {
        String apnName = null;
        int apnType = getNetworkTypeCode(context);
        if (apnType == 2) {
            apnName = "wifi";
        } else if (apnType == 1) {
            apnName = "cmwap";
        } else if (apnType == 4) {
            apnName = "cmnet";
        } else if (apnType == 16) {
            apnName = "uniwap";
        } else if (apnType == 8) {
            apnName = "uninet";
        } else if (apnType == 64) {
            apnName = "wap";
        } else if (apnType == 32) {
            apnName = "net";
        } else if (apnType == 512) {
            apnName = "ctwap";
        } else if (apnType == 256) {
            apnName = "ctnet";
        } else if (apnType == 2048) {
            apnName = "3gnet";
        } else if (apnType == 1024) {
            apnName = "3gwap";
        } else {
            // API 16及以下读取首选APN
            if (Build.VERSION.SDK_INT <= 16) {
                // The query may return null, and the cursor may be empty; in both cases apnName
                // stays null and becomes "none".
                Cursor c = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
                if (c != null) {
                    c.moveToFirst();
                    if (!c.isAfterLast()) {
                        apnName = c.getString(c.getColumnIndex("apn"));
                    }
                    c.close();
                }
            }
            if (apnName == null || apnName.length() <= 0) {
                apnName = "none";
            }
        }
        return apnName;
    }

    /**
     * 获取代理的主机地址
     * 
     * @param context 当前上下文
     * @return 获取代理的主机地址
     */
    private static String getProxyHost(Context context) {
        String proxyHost = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            proxyHost = Proxy.getDefaultHost();
        } else {
            Cursor c = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
            if (c != null) {
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    proxyHost = c.getString(c.getColumnIndex("proxy"));
                }
                c.close();
            }
        }
        return proxyHost;
    }

    /**
     * Matching is by prefix on the lowercased extra info, so something like "cmwap:gprs" still
     * counts as cmwap. An "internet" APN is reported as 2, the same code as wifi.
     */
    private static int getNetworkTypeCode(Context context) {
        // 128:no network
        // 64 :wap network
        // 32 :net network
        // 16 :uni(联通) wap network
        // 8 :uni(联通) net network
        // 4 :cmcc(移动) net network
        // 2 :wifi
        // 1 :cmcc(移动) wap network
        // 512 :ctwap(电信)
        // 256 :ctnet(电信)
        // 1024 :3gwap(3g无线)
        // 2048 :3gnet(3g无线)
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return 128;
            }
            if (activeNetwork.getTypeName().toUpperCase().equals("WIFI")) {
                return 2;
            }
            String apn = activeNetwork.getExtraInfo();
            if (apn == null) {
                return 128;
            }
            apn = apn.toLowerCase();
            if (apn.startsWith("cmwap")) { // 中国移动
                return 1;
            } else if (apn.startsWith("cmnet") || apn.startsWith("epc.tmobile.com")) { // 特殊apn
                return 4;
            } else if (apn.startsWith("uniwap")) { // 中国联通
                return 16;
            } else if (apn.startsWith("uninet")) { // 中国联通
                return 8;
            } else if (apn.startsWith("3gwap")) { // 中国联通
                return 1024;
            } else if (apn.startsWith("3gnet")) { // 中国联通
                return 2048;
            } else if (apn.startsWith("ctwap")) { // 中国电信
                return 512;
            } else if (apn.startsWith("ctnet")) { // 中国电信
                return 256;
            } else if (apn.startsWith("wap")) {
                return 64;
            } else if (apn.startsWith("internet")) {
                return 2;
            } else if (apn.startsWith("net")) {
                return 32;
            } else if (apn.startsWith("#777")) {
                // For this APN the type is decided only by whether a proxy host is set: with one
                // it is 512, without one 256.
                String proxy = getProxyHost(context);
                if (proxy != null && proxy.length() > 0) {
                    return 512;
                } else {
                    return 256;
                }
            }
        } catch (Exception e) {
            LOG.warn(e);
        }
        boolean isWap = false;
        // 根据是否有代理判断是否为wap
        String proxyName = getProxyHost(context);
        if (proxyName != null && proxyName.length() > 0) {
            isWap = true;
            LOG.debug("hasProxy 当前网络接入点需要代理:" + proxyName);
        }
        return isWap ? 64 : 32;
    }

    /**
     * Starts as UNAVAILABLE, so a missing manager, no active network, a non-wifi non-mobile type,
     * or an exception all return UNAVAILABLE. Mobile subtypes not listed below give UNKNOWN.
     */
    public static NetworkType getNetworkType(Context context) {
        NetworkType netType = NetworkType.UNAVAILABLE;
        try {
            ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != connectManager) {
                NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
                if (activeNetInfo != null) {
                    int netType_key = activeNetInfo.getType();
                    if (netType_key == ConnectivityManager.TYPE_WIFI) {
                        return NetworkType.WIFI;
                    } else if (netType_key == ConnectivityManager.TYPE_MOBILE) {
                        int subtype = activeNetInfo.getSubtype();
                        switch (subtype) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = NetworkType.NET_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            netType = NetworkType.NET_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = NetworkType.NET_4G;
                            break;
                        default:
                            netType = NetworkType.UNKNOWN;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.warn(e);
        }
        return netType;
    }
}
