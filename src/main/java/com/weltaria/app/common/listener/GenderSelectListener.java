package com.weltaria.app.common.listener;

/**
 * 性别选择结果回调
 */
public interface GenderSelectListener {
	void genderResult(String name, int type);
}
