package com.jh.config;

/**
 * No fields of its own, but adapter constructors are looked up by this type.
 */
public class DAUVideoConfig extends DAUAdzBaseConfig {
}
