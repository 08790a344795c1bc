/*
 * Stand-in for ShareSDK's Platform (a share/sign-in platform; the service is not rebuilt here): the type
 * the share callbacks name.
 */
package cn.sharesdk.framework;

public class Platform {
}
