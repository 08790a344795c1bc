/*
 * Decides at startup whether to show a privacy consent popup, shows it, and reports the outcome to
 * a PrivacyDelegate through onComplete. The code passes 1 when the user consented or no popup is
 * needed, and 0 when the user declined. showPrivacy must run first, because it sets the context,
 * delegate and preferences that every other method reads. The popup text is read from an asset
 * file, with a permissions description spliced in. A decline can lead to a second check popup when
 * online config asks for it. Consent is stored as a boolean, so later launches skip the popup.
 */
package com.weltaria.common.policy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.permission.Permissions;
import com.weltaria.common.policy.PrivacyDelegate;
import com.weltaria.common.policy.PrivacyHelper;
import com.weltaria.common.policy.ui.privacyalert.UserPrivacyAlert;
import com.weltaria.common.policy.ui.privacyalert.UserPrivacyCheckAlert;
import com.weltaria.common.utils.TypeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

@Keep
public class PrivacyManagerImp implements PrivacyManager{
    private static final String TAG = "PrivacyManagerImp";
    static final  String PrivacyManagerVersion = "1.0.0";
    /**
     * Held weakly, so getContext can return null once the context has been collected.
     */
    private WeakReference<Context> mContext = null;
    private PrivacyDelegate mDelegate;
    /**
     * This is the "DBTPrivacy" preferences file, assigned in showPrivacy. It holds only the
     * consent flag.
     */
    SharedPreferences sharedPreferences ;
    public PrivacyManagerImp(){

    }

    @Override
    public void showPrivacy(Context context, PrivacyDelegate delegate){
        this.mContext = new WeakReference<>(context);
        this.mDelegate = delegate;
        sharedPreferences = context.getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        // When no popup is needed, the delegate is told at once that consent was given.
        if(isPopAlert()){
            startPrivacyAlert();
        }else{
            if(mDelegate != null){
                mDelegate.onComplete(1,"");
            }
        }
    }
    private boolean isPopAlert(){
        BaseActivityHelper.isInstallVersion(getContext());
        boolean isCN = "cn".equalsIgnoreCase(UserApp.curApp().getChannelLocal());
        boolean isNeedShow = ContantReader.getAdsContantValueBool("ShowStartActPrivacyDlg",true);
        boolean isAlreadyAgree  = getAlreadyAgree();
        UserApp.LogD(TAG,"CN地区："+isCN+",市场需要:"+isNeedShow+",用户同意:"+isAlreadyAgree);
        // All three conditions must hold: a "cn" channel (case-insensitive), the
        // "ShowStartActPrivacyDlg" constant (default true), and no stored consent.
        return isNeedShow && isCN && !isAlreadyAgree;
    }

    private boolean getAlreadyAgree(){
        return sharedPreferences.getBoolean("alreadyAgreeFlag", false);
    }
    private void invalidAlert(){
        // Stores consent, so isPopAlert returns false from then on. commit writes synchronously.
        sharedPreferences.edit().putBoolean("alreadyAgreeFlag", true).commit();
    }

    private boolean isShowSecondAlert(){
        String kind = BaseActivityHelper.getOnlineConfigParams("privacy_alert_kind");
        // "privacy_alert_kind" is parsed as an int with a default of 0. Only the value 1 turns on
        // the second popup, so a missing or non-numeric value means none.
        return TypeUtil.ObjectToIntDef(kind,0) == 1;
    }

