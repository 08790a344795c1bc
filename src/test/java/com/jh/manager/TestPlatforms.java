package com.jh.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jh.adapters.DAUBannerAdapter;
import com.jh.adapters.DAUInterstitialAdapter;
import com.jh.adapters.DAUNativeAdapter;
import com.jh.adapters.DAUNativeAdsInfo;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.listenser.DAUNativeCoreListener;
import com.weltaria.ad.FeedAdsType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The tests' own ad platforms, to drive the mediation's rules: what each does is its adIdVals
 * ("fill", "nofill", "silent": never answers).
 */
public class TestPlatforms {
    /**
     * Every request and show as "<kind> <id>". It is static, so tests clear it themselves.
     */
    static final List<String> asked = new ArrayList<>();

    /**
     * Adapter classes per kind, each with its ADPLAT_ID. A platId none of them carries, such as
     * 999 in the tests, gets no adapter.
     */
    static HashMap<String, List<Class<?>>> classes() {
        HashMap<String, List<Class<?>>> map = new HashMap<>();
        map.put("banner", Arrays.<Class<?>>asList(BannerA.class, BannerB.class, BannerC.class));
        map.put("inters", Arrays.<Class<?>>asList(IntersA.class, IntersB.class, IntersC.class));
        map.put("native", Arrays.<Class<?>>asList(Natives.class));
        return map;
    }

    /**
     * Posts to the main looper, so answers arrive only when a test idles it.
     */
    static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public abstract static class Banner extends DAUBannerAdapter {
        Banner(ViewGroup root, Context ctx, DAUBannerConfig c, DAUAdPlatDistribConfig p, DAUBannerCoreListener l) {
            super(root, ctx, c, p, l);
        }

        @Override
        public boolean startRequestAd() {
            // Recorded before acting, so silent platforms show up too.
            asked.add("banner " + adPlatConfig.platId);
            // The view is attached before success is reported.
            if ("fill".equals(adPlatConfig.adIdVals)) {
                later(() -> {
                    addAdView(new View(ctx));
                    notifyRequestAdSuccess();
                });
            } else if ("nofill".equals(adPlatConfig.adIdVals)) {
                later(() -> notifyRequestAdFail("no fill"));
            }
            // True in every mode. A silent platform accepts the request and never answers, leaving
            // it to the timeout.
            return true;
        }

        @Override
        public void onFinishClearCache() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void requestTimeOut() {
            // Ends this adapter's request once the mediation stops waiting for it.
            finish();
        }
    }

    public static class BannerA extends Banner {
        /**
         * Matches platId 901 in the test configs.
         */
        public static final int ADPLAT_ID = 901;

        public BannerA(ViewGroup root, Context ctx, DAUBannerConfig c, DAUAdPlatDistribConfig p, DAUBannerCoreListener l) {
            super(root, ctx, c, p, l);
        }
    }

    public static class BannerB extends Banner {
        public static final int ADPLAT_ID = 902;

        public BannerB(ViewGroup root, Context ctx, DAUBannerConfig c, DAUAdPlatDistribConfig p, DAUBannerCoreListener l) {
            super(root, ctx, c, p, l);
        }
    }

    public static class BannerC extends Banner {
        public static final int ADPLAT_ID = 903;

        public BannerC(ViewGroup root, Context ctx, DAUBannerConfig c, DAUAdPlatDistribConfig p, DAUBannerCoreListener l) {
            super(root, ctx, c, p, l);
        }
    }

    public abstract static class Inters extends DAUInterstitialAdapter {
        /**
         * Set on fill and cleared on show, so each load allows one show.
         */
        boolean loaded;

        Inters(Context ctx, DAUInterstitialConfig c, DAUAdPlatDistribConfig p, DAUInterstitialCoreListener l) {
            super(ctx, c, p, l);
        }

        @Override
        public boolean startRequestAd() {
            asked.add("inters " + adPlatConfig.platId);
            if ("fill".equals(adPlatConfig.adIdVals)) {
                later(() -> {
                    loaded = true;
                    notifyRequestAdSuccess();
                });
            }
            return true;
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void startShowAd() {
            // Cleared first, so isLoaded is false as soon as showing begins.
            loaded = false;
            asked.add("show " + adPlatConfig.platId);
            // Show is reported at once and close on the next idle, the order MediationRulesTest
            // checks.
            notifyShowAd();
            later(this::notifyCloseAd);
        }

        @Override
        public void onFinishClearCache() {
        }

        @Override
        public void requestTimeOut() {
            finish();
        }
    }

    public static class IntersA extends Inters {
        public static final int ADPLAT_ID = 911;

        public IntersA(Context ctx, DAUInterstitialConfig c, DAUAdPlatDistribConfig p, DAUInterstitialCoreListener l) {
            super(ctx, c, p, l);
        }
    }

    public static class IntersB extends Inters {
        public static final int ADPLAT_ID = 912;

        public IntersB(Context ctx, DAUInterstitialConfig c, DAUAdPlatDistribConfig p, DAUInterstitialCoreListener l) {
            super(ctx, c, p, l);
        }
    }

    public static class IntersC extends Inters {
        public static final int ADPLAT_ID = 913;

        public IntersC(Context ctx, DAUInterstitialConfig c, DAUAdPlatDistribConfig p, DAUInterstitialCoreListener l) {
            super(ctx, c, p, l);
        }
    }

    public static class Natives extends DAUNativeAdapter {
        /**
         * Matches platId 921 in the test configs.
         */
        public static final int ADPLAT_ID = 921;

        public Natives(Context ctx, DAUNativeConfig c, DAUAdPlatDistribConfig p, DAUNativeCoreListener l) {
            super(ctx, c, p, l);
        }

        @Override
        public boolean startRequestAd(int num) {
            // Records the count asked for, which is what the native test checks.
            asked.add("native " + num);
            later(() -> {
                List<DAUNativeAdsInfo> list = new ArrayList<>();
                // Builds exactly num ads, titled from "ad 0" up.
                for (int i = 0; i < num; i++) {
                    DAUNativeAdsInfo info = new DAUNativeAdsInfo(new DAUNativeAdsInfo.DAUNativeAdsInfoListener() {
                        public void onShowNativeAd(View view) {
                            notifyShowAd();
                        }

                        public void onClickNativeAd(View view) {
                            notifyClickAd();
                        }

                        public void onRemoveNativeAd(View view) {
                            // Removing an ad finishes the adapter.
                            finish();
                        }
                    });
                    HashMap<String, Object> content = new HashMap<>();
                    content.put("type", FeedAdsType.DATA);
                    content.put("title", "ad " + i);
                    info.setContent(content);
                    list.add(info);
                }
                notifyRequestAdSuccess(list);
            });
            return true;
        }

        @Override
        public void onFinishClearCache() {
        }

        @Override
        public void requestTimeOut() {
            finish();
        }
    }
}
