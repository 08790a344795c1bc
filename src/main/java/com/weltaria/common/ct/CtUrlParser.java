package com.weltaria.common.ct;

/**
 * 应用登记的URL解析器（UserApp.getUrlParsers）
 */
public interface CtUrlParser {
}
