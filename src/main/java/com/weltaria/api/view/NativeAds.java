/*
 * Runs a feed ad that plays its video muted and looping, and switches to a static end-card layout
 * if playback fails. doVideo must run first. It creates the VideoController, starts its load, and
 * builds the VideoEvent tracker from a bundle read off the controller. showView copies controller
 * values into fields and adds the VideoView. The prepared, info, error and touch listeners then
 * start playback, fix looping and volume, build the fallback card and report clicks. onPause and
 * onResume share mSeekPosition to continue playback. removeVideo reports the close and deletes the
 * cached video file only after a playback error.
 */
package com.weltaria.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.api.base.BaseView;
import com.weltaria.api.utils.DBTDelegate;
import com.weltaria.api.utils.FileUtils;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.RequestUtil;
import com.weltaria.api.video.VideoController;
import com.weltaria.api.video.VideoEvent;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ct.CtUrlHelper;

import java.io.File;

public class NativeAds extends BaseView {
    /**
     * Passed to BaseView as the adapter type and used as the tag for most log calls here.
     */
    private static final String ADAPTERTYPE = "feeds";

    private VideoController mVideoController;
    private VideoEvent mVideoTrack;

    private android.widget.VideoView mWidgetVideoView;
    private String mVideoPath;
    /**
     * Position in milliseconds saved by onPause. A value of 0 means no pause has been recorded,
     * and both onResume and the rendering-start handler test for that.
     */
    private int mSeekPosition = 0;
    private String mCadEndFile;
    private int mUrlAtt;
    private MediaPlayer mMediaPlayer;
    /**
     * Set only by the error listener. removeVideo deletes the cached video file only when this is
     * true.
     */
    private boolean mPlayError;
    private String mIconFile;
    private String mTitle;
    private String mSubTitle;

    public NativeAds(Context ctx, int id, String type, String unionId, DBTDelegate dbtDelegate) {
        super(ctx, ADAPTERTYPE, id, type, unionId, dbtDelegate);
    }

    @Override
    public void doVideo() {
        // The controller must be created before the tracker, because initTrack builds its bundle
        // from mVideoController's getters.
        Logger.LogD(positionType, "doVideo");

        initVideoController();
        initTrack();
    }

    // 初始化视频控制器
    private void initVideoController() {
        // The listener turns the load result into the ad status: true gives RequestSuccess, false
        // gives RequestFail.
        mVideoController = new VideoController(ctx);
        mVideoController.setVideoData(data);
        mVideoController.setVideoStateListener(new VideoController.VideoStateListener() {

            @Override
            public void LoadSuccess(Boolean flag) {
                Logger.LogD(positionType, "LoadSuccess : " + flag);
                setAdStatus(flag ? AdStatus.RequestSuccess : AdStatus.RequestFail);
            }

        });
        mVideoController.load();
    }

    // 初始化视频埋点
    private void initTrack() {
        // The bundle holds whatever the controller's getters return at the moment initTrack runs.
        mVideoTrack = new VideoEvent(ctx);
        mVideoTrack.setBundle(getBundle());
    }

