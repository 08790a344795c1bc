/*
 * Tracks the bids from one bid response and answers questions about them once every bid has
 * settled. loadBids appends one Bid per entry of data.seatbids. markWon, markFailed and markShown
 * update the matching entries by impId, and the query methods read them back. Every query except
 * hasShownBid goes through isQueryable, so it returns its negative default (0 or false) while the
 * list is empty or any bid is still in state 0.
 */
package cn.alletia.nga.plugin.tit.bid;

import android.text.TextUtils;

import cn.brivovia.library.log.core.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BidTracker {

    private static final Logger LOG = Logger.getLogger(BidTracker.class.getName());

   /**
    * Only grows: loadBids appends to it and nothing here removes entries, so loading a second
    * response adds its bids after the first ones.
    */
   private List<Bid> bids = new ArrayList<Bid>();

    @SuppressWarnings("WeakerAccess")
    final class Bid {
        final String impId;
        // 0: 等待响应, 1: 获胜, -1: 不可用
        int state;
        boolean shown;

        Bid(String impId) {
            this.impId = impId;
        }
    }

    /**
     * 根据bid请求响应结果加载所有参与竞价的广告信息。
     *
     * @param jsonData bid请求响应结果
     */
    public final void loadBids(JSONObject jsonData) {
        if(jsonData != null){
            try {
                // A missing data or seatbids key throws and lands in the catch, and bids added
                // before a failing entry stay in the list. An entry without impId gets "" from
                // optString, and such a bid never matches any lookup or mark call.
                JSONArray bidArray = jsonData.getJSONObject("data").getJSONArray("seatbids");
                for (int i = 0; i < bidArray.length(); i++) {
                    JSONObject bidJo = bidArray.getJSONObject(i);
                    bids.add(new Bid(bidJo.optString("impId")));
                }
            } catch (Exception e) {
                LOG.logException(e);
            }
        }
    }


    /**
     * 根据广告id查询指定广告在参与的竞价中的位置。
     *
     * @param impId 要查询的广告记录对应的id
     * @return <li>{@code > 0}: 指定id对应广告在竞价列表中的位置，从1开始</li>
     * <li>{@code 0}: 指定id对应广告没有参与广告竞价，或竞价数据不可查询</li>
     */
    public final int findBidIndex(String impId, boolean findShown) {
        // Positions are 1-based so that 0 can mean not found or not queryable. With duplicate
        // impIds the first match wins, e.g. bids [a, b, b] give 2 for b.
        if (isQueryable()) {
            int size = bids.size();
            for (int i = 0; i < size; ++i) {
                Bid bid = bids.get(i);
                if (bid != null && !TextUtils.isEmpty(bid.impId) && bid.impId.equals(impId)) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * 检查所有参与竞价的广告是否都已被标记为不可用。
     *
     * @return true(所有参与竞价的广告都不可用)；false(存在未被标记为不可用的广告),或不存在可查询的竞价数据
     */
    public final boolean allNotInvalid() {
        if (isQueryable()) {
            // isQueryable has already ruled out state 0, so each non-null bid here is 1 or -1, and
            // this returns false as soon as one has won. Null entries are skipped, so a list
            // holding only nulls yields true.
            for (Bid bid : bids) {
                // 只要存在一个未被标记为不可用的广告，就返回false
                if (bid != null && bid.state != -1) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    // 当所有参与竞价的广告都返回获胜/失败后，返回true
    private boolean isQueryable() {
        // 空数据，或者存在一个等待响应时，表明数据不可用，返回false
        boolean queryable = !bids.isEmpty();
        for (Bid bid : bids) {
            if (bid != null && bid.state == 0) {
                queryable = false;
                break;
            }
        }
        return queryable;
    }

    /**
     * 是否存在AdOk
     */
    public final boolean hasWonBid() {
        if (isQueryable()) {
            for (Bid bid : bids) {
                if (bid != null && bid.state == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 标记一次Ad不可用
     */
    public final void markFailed(String impId) {
        // Every bid with a matching impId is updated, not just the first. No queryable check is
        // made, so marks can be applied while other bids are still pending.
        for (Bid bid : bids) {
            if (bid != null && !TextUtils.isEmpty(bid.impId) && bid.impId.equals(impId)) {
                bid.state = -1;
            }
        }
    }

    /**
     * 标记一次AdOk
     */
    public final void markWon(String impId) {
        for (Bid bid : bids) {
            if (bid != null && !TextUtils.isEmpty(bid.impId) && bid.impId.equals(impId)) {
                bid.state = 1;
            }
        }
    }

    /**
     * 标记一次广告已经展示
     */
    public final void markShown(String impId) {
        for (Bid bid : bids) {
            if (bid != null && !TextUtils.isEmpty(bid.impId) && bid.impId.equals(impId)) {
                bid.shown = true;
            }
        }
    }

    /**
     * 是否存在已经展示的广告
     */
    public final boolean hasShownBid() {
        // Unlike the other queries, this one reads the flags without waiting for all bids to
        // settle.
        for (Bid bid : bids) {
            if (bid != null && bid.shown) {
                return true;
            }
        }
        return false;
    }
}
