// Stand-in for Tencent GDT ads SDK (com.qq.e): an interstitial. loadAD has a plain ad ready (no
// network) for any non-empty app/position id, else answers onNoAD; show opens it in a dialog that
// answers clicks and closes with its close button (reported) or closePopupWindow (not reported).
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InterstitialAD {
    private final Activity activity;
    private final String appId;
    private final String posId;
    private InterstitialADListener listener;
    private boolean loaded;
    private Dialog dialog;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
    }

    public void setADListener(InterstitialADListener listener) {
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
                loaded = true;
                listener.onADReceive();
            }
        });
    }

    public void show() {
        if (!loaded || dialog != null) {
            return;
        }
        loaded = false;
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        TextView close = new TextView(activity);
        close.setText("X");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setGravity(Gravity.END);
        TextView ad = new TextView(activity);
        ad.setText("GDT interstitial " + posId);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(200, 90, 30));
        ad.setGravity(Gravity.CENTER);
        ad.setMinHeight(400);
        box.addView(close);
        box.addView(ad);
        dialog = new Dialog(activity);
        dialog.setContentView(box);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                listener.onADClosed();
            }
        });
        dialog.show();
        listener.onADOpened();
        listener.onADExposure();
    }

    /** The app's own close: the dialog goes without onADClosed (the app has already let go of the ad). */
    public void closePopupWindow() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }
}
