// Stand-in for Tencent GDT ads SDK (com.qq.e): a banner view. loadAD fills it with a plain ad (no
// network) for any non-empty app/position id, else answers onNoAD; the ad answers clicks, and its
// close button (setShowClose) closes it.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerView extends FrameLayout {
    private final String appId;
    private final String posId;
    private BannerADListener listener;
    private boolean showClose;
    private int refresh;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
    }

    public void setRefresh(int seconds) {
        // The value is kept but never read, so the stub never reloads the banner, while GDT's
        // banner refreshes its ad on this interval in seconds.
        refresh = seconds;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(5004);
                    return;
                }
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText("GDT banner " + posId);
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(30, 90, 200));
                ad.setGravity(Gravity.CENTER);
                ad.setMinHeight(100);
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click only reports onADClicked; no click leaves the app here, so
                        // onADLeftApplication and the overlay callbacks are never called, unlike
                        // GDT, which calls them when a click opens a page or a store.
                        listener.onADClicked();
                    }
                });
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                if (showClose) {
                    TextView close = new TextView(getContext());
                    close.setText("X");
                    close.setTextColor(Color.WHITE);
                    close.setBackgroundColor(Color.DKGRAY);
                    close.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeAllViews();
                            listener.onADClosed();
                        }
                    });
                    addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
                }
                listener.onADReceiv();
                listener.onADExposure();
            }
        });
    }
}
