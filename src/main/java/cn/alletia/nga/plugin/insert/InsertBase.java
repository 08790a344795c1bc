/*
 * Empty abstract base type for insert plugins; it declares no members.
 */
package cn.alletia.nga.plugin.insert;

public abstract class InsertBase {
}
