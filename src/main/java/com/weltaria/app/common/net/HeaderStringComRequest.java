/*
 * Volley string request that sends a caller-given parameter map as its form parameters and sets
 * Volley's default retry policy when constructed.
 */
package com.weltaria.app.common.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class HeaderStringComRequest extends StringRequest {
    private HashMap<String, String> paramsMap;

    public HeaderStringComRequest(int method, String url, HashMap<String, String> params,
                                  Response.Listener<String> responseListener,
                                  Response.ErrorListener errorListener) {
        super(method, url, responseListener, errorListener);
        this.paramsMap = params;
        this.setRetryPolicy(new DefaultRetryPolicy());
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // With a null map, the request falls back to Volley's base getParams, so no form
        // parameters are sent.
        if ( null != paramsMap){
            return paramsMap;
        }
        return super.getParams();
    }
}
