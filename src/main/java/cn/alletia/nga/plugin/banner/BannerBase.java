/*
 * Empty abstract base type that BannerPlugin extends; it declares no members.
 */
package cn.alletia.nga.plugin.banner;

public abstract class BannerBase {

}
