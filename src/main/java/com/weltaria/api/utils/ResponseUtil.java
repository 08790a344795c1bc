/*
 * Turns server ad responses into stored rows and ResponseData objects. saveResponseData parses a
 * response string, checks its status, and hands each element of its adsinfo array to SqliteHelper
 * together with the response-level adid and type. getDBTResponseData maps one ad JSON object onto
 * a ResponseData field by field. getApiResponseData picks platforms from an AdsList: every one for
 * feeds, otherwise one by ratio-weighted random choice. getPlatformData then builds each
 * ResponseData and loads its bitmaps from locale-specific local folders through getApiImage.
 */
package com.weltaria.api.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.weltaria.api.config.bean.AdsList;
import com.weltaria.api.config.bean.Platform;
import com.weltaria.api.file.ComAssetsFile;
import com.weltaria.api.file.ComZipFile;
import com.weltaria.common.ContantReader;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUtil {
    public ResponseUtil() {
    }

    /**
     * A null or empty str returns without storing anything or throwing. Malformed JSON, or a
     * present key holding the wrong type, raises JSONException from the org.json getters. A
     * response that is not a success raises SDKException carrying its msg.
     */
    public static void saveResponseData(String str, Context context) throws JSONException, SDKException {
        // These defaults apply when the response omits the keys, so a response without a status is
        // rejected below and the exception carries the built-in message.
        String status = "error";
        String msg = "没有获取到正确的服务器返回的信息";
        String adstype = "error";

        if (str != null && str.length() > 0) {
            JSONObject resultData = new JSONObject(str);
            JSONArray adsinfoArray;
            long time = System.currentTimeMillis();
            int count = 0;

            if (resultData.has("status")) {
                status = resultData.getString("status");
            }

            if (resultData.has("msg")) {
                msg = resultData.getString("msg");
            }

            if (resultData.has("count")) {
                count = resultData.getInt("count");
            }

            if (resultData.has("type")) {
                adstype = resultData.getString("type");
            }

            int isDBTChange = 0;
            if (resultData.has("DBTChange")) {
                isDBTChange = resultData.getInt("DBTChange");
            }

            int adid = 0;
            if (resultData.has("adid")) {
                adid = resultData.getInt("adid");
            }

            long adsReleaseTiem = 0L;
            if (resultData.has("adsReleaseTiem")) {
                adsReleaseTiem = resultData.getLong("adsReleaseTiem");
            }

            long adsTimeRange = 0L;
            if (resultData.has("adsTimeRange")) {
                adsTimeRange = resultData.getLong("adsTimeRange");
            }

            // This check runs after the header keys are read, so the exception carries the
            // server's msg. Example: {"status":"fail","msg":"x"} throws SDKException("x") and
            // stores nothing.
            if (!resultData.has("adsinfo") || !"success".equals(status)) {
                throw new SDKException(msg);
            }

            adsinfoArray = resultData.getJSONArray("adsinfo");

            // Each element is stored as its JSON text, and every row from one response shares the
            // same adid and adstype. An empty adsinfo array stores nothing and returns normally.
            for (int i = 0; i < adsinfoArray.length(); ++i) {
                JSONObject adsinfo = adsinfoArray.getJSONObject(i);
                SqliteHelper.getInstance(context.getApplicationContext()).insertAdData(adid, adstype, adsinfo.toString());
            }
        }

    }

    /**
     * Every key is optional. An absent key leaves the ResponseData default untouched, while a
     * present key of the wrong type throws JSONException. Tracking URLs from action.download_track
     * and from the top-level tracking array end up in one map keyed by tkt.
     */
    public static ResponseData getDBTResponseData(JSONObject object) throws JSONException {
        ResponseData responseData = new ResponseData();
        // Both tracking sources write into this map. Because tracking is read after
        // download_track, a tkt found in both keeps the tracking list.
        Map<String, Object> mapTrack = new HashMap<String, Object>();

        if (object.has("adid")) {
            int i = object.getInt("adid");
            responseData.setAdapterID(i);
        }

        if (object.has("adtype")) {
            String adType = object.getString("adtype");
            responseData.setAdType(adType);
        }

        if (object.has("url")) {
            String url = object.getString("url");
            responseData.setUrl(url);
        }

        if (object.has("cbw")) {
            int i = object.getInt("cbw");
            responseData.setCloseBtnWdith(i);
        }

        if (object.has("cbh")) {
            int i = object.getInt("cbh");
            responseData.setCloseBtnHeight(i);
        }

        String value;

        // Width and height arrive as strings and are converted with ObjectToIntDef, with -1 given
        // as its default argument.
        if (object.has("w")) {
            value = object.getString("w");
            int rep = TypeUtil.ObjectToIntDef(value, -1);
            responseData.setWidth(rep);
        }

        if (object.has("h")) {
            value = object.getString("h");
            int rep = TypeUtil.ObjectToIntDef(value, -1);
            responseData.setHeight(rep);
        }

        if (object.has("LogoUrl")) {
            value = object.getString("LogoUrl");
            responseData.setLogoUrl(value);

        }

        if (object.has("title")) {
            value = object.getString("title");
            responseData.setTitle(value);
        }

        if (object.has("subhead")) {
            value = object.getString("subhead");
            responseData.setSubhead(value);
        }

        if (object.has("text")) {
            value = object.getString("text");
            responseData.setText(value);
        }

        if (object.has("bgcolor")) {
            value = object.getString("bgcolor");
            responseData.setBgcolor(value);
        }

        String repData;

        object.has("rotate");

        if (object.has("Iconurl")) {
            value = object.getString("Iconurl");
            responseData.setIconUrl(value);

        }

        // The h5data text goes through H5Utils.getHtmlData before it is stored as the HTML url.
        if (object.has("h5data")) {
            value = object.getString("h5data");
            responseData.setHtmlUrl(H5Utils.getHtmlData(value));
        }

        // The value "-1" hides the countdown and leaves countDown unset. Any other value is
        // converted with 5000 as the default, and 0 is also replaced by 5000. Example: "0" gives
        // 5000, "3000" gives 3000.
        if (object.has("countdown")) {
            value = object.getString("countdown");
            if (value.equals("-1")) {
                responseData.setHiddenCountDown(true);
            } else {
                responseData.setHiddenCountDown(false);
                int rep = TypeUtil.ObjectToIntDef(value, 5000);
                rep = rep == 0 ? 5000 : rep;
                responseData.setCountDown(rep);
            }
        }

        boolean repData1;
        if (object.has("isCc")) {
            repData1 = object.getBoolean("isCc");
            responseData.setIsClickClose(repData1);

        }

        if (object.has("isCst")) {
            repData1 = object.getBoolean("isCst");
            responseData.setIsShowCloseButton(repData1);

        }

        if (object.has("isSW")) {
            repData1 = object.getBoolean("isSW");
            responseData.setIsShowWebView(repData1);
        }

        if (object.has("dbug")) {
            repData1 = object.getBoolean("dbug");
            responseData.setIsDeBug(repData1);
        }

        if (object.has("adsCloseType")) {
            int closeType = object.getInt("adsCloseType");
            responseData.setCloseType(closeType);
        }

        String action;
        if (object.has("dl")) {
            action = object.getString("dl");
            responseData.setAdDeepLink(action);
        }

        if (object.has("dwconfrim")) {
            // Only a boolean value sets the confirm flag.
            Object showConfrim = object.get("dwconfrim");

            if (showConfrim instanceof Boolean) {
                responseData.setShowDownloadConfirm((Boolean) showConfrim);
            }
        }

        // Boolean.parseBoolean yields true only for "true" in any letter case. Any other text,
        // such as "1", gives false.
        if (object.has("clickReqNext")) {
            action = object.getString("clickReqNext");
            if (action != null) {
                boolean clickRrequestNext = Boolean.parseBoolean(action);
                responseData.setClickRquestNext(clickRrequestNext);
            }
        }

        // The position type is converted from its string form, with 0 given as the default.
        if (object.has("click_pos_type")) {
            action = object.getString("click_pos_type");
            if (action != null) {
                int clickPos = TypeUtil.ObjectToIntDef(action, 0);
                responseData.setClickPositionType(clickPos);
            }
        }

        JSONObject actionJSon;
        // In the nested action object, att sets the action type, atu sets the url-action map and a
        // derived file name, and dlpkg sets the package name.
        if (object.has("action")) {
            actionJSon = object.getJSONObject("action");
            Map<String, Object> mapAction = new HashMap<String, Object>();
            if (actionJSon.has("att")) {
                action = actionJSon.getString("att");
                responseData.setActionType(action);

            }

            if (actionJSon.has("atu")) {
                action = actionJSon.getString("atu");
                mapAction.put("atu", action);
                responseData.setUrlAction(mapAction);
                String atuFileName = SDKCommonFunc.getUrlFileName(action, ".apk");
                responseData.setAtuFileName(atuFileName);
            }

            if (actionJSon.has("dlpkg")) {
                action = actionJSon.getString("dlpkg");
                responseData.setDownloadPackageName(action);
            }

            if (actionJSon.has("download_track")) {
                JSONArray jsonArray = actionJSon.getJSONArray("download_track");

                // An entry is kept only if it has tkt. A missing or empty tku gives an empty list
                // for that tkt, and a repeated tkt keeps the later list.
                for (int j = 0; j < jsonArray.length(); ++j) {
                    JSONObject trackArray = jsonArray.getJSONObject(j);
                    List<String> arrayUrl = new ArrayList<String>();
                    if (trackArray.has("tkt")) {
                        if (trackArray.has("tku")) {
                            JSONArray rep = trackArray.getJSONArray("tku");
                            if (rep != null && rep.length() > 0) {
                                for (int i = 0; i < rep.length(); ++i) {
                                    arrayUrl.add(rep.getString(i));
                                }
                            }
                        }

                        mapTrack.put(trackArray.getString("tkt"), arrayUrl);
                    }
                }
            }
        }

        // Same entry shape and rules as download_track; because this runs later, its lists replace
        // any with the same tkt.
        if (object.has("tracking")) {
            JSONArray arrayTrack = object.getJSONArray("tracking");

            for (int i = 0; i < arrayTrack.length(); ++i) {
                JSONObject trackArray = arrayTrack.getJSONObject(i);
                List<String> arrayUrl = new ArrayList<String>();
                if (trackArray.has("tkt")) {
                    if (trackArray.has("tku")) {
                        JSONArray rep = trackArray.getJSONArray("tku");
                        if (rep != null && rep.length() > 0) {
                            for (int j = 0; j < rep.length(); ++j) {
                                arrayUrl.add(rep.getString(j));
                            }
                        }
                    }

                    mapTrack.put(trackArray.getString("tkt"), arrayUrl);
                }
            }
        }

        responseData.setTracking(mapTrack);
        List<Map<String, Object>> mapList = null;
        JSONArray arrayJsDecode;
        // Each cAd element becomes a map holding only the keys it has, all as strings. An element
        // with none of the five keys still adds an empty map, so the list length equals the array
        // length.
        if (object.has("cAd")) {
            arrayJsDecode = object.getJSONArray("cAd");
            mapList = new ArrayList<Map<String, Object>>();

            for (int j = 0; j < arrayJsDecode.length(); ++j) {
                Map<String, Object> mapData = new HashMap<String, Object>();
                JSONObject jsonData = arrayJsDecode.getJSONObject(j);
                if (jsonData.has("occasion")) {
                    mapData.put("occasion", jsonData.getString("occasion"));
                }

                if (jsonData.has("cAdRes")) {
                    mapData.put("cAdRes", jsonData.getString("cAdRes"));
                }

                if (jsonData.has("cAdType")) {
                    mapData.put("cAdType", jsonData.getString("cAdType"));
                }

                if (jsonData.has("cAdh")) {
                    mapData.put("cAdh", jsonData.getString("cAdh"));
                }

                if (jsonData.has("cAdw")) {
                    mapData.put("cAdw", jsonData.getString("cAdw"));
                }

                mapList.add(mapData);
            }

            responseData.setVideoCad(mapList);

        }

        if (object.has("vDtl")) {
            JSONObject videoObject = object.getJSONObject("vDtl");
            JSONObject jsonVideoAd;
            if (videoObject.has("delivery")) {
                repData = videoObject.getString("delivery");
                responseData.setVideoDelivery(repData);
            }

            if (videoObject.has("keep")) {
                responseData.setVideoKeep(videoObject.getInt("keep"));
            }

            if (videoObject.has("format")) {
                responseData.setVideoFormat(videoObject.getInt("format"));
            }

            if (videoObject.has("vDura")) {
                responseData.setVideoVdura(videoObject.getInt("vDura"));
            }

            if (videoObject.has("hs")) {
                repData = videoObject.getString("hs");

                responseData.setVideoHs(repData);
            }

            if (videoObject.has("vaildTime")) {
                responseData.setVideoVaildTime(videoObject.getLong("vaildTime"));
            }

            // A non-empty vUrl marks the ad as video and sets close type 3, replacing any
            // adsCloseType read earlier.
            if (videoObject.has("vUrl")) {
                repData = videoObject.getString("vUrl");
                responseData.setVideoVurl(repData);
                if (!TextUtils.isEmpty(repData)) {
                    responseData.setCloseType(3);
                    responseData.setIsVideoAd(true);
                }
            }

            if (videoObject.has("pgt")) {
                jsonVideoAd = videoObject.getJSONObject("pgt");
                if (jsonVideoAd.has("pgty")) {
                    repData = jsonVideoAd.getString("pgty");
                    responseData.setVideoPgty(repData);
                }

                // Each pgtd key maps to a list of strings. A key whose value is not an array
                // throws JSONException out of the whole method, unlike evt below.
                if (jsonVideoAd.has("pgtd")) {
                    JSONObject evtObject = jsonVideoAd.getJSONObject("pgtd");
                    Map<String, Object> videoPgtd = new HashMap<String, Object>();
                    Iterator<String> result = evtObject.keys();

                    while (result.hasNext()) {
                        value = result.next();
                        JSONArray keyArray = evtObject.getJSONArray(value);
                        List<String> listData = new ArrayList<String>();
                        int currentPos = 0;
                        while (currentPos < keyArray.length()) {
                            listData.add(keyArray.getString(currentPos));
                            ++currentPos;
                        }
                        videoPgtd.put(value, listData);
                    }
                    responseData.setVideoPgtd(videoPgtd);
                }
            }

            if (videoObject.has("evt")) {
                jsonVideoAd = videoObject.getJSONObject("evt");
                Map<String, Object> videoEvt = new HashMap<String, Object>();
                Iterator<String> result = jsonVideoAd.keys();

                while (result.hasNext()) {
                    value = result.next();
                    List<String> mapVideoEvt = new ArrayList<String>();

                    // For evt, a failure here is swallowed. The key still gets the strings
                    // collected before the failure, which may be an empty list.
                    try {
                        JSONArray keyArray = jsonVideoAd.getJSONArray(value);

                        for (int i = 0; i < keyArray.length(); ++i) {
                            mapVideoEvt.add(keyArray.getString(i));
                        }
                    } catch (Exception e) {
                    }
                    videoEvt.put(value, mapVideoEvt);
                }

                responseData.setVideoEvt(videoEvt);
            }
        }

        return responseData;
    }

    /**
     * Returns null when the platform list is null or empty, or when the ratios of the eligible
     * platforms sum to 0 or less. For "feeds" the list holds one entry per eligible platform and
     * may be empty. Otherwise it holds exactly one entry.
     */
    public static List<ResponseData> getApiResponseData(Context context, AdsList adsList) {
        String adsType = adsList.getAdType();
        List<ResponseData> responseData = new ArrayList<ResponseData>();
        List<Platform> platformList = adsList.getPlatform();
        if (platformList != null && platformList.size() >= 1) {
            int sum = 0;
            Platform platform = null;
            // GAMEID is read with 0 as the default. In both branches, platforms whose game id
            // equals it are excluded.
            int GAMEID = ContantReader.getAdsContantValueInt("GAMEID", 0);
            int i;
            int d;
            if (TextUtils.equals("feeds", adsType)) {
                for (i = 0; i < platformList.size(); ++i) {
                    platform = platformList.get(i);
                    if (GAMEID != platform.getGameId()) {
                        ResponseData data = getPlatformData(adsType, platform);
                        responseData.add(data);
                    }
                }
            } else {
                // weighted random pick by ratio, skipping platforms of this game
                for (i = 0; i < platformList.size(); ++i) {
                    platform = platformList.get(i);
                    if (GAMEID != platform.getGameId()) {
                        sum += platform.getRatio();
                    }
                }

                Logger.LogD(adsType, " sum : " + sum);
                Random ran = new Random();
                // nextInt needs a positive bound, so a sum of 0 returns null, for example when every
                // platform belongs to this game or all ratios are 0.
                if (sum <= 0) {
                    return null;
                }
                // d is uniform in [0, sum). The next loop adds up ratios in the same order and
                // stops at the first eligible platform whose running total exceeds d, so each
                // platform is chosen with probability ratio/sum. Example: ratios 2, 5 and 3 give
                // sum 10; d = 6 passes totals 2 and then 7, so the second platform is chosen.
                d = ran.nextInt(sum);
                Logger.LogD(adsType, " d : " + d);
                int current = 0;

                for (i = 0; i < platformList.size(); ++i) {
                    platform = platformList.get(i);
                    if (GAMEID != platform.getGameId()) {
                        current += platform.getRatio();
                        if (d < current) {
                            break;
                        }
                    }
                }

                // The running total over all eligible platforms equals sum, which exceeds d. So
                // the loop breaks on an eligible platform, and platform here is that choice.
                ResponseData data = getPlatformData(adsType, platform);
                responseData.add(data);
            }

            return responseData;
        } else {
            Logger.LogD(adsType, "list null");
            return null;
        }
    }

    /**
     * Copies the platform fields into a ResponseData flagged as an API response, or returns null
     * for a null platform.
     */
    private static ResponseData getPlatformData(String adsType, Platform platform) {
        if (platform == null) {
            Logger.LogD(adsType, "platform null");
            return null;
        }

        ResponseData responseData = new ResponseData();
        responseData.setDbtApiResponse(true);
        responseData.setAdType(adsType);
        responseData.setId(platform.getId());
        responseData.setGameId(platform.getGameId());
        responseData.setPkg(platform.getPkg());
        responseData.setImg(platform.getImg());
        responseData.setsubImg(platform.getsubImg());
        responseData.setIcon(platform.getIcon());

        // This must come after setImg, setsubImg and setIcon, because addImageViewData reads those
        // names back from responseData.
        addImageViewData(responseData, adsType);

        Logger.LogD(adsType, "adtype : " + adsType);
        // Close type is 0 for "ban", 1 for "splash" and 3 for every other ad type.
        if (TextUtils.equals("ban", adsType)) {
            responseData.setCloseType(0);
        } else if (TextUtils.equals("splash", adsType)) {
            responseData.setCloseType(1);
        } else {
            responseData.setCloseType(3);
        }

        responseData.setActionType(String.valueOf(platform.getAtt()));
        Logger.LogD(adsType, "platform.getAtu() : " + platform.getAtu());
        Map<String, Object> mapAction = new HashMap<String, Object>();
        mapAction.put("atu", platform.getAtu());
        responseData.setUrlAction(mapAction);
        responseData.setDownloadPackageName(platform.getPkg());
        responseData.setAdDeepLink(platform.getDl());
        return responseData;
    }

    /**
     * Each of the three images is resolved on its own, and a missing or unsupported name leaves
     * only that view null.
     */
    private static void addImageViewData(ResponseData responseData, String adType) {
        Bitmap bitmap = getApiImage(responseData.getImg(), adType);
        responseData.setImgView(bitmap);
        bitmap = getApiImage(responseData.getsubImg(), adType);
        responseData.setsubImgView(bitmap);
        bitmap = getApiImage(responseData.getIcon(), adType);
        responseData.setIconView(bitmap);
    }

    /**
     * Only the last path segment is used, and only names ending in lowercase ".png" or ".jpg" are
     * loaded. Example: "a/b/pic.png" is looked up as "pic.png" in the folder that
     * ComZipFile.getDocumentPath resolves from adType plus ComAssetsFile._ZH or _EN.
     */
    private static Bitmap getApiImage(String name, String adType) {
        String fileName = null;
        Logger.LogD(adType, "doDbtApiImage name : " + name);
        if (TextUtils.isEmpty(name)) {
            return null;
        } else {
            if (name.contains("/")) {
                String[] names = name.split("/");
                fileName = names[names.length - 1];
            } else {
                fileName = name;
            }

            if (fileName.endsWith(".png") || fileName.endsWith(".jpg")) {
                String locaPath = isChineseLocale() ? adType + ComAssetsFile._ZH : adType + ComAssetsFile._EN;
                locaPath = ComZipFile.getDocumentPath(locaPath, false);
                return ComZipFile.getImageFromFilePath(fileName, locaPath);
            } else {
                Logger.LogD(adType, "doDbtApiImage name is not png jpg: " + fileName);
                return null;
            }
        }
    }

    /**
     * Matches the default locale's string form: exactly "zh", or a prefix of zh_CN, zh_TW or
     * zh_HK. Example: "zh_CN" is true, while "zh_SG" and "en_US" are false.
     */
    private static boolean isChineseLocale() {
        String locale = Locale.getDefault().toString();
        boolean isChinese = false;
        if (TextUtils.isEmpty(locale)) {
            return false;
        } else if (!"zh".equals(locale) && !locale.startsWith("zh_CN") && !locale.startsWith("zh_TW") && !locale.startsWith("zh_HK")) {
            return isChinese;
        } else {
            isChinese = true;
            return isChinese;
        }
    }
}
