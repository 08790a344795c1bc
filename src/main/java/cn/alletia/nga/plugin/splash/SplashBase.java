/*
 * Empty abstract base type that GdtSplashPlugin extends; it declares no members.
 */
package cn.alletia.nga.plugin.splash;

public abstract class SplashBase {
}
