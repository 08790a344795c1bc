/*
 * Picks a login method from configured integers, carries it out, and reports the result to a
 * LoginDelegate. gameStartLogin reads the game login type and sends control to the tourist,
 * third-party or app path. getAppLoginType is a separate configured value that can be forced to 0.
 * The ShareSDK path attaches a listener to a Platform, asks it for the user's profile, and builds
 * a UserInfo from the reply. The app path uses shared state: saveUserInfo must have stored a
 * UserInfo on the singleton before LoginFormApp runs, or that path fails.
 */
package com.weltaria.common.login;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.weltaria.ad.AdsContantReader;
import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;

import java.util.HashMap;

public class LoginUtil {
    private static LoginUtil instance;
    public static final String TAG = "DBT-Login";
    private LoginUtil() {

    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, so later calls skip
     * synchronization.
     */
    public static LoginUtil getInstance(){
        if(instance == null) {
            synchronized (LoginUtil.class){
                if(instance == null) {
                    instance = new LoginUtil();
                }
            }
        }
        return instance;
    }

    public static int getGameLoginType(Context context){
        // Reads the configured key GameLoginType with 0 as the fallback; in gameStartLogin, 0
        // selects no login at all.
        return AdsContantReader.getAdsContantValueInt("GameLoginType",0);
    }

    public static int getAppLoginType(Context context){
        String version = UserApp.getAppVerType();
        int loginType = AdsContantReader.getAdsContantValueInt("AppLoginType",30);
        // Example: the fallback 30 with a version string containing HIDDEN_LOGIN_BTN gives 0,
        // while a configured 1 or 2 is returned unchanged even then.
        if( version.contains("HIDDEN_LOGIN_BTN") && loginType > 2){
            return 0;
        }
        return loginType;
    }

    public void gameStartLogin(Context context, final LoginDelegate delegate){
        // Any type other than 1, 2 or 3, including the fallback 0, falls through every branch, and
        // the delegate is never called.
        int loginType = getGameLoginType(context);
        UserApp.LogD(TAG, String.format("登入方式:%d",loginType));
        // 登录方式：0无效；1游客登录，唯一标识码android_id；2第三方登录sdk；3 app登录，使用app保存的用户信息
        if(loginType == 1 ){
            LoginFormTourist(delegate);
        }else if(loginType == 2){
            LoginFormThridSDK(delegate);
        }else if(loginType == 3){
            LoginFormApp(context, delegate);
        }
    }

    /**
     * 游客模式
     */
    public void LoginFormTourist(final LoginDelegate delegate){
        // Succeeds synchronously with the Android id as the user id; no other profile fields are
        // set.
        UserInfo userInfo = new UserInfo();
        userInfo.type = UserInfo.UserType.TOURIST;
        userInfo.userId = UserApp.getAndroidId();
        delegate.onLoginSuccess(userInfo);
    }

    public void LoginFormShareSDK(final Platform platform, final LoginDelegate delegate){
        PlatformActionListener platformActionListener = new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                delegate.onLoginFailed(i, String.format("%s登入失败:%s", platform.getName(), throwable.getMessage()));
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Only the user-info action is handled; completions for other actions return
                // without calling the delegate.
                if (i == Platform.ACTION_USER_INFOR) {
                    UserInfo userInfo = new UserInfo();
                    // Platforms are told apart by comparing ids with those of fresh instances.
                    // Only QQ gets profile fields; WeChat and Weibo results carry just the type,
                    // and other platforms get no type here.
                    if (platform.getId() == new QQ().getId()) {
                        userInfo.type = UserInfo.UserType.QQ;
                        // The openid value fills both userId and openId; the numeric fields pass 0
                        // or 0.0 as the default to the TypeUtil converters.
                        userInfo.userId = TypeUtil.ObjectToString(hashMap.get("openid"));
                        userInfo.icon = TypeUtil.ObjectToString(hashMap.get("icon"));
                        userInfo.userName = TypeUtil.ObjectToString(hashMap.get("userName"));
                        userInfo.nickName = TypeUtil.ObjectToString(hashMap.get("nickName"));
                        userInfo.gender = TypeUtil.ObjectToIntDef(hashMap.get("gender"), 0);
                        userInfo.age = TypeUtil.ObjectToIntDef(hashMap.get("age"), 0);
                        userInfo.openId = TypeUtil.ObjectToString(hashMap.get("openid"));
                        userInfo.unionId = TypeUtil.ObjectToString(hashMap.get("unionid"));
                        userInfo.country = TypeUtil.ObjectToString(hashMap.get("country"));
                        userInfo.province = TypeUtil.ObjectToString(hashMap.get("province"));
                        userInfo.city = TypeUtil.ObjectToString(hashMap.get("city"));
                        userInfo.lat = TypeUtil.ObjectToDoubleDef(hashMap.get("lat"), 0.0);
                        userInfo.lon = TypeUtil.ObjectToDoubleDef(hashMap.get("lon"), 0.0);
                        userInfo.qq_vipLevel = TypeUtil.ObjectToIntDef(hashMap.get("qq_vipLevel"), 0);
                        userInfo.qq_yellowVipLevel = TypeUtil.ObjectToIntDef(hashMap.get("qq_yellowVipLevel"), 0);
                    } else if (platform.getId() == new Wechat().getId()) {
                        userInfo.type = UserInfo.UserType.WECHAT;
                    } else if (platform.getId() == new SinaWeibo().getId()) {
                        userInfo.type = UserInfo.UserType.SINA;
                    }

                    delegate.onLoginSuccess(userInfo);
                }
            }

            @Override
            public void onCancel(Platform cancelledPlatform, int i) {
                // Cancellation is reported with code -1.
                delegate.onLoginFailed(-1, String.format("取消%s登入", platform.getName()));
            }
        };
        // The listener must be attached before showUser, which starts the profile request whose
        // outcome arrives in the callbacks above.
        platform.setPlatformActionListener(platformActionListener);
        platform.showUser(null);
    }

    public void LoginFormThridSDK(final LoginDelegate delegate){
        // The whole login is handed to PayManagerTemplate, which is left to call back the
        // delegate.
        PayManagerTemplate.getInstance().thirdUserLogin(delegate);
    }

    /**
     * Set only by saveUserInfo and read by LoginFormApp; it lives as long as the singleton does.
     */
    private UserInfo userInfo = null;
    public void LoginFormApp(Context context, final LoginDelegate delegate){
        if(userInfo != null){
            delegate.onLoginSuccess(userInfo);
        }else {
            // Code 0 signals that no app user has been saved.
            delegate.onLoginFailed(0,"app not login, only play console game");
        }
    }

    public void saveUserInfo(Context context ,UserInfo userInfo){
        this.userInfo = userInfo;
    }

}
