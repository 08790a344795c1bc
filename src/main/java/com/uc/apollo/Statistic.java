/*
 * Public entry for video statistics: the host registers an IVideoViewStatistic, and
 * VideoStatisticOutputter calls it with each statistics map.
 */
package com.uc.apollo;

import com.uc.apollo.annotation.KeepForSdk;

import java.util.HashMap;

/**
 * 视频统计上报管理器.
 */
@KeepForSdk
public class Statistic {

    /**
     * 上传视频统计基础数据.
     */
    @KeepForSdk
    public static interface IVideoViewStatistic {
        /**
         * 上报视频统计数据
         */
        public boolean upload(HashMap<String, String> data);
    }

    /**
     * 设置视频统计上报回调.
     */
    public static void setVideoStatistic(IVideoViewStatistic listener) {
        VideoStatisticOutputter.getInstance().setListener(listener);
    }
}
