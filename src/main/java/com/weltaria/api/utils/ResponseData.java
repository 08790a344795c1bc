package com.weltaria.api.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ad as the server (or the self-served config) describes it; see ResponseUtil for the keys.
 */
public class ResponseData {
    /**
     * Filled field by field through the setters. Unset strings and maps are null, ints are 0 and
     * booleans false, except where an initializer says otherwise.
     */
    private String adType;
    private String url;
    private String htmlUrl;
    private String logoUrl;
    private String iconUrl;
    private String title;
    private String subhead;
    private String text;
    private String bgcolor;
    private int width;
    private int height;
    private int closeBtnWdith;
    private int closeBtnHeight;
    private int closeType;
    /**
     * Starts at 5000, not 0, so an ad whose data sets no countDown still gets this value.
     */
    private int countDown = 5000;
    private boolean hiddenCountDown;
    private boolean isClickClose;
    private boolean isShowCloseButton;
    private boolean isShowWebView;
    private boolean isDeBug;
    private boolean isVideoAd;
    private boolean clickRquestNext;
    private int clickPositionType;
    private String adDeepLink;
    /**
     * Kept as text. VideoController reads it as the number VideoEvent checks against 1, 2 and 3,
     * and the default "0" takes the last, browser branch.
     */
    private String actionType = "0";
    /**
     * Starts as an empty map and must stay non-null, because VideoController calls get("atu") on
     * it without a check.
     */
    private Map<String, Object> urlAction = new HashMap<String, Object>();
    private String atuFileName;
    private String downloadPackageName;
    /**
     * Null until set. VideoController turns a null map into an empty copy, so tracking may be
     * absent.
     */
    private Map<String, Object> tracking;
    /**
     * One map per card: "cAdRes" holds its URL, and an "occasion" of "end" marks the end card. Any
     * other occasion is taken as the start card.
     */
    private List<Map<String, Object>> videoCad;
    private String videoDelivery;
    private int videoKeep;
    private int videoFormat;
    private int videoVdura;
    private String videoHs;
    private long videoVaildTime;
    private String videoVurl;
    private String videoPgty;
    /**
     * Progress tracking: VideoEvent looks up a list of URL strings by the seconds-left key.
     */
    private Map<String, Object> videoPgtd;
    /**
     * Event tracking: VideoEvent looks up a list of URL strings by event name, such as "pbtk".
     */
    private Map<String, Object> videoEvt;
    private boolean dbtApiResponse;
    private String id;
    private int gameId;
    private String pkg;
    private String img;
    private String subImg;
    private String icon;
    /**
     * Decoded images are kept beside their URLs and stay in memory for as long as this object is
     * held.
     */
    private Bitmap imgView;
    private Bitmap subImgView;
    private Bitmap iconView;
    private String positionType;
    private int adapterId;
    private boolean showDownloadConfirm;

