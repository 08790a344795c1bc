/*
 * Feed ad adapter with no members beyond what InsertBase provides.
 */
package cn.alletia.nga.plugin.afp.feed;

import cn.alletia.nga.plugin.insert.InsertBase;

public final class FeedAdapter extends InsertBase {
}
