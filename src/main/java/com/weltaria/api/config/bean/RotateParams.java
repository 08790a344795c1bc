/*
 * Mutable pair of int values, order and ratio, both 0 until set, with plain accessors and no
 * checks.
 */
package com.weltaria.api.config.bean;

public class RotateParams {
	private int order;
	private int ratio;

	public void setOrder(int order) {
		this.order = order;
	}

	public int getOrder() {
		return order;
	}
	
	public void setRatio(int ratio){
		this.ratio = ratio;
	}
	
	public int getRatio(){
		return this.ratio;
	}

}
