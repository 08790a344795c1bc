/*
 * Updates the ad countdown label once a second from the player's remaining time until it reaches
 * zero.
 */
package cn.alletia.nga.plugin.tit.video;

/**
 * 视频播放倒计时
 *
 */
final class CountdownTask implements Runnable {
    private VideoAdActivity activity;

    CountdownTask(VideoAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // #1 根据已播放时间定时器计算剩余时间
        try {
            if (activity.videoView != null) {
                int duration = activity.videoView.getDuration();
                int currentPosition = activity.videoView.getCurrentPosition();
                // Duration 15000 and position 4400 give 10.6, shown as 11s; rint rounds halves to
                // even, so 0.5 shows 0s and ends the loop.
                float s = (duration - currentPosition) / 1000f;
                int time = (int) Math.rint(s);
                activity.countdownView.setText("广告 " + time + "s");
                if (time > 0) {
                    activity.videoView.postDelayed(this, 1000);
                }
            }
        } catch (IllegalStateException e) {
            // A player error ends the countdown, because the task is not posted again.
            VideoAdActivity.logger.error(e);
        }
    }
}
