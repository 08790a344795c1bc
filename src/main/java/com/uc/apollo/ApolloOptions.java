/*
 * Holds the player's global options in static state: setOption either keeps a raw string in a
 * shared SparseArray keyed by the Settings constants, or converts it with Settings.isTrue and
 * passes it to the media-layer Settings, Config, HistoryPositionConfig or PreLoader. getOptions
 * exposes the stored strings. getSoVersion and getStringInfo read version strings from the
 * media-layer Settings and cache the two so versions in static fields. The instance carries no
 * state of its own, but creating it through getInstance seeds the business-unit entry with an
 * empty string, and the Settings facade calls getInstance on every call.
 */
package com.uc.apollo;

import android.util.SparseArray;

import com.uc.apollo.media.CodecLibUpgrader;
import com.uc.apollo.media.base.Config;
import com.uc.apollo.media.impl.HistoryPositionConfig;
import com.uc.apollo.preload.PreLoader;
import com.uc.apollo.util.ApolloUtils;

/**
 * Apollo的全局配置类
 */
public final class ApolloOptions implements CodecLibUpgrader.Upgrader {
    /**
     * Created lazily by getInstance; all option data lives in the static fields below, not in the
     * instance.
     */
    private static ApolloOptions instance;
    public static boolean useDefaultController = false;
    /**
     * Only the raw-string keys from setOption are stored here; boolean-style keys are forwarded
     * elsewhere and never appear in this map.
     */
    private static SparseArray<String> options = new SparseArray<String>();
    /**
     * Set by setSoVersion or filled on the first getSoVersion; an empty string counts like null
     * and causes a refetch.
     */
    private static String soVersion = null;// so版本
    private static String apolloSoVersion = null;// Apollo so版本

    private ApolloOptions() {
        // Runs once, on the first getInstance, so Settings.setOption(BUSINESS_UNIT, "x") first
        // stores "" here and then overwrites it with "x".
        setOption(Settings.BUSINESS_UNIT, "");
    }

    public static ApolloOptions getInstance() {
        if (instance == null) {
            instance = new ApolloOptions();
        }
        return instance;
    }

    @Override
    public final void upgrade() {

    }

    /**
     * 设置Apollo Player Native Core so目录
     *
     * @param dir 保存so文件的路径
     */
    public static void setApolloSoPath(String dir) {
        CodecLibUpgrader.setApolloSoPath(dir);
    }

