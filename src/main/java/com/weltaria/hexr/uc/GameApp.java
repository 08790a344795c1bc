/*
 * An application subclass that sets IS_PRO_MODE to false before the base onCreate runs.
 */
package com.weltaria.hexr.uc;

public class GameApp extends com.weltaria.game.GameApp {

    @Override
    public void onCreate(){
        IS_PRO_MODE = false;
        super.onCreate();
    }
}
