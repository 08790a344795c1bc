package com.weltaria.ad;

/**
 * Callbacks for the anti-addiction certification result.
 */
public interface CertificationDelegate {
    //直接跳过渠道
    void onSkip(int errcode);
    /***
     *防沉迷认证失败
     *@param errcode: 错误码
     *@param info     提示语
     */
    void onFailed(int errcode, String info);

    /**
     * 防沉迷认证成功
     *@param isAdult 实名认证  true为已认证，false为未认证
     */
    void onSuccess(boolean isAdult);
}
