/*
 * Mutable bean for one ad placement entry, with ten private fields, each read and written only
 * through its own getter and setter. There is no validation and there are no derived values. Until
 * a setter runs, the String fields stay null and the int fields gameId, att and ratio stay 0.
 */
package com.weltaria.api.config.bean;

public class Platform {
	private String id; //广告标识
	private int gameId; //Jump跳转游戏的游戏id
	private String pkg; //Jump跳转游戏的包名
	private String img;
	private String subImg;
	private String icon; //图标
	private String atu; //追踪地址
	private String dl; //游戏跳转下载地址
	private int att;
	private int ratio;
	
	public void setId(String id){
		this.id = id;
	}
	
	public String getId(){
		return this.id;
	}
	
	public void setGameId(int gameId){
		this.gameId = gameId;
	}
	
	public int getGameId(){
		return this.gameId;
	}
	
	public void setPkg(String pkg){
		this.pkg = pkg;
	}
	
	public String getPkg(){
		return this.pkg;
	}
	
	public void setImg(String img){
		this.img = img;
	}
	
	public String getImg(){
		return this.img;
	}

	/**
	 * Stores into subImg; this pair uses a lowercase 's' after get/set, so callers must use these
	 * exact names.
	 */
	public void setsubImg(String img){ this.subImg = img; }

	public String getsubImg(){
		return this.subImg;
	}
	
	public void setIcon(String icon){
		this.icon = icon;
	}
	
	public String getIcon(){
		return this.icon;
	}
	
	public void setAtu(String atu){
		this.atu = atu;
	}
	
	public String getAtu(){
		return this.atu;
	}
	
	public void setDl(String dl){
		this.dl = dl;
	}
	
	public String getDl(){
		return this.dl;
	}
	
	public void setAtt(int att){
		this.att = att;
	}
	
	public int getAtt(){
		return this.att;
	}

	public void setRatio(int ratio){
		this.ratio = ratio;
	}

	public int getRatio(){
		return this.ratio;
	}

}
