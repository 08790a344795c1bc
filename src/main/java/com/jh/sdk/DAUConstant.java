/*
 * Builds the query string that describes the app, device and an ad slot, and sends signed report
 * strings to a fixed server on a background pool. getParam refreshes cached device fields through
 * setParam on the shared singleton, then joins them with the slot arguments. reportSever appends
 * an MD5 sign and hands the result to NetUtil with the decoded domain, IP and port. Device fields
 * persist between calls and are recomputed only when the app id changes.
 */
package com.jh.sdk;

import android.os.Build;
import android.text.TextUtils;

import com.weltaria.api.utils.EncodeUtil;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.utils.AdvertisingId;
import com.weltaria.common.utils.EncryptUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DAUConstant {
    public static final double SDK_VER = 5.25;
    public static String UP_VER = "2.4";

    static DAUConstant instance;

    public static DAUConstant getInstance() {
        if (instance == null) {
            synchronized (DAUConstant.class) {
                if (instance == null)
                    instance = new DAUConstant();
            }
        }
        return instance;
    }

    public static final int Reprot_Server_Port = 7001;
    public static final String Reprot_Server_Ip = "203.0.113.10";
    public static final String Reprot_Server_Domain = "uNmL55WYtJXZoR3bn9GduAXdzRWY";

    /**
     * Cached pool, so reportSever returns at once and each report runs on a new or reused worker
     * thread.
     */
    ExecutorService service = Executors.newCachedThreadPool();

    public void reportSever(final String param) {
        if(service == null) {
            service = Executors.newCachedThreadPool();
        }
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String sign, result;
                    // The sign is the lowercased MD5 of the unsigned param, appended last: "a=1"
                    // is sent as "a=1&sign=" plus that digest. Exceptions from signing or sending
                    // are printed and dropped, so the caller never sees them.
                    sign = EncryptUtil.getMD5String(param);
                    result = String.valueOf(param) + "&sign=" + sign.toLowerCase();
                    NetUtil.sendDataByDbtClient(result, EncodeUtil.getBase64Decode(Reprot_Server_Domain), Reprot_Server_Ip, Reprot_Server_Port);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String appId, appVer, osVer, pkg, chnl_ab, insver, deviceId, chnl, isbroken, upVer, moreParam;

    private String afId, media, camp, siteId, gaid;

    private void setParam() {
        if (UserApp.curApp() != null) {
            // Identity fields are filled once and reused. They are rebuilt only when appId is
            // still empty or DAUAdzManager now reports a different id. While curApp() is null they
            // keep their prior values, which are null at first.
            if(TextUtils.isEmpty(appId) || !TextUtils.equals(appId, DAUAdzManager.getInstance().appId)) {
                appId = DAUAdzManager.getInstance().appId;
                appVer = UserApp.getVersionName(null); // 游戏版本号
                osVer = String.valueOf(Build.VERSION.SDK_INT); // AndroidOSVersion
                pkg = UserApp.getAppPkgName(null);
                chnl_ab = UserApp.curApp().getUmengChannel();
                insver = BaseActivityHelper.getInstallVersion(UserApp.curApp());
                deviceId = UserApp.getDeviceId(false);
                 if (UserApp.isRootSystem()) {
                    isbroken = String.valueOf(1);
                } else {
                    isbroken = String.valueOf(0);
                }
                // Sent only when adsUpMoreDtl is "1". The model is URL-encoded, and idfa, idfv and
                // ouid are always empty.
                moreParam = "&aid=" + UserApp.getAndroidId() + "&model=" + NetUtil.urlEncode(UserApp.getMode())
                        + "&imei=" + UserApp.getIMEI() + "&imsi=" + UserApp.getIMSI() + "&idfa=&idfv=&ouid=&mac=" + UserApp.getLocalMacAddress(UserApp.curApp());
                upVer = UP_VER;
            }
        }
        // Read on every call, outside the cache, so changes show up in the next getParam.
        chnl = String.valueOf(UserApp.getAppChannelStatic()) + DAUAdzManager.getInstance().chanl_TestAB;

        afId = UserApp.getAppsflyerId();
        media = UserApp.getAppsflyerMedia();
        camp = UserApp.getAppsflyerCamp();
        siteId = UserApp.getAppsflyerSetid();
        gaid = AdvertisingId.getIntance(UserApp.curApp()).getGAID();
    }

    public String getParam(int adzType, int platformId, String adzId) {
        getInstance().setParam();
        // Either moreParam or nothing goes between isbroken and upVer. devType is fixed at 1.
        String more = TextUtils.equals(DAUAdzManager.getInstance().adsUpMoreDtl, "1") ? getInstance().moreParam : "";
        String param = "appVer=" + getInstance().appVer + "&adzType=" + adzType + "&osVer=" + getInstance().osVer + "&platformId=" + platformId
                + "&adzId=" + adzId + "&devType=1&appId=" + getInstance().appId + "&pkg=" + getInstance().pkg + "&chnl=" + getInstance().chnl + "&deviceId="
                + getInstance().deviceId + "&isbroken=" + getInstance().isbroken + more + "&upVer=" + getInstance().upVer + "&tchnl="
                + getInstance().chnl_ab + "&insver=" + getInstance().insver + "&afId=" + afId + "&media=" + media + "&camp=" + camp + "&siteId="
                + siteId + "&gaid=" + gaid;
        return param;
    }

}
