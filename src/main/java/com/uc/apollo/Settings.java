/*
 * Defines the integer option keys and the "true"/"false" strings that ApolloOptions reads, and
 * offers static shortcuts that go through ApolloOptions.getInstance(). Keys are grouped by
 * thousands: the 1000s are per-instance options, the 2000s global ones, the 3000s SDK behaviour
 * switches and the 4000s string-info queries for getStringInfo. Each forwarding call first obtains
 * the singleton, so the first call of any of them also runs its constructor.
 */
package com.uc.apollo;

import com.uc.apollo.annotation.KeepForSdk;

@KeepForSdk
public class Settings {
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    /**
     * The x000 values mark group bases; ApolloOptions.setOption handles none of them except
     * GLOBAL_SETTINGS, so the others return false there.
     */
    public static final int INSTANCE_SETTINGS = 1000;                             // 实例配置
    public static final int BUSINESS_UNIT = 1001;                                      //业务单元
    public static final int STAT_LEVEL = 1002;                                     // 统计等级
    public static final int CACHE_IN_CELLUAR = 1003;                               // 蜂窝网络下缓存
    /**
     * The VR keys and SET_PROXY have no case in ApolloOptions.setOption, so setting them returns
     * false.
     */
    public static final int VR_DISPLAY_MODE = 1004;                                // VR 显示模式
    public static final int VR_PROJECTION_MODE = 1005;                             // VR 投影模式
    public static final int ENABLE_VR_MODE = 1006;                                 // 激活VR模式
    public static final int MUTE = 1007;                                           // 静音
    public static final int VIDEO_ID = 1008;                                       //视频ID
    public static final int PAUSE_PRELOAD = 1009;                                       //是否暂停预加载
    public static final int SET_PROXY = 1010;                                       //设置代理
    public static final int DNS_BACKUP_RECORD = 1011;                               //是否加入dns解析结果容灾记录

    public static final int GLOBAL_SETTINGS = 2000;                             // 全局配置
    public static final int PRUNE_CACHE_EXPIRED = 2001;                            // 清理过期缓存
    public static final int CACHE_DIR = 2002;                                      // 缓存目录


    public static final int SDK_SETTINGS = 3000;                             // SDK 配置
    public static final int HARDWARE_ACCELERATE = 3001;                            // 硬件加速
    public static final int USE_DEFAULT_CONTROLLER = 3002;                            // 启动默认控制条
    public static final int RESTORE_HISTORY_PLAY_POSITION = 3003;                            // 恢复历史上一次退出播放的位置
    public static final int ENABLE_FULL_SCREEN = 3004;                            // 启用全屏模式
    public static final int ENABLE_LITTLE_WIN = 3005;                            // 启用小窗播放
    public static final int ENABLE_MEDIA_SERVICE = 3006;                            // 启用多媒体服务
    public static final int PRELOAD_CD_PARAMS = 3007;                            // 设置预加载CD参数
    public static final int PAUSE_PLAY_AFTER_EXIT_FULLSCREEN = 3008;                            // 退出全屏后是否暂停播放
    public static final int SHOW_DEFAULT_CONTROLLER_GESTURE_GUIDE = 3009;                       // 在默认控制条上是否显示手势引导页
    public static final int SHOW_DEFAULT_CONTROLLER_MOBILE_NETWORK_PLAY_TOAST = 3010;           // 在默认控制条上3/4G网络下开始播放之前是否Toast
    public static final int USE_DEFAULT_AUDIO_FOCUS_CHANGE_LISTENER = 3011;                     // 是否使用Apollo内置的AudioFocusChangeListener
    public static final int PAUSE_PLAY_WHEN_AUDIOFOCUS_LOSS_TRANSIENT = 3012;                   // 丢失AudioFocus时，是否暂停播放
    public static final int CONTINUE_PLAY_WHEN_AUDIOFOCUS_GAIN_AFTER_LOSS_TRANSIENT = 3013;     // 重新获取AudioFocus后，是否继续播放
    /**
     * Also has no case in ApolloOptions.setOption, so setting it returns false.
     */
    public static final int COMPATIBLE_WITH_SYSTEM_MEDIAPLAYER_API = 3015;                      // 兼容系统MediaPlayer的API

    /**
     * Only getStringInfo reads the 4000s; passing STRING_INFO itself returns null.
     */
    public static final int STRING_INFO = 4000;
    public static final int SINFO_VERSION = 4001;                  //sinfo版本
    public static final int SINFO_SO_VERSION = 4002;               // so版本
    public static final int SINFO_SO_CHILD_VERSION = 4003;                  //so子版本
    public static final int SINFO_SERIES_CODE = 4004;                  //系列号
    public static final int SINFO_APOLLO_SO_VERSION = 4005;                  //Apollo so版本

    /**
     * Case-sensitive and null-tolerant: only the exact string "true" is true, so "True" or null
     * give false.
     */
    public static boolean isTrue(String value) {
        return TRUE.equals(value);
    }

    /**
     * Not a check for "false": isFalse returns true for null, "" or "yes" as well, since it only
     * negates isTrue.
     */
    public static boolean isFalse(String value) {
        return !isTrue(value);
    }

    /**
     * Returns whether ApolloOptions accepted the key; a null value or an unhandled key gives
     * false.
     */
    public static boolean setOption(int k, String v) {
        return ApolloOptions.getInstance().setOption(k, v);
    }

    /**
     * Converts the flag to the strings isTrue compares against, so setOption(MUTE, true) stores
     * "true" in the options map.
     */
    public static boolean setOption(int k, boolean v) {
        return setOption(k, v ? TRUE : FALSE);
    }

    /**
     * 设置Apollo的so目录
     *
     * @param pathDir so的路径
     */
    public static void setApolloSoPath(String pathDir) {
        // Goes through the singleton although the target is static, so this also creates the
        // instance if needed before CodecLibUpgrader receives the path.
        ApolloOptions.getInstance().setApolloSoPath(pathDir);
    }

    /**
     * 获取Apollo的版本号
     */
    public static String getVersion() {
    	// Same as getStringInfo(SINFO_VERSION), which reads the media-layer version string each
    	// time without caching.
    	return getStringInfo(SINFO_VERSION);
    }

    public static String getStringInfo(int k) {
        return ApolloOptions.getInstance().getStringInfo(k);
    }
}
