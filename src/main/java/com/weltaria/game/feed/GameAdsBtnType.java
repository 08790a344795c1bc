/*
 * Lists the kinds of game ad slots, and adds an equals overload that compares ordinals and throws
 * NullPointerException on a null argument.
 */
package com.weltaria.game.feed;

public enum GameAdsBtnType {

    START_SCENE_ICON, //小图
    OVER_SCENE_ICON, //小图
    OVER_SCENE_BIG, //大图
    OVER_SCENE_VIDEO, //视频
    UNKNOW;

    public boolean equals(GameAdsBtnType adsBtnType) {
        boolean result = false;
        if (this.ordinal() == adsBtnType.ordinal()) result = true;
        return result;
    }


}
