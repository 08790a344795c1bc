/*
 * A serializable holder that pairs app, channel and device identifier strings with a list of
 * StatisticsBean2 records in data. Only getters and setters are shown, and nothing is validated or
 * derived, so any field may be null. When the holder is serialized, each element of data carries
 * only its non-transient event, label and tstamp.
 */
package com.weltaria.common.statistic2;

import java.io.Serializable;
import java.util.ArrayList;

public class RqStatisBean2  implements Serializable {
	/**
	 * A fixed serialVersionUID lets streams written before a compatible class change still
	 * deserialize.
	 */
	private static final long serialVersionUID = 1598006517919521054L;
	
	private String adId;
	private String oriChnl;
	/**
	 * Wrapper types let timeSp and fstTime stay null when unset, so an unset value can be told
	 * apart from zero.
	 */
	private Long timeSp;
	private Integer fstTime;
	private String adrid;
	private String imei;
	private String imsi;
	private String devsn;
	private String mac;
	private String deviceId;
	private String installVer;
	private String uuid;
	private String appId;
	private String chnl;
	private String appVer;
	private String pkg;
	private String devType;
	private String osVer;
	/**
	 * ArrayList is itself serializable, so the declared field type keeps the whole holder
	 * serializable as long as its elements are.
	 */
	private ArrayList<StatisticsBean2> data;

	
	
	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getOriChnl() {
		return oriChnl;
	}

	public void setOriChnl(String oriChnl) {
		this.oriChnl = oriChnl;
	}

	public Long getTimeSp() {
		return timeSp;
	}

	public void setTimeSp(Long timeSp) {
		this.timeSp = timeSp;
	}

	public Integer getFstTime() {
		return fstTime;
	}

	public void setFstTime(Integer fstTime) {
		this.fstTime = fstTime;
	}

	public String getAdrid() {
		return adrid;
	}

	public void setAdrid(String adrid) {
		this.adrid = adrid;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getDevsn() {
		return devsn;
	}

	public void setDevsn(String devsn) {
		this.devsn = devsn;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getInstallVer() {
		return installVer;
	}

	public void setInstallVer(String installVer) {
		this.installVer = installVer;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getChnl() {
		return chnl;
	}

	public void setChnl(String chnl) {
		this.chnl = chnl;
	}

	public String getAppVer() {
		return appVer;
	}

	public void setAppVer(String appVer) {
		this.appVer = appVer;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public String getOsVer() {
		return osVer;
	}

	public void setOsVer(String osVer) {
		this.osVer = osVer;
	}

	public ArrayList<StatisticsBean2> getData() {
		return data;
	}

	/**
	 * Stores the caller's list reference without copying, so later changes to that list show
	 * through getData.
	 */
	public void setData(ArrayList<StatisticsBean2> data) {
		this.data = data;
	}
}
