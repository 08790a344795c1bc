// Stand-in for Tencent GDT ads SDK (com.qq.e): the banner listener (GDT's own spelling onADReceiv).
package com.qq.e.ads.banner;

public interface BannerADListener {
    void onADReceiv();

    void onNoAD(int code);

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADOpenOverlay();

    void onADCloseOverlay();

    void onADClosed();
}
