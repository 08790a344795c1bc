package com.weltaria.ad;

/**
 * PaymentQueryTask calls exactly one of these per query, on the UI thread.
 */
public interface PaymentQueryCallback {

	/**
	 * 查询成功，只有查询成功后才会回调
	 * @param orderNo
	 * @param pltOrderNo
	 */
	public void onResultSuccess(String orderNo,String pltOrderNo);

	/**
	 * 查询有返回，但订单为失败
	 * @param orderNo
	 * @param resMsg 说明信息
	 */
	public void onResultFail(String orderNo,String resMsg);
	/**
	 * 查询出现异常
	 * @param msg
	 */
	public void onResultError(String msg);
}
