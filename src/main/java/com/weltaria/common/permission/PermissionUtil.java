/*
 * Static helpers for runtime permissions that treat devices below Android 6.0 (M) as having every
 * permission, since permissions there are granted at install time.
 */
package com.weltaria.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

/**
 * 6.0 权限工具工具方法
 */
public class PermissionUtil {

    /**
     * 判断是否有某项权限
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean hasPermission(Context context, String permission) {

        // Below M there is no runtime check, so any permission counts as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) ==
                PackageManager.PERMISSION_GRANTED;

    }

    /**
     * 请求权限兼容低版本
     * 第一步 申请当前未获取的权限
     * @param activity
     * @param permissions
     * @param requestCode
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below M nothing is requested and no result callback arrives; PermissionHelper never
        // reaches this there because getDeniedPermissions returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * 返回未授权的权限
     *
     * @param context
     * @param permissions
     * @return
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        // Keeps the input order of the permissions that are not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> deniedPermissionList = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissionList.add(permission);
                }
            }
            if (deniedPermissionList.size() > 0) {
                String[] deniedPermissions = new String[deniedPermissionList.size()];
                deniedPermissionList.toArray(deniedPermissions);
                return deniedPermissions;
            }
        }
        // Returns null, not an empty array, below M, when all are granted, or for empty input, so
        // callers must check for null.
        return null;
    }
}