    /**
     * Packs the controller's ad fields under fixed keys for VideoEvent. It needs mVideoController
     * to be set, so it can only be used after doVideo.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", mVideoController.getFilePath());
        bundle.putInt("videoDura", mVideoController.getVideoDura());
        bundle.putSerializable("videoPgtMap", mVideoController.getPgtMap());
        bundle.putSerializable("videoEvtMap", mVideoController.getEvtMap());
        bundle.putString("cadStart", mVideoController.getCadStartFile());
        bundle.putString("cadEnd", mVideoController.getCadEndFile());
        bundle.putString("dpUrl", mVideoController.getDeepLink());
        bundle.putInt("urlAtt", mVideoController.getUrlAtt());
        bundle.putString("urlAtu", mVideoController.getUrlAtu());
        bundle.putInt("clickPosType", mVideoController.getClickPosType());
        bundle.putSerializable("trackMap", mVideoController.getTrackMap());
        bundle.putString("positionType", positionType);
        bundle.putInt("apiId", mApiID);
        // 下载安装
        bundle.putString("dlpkg", mVideoController.getDlPkg());
        bundle.putInt("keep", mVideoController.getKeepTime());
        // native view
        bundle.putString("icon", mVideoController.getIconFile());
        bundle.putString("title", mVideoController.getTitle());
        bundle.putString("subtitle", mVideoController.getSubhead());
        bundle.putString("text", mVideoController.getText());

        return bundle;
    }

    @Override
    public void showView() {
        // addData must come first, because addVideoView reads mVideoPath and the fallback card
        // reads the other cached fields.
        addData();
        addVideoView();

        super.showView();
    }

    /**
     * Caches the controller values that the video view and showCadView use later.
     */
    private void addData() {
        mVideoPath = mVideoController.getFilePath();
        mCadEndFile = mVideoController.getCadEndFile();
        mUrlAtt = mVideoController.getUrlAtt();
        // native view
        mIconFile = mVideoController.getIconFile();
        mTitle = mVideoController.getTitle();
        mSubTitle = mVideoController.getSubhead();
    }

