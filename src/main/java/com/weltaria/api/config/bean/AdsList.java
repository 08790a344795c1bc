package com.weltaria.api.config.bean;

import java.util.List;

/**
 * One ad type of the self-served config ("ban", "itst", "splash", "feeds"): its resource zips and
 * platforms.
 */
public class AdsList {
	private String adType;
	private String resUrlCn;
	private String resUrlEn;
	/**
	 * These are the platforms of this one ad type only. This field and the URLs stay null when
	 * never set.
	 */
	private List<Platform> platform;

	public String getAdType() {
		return adType;
	}

	public String getResUrlCn() {
		return resUrlCn;
	}

	public String getResUrlEn() {
		return resUrlEn;
	}

	public List<Platform> getPlatform() {
		return platform;
	}
}
