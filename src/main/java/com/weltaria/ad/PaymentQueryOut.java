package com.weltaria.ad;

import java.util.List;

/**
 * Reply of the pay server's order query: {code, result:[{platStatus}]}.
 */
public class PaymentQueryOut {
	private String code;
	/**
	 * result stays null when it is never filled, so check it before iterating.
	 */
	private List<PaymentQueryPlatStatus> result;

	public String getCode() {
		return code;
	}

	public List<PaymentQueryPlatStatus> getResult() {
		return result;
	}

	public static class PaymentQueryPlatStatus {
		private String platStatus;

		public String getPlatStatus() {
			return platStatus;
		}
	}
}
