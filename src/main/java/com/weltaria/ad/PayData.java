package com.weltaria.ad;

/**
 * One order row of PaySqliteHelper's PayInfo table.
 */
public class PayData {
	/**
	 * orderNum is the order's own number, and pltOrderNum is the pay platform's, written when a
	 * query succeeds.
	 */
	public String orderNum;
	public String pltOrderNum;
	public String productId;
	public float productPrice;
	public String productDesc;
	public int status;
	public int serverStatus;
	public String createTime;
	public String statusMsg;

	@Override
	public String toString() {
		// Every field goes on one line for the log, and a null field prints as "null".
		return "orderNum=" + orderNum + ",pltOrderNum=" + pltOrderNum + ",productId=" + productId
				+ ",productPrice=" + productPrice + ",productDesc=" + productDesc + ",status=" + status
				+ ",serverStatus=" + serverStatus + ",createTime=" + createTime + ",statusMsg=" + statusMsg;
	}
}
