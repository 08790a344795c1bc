// Stand-in for Tencent GDT ads SDK (com.qq.e): the interstitial listener.
package com.qq.e.ads.interstitial;

public interface InterstitialADListener {
    void onADReceive();

    void onNoAD(int code);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();
}