    public String getAdType() { return adType; }
    public void setAdType(String adType) { this.adType = adType; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getHtmlUrl() { return htmlUrl; }
    public void setHtmlUrl(String htmlUrl) { this.htmlUrl = htmlUrl; }
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubhead() { return subhead; }
    public void setSubhead(String subhead) { this.subhead = subhead; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public void setBgcolor(String bgcolor) { this.bgcolor = bgcolor; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public void setCloseBtnWdith(int closeBtnWdith) { this.closeBtnWdith = closeBtnWdith; }
    public void setCloseBtnHeight(int closeBtnHeight) { this.closeBtnHeight = closeBtnHeight; }
    public int getCloseType() { return closeType; }
    public void setCloseType(int closeType) { this.closeType = closeType; }
    public int getCountDown() { return countDown; }
    public void setCountDown(int countDown) { this.countDown = countDown; }
    public void setHiddenCountDown(boolean hiddenCountDown) { this.hiddenCountDown = hiddenCountDown; }
    public void setIsClickClose(boolean isClickClose) { this.isClickClose = isClickClose; }
    public void setIsShowCloseButton(boolean isShowCloseButton) { this.isShowCloseButton = isShowCloseButton; }
    public void setIsShowWebView(boolean isShowWebView) { this.isShowWebView = isShowWebView; }
    public void setIsDeBug(boolean isDeBug) { this.isDeBug = isDeBug; }
    public boolean getIsVideoAd() { return isVideoAd; }
    public void setIsVideoAd(boolean isVideoAd) { this.isVideoAd = isVideoAd; }
    public void setClickRquestNext(boolean clickRquestNext) { this.clickRquestNext = clickRquestNext; }
    public int getClickPositionType() { return clickPositionType; }
    public void setClickPositionType(int clickPositionType) { this.clickPositionType = clickPositionType; }
    public String getAdDeepLink() { return adDeepLink; }
    public void setAdDeepLink(String adDeepLink) { this.adDeepLink = adDeepLink; }
    public String getActionType() { return actionType; }
    public void setActionType(String actionType) { this.actionType = actionType; }
    /**
     * Returns the live map, not a copy, so a caller's changes show in this ad.
     */
    public Map<String, Object> getUrlAction() { return urlAction; }
    /**
     * Passing null breaks VideoController.getUrlAtu, which reads from the map directly.
     */
    public void setUrlAction(Map<String, Object> urlAction) { this.urlAction = urlAction; }
    public String getAtuFileName() { return atuFileName; }
    public void setAtuFileName(String atuFileName) { this.atuFileName = atuFileName; }
    public String getDownloadPackageName() { return downloadPackageName; }
    public void setDownloadPackageName(String downloadPackageName) { this.downloadPackageName = downloadPackageName; }
    public Map<String, Object> getTracking() { return tracking; }
    public void setTracking(Map<String, Object> tracking) { this.tracking = tracking; }
    /**
     * May be null; VideoController then skips the card downloads.
     */
    public List<Map<String, Object>> getVideoCad() { return videoCad; }
    public void setVideoCad(List<Map<String, Object>> videoCad) { this.videoCad = videoCad; }
    public void setVideoDelivery(String videoDelivery) { this.videoDelivery = videoDelivery; }
    public int getVideoKeep() { return videoKeep; }
    public void setVideoKeep(int videoKeep) { this.videoKeep = videoKeep; }
    public void setVideoFormat(int videoFormat) { this.videoFormat = videoFormat; }
    public int getVideoVdura() { return videoVdura; }
    public void setVideoVdura(int videoVdura) { this.videoVdura = videoVdura; }
    public void setVideoHs(String videoHs) { this.videoHs = videoHs; }
    public void setVideoVaildTime(long videoVaildTime) { this.videoVaildTime = videoVaildTime; }
    public String getVideoVurl() { return videoVurl; }
    public void setVideoVurl(String videoVurl) { this.videoVurl = videoVurl; }
    public void setVideoPgty(String videoPgty) { this.videoPgty = videoPgty; }
    public Map<String, Object> getVideoPgtd() { return videoPgtd; }
    public void setVideoPgtd(Map<String, Object> videoPgtd) { this.videoPgtd = videoPgtd; }
    public Map<String, Object> getVideoEvt() { return videoEvt; }
    public void setVideoEvt(Map<String, Object> videoEvt) { this.videoEvt = videoEvt; }
    public boolean getDbtApiResponse() { return dbtApiResponse; }
    public void setDbtApiResponse(boolean dbtApiResponse) { this.dbtApiResponse = dbtApiResponse; }
    public void setId(String id) { this.id = id; }
    public void setGameId(int gameId) { this.gameId = gameId; }
    public String getPkg() { return pkg; }
    public void setPkg(String pkg) { this.pkg = pkg; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
    public String getsubImg() { return subImg; }
    public void setsubImg(String subImg) { this.subImg = subImg; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public Bitmap getImgView() { return imgView; }
    public void setImgView(Bitmap imgView) { this.imgView = imgView; }
    public Bitmap getsubImgView() { return subImgView; }
    public void setsubImgView(Bitmap subImgView) { this.subImgView = subImgView; }
    public void setIconView(Bitmap iconView) { this.iconView = iconView; }
    public String getPositionType() { return positionType; }
    public void setPositionType(String positionType) { this.positionType = positionType; }
    public int getAdapterId() { return adapterId; }
    public void setAdapterID(int adapterId) { this.adapterId = adapterId; }
    public boolean isShowDownloadConfirm() { return showDownloadConfirm; }
    public void setShowDownloadConfirm(boolean showDownloadConfirm) { this.showDownloadConfirm = showDownloadConfirm; }
}
