/*
 * Application subclass that maps MainAct to MainGameAct before base setup runs. In the main
 * process it turns off activity duration tracking and starts the ad platform, passing the
 * registered activities only when the list is non-empty.
 */
package com.weltaria.game;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.MainAct;
import com.weltaria.common.UserApp;

import java.util.ArrayList;
import java.util.List;

public class GameApp extends UserApp {

	// 注册的Activity，非空时传给广告平台初始化
    protected List<Class<?>> registerActList = new ArrayList();

	@Override
	public void onCreate() {
		actParsers.put(MainAct.class.getName(), MainGameAct.class.getName());
		super.onCreate();
	}

	@Override
	public void doInitAppInMainProcess() {
		super.doInitAppInMainProcess();
		
		BaseActivityHelper.openActivityDurationTrack(false);
        
        if(registerActList.size() == 0){
        	AdsManagerTemplate.getInstance().initPlatform();
        }else{
        	AdsManagerTemplate.getInstance().initPlatform(registerActList);
        }
	}

}
