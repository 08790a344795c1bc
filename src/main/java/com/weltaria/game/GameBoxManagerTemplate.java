/*
 * Fallback base for a game-box manager. getInstance loads
 * com.weltaria.third.manager.GameBoxManager by name and returns what its static getInstance gives,
 * cast to this type. If any step fails, it returns a new base object whose methods only log.
 */
package com.weltaria.game;

import android.app.Application;
import android.support.annotation.Keep;

import com.weltaria.common.UserApp;

import java.lang.reflect.Method;

@Keep
public class GameBoxManagerTemplate {
	protected static final String TAG = "DBT-GameBoxManager";

	public static GameBoxManagerTemplate getInstance() {
		try {
			Class<?> managerCls;
			managerCls = Class.forName("com.weltaria.third.manager.GameBoxManager");
			Method method = managerCls.getMethod(
					"getInstance");
			// invoke(null) works because getInstance is static.
			GameBoxManagerTemplate manager = (GameBoxManagerTemplate) method.invoke(null);
			return manager;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return new GameBoxManagerTemplate();
	}

	public void initSDK(Application app) {
		UserApp.LogD(TAG, "initSDK");
	}

	public void launcherMiniGame(String gameId, GameBoxLauncherDelegate gameBoxLauncherDelegate){
		UserApp.LogD(TAG, "launcherMiniGame:" + gameId);
	}
}
