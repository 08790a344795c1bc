package cn.alletia.nga.config;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.alletia.nga.common.AppInfo;
import cn.alletia.nga.common.DeviceNetInfo;
import cn.alletia.nga.plugin.FactoryLoader;
import cn.brivovia.library.util.NetworkUtil;

/**
 * The SDK's runtime: context, app id, settings from the config server, client/app/device info and
 * the plugin loader. Filled by NGASDK.init before the init chain runs.
 */
public final class AdConfig2 {

    private static final AdConfig2 INSTANCE = new AdConfig2();

    /**
     * Volatile so isReady sees these on threads that never took setup's lock.
     */
    private volatile Context context;
    private volatile String appId;
    private boolean debugMode;
    private final SdkSetting settings = new SdkSetting();
    private final FactoryLoader pluginManager = new FactoryLoader();
    private final Environment environment = new Environment();
    private ClientInfo clientInfo;
    private AppInfo appInfo;
    private DeviceNetInfo deviceNetInfo;

    private AdConfig2() {
    }

    public static AdConfig2 getInstance() {
        return INSTANCE;
    }

    /**
     * Runs on each init call and replaces every earlier value, the info objects included.
     */
    public synchronized void setup(Application application, String appId, boolean debugMode) {
        this.context = application;
        this.appId = appId;
        this.debugMode = debugMode;
        String version = "";
        String channel = "";
        // A failed package lookup leaves version and channel empty instead of failing init.
        try {
            version = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // The channel comes from this manifest meta-data entry; any value type is turned into
            // text.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                channel = String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        this.clientInfo = new ClientInfo(appId, channel, version);
        this.appInfo = new AppInfo(String.valueOf(application.getApplicationInfo().loadLabel(application.getPackageManager())), application);
        this.deviceNetInfo = new DeviceNetInfo(application);
    }

    /**
     * Context and app id are set: logs may be sent.
     */
    public boolean isReady() {
        return context != null && appId != null;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public FactoryLoader getPluginManager() {
        return pluginManager;
    }

    /**
     * This and the next four getters all return the same settings object.
     */
    public SdkSetting getSettings() {
        return settings;
    }

    public SdkSetting getSetting() {
        return settings;
    }

    public SdkSetting getSdkSetting() {
        return settings;
    }

    /**
     * The settings the JS bridge pages run with.
     */
    public SdkSetting getBridgeConfig() {
        return settings;
    }

    public SdkSetting getWebConfig() {
        return settings;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public DeviceNetInfo getDeviceNetInfo() {
        return deviceNetInfo;
    }

    public Environment getEnvironment() {
        return environment;
    }

    /**
     * Config of the SDK for this app.
     */
    public String getServerUrl() {
        // Both server URLs share the base and differ only in the last path part.
        return SdkUrls.baseUrl + "config";
    }

    /**
     * Ad fetch: which platform serves a position, and its bids.
     */
    public String getAdUrl() {
        return SdkUrls.baseUrl + "ad";
    }

    /**
     * The device's state the SDK reports with its stats: the current network.
     */
    public final class Environment {
        public NetworkUtil.NetworkType getState() {
            return NetworkUtil.getNetworkType(context);
        }
    }
}