    /**
     * 设置视频播放过程中需要用到宿主相关的数据
     *
     * @return 是否处理了该配置项
     */
    public static boolean setOption(int key, String value) {
        // A null value returns false before the key is looked at, so even known keys report
        // unhandled and nothing changes.
        boolean isHandled = false;
        if (value == null) {
            return isHandled;
        }
        // Keys with no case here, such as VR_DISPLAY_MODE, SET_PROXY or
        // COMPATIBLE_WITH_SYSTEM_MEDIAPLAYER_API, fall to default and return false.
        switch (key) {
            case Settings.BUSINESS_UNIT: {
                isHandled = true;
                options.put(key, value);

                break;
            }
            case Settings.STAT_LEVEL:
                isHandled = true;
                options.put(key, value);
                break;
            case Settings.CACHE_DIR:
                isHandled = true;
                options.put(key, value);
                break;
            case Settings.PRUNE_CACHE_EXPIRED:
                isHandled = true;
                options.put(key, value);
                break;
            case Settings.CACHE_IN_CELLUAR:
                isHandled = true;
                options.put(key, value);
                break;
            case Settings.HARDWARE_ACCELERATE: {
                isHandled = true;

                // Only the exact string "true" enables it; "TRUE" or "1" pass false, and the same
                // holds for every flag converted with isTrue below.
                com.uc.apollo.media.base.Settings.setUseHWAccelerated(Settings.isTrue(value));

                break;
            }
            case Settings.USE_DEFAULT_CONTROLLER: {
                isHandled = true;
                // Kept in the public field that isUseDefaultController reads, not in the options
                // map.
                useDefaultController = Settings.isTrue(value);
                break;
            }
            case Settings.MUTE: {
                isHandled = true;
                options.put(key, value);
                break;
            }
            case Settings.VIDEO_ID: {
                isHandled = true;
                options.put(key, value);
                break;
            }
            case Settings.PAUSE_PRELOAD: {
                isHandled = true;
                options.put(key, value);
                break;
            }
            case Settings.DNS_BACKUP_RECORD: {
                isHandled = true;
                options.put(key, value);
                break;
            }
            case Settings.GLOBAL_SETTINGS: {
                // Accepted and reported handled without storing or forwarding the value.
                isHandled = true;
                break;
            }
            case Settings.RESTORE_HISTORY_PLAY_POSITION: {
                isHandled = true;

                HistoryPositionConfig.setEnabled(Settings.isTrue(value));

                break;
            }
            case Settings.ENABLE_FULL_SCREEN: {
                isHandled = true;

                com.uc.apollo.media.base.Settings.setEnableFullScreen(Settings.isTrue(value));

                break;
            }
            case Settings.ENABLE_LITTLE_WIN: {
                isHandled = true;

                com.uc.apollo.media.base.Settings.setEnableLittleWin(Settings.isTrue(value));

                break;
            }
            case Settings.ENABLE_MEDIA_SERVICE: {
                isHandled = true;

                com.uc.apollo.media.base.Settings.setEnableMediaService(Settings.isTrue(value));

                break;
            }
            case Settings.PRELOAD_CD_PARAMS: {
                isHandled = true;
                // A value that ApolloUtils.isEmpty reports as empty still counts as handled but is
                // not passed to PreLoader.
                if (!ApolloUtils.isEmpty(value)) {
                    PreLoader.setParameter("apollo_str", value);
                }
                break;
            }
            case Settings.PAUSE_PLAY_AFTER_EXIT_FULLSCREEN: {
                isHandled = true;

                com.uc.apollo.media.base.Settings.setPausePlayAfterExitFullScreen(Settings.isTrue(value));

                break;
            }
            case Settings.SHOW_DEFAULT_CONTROLLER_GESTURE_GUIDE: {
                isHandled = true;

                com.uc.apollo.media.base.Settings.setShowGestureGuide(Settings.isTrue(value));

                break;
            }
            case Settings.SHOW_DEFAULT_CONTROLLER_MOBILE_NETWORK_PLAY_TOAST: {
                isHandled = true;

                com.uc.apollo.media.base.Settings.setShowMobileNetworkPlayToast(Settings.isTrue(value));

                break;
            }
            case Settings.USE_DEFAULT_AUDIO_FOCUS_CHANGE_LISTENER: {
                isHandled = true;

                Config.setShouldUseDefaultAudioFocusChangeListener(Settings.isTrue(value));

                break;
            }
            case Settings.PAUSE_PLAY_WHEN_AUDIOFOCUS_LOSS_TRANSIENT: {
                isHandled = true;

                Config.setShouldPausePlayWhenAudioFocusLossTransient(Settings.isTrue(value));

                break;
            }
            case Settings.CONTINUE_PLAY_WHEN_AUDIOFOCUS_GAIN_AFTER_LOSS_TRANSIENT: {
                isHandled = true;

                Config.setShouldContinuePlayWhenAudioFocusGainAfterLossTransient(Settings.isTrue(value));

                break;
            }
            default:
                break;
        }
        return isHandled;
    }

    /**
     * Returns the shared map itself, so callers see later setOption puts, and any change they make
     * alters the stored options.
     */
    public static SparseArray<String> getOptions() {
        return options;
    }

    /**
     * 设置so版本
     */
    public static void setSoVersion(String ver) {
        // Null and empty versions are ignored, keeping any earlier value.
        if (ver != null && !ver.equals("")) {
            soVersion = ver;
        }
    }

    /**
     * 是否使用默认控制条
     * true：表示使用
     * false：表示不使用
     */
    public static boolean isUseDefaultController() {
        return useDefaultController;
    }

    /**
     * so的版本
     */
    public static String getSoVersion() {
        // The fetched value is cached; if it comes back null or empty, the next call fetches
        // again.
        if (soVersion != null && !soVersion.equals("")) {
            return soVersion;
        }
        soVersion = com.uc.apollo.media.base.Settings.getSoVersion();
        return soVersion;
    }

    /**
     * Maps a SINFO_* key to a version string; any other key, including STRING_INFO itself, yields
     * null.
     */
    public static String getStringInfo(int key) {
        String info = null;
        switch (key) {
            case Settings.SINFO_VERSION:
                info = com.uc.apollo.media.base.Settings.getVersion();
                break;
            case Settings.SINFO_SO_VERSION:
                info = getSoVersion();
                break;
            case Settings.SINFO_SO_CHILD_VERSION:
                info = com.uc.apollo.media.base.Settings.getSoChildVer();
                break;
            case Settings.SINFO_SERIES_CODE:
                info = com.uc.apollo.media.base.Settings.getApolloSeries();
                break;
            case Settings.SINFO_APOLLO_SO_VERSION: {
                // Fetched lazily and cached like getSoVersion, but with no setter to override it.
                if ((apolloSoVersion == null) || (apolloSoVersion.equals(""))) {
                    apolloSoVersion = com.uc.apollo.media.base.Settings.getApolloSoVersion();
                }
                info = apolloSoVersion;
                break;
            }
            default:
                return info;

        }
        return info;
    }

}
