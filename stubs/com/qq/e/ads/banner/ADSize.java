// Stand-in for Tencent GDT ads SDK (com.qq.e): banner sizes; only the one the app asks for.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
