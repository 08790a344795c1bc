// Stand-in for Tencent GDT ads SDK (com.qq.e): a splash. Made, it shows a plain ad (no network) in
// the container for any non-empty app/position id (else onNoAD), ticks each second for
// SHOW_MILLIS and is dismissed then, or at once by the skip view; the ad answers clicks.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAD {
    static final long SHOW_MILLIS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SplashADListener listener;
    private long left = SHOW_MILLIS;
    private boolean dismissed;
    private TextView ad;
    private ViewGroup container;

    public SplashAD(final Activity activity, final ViewGroup container, final View skipView, final String appId,
                    final String posId, SplashADListener listener, int fetchDelay) {
        // fetchDelay is ignored: in GDT it caps how long the splash may wait for its ad, while
        // here the ad shows on the next turn of the main loop.
        this.listener = listener;
        this.container = container;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId) || container == null) {
                    SplashAD.this.listener.onNoAD(5004);
                    return;
                }
                ad = new TextView(activity);
                ad.setText("GDT splash " + posId);
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(30, 150, 90));
                ad.setGravity(Gravity.CENTER);
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SplashAD.this.listener.onADClicked();
                    }
                });
                container.addView(ad, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (skipView != null) {
                    skipView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
                SplashAD.this.listener.onADPresent();
                tick();
            }
        });
    }

    private void tick() {
        if (dismissed) {
            return;
        }
        if (left <= 0) {
            dismiss();
            return;
        }
        listener.onADTick(left);
        left -= 1000;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 1000);
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        container.removeView(ad);
        listener.onADDismissed();
    }
}
