/*
 * Facebook login lifecycle: init with a callback, doLogin to start, and onActivityResult to pass
 * the activity result on.
 */
package com.weltaria.common.managers;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

@Keep
public interface FacebookLoginManager {
    void init(Context context, FacebookLoginCallback callback);
    void doLogin(Context context);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
