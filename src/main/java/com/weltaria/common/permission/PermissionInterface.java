/*
 * Supplies the permission list, the request code and the success and failure callbacks that
 * PermissionHelper drives.
 */
package com.weltaria.common.permission;

public interface PermissionInterface {
    /**
     * 设置权限
     * @return 申请的权限
     */
    String[] getPermissions();

    /**
     * 请求权限结果，对应Activity/Fragment的onRequestPermissionsResult()
     */
    int getPermissionsRequestCode();

    /**
     * 用户授权
     */
    void requestPermissionsSuccess();

    /**
     * 用户拒绝授权
     */
    void requestPermissionsFail();
}
