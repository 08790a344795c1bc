package cn.alletia.nga;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import cn.alletia.nga.config.AdConfig;
import cn.alletia.nga.config.AdConfig2;
import cn.alletia.nga.init.AfpInitializer;
import cn.alletia.nga.init.CipherInitializer;
import cn.alletia.nga.init.ConfigInitializer;
import cn.alletia.nga.init.NewUserInitializer;
import cn.alletia.nga.init.PluginRegistry;
import cn.alletia.nga.init.TitInitializer;
import cn.alletia.nga.net.NetworkSender;
import cn.alletia.nga.net.ResponseCallback;
import cn.alletia.nga.net.http.HttpResponse;
import cn.alletia.nga.plugin.FactoryLoader;
import cn.alletia.nga.plugin.PluginFactory;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;
import cn.alletia.nga.properties.NGAdListener;
import cn.brivovia.library.log.core.Logger;
import cn.brivovia.library.setup.SettingManager;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;

/**
 * init: fills the runtime (AdConfig2), sets up the library settings, registers the init chain
 * once (config, cipher, new user, AFP, TIT) and runs it. loadAd: asks the ad server which platform
 * serves the position, keeps its answer as the request's AdConfig and hands the request to that
 * platform's plugin.
 */
final class NGASDKImpl implements NGASDK {

    private static final Logger logger = Logger.getLogger(NGASDKImpl.class.getName());
    /**
     * Static and guarded by the class lock, so the library settings and the five initializers are
     * registered once per process, even across several instances or repeated init calls.
     */
    private static boolean registered;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the init chain's callback writes it and loadAd reads it on the caller's
     * thread.
     */
    private volatile boolean initialized;

    @Override
    public void init(Activity activity, Map<String, Object> params, final InitCallback callback) {
        Application application = activity.getApplication();
        // Only a Boolean true turns debug on; a missing value or the text "true" gives false.
        Object debug = params.get("debugMode");
        // String.valueOf turns a missing appId into the text "null" rather than null.
        AdConfig2.getInstance().setup(application, String.valueOf(params.get("appId")),
                debug instanceof Boolean && (Boolean) debug);
        synchronized (NGASDKImpl.class) {
            if (!registered) {
                registered = true;
                SettingManager.registerAll(application);
                PluginRegistry.register(0, ConfigInitializer.getInstance());
                PluginRegistry.register(1, CipherInitializer.getInstance());
                PluginRegistry.register(2, NewUserInitializer.getInstance());
                PluginRegistry.register(3, AfpInitializer.getInstance());
                PluginRegistry.register(4, TitInitializer.getInstance());
            }
        }
        // The chain runs again on every init call, although it is registered only once.
        PluginRegistry.getInstance().init(application, new InitCallback() {
            @Override
            public void success() {
                initialized = true;
                // The host's callback is posted to the main looper, whatever thread the chain
                // finishes on.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.success();
                    }
                });
            }

            @Override
            public void fail(final Throwable throwable) {
                // A failed later init clears the flag, so loadAd refuses requests until an init
                // succeeds.
                initialized = false;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.fail(throwable);
                    }
                });
            }
        });
    }

    @Override
    public boolean isDebugMode() {
        return AdConfig2.getInstance().isDebugMode();
    }

    @Override
    public <T extends NGAProperties> void loadAd(final T properties) {
        final NGAdListener listener = properties.getListener();
        if (!initialized) {
            // Error codes: 10001 not initialized, 10002 request or server answer, 10003 routing to
            // a plugin.
            fail(listener, 10001, "sdk not init");
            return;
        }
        // The listener hears onRequestAd only after the init check passes.
        final AdConfig config = AdConfig.from(properties);
        if (listener != null) {
            listener.onRequestAd();
        }
        JSONObject body = new JSONObject();
        try {
            body.put("appId", properties.getAppId());
            body.put("positionId", properties.getPositionId());
            body.put("adType", config.getAdTypeCode());
        } catch (Exception e) {
            fail(listener, 10002, String.valueOf(e.getMessage()));
            return;
        }
        NetworkSender.send(AdConfig2.getInstance().getAdUrl(), body, new ResponseCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                try {
                    JSONObject json = new JSONObject(response.getBody());
                    // Both HTTP 200 and a body code of 0 are required; a missing code counts as
                    // -1. The body is parsed first, so a non-JSON body goes to the catch with the
                    // generic message.
                    if (response.getCode() != HttpURLConnection.HTTP_OK || json.optInt("code", -1) != 0) {
                        fail(listener, 10002, json.optString("msg", "Receive Ad Failed"));
                        return;
                    }
                    config.setResponse(json);
                    // Routing is posted to the main thread because plugins build and attach views
                    // there.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            route(properties, config);
                        }
                    });
                } catch (Exception e) {
                    fail(listener, 10002, "Receive Ad Failed");
                }
            }

            @Override
            public void onFailure(Exception e) {
                logger.error(e);
                fail(listener, 10002, "Receive Ad Failed");
            }
        });
    }

    private void route(NGAProperties properties, AdConfig config) {
        try {
            // Only the TIT platform picks the TIT factory; every other platform gets the AFP
            // factory.
            PluginFactory factory = AdConfig2.getInstance().getPluginManager().getFactory(
                    config.getPlatform() == AdConfig.AdPlatform.TIT
                            ? FactoryLoader.titFactoryClassName : FactoryLoader.afpFactoryClassName);
            if (properties instanceof NGABannerProperties) {
                factory.generateBanner((NGABannerProperties) properties);
            } else if (properties instanceof NGAInsertProperties) {
                factory.generateInsert((NGAInsertProperties) properties);
            } else if (properties instanceof NGAWelcomeProperties) {
                factory.generateWelcome((NGAWelcomeProperties) properties);
            } else if (properties instanceof NGAVideoProperties) {
                factory.generateVideo((NGAVideoProperties) properties);
            } else if (properties instanceof NGAFeedProperties) {
                factory.generateFeed((NGAFeedProperties) properties);
            } else {
                // A properties type without a branch is reported as 10003 "not_implemented".
                fail(properties.getListener(), 10003, "not_implemented");
            }
        } catch (RuntimeException e) {
            // A runtime exception from the factory lookup or from a generate call reaches the
            // listener as 10003 with its message.
            logger.error(e);
            fail(properties.getListener(), 10003, String.valueOf(e.getMessage()));
        }
    }

    private void fail(final NGAdListener listener, final int code, final String msg) {
        // Without a listener, errors are dropped.
        if (listener == null) {
            return;
        }
        // Posted, so listeners hear errors on the main thread, including errors from the network
        // callback.
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onErrorAd(code, msg);
            }
        });
    }
}
