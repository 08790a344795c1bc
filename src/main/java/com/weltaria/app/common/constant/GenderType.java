/*
 * Maps gender display names to numeric codes and back; each lookup scans the values in order and
 * falls back to UN, code 0, when nothing matches.
 */
package com.weltaria.app.common.constant;

public enum GenderType {
	UN("未知",0),
	MAN("男",1),
	WOMAN("女",2);
	
	private GenderType(String name,int type){
		this.name = name;
		this.type = type;
	}
	
	private String name;
	private int type;
	
	public static String getNameByType(int type){
		for(GenderType gender:GenderType.values()){
			if(gender.type == type)
				return gender.name;
		}
		return UN.name;
	}
	public static int getTypeByName(String name){
		for(GenderType gender:GenderType.values()){
			// A null name never matches, so it yields UN's code.
			if(gender.name.equals(name))
				return gender.type;
		}
		return UN.type;
	}
	
	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}
}
