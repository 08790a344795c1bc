/*
 * Holds color ints given by the game under string names and returns them by name, with -1 when a
 * name is absent.
 */
package com.weltaria.game.feed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedAdsGameColorUtil {

	HashMap<String,Integer> hashMap = new HashMap<String, Integer>();
	
	public void addColor(String s,int color){
		hashMap.put(s, new Integer(color));
	}
	
	/**
	 * Scans the entries for an equal key, which gives the same result as hashMap.get. A stored -1
	 * (opaque white as ARGB) cannot be told apart from a missing name.
	 */
	public int getAdsViewRect(String name){
		Iterator<Map.Entry<String, Integer>> it = hashMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, Integer> entry = it.next();
			if(entry.getKey().equals(name)){
				Integer color = entry.getValue();
				return color != null ? color : -1;
			}
		}
		return -1;
	}
}
