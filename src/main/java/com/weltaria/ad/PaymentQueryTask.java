/*
 * Asks the payment server, off the main thread, whether an order was paid, and reports the answer
 * through a PaymentQueryCallback. doInBackground sends a form POST built from a PaymentQueryIn and
 * waits up to ten seconds. It then decrypts and parses the reply and hands on the platform status
 * of the first result, or null on any failure. onPostExecute maps null or empty to onResultError,
 * "1" to onResultSuccess and anything else to onResultFail. The order number read in
 * doInBackground is kept in a field for onPostExecute.
 */
package com.weltaria.ad;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppEnv;
import com.weltaria.common.utils.AESCrypt;
import com.weltaria.common.utils.TypeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PaymentQueryTask extends AsyncTask<PaymentQueryIn, Void, String>{
	public static final String TAG = "PaymentQueryTask";
	private Context ctx;
	private RequestQueue queue;
	private Gson gson;
	private PaymentQueryCallback callback;
	/**
	 * In milliseconds; used both as the wait on the response future and as the Volley socket
	 * timeout.
	 */
	private static final int TIME_OUT = 10 * 1000;
	public static final String webUrlBase = "http://pay.example";
	private static final String actionUrl_qry = "/PayServer/pay/qryOrderStatus.do";
	private String orderID;
	
	public PaymentQueryTask(Context ctx,PaymentQueryCallback callback) {
		this.ctx = ctx;
		this.callback = callback;
	}
	@Override
	protected void onPreExecute() {

	}
	/**
	 * Any exception, whether a timeout, an unparseable reply or a code 0 reply with an empty
	 * result list, ends in null. A non-zero code gives null too, and onPostExecute reports null as
	 * an error.
	 */
	@Override
	protected String doInBackground(PaymentQueryIn... params) {

		String strDate = null;
		try {
			PaymentQueryIn queryBean = params[0];
			orderID = queryBean.getOrderNos();
			strDate = queryDataToNet(queryBean);
			PaymentQueryOut out = getGson().fromJson(strDate, PaymentQueryOut.class);
			if("0".equals(out.getCode()))
			{
				PaymentQueryOut.PaymentQueryPlatStatus bean = (PaymentQueryOut.PaymentQueryPlatStatus) out.getResult().get(0);
				return bean.getPlatStatus();
			}
		} catch (Exception e) {
			log("查询订单状态错误");
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		//查询结束，根据参数来判断处理之后的逻辑
		if(TextUtils.isEmpty(result))
		{
			log("查询失败不做处理，让游戏做未完成订单处理");
			if(callback != null)
			{
				callback.onResultError("查询失败");
			}
		}else
		{
			if("1".equals(result))
			{
				log("查询结果为成功");
				if(callback != null)
				{
					// Both arguments are the order number that was sent in the query; order
					// numbers in the server reply aren't read.
					callback.onResultSuccess(orderID,orderID);
				}
			}
			else
			{
				log("查询结果为失败");
				if(callback != null)
				{
					callback.onResultFail(orderID,"支付失败");
				}
			}
		}
	}
	/**
	 * 向服务器查询订单状态，返回解密后的结果
	 * @param dataBean
	 * @throws InterruptedException
	 * @throws ExecutionException
	 * @throws TimeoutException
	 */
	private String queryDataToNet(PaymentQueryIn dataBean) throws InterruptedException, ExecutionException, TimeoutException {

		RequestFuture<String> future = RequestFuture.newFuture();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pver", "1.0");
		// The query string goes through the native jniCall, and that result, as a string, is sent
		// as ENCODE_DATA alongside pver.
		Object dataResult = UserAppEnv.getAppEnv().jniCall(String.valueOf(3), dataBean.toStringForQry());
		params.put("ENCODE_DATA",TypeUtil.ObjectToString(dataResult));  
		log(params.toString());
		HeaderStringComRequest request = new HeaderStringComRequest(
				Request.Method.POST, getFullUrl(actionUrl_qry), params, future, future);
		// future.get below blocks until Volley delivers a response or an error, which is why this
		// runs only from doInBackground. A Volley error surfaces as an ExecutionException.
		getQueue().add(request);
		//处理返回数据
		String strDate = (String) future.get(TIME_OUT,
				TimeUnit.MILLISECONDS);
		strDate = AESCrypt.decrypt(strDate,"<AES_KEY>","0000000000000000");
		log("qureDataToNet服务器返回："+strDate);

		return strDate;
	}

	private String getFullUrl(String path)
	{
		log("地址："+webUrlBase);
		return webUrlBase + path;
	}

	private Gson getGson()
	{
		if(gson == null)
		{
			gson = new Gson();
		}
		return gson;
	}
	/**
	 * Prefers the app-wide VolleySingleton queue and caches it. If that queue is null, a fresh
	 * queue is returned without being cached, so the next call tries the singleton again.
	 */
	private RequestQueue getQueue()
	{
		if(queue == null){
			queue = VolleySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue();
			if(queue == null)
			{
				return Volley.newRequestQueue(ctx);
			}
		}
		return queue;
	}
	private class HeaderStringComRequest extends StringRequest
	{
		private HashMap<String, String> paramsMap;  

		public HeaderStringComRequest(int method, String url, HashMap<String, String> paramsMap, Response.Listener<String> listener, Response.ErrorListener errorListener) {
			super(method, url, listener, errorListener);
			this.paramsMap = paramsMap;
			// Zero retries with a backoff multiplier of 1.0, so each request is sent once and
			// fails after the timeout.
			setRetryPolicy(new DefaultRetryPolicy(TIME_OUT,
					0, 1.0f));  
		} 

		/**
		 * Volley form-encodes the map returned here as the POST body, which is how pver and
		 * ENCODE_DATA reach the server.
		 */
		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			if(paramsMap != null)
			{
				return paramsMap;
			}
			return super.getParams();
		}

	}

	void log(String log)
	{
		UserApp.LogD(TAG, log);
	}
}
