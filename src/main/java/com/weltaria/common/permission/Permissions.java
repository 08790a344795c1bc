/*
 * Copies the permission set from ReplaceManagerTemplate into an array and builds an HTML-tagged
 * explanation of why each requested permission group is needed. getPermissionsDesc maps each
 * permission to one of seven group flags and then writes one paragraph per flagged group in a
 * fixed order. The result is empty when no known permission is present.
 */
package com.weltaria.common.permission;

import com.weltaria.ad.ReplaceManagerTemplate;

import java.util.Set;

public class Permissions {
    public static String[] getPermissions() {
        Set<String> set = ReplaceManagerTemplate.getInstance().getPermissions( );
        // The array is sized to the set, so toArray fills it in place.
        String[] permissions = new String[set.size()];
        set.toArray(permissions);
        return permissions;
    }
    public static String getPermissionsDesc(){
        String desc="";
        String[] permissions = getPermissions();
        if (permissions!=null){
            boolean isPhoneState=false;
            boolean isSDCard=false;
            boolean isContacts=false;
            boolean isCalendar=false;
            boolean isShortMsg=false;
            boolean isCamera=false;
            boolean isLocation=false;
            // Each permission sets at most one flag, tested branch by branch in order;
            // GET_ACCOUNTS matches the contacts branch first, so it sets isContacts and never
            // isLocation.
            for (String permission : permissions) {
                if ("android.permission.READ_PHONE_STATE".equals(permission)){
                    isPhoneState=true;
                }else if ("android.permission.READ_EXTERNAL_STORAGE".equals(permission)
                        ||"android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)){
                    isSDCard=true;
                }else if ("android.permission.READ_CONTACTS".equals(permission)
                        ||"android.permission.WRITE_CONTACTS".equals(permission)
                        ||"android.permission.GET_ACCOUNTS".equals(permission)){
                    isContacts=true;
                }else if ("android.permission.READ_CALENDAR".equals(permission)
                        ||"android.permission.WRITE_CALENDAR".equals(permission)){
                    isCalendar=true;
                }else if ("android.permission.SEND_SMS".equals(permission)
                        ||"android.permission.RECEIVE_SMS".equals(permission)
                        ||"android.permission.READ_SMS".equals(permission)){
                    isShortMsg=true;
                }else if ("android.permission.CAMERA".equals(permission)){
                    isCamera=true;
                }else if ("android.permission.ACCESS_FINE_LOCATION".equals(permission)
                        ||"android.permission.ACCESS_COARSE_LOCATION".equals(permission)
                        ||"android.permission.GET_ACCOUNTS".equals(permission)){
                    isLocation=true;
                }
            }
            // A group appears once however many of its permissions are present; READ and
            // WRITE_EXTERNAL_STORAGE together give a single storage paragraph.
            if (isPhoneState)
                desc+="<strong>设备信息：</strong>确定设备信息，保证您账号登录的安全性。";
            if (isSDCard)
                desc+="<strong>读写外置存储器：</strong>以便保存玩家当前的游戏数据并存储。";
            if (isContacts)
                desc+="<strong>通讯录信息：</strong>确保您游戏内支付以及账号的安全。";
            if (isCalendar)
                desc+="<strong>日历信息：</strong>保证您当前游戏数据以及游戏活动送达。";
            if (isShortMsg)
                desc+="<strong>短讯：</strong>发送短信，保证您能够正常使用运营商服务且在注册账户时收集验证码等服务。";
            if (isCamera)
                desc+="<strong>获取相机权限：</strong>方便玩家进行反馈和具有更好的体验感。";
            if (isLocation)
                desc+="我们还需要获取您的<strong>位置信息</strong>，以便向您提供更有用的相关的内容。";
            // The numbered heading and closing note are added only when some group matched; a set
            // containing only unlisted permissions returns "".
            if (desc.length()>0){
                desc="3.\t基于您的授权，我们会收集以下权限："+desc;
                desc+="如不同意授权，以上服务有可能无法正常使用。";
            }
        }
        return desc;
    }

}
