/*
 * Turns a raw config value into a typed result for AdManager.get.
 */
package cn.brivovia.library.common;

public interface Converter<T> {
	T convert(Object value); 
}