    private void startPrivacyAlert(){

        String str = getPrivacyStringFromAsset();
        if(str != null){
            String permissionsDesc = Permissions.getPermissionsDesc();
            UserApp.LogD(TAG,"权限描述:" + permissionsDesc);
            // The "<!--Content-->" marker in the asset text is replaced by the permissions
            // description. When the asset cannot be read, str stays null and a fixed fallback
            // message is shown.
            str = str.replace("<!--Content-->",permissionsDesc);
        }
        UserPrivacyAlert privacyAlert = new UserPrivacyAlert(getContext(), new CustomBPWindow.ItemClickListener() {
            @Override
            public boolean itemClick(int id, int strId) {
                boolean isShowSecondAlert = isShowSecondAlert();
                // strId 0 means agree. strId -1 is logged as a pre-disagree and returns false,
                // unlike every other branch. Any other value is a full disagree.
                if(strId == 0){
                    if(mDelegate != null){
                        mDelegate.onComplete(1,"");
                    }
                    invalidAlert();
                    BaseActivityHelper.onEvent("DBTPrivacyManager","agree");
                }else if(strId == -1){
                    BaseActivityHelper.onEvent("DBTPrivacyManager","disagree_pre");
                    return false;
                }else{
                    BaseActivityHelper.onEvent("DBTPrivacyManager","disagree");
                    // On a disagree, the delegate receives 0 only when no second popup follows.
                    // Otherwise the second popup decides.
                    if(isShowSecondAlert){
                        startPrivacyCheckAlert(true);
                    }else{
                        if(mDelegate != null){
                            mDelegate.onComplete(0,"");
                        }
                    }
                }
                return true;
            }

            @Override
            public void viewDismiss() {

            }
        }, new UserPrivacyAlert.AnchorTagClickListener() {
            @Override
            public void tagClick(String tag) {
                // Matching is by substring and "privacy" is tested first, so a tag containing both
                // words opens the privacy page.
                if (tag.contains("privacy")) {
                    PrivacyHelper.gotoPrivacyPolicyStatic((Activity) getContext());
                } else if (tag.contains("xieyi")) {
                    PrivacyHelper.gotoTermsServiceStatic((Activity) getContext());
                }
            }
        },
                "",
                "",
                str == null?"协议加载不正确":str,
                "");

        privacyAlert.showPopupWindow();
    }

    /**
     * In the second popup, strId 0 ends the flow: id 1 agrees and stores consent, and any other id
     * reports 0. strId 1 and 2 open the terms and privacy pages and return false. Any other strId
     * returns true without calling the delegate.
     */
    private  void startPrivacyCheckAlert(boolean isShow){
        UserPrivacyCheckAlert checkAlert = new UserPrivacyCheckAlert(getContext(), new CustomBPWindow.ItemClickListener() {
            @Override
            public boolean itemClick(int id, int strId) {
                if(strId == 0){
                    if(id == 1){
                        if(mDelegate != null){
                            mDelegate.onComplete(1,"");
                        }
                        invalidAlert();
                        BaseActivityHelper.onEvent("DBTPrivacyManager","agree_dlg2");
                    }else{
                        if(mDelegate != null){
                            mDelegate.onComplete(0,"");
                        }
                        BaseActivityHelper.onEvent("DBTPrivacyManager","disagree_dlg2");
                    }
                    return true;
                }else if(strId  == 1){
                    PrivacyHelper.gotoTermsServiceStatic((Activity) getContext());
                    return false;
                }else if(strId == 2){
                    PrivacyHelper.gotoPrivacyPolicyStatic((Activity) getContext());
                    return false;
                }
                return true;
            }

            @Override
            public void viewDismiss() {

            }
        },isShow);
        checkAlert.showPopupWindow();
    }

    private Context getContext(){
        if(mContext.get() != null){
            return mContext.get();
        }
        return null;
    }

    /**
     * Returns null when the asset cannot be opened. startPrivacyAlert checks for that null before
     * splicing in text.
     */
    public String getPrivacyStringFromAsset(){
        try {
            return getPrivacyString(getContext().getAssets().open("UserPrivacyContent.txt"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the stream as UTF-8 and adds "\n" after every line read. Input "a\r\nb" therefore
     * becomes "a\nb\n", and an empty stream gives "". Any read error returns null.
     */
    private String getPrivacyString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return sb.toString();
    }

}
