// Stand-in for Tencent GDT ads SDK (com.qq.e): the splash listener.
package com.qq.e.ads.splash;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(int code);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);
}
