package com.weltaria.api.config.bean;

import java.util.List;

/**
 * Root of the self-served ad config (DbtAdsCfg.json).
 */
public class ConfigRootBean {
	private String status;
	/**
	 * Null when the config carries no adsList, so callers must check before iterating.
	 */
	private int adsVer;
	private List<AdsList> adsList;

	public String getStatus() {
		return status;
	}

	public int getAdsVer() {
		return adsVer;
	}

	public List<AdsList> getAdsList() {
		return adsList;
	}
}
