/*
 * Wraps NetWebManager for the older RequestCallback style. Any parameter map is turned into a
 * sorted map of strings, and on success the answer's NetWebManager.getItems value goes to
 * callback.success. On failure it builds an ApiError from the answer's code and message, with the
 * bad-token code mapped to the shared BAD_TOKEN constant. The named helpers only fill in
 * parameters and choose the endpoint; getGoodDetail also parses the items into a Good with
 * fastjson. One instance is shared, and it has no fields to hold state.
 */
package com.velbelio.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velbelio.model.Good;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.Map;
import java.util.TreeMap;

/**
 * The request client of the older screens. Each call goes through NetWebManager, so it is signed,
 * queued and sent to the same server as the newer screens; success gets the answer's items.
 */
public class ApiClient {
    private static ApiClient instance;

    /**
     * The context is not used; every caller gets the same lazily created instance.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public static ApiClient with(Context context) {
        return getInstance(context);
    }

    /**
     * Values are sent as their String.valueOf text.
     */
    public void request(String url, Map<String, ?> params, boolean get, final RequestCallback<? super String> callback) {
        Map<String, String> values = new TreeMap<String, String>();
        // A null map sends no parameters, as requestServerTime does; a null value is sent as the
        // text null through String.valueOf.
        if (params != null) {
            for (Map.Entry<String, ?> param : params.entrySet()) {
                values.put(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        NetWebManager.getInstance().request(url, values, get, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    callback.success(NetWebManager.getInstance().getItems(response));
                } else {
                    int code = response.error.code;
                    String msg = response.error.message;
                    // A bad-token answer reuses the BAD_TOKEN object, whose own message is null,
                    // so the server's text reaches callers only through msg.
                    callback.failure(code == ApiError.BAD_TOKEN.code ? ApiError.BAD_TOKEN : new ApiError(code, msg), msg);
                }
            }
        });
    }

    public void getGoodDetail(String goodsId, final RequestCallback<? super Good> callback) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("goods_id", goodsId);
        // The inner callback parses the items string on success and forwards errors unchanged.
        request("goods/goodsDetail", params, true, new RequestCallback<String>() {
            @Override
            public void success(String items) {
                callback.success(JSON.parseObject(items, Good.class));
            }

            @Override
            public void failure(ApiError error, String msg) {
                callback.failure(error, msg);
            }
        });
    }

    public void changePassword(String oldPassword, String newPassword, RequestCallback<? super String> callback) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        request("user/changePassword", params, false, callback);
    }

    /**
     * Detaches this device from the account at logout.
     */
    public void unbind(String token, String userId, RequestCallback<? super String> callback) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", token);
        params.put("user_id", userId);
        request("user/unbind", params, false, callback);
    }

    /**
     * Sets one message push switch (type, value) and answers all settings; -1, -1 only reads them.
     */
    public void setMessagePushSetting(int type, int value, RequestCallback<? super String> callback) {
        request("user/messagePushSetting", pushParams(type, value), false, callback);
    }

    public void setPhonePushSetting(int type, int value, RequestCallback<? super String> callback) {
        request("user/phonePushSetting", pushParams(type, value), false, callback);
    }

    /**
     * Both push calls send type and value as decimal text, so (2, 1) gives type=2 and value=1.
     */
    private Map<String, String> pushParams(int type, int value) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("type", String.valueOf(type));
        params.put("value", String.valueOf(value));
        return params;
    }

    /**
     * Answers the server's clock as {"utc_time": "yyyy-MM-dd HH:mm:ss"}.
     */
    public void requestServerTime(RequestCallback<? super String> callback) {
        request("client/serverTime", null, true, callback);
    }

    /**
     * A server error: its code and message. Bad-token answers are always the one BAD_TOKEN
     * instance, so callers compare with ==.
     */
    public static class ApiError extends com.velbelio.webUtil.ApiError {
        /**
         * Created once with a null message, so this single object stands for every bad-token
         * reply.
         */
        public static final ApiError BAD_TOKEN = new ApiError(20010, null);

        public ApiError(int code, String message) {
            super(code, message);
        }

        /**
         * Returns the code field inherited from the webUtil ApiError.
         */
        public int getCode() {
            return code;
        }
    }
}
