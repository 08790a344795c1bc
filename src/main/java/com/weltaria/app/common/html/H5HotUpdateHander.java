/*
 * Runs the network half of the hot update: it posts device and app facts, reads a list of update
 * entries from the JSON reply, and for each entry downloads a zip, writes it to the zip path and
 * unpacks it into the document folder. Requests go through the caller's Volley RequestQueue. The
 * download skips caching, and unpacking runs on a new thread. The last update version is stored
 * only when appInfo is an AppBaseInfoParent.
 */
package com.weltaria.app.common.html;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weltaria.app.common.AppBaseInfoInterface;
import com.weltaria.app.common.AppBaseInfoParent;
import com.weltaria.app.common.net.FileLoader;
import com.weltaria.app.common.net.HeaderStringComRequest;
import com.weltaria.app.common.net.NetWorkComUtil;
import com.weltaria.app.common.ziputil.ComZipUtil;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;

import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class H5HotUpdateHander {
	
	public void doNetToH5Update(Context context,String url,AppBaseInfoInterface appInfo
			,RequestQueue requstQueue){
		// The map from createRequstParams is handed to NetWorkComUtil.getHttpHeard as its headers
		// argument, so these values go out with the request through that call.
		doNetToRequestH5HotInfo(context, url,appInfo
				, createRequstParams(context,appInfo), requstQueue);
	}

	private HashMap<String, String> createRequstParams(Context context,AppBaseInfoInterface appInfo) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appid", appInfo.getAppId()); //appid
		params.put("dever", appInfo.getDever());
		params.put("lastupver", appInfo.getLastUpver());//上一次更新（H5热更新）的版本，第一次获取是的返回值自己返回一个常量定义
		params.put("chnl", appInfo.getChnl());//用来区分渠道的字段
		params.put("appver", appInfo.getAppVer());//版本号
		params.put("pkg", appInfo.getPackageName());//包名
		params.put("os", "android");
		params.put("osver", appInfo.getOsVer());//操作系统版本
		params.put("lang", appInfo.getLanguage());//语言
		return params;
	}

	private void doNetToRequestH5HotInfo(Context context,String url,AppBaseInfoInterface appInfo
			,HashMap<String, String> headers ,RequestQueue requstQueue) {
		UserApp.LogD(H5Bulider.H5DUG, "开始请求热更新地址和版本");
		Response.Listener<String> listener = new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				UserApp.LogD(H5Bulider.H5DUG, "请求热更新地址和版本成功response：" + response);
				try{
					JSONObject result = (JSONObject)JSONValue.parse(response);
					if(result != null){
						// Expected reply is an object whose "result" array holds entries with
						// "upver" and "upurl"; a null object or a missing array means nothing is
						// downloaded. A reply or entry of another JSON type throws
						// ClassCastException, which the catch below logs.
						JSONArray array = (JSONArray)result.get("result");
						if(array != null){
							String upver;
							for (int i = 0; i < array.size(); i++) {
								upver = TypeUtil.ObjectToString(((JSONObject)array.get(i)).get("upver"));
								UserApp.LogD(H5Bulider.H5DUG, "热更新版本：" + upver);
								// Each entry overwrites the stored version before its zip is
								// fetched, so with several entries the last one's upver is what
								// gets sent next time.
								if(appInfo instanceof AppBaseInfoParent)
									((AppBaseInfoParent)appInfo).setLastUpver(upver);
								String upurl = TypeUtil.ObjectToString(((JSONObject)array.get(i)).get("upurl"));
								UserApp.LogD(H5Bulider.H5DUG, "热更新地址：" + upurl);
								// Every entry starts its own download, and all of them write to
								// the same zipPath plus zipName.
								doNetToLoadH5HotZip(context,upurl,appInfo.getZipPath()
										,appInfo.getZipName(),appInfo.getDocumentPath(),requstQueue);
							}
						}
					}
				}catch(Exception e){
					UserApp.LogD(H5Bulider.H5DUG, "解析异常");
					e.printStackTrace();
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				UserApp.LogD("H5热更新访问地址失败！");
			}
		};
		
		HeaderStringComRequest stringRequest = new HeaderStringComRequest(Request.Method.POST, url, 
				NetWorkComUtil.getHttpHeard(context,appInfo,headers), listener, errorListener);
		requstQueue.add(stringRequest);
	}
	
	
	private void doNetToLoadH5HotZip(Context context,String zipUrl,final String zipPath,final String zipName
			,final String documentPath,RequestQueue requstQueue) {
		// A cache that stores nothing and always misses; together with setUseCache(false), every
		// call downloads afresh.
		FileLoader.FileCache cache = new FileLoader.FileCache(){
			@Override
			public byte[] getData(String cacheKey) {
				return null;
			}
			@Override
			public void putData(String cacheKey, byte[] data) {
			}
		};
		FileLoader loader = new FileLoader(requstQueue,cache);
		loader.setUseCache(false);
		loader.setmMastRunMainThread(false);
		loader.get(zipUrl, new FileLoader.FileListener(){
			@Override
			public void onResponse(FileLoader.FileContainer response, boolean isImmediate) {
				UserApp.LogD(H5Bulider.H5DUG, "H5热更新下载zip包成功");
				final byte[] data = response.getData();
				// Writing and unzipping run on a new thread so the file I/O does not block the
				// callback thread; failures are only logged.
				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							ComZipUtil.writeBytes(data,zipPath,zipName);
							// zipPath from getZipPath ends with a slash, so simple concatenation
							// gives the file path just written.
							ComZipUtil.decompressionZip(zipPath+zipName, documentPath);
							UserApp.LogD(H5Bulider.H5DUG, "H5热更新下载zip包解压成功");
						} catch (Exception e) {
							UserApp.LogD(H5Bulider.H5DUG, "H5热更新下载zip包解压失败");
							e.printStackTrace();
						}
					}
				}).start();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				UserApp.LogD(H5Bulider.H5DUG, "H5热更新下载zip包失败！");
			}
		});
	}
}
