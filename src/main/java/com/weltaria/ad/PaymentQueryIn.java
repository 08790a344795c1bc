/*
 * Holds the app id and order numbers for a status query and renders them as a form string: a null
 * appId with orderNos A1 gives appId=0&orderNos=A1.
 */
package com.weltaria.ad;

import java.io.Serializable;

public class PaymentQueryIn implements Serializable{

	private static final long serialVersionUID = -3670030359240913420L;
	private Integer appId;
	private String orderNos;
	public Integer getAppId() {
		return appId;
	}
	public void setAppId(Integer appId) {
		this.appId = appId;
	}
	public String getOrderNos() {
		return orderNos;
	}
	public void setOrderNos(String orderNos) {
		this.orderNos = orderNos;
	}
	
	public String toStringForQry()
	{
		
		return "appId="+(appId == null ?"0":appId)
				+"&orderNos="+orderNos;
	}
}
