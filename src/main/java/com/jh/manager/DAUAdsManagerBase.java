package com.jh.manager;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DAUAppAdapter;
import com.jh.listenser.DAUBannerListener;
import com.jh.listenser.DAUInterstitialListener;
import com.jh.listenser.DAUNativeListener;
import com.jh.listenser.DAUSplashListener;
import com.jh.listenser.DAUVideoListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The mediation as the app's ads layer uses it: it reads the ad zones (DAUAdzManager), knows the
 * adapter class of each platform by kind ("app", "banner", "inters", "splash", "video",
 * "native"; each class names its platform in ADPLAT_ID) and serves each ad type over its zone's
 * platforms.
 */
public class DAUAdsManagerBase {

    /**
     * Kind to adapter classes. Until init it is an empty map, so every lookup finds no class.
     */
    private HashMap<String, List<Class<?>>> adapterClasses = new HashMap<>();
    private DAUBannerManager banner;
    private DAUInterstitialManager inters;
    private DAUSplashManager splash;
    private DAUVideoManager video;

    /** At the app's start: the config, the adapter classes and each platform's own start. */
    public void init(Context ctx, HashMap<String, List<Class<?>>> adapterClasses) {
        this.adapterClasses = adapterClasses;
        DAUAdzManager.getInstance().init(ctx);
        // Each "app" class needs a public no-argument constructor. A failure is logged and
        // skipped, so one platform cannot stop the others from starting.
        for (Class<?> cls : getAdapterClasses("app")) {
            try {
                ((DAUAppAdapter) cls.newInstance()).initApp(ctx);
            } catch (Exception e) {
                DAULogger.LogD("DAUAdsManager app " + cls.getName() + " : " + e);
            }
        }
    }

    private List<Class<?>> getAdapterClasses(String kind) {
        List<Class<?>> list = adapterClasses.get(kind);
        // An absent kind gives an empty list, never null.
        return list != null ? list : new ArrayList<Class<?>>();
    }

    /** The kind's adapter of the platform, or null when the app has none for it. */
    DAUAdsAdapter newAdapter(String kind, int platId, Class<?>[] types, Object... args) {
        for (Class<?> cls : getAdapterClasses(kind)) {
            try {
                // ADPLAT_ID is read as a static field. A class without it throws, gets logged, and
                // the next class is tried. The first class with a matching id wins.
                if (cls.getField("ADPLAT_ID").getInt(null) == platId) {
                    // The constructor is found by its exact parameter types, so types and args
                    // must match in count and order.
                    return (DAUAdsAdapter) cls.getConstructor(types).newInstance(args);
                }
            } catch (Exception e) {
                DAULogger.LogD("DAUAdsManager " + kind + " " + cls.getName() + " : " + e);
            }
        }
        DAULogger.LogDByDebug("DAUAdsManager no " + kind + " adapter for platform " + platId);
        return null;
    }

    public void initBanner(Context ctx, ViewGroup container, DAUBannerListener listener) {
        // The earlier banner manager is stopped before it is replaced.
        if (banner != null) {
            banner.stop();
        }
        banner = new DAUBannerManager(this, ctx, container, listener);
    }

    public void showBanner() {
        if (banner != null) {
            banner.show();
        }
    }

    public void hiddenBanner() {
        if (banner != null) {
            banner.hide();
        }
    }

    public boolean isBannerLoaded() {
        return banner != null && banner.isLoaded();
    }

    public void initInterstitial(Context ctx, DAUInterstitialListener listener) {
        if (inters != null) {
            inters.destroy();
        }
        inters = new DAUInterstitialManager(this, ctx, listener);
        // Loading starts at init, ahead of any show.
        inters.load();
    }

    public boolean isInterstitialReady() {
        // Ready means at least one platform has a loaded ad.
        return inters != null && inters.getReadyAdapter() != null;
    }

    /** Shows an interstitial at the game's place ("home" has its own pace); false when none. */
    public boolean showInterstitial(String place) {
        return inters != null && inters.show(place);
    }

    /** The game closes the interstitial on screen. */
    public void closeInterstitial() {
        if (inters != null) {
            inters.close();
        }
    }

    /** The result of the screen that the interstitial or video on show opened. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (inters != null) {
            inters.onActivityResult(requestCode, resultCode, data);
        }
        if (video != null) {
            video.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void initSplash(Context ctx, ViewGroup container, DAUSplashListener listener) {
        if (splash != null) {
            splash.stop();
        }
        // The splash starts asking its platforms right at init.
        splash = new DAUSplashManager(this, container, listener);
        splash.start(ctx);
    }

    /** The start screen is done with its splash. */
    public void destroySplash() {
        if (splash != null) {
            splash.stop();
            // Dropping the reference keeps later pause, resume and destroy calls away from the
            // finished splash.
            splash = null;
        }
    }

    public void initVideo(Context ctx, DAUVideoListener listener) {
        if (video != null) {
            video.stop();
        }
        video = new DAUVideoManager(this, ctx, listener);
        video.load();
    }

    /** True when a video is loaded; when none is loaded or loading, starts a load. */
    public boolean isVideoReady() {
        return video != null && video.isReady();
    }

    public boolean showVideo() {
        return video != null && video.show();
    }

    public void requestNative(Context ctx, int num, DAUNativeListener listener) {
        // Every native request gets its own manager, and none is kept here.
        new DAUNativeManager(this, listener).request(ctx, num);
    }

    public void onResume() {
        if (banner != null) {
            banner.onResume();
        }
        if (inters != null) {
            inters.onResume();
        }
        if (splash != null) {
            splash.onResume();
        }
        if (video != null) {
            video.onResume();
        }
    }

    public void onPause() {
        if (banner != null) {
            banner.onPause();
        }
        if (inters != null) {
            inters.onPause();
        }
        if (splash != null) {
            splash.onPause();
        }
        if (video != null) {
            video.onPause();
        }
    }

    /**
     * Everything is stopped, but the references stay, so later calls still reach the stopped
     * managers.
     */
    public void onDestroy() {
        if (banner != null) {
            banner.stop();
        }
        if (inters != null) {
            inters.destroy();
        }
        if (splash != null) {
            splash.stop();
        }
        if (video != null) {
            video.stop();
        }
    }
}
