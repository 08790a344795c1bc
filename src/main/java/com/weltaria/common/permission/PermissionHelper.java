/*
 * Runs one runtime-permission round for an activity using the permissions and request code from a
 * PermissionInterface. requestPermissions asks only for permissions not yet granted, or reports
 * success at once when none are missing. The activity must forward onRequestPermissionsResult to
 * requestPermissionsResult, which checks the request code and reports success or failure.
 */
package com.weltaria.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

/**
 *  使用步骤一
 */
public class PermissionHelper {
    private Activity mActivity;
    private PermissionInterface mPermissionInterface;

    public PermissionHelper(@NonNull Activity mActivity, PermissionInterface mPermissionInterface) {
        this.mActivity = mActivity;
        this.mPermissionInterface = mPermissionInterface;
    }

    public void requestPermissions() {
        String[] deniedPermissions = PermissionUtil.getDeniedPermissions(mActivity, mPermissionInterface.getPermissions());
        // getDeniedPermissions returns null both below Android M and when everything is granted,
        // so both cases go straight to success.
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            PermissionUtil.requestPermissions(mActivity, deniedPermissions, mPermissionInterface.getPermissionsRequestCode());
        } else {
            mPermissionInterface.requestPermissionsSuccess();
        }
    }


    /**
     * 使用步骤二
     * @param requestCode
     * @param permissions
     * @param grantResults
     * @return
     */
    public boolean requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Returns false for other request codes so the caller can route those results elsewhere.
        // An empty grantResults array contains no denial and is reported as success.
        if (requestCode == mPermissionInterface.getPermissionsRequestCode()) {
            boolean hasPermissionDismiss = false;
            for (int grantResult : grantResults) {
                // A single denial fails the whole request.
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                    break;
                }
            }
            if (hasPermissionDismiss) {
                mPermissionInterface.requestPermissionsFail();
            } else {
                //成功获取权限
                mPermissionInterface.requestPermissionsSuccess();

            }
            return true;
        }else {
            return false;
        }
    }
}
