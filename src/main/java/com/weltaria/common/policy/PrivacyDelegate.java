package com.weltaria.common.policy;

/**
 * 隐私协议结果回调：status 1 同意，0 不同意
 */
public interface PrivacyDelegate {
    /**
     * status uses the codes above; msg is extra text passed with the result.
     */
    void onComplete(int status, String msg);
}
