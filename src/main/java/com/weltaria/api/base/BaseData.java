/*
 * Fetches ad data for one position type and reports it to a BaseDataDelegate, reading stored data
 * where it can and using Volley otherwise. request and requestFeed both send a track call first.
 * They then fail at once when UserApp.getDesignMode returns 1; otherwise they either serve stored
 * data or queue a request whose response is saved through ResponseUtil and read back through
 * readLocalData. API id 21 differs: its data comes from the config held by DobestAdsManager,
 * matched by positionType, not from the SQLite store. The context, Volley singleton and
 * positionType set in the constructor are shared by every call.
 */
package com.weltaria.api.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.api.config.DobestAdsManager;
import com.weltaria.api.config.bean.AdsList;
import com.weltaria.api.config.bean.ConfigRootBean;
import com.weltaria.api.utils.BaseDataDelegate;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.RequestUtil;
import com.weltaria.api.utils.ResponseData;
import com.weltaria.api.utils.ResponseUtil;
import com.weltaria.api.utils.SDKException;
import com.weltaria.api.utils.SqliteHelper;
import com.weltaria.api.utils.TrackUtils;
import com.weltaria.common.UserApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseData {
	protected Context ctx;
	protected VolleySingleton volleySingleton;
	protected String positionType;
	private long mRequestTime = 0;
	
	public BaseData(Context ctx, String positionType) {
		this.ctx = ctx;
		this.positionType = positionType;
		volleySingleton = VolleySingleton.getInstance(ctx);
	}
	
	/**
	 * Joins the asset's lines with no separators between them; on an IOException it returns
	 * whatever was read before the failure, which may be an empty string.
	 */
	public String readAssestConfig(Context context, String configPath) {
		StringBuilder sb = new StringBuilder();
		try {
        	AssetManager assetManager = context.getAssets();
        	BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(configPath)));
            String line;
            
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
		
		return sb.toString();
	}
	
    /**
     * Delivers at most one ResponseData, or a failure message, to the delegate. The track call is
     * sent before the design-mode check, so it goes out even when the request is then refused.
     */
    protected void request(final int apiID, String requestUrl, String backupRequestUrl, String trackAPI, final BaseDataDelegate delegate) {
    	TrackUtils tu = new TrackUtils(ctx, volleySingleton, apiID, positionType);
		tu.doTrack(trackAPI);
	
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
				try {
					// The raw response is stored and then read back, so the delegate gets the
					// parsed stored form; if that read yields null, neither delegate callback
					// runs.
					ResponseUtil.saveResponseData(response, ctx);
	    			ResponseData data = readLocalData(apiID, positionType);
	    			if (data != null) {
	    				delegate.onRecieveSuccess(data);
	    			}
				} catch (SDKException e) {
					delegate.onRecieveFailed("SDK\u8fd4\u56de\u9519\u8bef\uff1a" + e.getMessage());
					e.printStackTrace();
				} catch (JSONException e) {
					delegate.onRecieveFailed("\u89e3\u6790JSON\u9519\u8bef");
					e.printStackTrace();
				}
            }
        };
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				delegate.onRecieveFailed("API\u6570\u636e\u8bf7\u6c42\u9519\u8bef:" + error.getMessage());
			}
        };
    	
        if (isShenheOpen(ctx)) {
        	delegate.onRecieveFailed("shen he kai");
        	return;
        }
        
		// Stored data skips the network entirely. For id 21 this is the config lookup, so a
		// request is only queued when the config does not give exactly one unit.
		ResponseData data = readLocalData(apiID, positionType);
		if (data == null) {
			String url = new RequestUtil().getURL(ctx, positionType, apiID, requestUrl, backupRequestUrl);
	        StringRequest request = new StringRequest(url, listener, errorListener);
        	volleySingleton.addToRequestQueue(request);
		} else {
			delegate.onRecieveSuccess(data);
		}
    }
    
    /**
     * Same flow as request, but it delivers a list of ResponseData and builds its own track URL
     * with the "Track_request" tag.
     */
    protected void requestFeed(final int apiID, String requestUrl, String backupRequestUrl, final BaseDataDelegate delegate) {
    	Logger.LogD(positionType, "-------------------\u5f00\u59cb\u8bf7\u6c42" + apiID + "\u5e7f\u544a\u5e73\u53f0\u7684\u6570\u636e");
    	TrackUtils tu = new TrackUtils(ctx, volleySingleton, apiID, positionType);
		tu.doTrack(RequestUtil.getDobestTrackURL(ctx, positionType, "Track_request", apiID));
	
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
				try {
					ResponseUtil.saveResponseData(response, ctx);
    				boolean break_while = false;
    				List<ResponseData> listAds = new ArrayList<ResponseData>();
    				// Calls readLocalData repeatedly and collects each non-null result until the
    				// first null. For example, reads giving A, B, then null deliver [A, B]; a null
    				// on the first read gives the failure callback.
    				while(true) {
    					ResponseData data = readLocalData(apiID, positionType);
	    				if (data != null) {
	    					listAds.add(data);
	    				}else {
	    					break_while = true;
	    				}
	    				
	    				if (break_while) {
			    			if (listAds.size() > 0) {
			    				delegate.onRecieveSuccess(listAds);
			    			} else {
			    				delegate.onRecieveFailed("SDK\u8fd4\u56de\u9519\u8bef\u5e7f\u544a\u6570\u91cf\u4e3a0");
			    			}
			    			break;
				    	}
    				}
    				
				} catch (SDKException e) {
					delegate.onRecieveFailed("SDK\u8fd4\u56de\u9519\u8bef\uff1a" + e.getMessage());
					e.printStackTrace();
				} catch (JSONException e) {
					delegate.onRecieveFailed("\u89e3\u6790JSON\u9519\u8bef");
					e.printStackTrace();
				}
            }
        };
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				delegate.onRecieveFailed("API\u6570\u636e\u8bf7\u6c42\u9519\u8bef:" + error.getMessage());
			}
        };
    	
        if (isShenheOpen(ctx)) {
        	delegate.onRecieveFailed("shen he kai");
        	return;
        }
        
        // Id 21 never hits the network. The list from getResponseList is passed on as is: null
        // when the config or its ads list is missing, and empty when no entry's ad type matches.
        if (apiID != 21) {
	        String url = new RequestUtil().getURL(ctx, positionType, apiID, requestUrl, backupRequestUrl);
	        StringRequest request = new StringRequest(url, listener, errorListener);
        	volleySingleton.addToRequestQueue(request);
        } else {
        	delegate.onRecieveSuccess(getResponseList(positionType));
        }
    }
    
    /**
     * Returns null when nothing is stored for this id and position type, or when the stored text
     * is not valid JSON, since that exception is only printed.
     */
    private ResponseData readLocalData(int api_id, String positionType) {
    	ResponseData data = null;
    	// API 21 ads come from the local config rather than the database
    	if (api_id == 21) {
    		data = getResponseData(positionType);
    		
        } else {
        	String contentData = SqliteHelper.getInstance(ctx.getApplicationContext()).getAdData(api_id, positionType);
        	
        	if (contentData != null) {
        		try {
        			JSONObject json = new JSONObject(contentData);
					data = ResponseUtil.getDBTResponseData(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
        }
    	
    	return data;
    }
    
    /**
     * Yields a unit only when the config list has exactly one entry; zero entries, several entries
     * or a null list all give null.
     */
    private ResponseData getResponseData(String positionType) {
    	ResponseData unit = null;
    	List<ResponseData> units = getResponseList(positionType);
    	
    	if (units != null && units.size() == 1) {
    		unit = units.get(0);
    	}
    	
    	return unit;
    }
    
    /**
     * Only the first AdsList whose ad type equals positionType is used; any later matches are
     * ignored. TextUtils.equals treats two nulls as equal.
     */
    private List<ResponseData> getResponseList(String positionType) {
    	
    	List<ResponseData> adUnitIdsTmp = new ArrayList<ResponseData>();
    	ConfigRootBean rootBean = DobestAdsManager.getInstance().getConfig(ctx);
    	if (rootBean == null) {
    		return null;
    	}
    	
    	List<AdsList> adsLists = rootBean.getAdsList();
    	
    	if (adsLists == null || adsLists.size() < 1) {
    		Logger.LogD("getResponseData", "adsLists null");
    		return null;
    	}
    		
    	int count = adsLists.size();

        for (int i = 0; i < count; i++) {
            AdsList bean = adsLists.get(i);

            String adType = bean.getAdType();
            if (!TextUtils.equals(positionType, adType)) {
            	continue;
            }
            
            adUnitIdsTmp = ResponseUtil.getApiResponseData(ctx, bean);

            if (adUnitIdsTmp != null) {
            	adUnitIdsTmp.size();
            }
            
            break;
        }

        return adUnitIdsTmp;
    }
    
	/**
	 * True only for a non-null context whose design mode is 1; a null context counts as off.
	 */
	private boolean isShenheOpen(Context ctx) {
    	boolean shenheKai = false;
    	
    	if (ctx != null) {
			if (UserApp.getDesignMode(ctx) == 1) {
				shenheKai = true;
				Logger.LogD(positionType, "isShenheOpen shenhe " + 1 + " ");
				return shenheKai;
			}
    	}
    	
    	return shenheKai;
    }
}
