package cn.brivovia.library.util;

import android.content.Context;
import cn.brivovia.library.log.core.Logger;

/**
 * 转换类
 */
public final class DensityUtil {

    private static final Logger LOG = Logger.getLogger(DensityUtil.class.getName());
    
    /**
     * 屏幕的密度
     */
    private static float density = -1;
    
    /**
     * dip 转换成px
     * @param context 上下文
     * @param dip 设备独立的DIP值
     * @return 像素
     */
    public static int dipToPx(Context context, float dip) {
        if (DensityUtil.density == -1) {
            DensityUtil.density = context.getResources().getDisplayMetrics().density;
        }
        // Adding 0.5 before the int cast rounds positive values, e.g. 3 dip at density 1.5 gives
        // 4.5 + 0.5 = 5 px.
        return (int) ((dip * DensityUtil.density) + 0.5f);
    }
}
