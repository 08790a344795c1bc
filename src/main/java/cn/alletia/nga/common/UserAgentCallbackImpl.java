/*
 * DeviceNetInfo.getUserAgent passes this callback below API 17; it stores whatever user agent
 * arrives, including null, in the owning DeviceNetInfo.
 */
package cn.alletia.nga.common;

final class UserAgentCallbackImpl implements DeviceNetInfo.UserAgentCallback {
    private DeviceNetInfo deviceInfo;

    UserAgentCallbackImpl(DeviceNetInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public final void onUserAgentReady(String userAgent) {
        this.deviceInfo.userAgent = userAgent;
    }
}
