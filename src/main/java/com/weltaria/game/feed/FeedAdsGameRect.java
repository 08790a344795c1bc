package com.weltaria.game.feed;

/**
 * 游戏给出的一个广告区域：名字（root、picture、footer）和位置大小（像素）
 */
public class FeedAdsGameRect {
	public String name;
	public int left;
	public int top;
	public int width;
	public int height;

	/**
	 * Fields stay public and mutable, so callers may adjust the rect afterwards.
	 */
	public FeedAdsGameRect(String name, int left, int top, int width, int height) {
		this.name = name;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
}
