/*
 * Holds a Serializable record of device and app identifiers together with a list of StatisticsBean
 * entries. It has no logic beyond plain getters and setters, and each setter stores the given
 * value as is, with no check or conversion. Every field starts as null, including fstTime, which
 * is an Integer rather than an int so that an unset value can be told apart from 0.
 */
package com.weltaria.common.statistic;

import java.io.Serializable;
import java.util.ArrayList;

public class RqStatisBean implements Serializable {
	/**
	 * A fixed id. Changing it makes Java serialization reject instances written with the old
	 * value.
	 */
	private static final long serialVersionUID = 1598006517919521054L;
	private String adrid;
	private String imei;
	private String imsi;
	private String devsn;
	private String mac;
	private String deviceId;
	private String devType;
	private String osVer;
	private String installVer;
	private String uuid;
	private String appId;
	private String chnl;
	private String appVer;
	private String pkg;
	private String adId;
	private String oriChnl;
	/**
	 * Boxed, so it stays null until set and unboxing it to an int while null throws.
	 */
	private Integer fstTime;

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

	public ArrayList<StatisticsBean> getData() {
		return data;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getData.
	 */
	public void setData(ArrayList<StatisticsBean> data) {
		this.data = data;
	}

	/**
	 * Declared after its accessors, yet it is an ordinary field that starts as null like the
	 * others.
	 */
	private ArrayList<StatisticsBean> data;

}