    private void addVideoView() {
        mWidgetVideoView = new android.widget.VideoView(ctx);
        // The opaque black background hides the surface until the first frame renders. The info
        // listener then makes it transparent.
        mWidgetVideoView.setBackgroundColor(0xff000000);
        mWidgetVideoView.setVideoPath(mVideoPath);
        mWidgetVideoView.setOnPreparedListener(mPreparedListener);
        mWidgetVideoView.setOnErrorListener(mOnErrorListener);
        mWidgetVideoView.setOnTouchListener(mOnTouchListener);
        // Places the video surface above the window's other content so it is not hidden behind
        // sibling views.
        mWidgetVideoView.setZOrderOnTop(true);
        mWidgetVideoView.setZOrderMediaOverlay(true);
        LayoutParams lp = new LayoutParams(
            android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
            android.widget.RelativeLayout.LayoutParams.MATCH_PARENT
        );
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(mWidgetVideoView, lp);
    }

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger.LogD(ADAPTERTYPE, "showView onPrepared");
            // The listener is registered before start() so that the first rendering-start event
            // reaches it.
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer player, int what, int extra) {

                    Logger.LogD(ADAPTERTYPE, "showView what : " + what);
                    // On the first rendered frame the player is kept, set to loop and muted. The
                    // background is cleared only while mSeekPosition is still 0.
                    if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                        mMediaPlayer = player;
                        mMediaPlayer.setLooping(true);
                        mMediaPlayer.setVolume(0, 0);
                        Logger.LogD(ADAPTERTYPE, "showView mSeekPosition : " + mSeekPosition);
                        if (0 == mSeekPosition) mWidgetVideoView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return true;
                }
            });
            // Playback starts first, then the "pbtk" tracking event is sent.
            mWidgetVideoView.start();
            mVideoTrack.doVideoEvtTrack("pbtk");
        }
    };

    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.LogD(ADAPTERTYPE, "showView onError");
            // The flag is recorded before the view is hidden and the end card is built. Returning
            // true marks the error as handled, so VideoView shows no default error dialog.
            mPlayError = true;

            mWidgetVideoView.setVisibility(View.GONE);
            showCadView();

            return true;
        }
    };

    private OnTouchListener mOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Logger.LogD(ADAPTERTYPE, "onTouch 2222 " + event.getAction());
            // A click is reported only on ACTION_UP, so one tap gives one click. Returning false
            // leaves the event to the view's own handling.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                click();
            }
            return false;
        }
    };

    /**
     * Sends the click action through VideoEvent, then sets the ClickAPI status. It needs initTrack
     * to have run.
     */
    public void click() {
        mVideoTrack.onClickAction(ctx, null);
        setAdStatus(AdStatus.ClickAPI);
    }

    /**
     * Builds the fallback card on rootView. A gray square box, 90% of the screen width, sits
     * centered and holds the end-card image. The subtitle, icon and title are placed above it and
     * the action button below. Example: a 1080-pixel-wide screen gives a 972×972 box and a left
     * margin of 54.
     */
    private void showCadView() {
        Logger.LogD("feeds", "showCadView mSubTitle ： " + mSubTitle + " mTitle ： " + mTitle + " mUrlAtt ： " + mUrlAtt + " mIconFile ： " + mIconFile);
        rootView.setBackgroundColor(Color.WHITE);
        int clWidth = BaseActivityHelper.getScreenWidth(ctx);

        // 创建并添加 RelativeLayout
        final RelativeLayout relativeLayout = new RelativeLayout(ctx);
        // The views get fixed ids so RelativeLayout rules such as ABOVE and RIGHT_OF can refer to
        // them.
        int relaLayoutId = 1000;
        relativeLayout.setId(relaLayoutId);
        relativeLayout.setBackgroundColor(Color.GRAY);
        LayoutParams params = new LayoutParams(
        	(int) (clWidth * 0.9),
            (int) (clWidth * 0.9)
        );
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rootView.addView(relativeLayout, params);

        // 创建并添加 ImageView
        ImageView imageView = new ImageView(ctx);
        // The end-card image is scaled to the full screen width. The match-parent ImageView then
        // fits it into the smaller box.
        imageView.setImageBitmap(getImgByPath(mCadEndFile, clWidth));
        LayoutParams imgParams = new LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        );
        relativeLayout.addView(imageView, imgParams);

        // 创建并添加 文字
        TextView textView = new TextView(ctx);
        int textViewId = 1002;
        textView.setId(textViewId);
        textView.setText(mSubTitle);
        textView.setTextSize(16);
        textView.setTextColor(Color.BLACK);
        LayoutParams textParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        );
        textParams.addRule(RelativeLayout.ABOVE, relativeLayout.getId());
        int left = (int) (clWidth * 0.05);
        int rightBottomMargin = RequestUtil.changeDensity(ctx,10);
        // The subtitle sits directly above the box with a small bottom gap. The icon's larger
        // bottom margin of 80 places it higher, above the subtitle.
        textParams.setMargins(left, 0, 0, rightBottomMargin);
        rootView.addView(textView, textParams);

        // 添加 icon
        ImageView iconImageView = new ImageView(ctx);
        int iconImageViewId = 1003;
        iconImageView.setId(iconImageViewId);
        // If the icon file does not exist, getImgByPath returns null and the ImageView shows
        // nothing.
        iconImageView.setImageBitmap(getImgByPath(mIconFile, RequestUtil.changeDensity(ctx,100)));
        LayoutParams iconImgParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        );
        iconImgParams.addRule(RelativeLayout.ABOVE, relativeLayout.getId());
        iconImgParams.setMargins(left, 0, 0, RequestUtil.changeDensity(ctx, 80));
        rootView.addView(iconImageView, iconImgParams);

        // 添加 标题
        TextView titleTextView = new TextView(ctx);
        titleTextView.setId(1004);
        titleTextView.setText(mTitle);
        titleTextView.setTextSize(24);
        titleTextView.setTextColor(Color.BLACK);
        LayoutParams titleParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        );
        titleParams.addRule(RelativeLayout.ABOVE, relativeLayout.getId());
        // With no icon file name, the title is centered horizontally. Otherwise it goes to the
        // right of the icon, aligned to the icon's top. In both cases it keeps the same 80 bottom
        // margin as the icon.
        if (TextUtils.isEmpty(mIconFile)) {
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            titleParams.setMargins(0, 0, 0, RequestUtil.changeDensity(ctx, 80));
        } else {
            titleParams.addRule(RelativeLayout.RIGHT_OF, iconImageView.getId());
            titleParams.addRule(RelativeLayout.ALIGN_TOP, iconImageView.getId());
            titleParams.setMargins(RequestUtil.changeDensity(ctx,10), 0, 0, RequestUtil.changeDensity(ctx, 80));
        }
        rootView.addView(titleTextView, titleParams);

        int butImg = CtUrlHelper.getIdByName("drawable", "btn_action");
        // A mUrlAtt of 2 selects the install button image. Any other value keeps btn_action.
        if (2 == mUrlAtt){
            butImg = CtUrlHelper.getIdByName("drawable", "install_bn_normal_bg_img");
        }

        // 添加按钮
        ImageView actionImg = new ImageView(ctx);
        actionImg.setBackgroundDrawable(getResources().getDrawable(butImg));
        LayoutParams actionParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        );
        actionParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        actionParams.addRule(RelativeLayout.BELOW, relativeLayout.getId());
        actionParams.setMargins(0, RequestUtil.changeDensity(ctx, 80), 0, 0);
        rootView.addView(actionImg, actionParams);
    }

    /**
     * Looks up fileName in FileUtils.getLocatDirPath(), decodes it and scales it to the given
     * width. It returns null if the file is absent or cannot be decoded.
     */
    private Bitmap getImgByPath(String fileName, int width) {
        File file = new File(FileUtils.getLocatDirPath() + File.separator + fileName);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            return resizeSubImage(bitmap, width);
        }
        return null;
    }

    /**
     * Scales both axes by scaleWidth / originWidth, so the aspect ratio is kept. Example: a
     * 540×300 bitmap with scaleWidth 1080 gives a rate of 2.0 and a 1080×600 result. Filtering is
     * turned on for smoother scaling.
     */
    private Bitmap resizeSubImage(Bitmap bitmap, int scaleWidth) {
        if (bitmap == null) {
            return null;
        }

        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();

        Logger.LogD(ADAPTERTYPE, "resizeSubImage scaleWidth : " + scaleWidth);
        Logger.LogD(ADAPTERTYPE, "resizeSubImage width : " + originWidth + " height : " + originHeight);

        // 根据缩放的宽度计算缩放比例
        float scaleRate = (float) scaleWidth / originWidth;
        final Matrix matrix = new Matrix();
        matrix.postScale(scaleRate, scaleRate);

        Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, originWidth, originHeight, matrix, true);
        Logger.LogD(ADAPTERTYPE, "resizeSubImage getWidth : " + scaleBitmap.getWidth() + " getHeight : " + scaleBitmap.getHeight());
        return scaleBitmap;
    }

    @Override
    public void removeVideo() {
        // Sets CloseAPI and sends the "stk" event, so mVideoTrack must already exist. The cached
        // video is deleted only if playback failed and a path was cached.
        setAdStatus(AdStatus.CloseAPI);

        mVideoTrack.doVideoEvtTrack("stk");

        if (mPlayError) if (null != mVideoPath) VideoController.deleteFile(new File(mVideoPath));
    }

    public void onResume() {
        Logger.LogD(positionType, "onResume");

        // Resumes only when a non-zero position was saved and the video is not already playing. It
        // seeks before start so playback continues from where it paused.
        if (null != mWidgetVideoView && 0 != mSeekPosition && !mWidgetVideoView.isPlaying()) {
            mWidgetVideoView.seekTo(mSeekPosition);
            mWidgetVideoView.start();
        }
    }

    public void onPause() {
        Logger.LogD(positionType, "onPause");

        if (null != mWidgetVideoView && mWidgetVideoView.isPlaying()) {
            mWidgetVideoView.pause();
            // The position is read after pause() so it matches the frame where playback stopped.
            mSeekPosition = mWidgetVideoView.getCurrentPosition();
        }
    }

    @Override
    public void onDestroy() {
        Logger.LogD(positionType, "销毁广告:onDestroy");
        // Destroying the ad runs the same close path, including the "stk" event and the
        // conditional file deletion.
        removeVideo();
    }
}
