package com.weltaria.game;

/**
 * 小游戏盒子启动结果的回调（GameBoxManagerTemplate.launcherMiniGame 的参数）
 */
public interface GameBoxLauncherDelegate {
}
