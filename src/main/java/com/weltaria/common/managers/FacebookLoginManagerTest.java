/*
 * Fallback used when no Facebook login is registered; it fails at init and otherwise only logs.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import com.weltaria.common.UserApp;

@Keep
public class FacebookLoginManagerTest implements FacebookLoginManager {
    @Override
    public void init(Context context, FacebookLoginCallback callback) {
        UserApp.LogD("FacebookLoginManagerTest init");
        // Reports onError at once so a waiting caller learns that no implementation exists; a null
        // callback is skipped.
        if (callback != null){
            callback.onError(new RuntimeException("没有实例"));
        }
    }

    @Override
    public void doLogin(Context context) {
        UserApp.LogD("FacebookLoginManagerTest doLogin");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UserApp.LogD("FacebookLoginManagerTest onActivityResult");
    }
}
