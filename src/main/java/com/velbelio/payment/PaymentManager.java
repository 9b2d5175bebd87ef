/*
 * Runs payment-related HTTP calls as CommonAsyncTask tasks and turns their raw responses into
 * RequestCallback results. Each public request builds an anonymous PayAsyncTask: its sendRequest
 * performs the POST and returns the body, or the exception message on failure, and its onResponse
 * parses that string and calls success or failure. payOrder posts a key-sorted form to
 * ApiConfig.alipayGateway and reads an XML reply. requestSignature posts to the signature endpoint
 * and reads a JSON reply through parsePayResult. A single lazily created instance holds the
 * application context used for the network checks.
 */
package com.velbelio.payment;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.alibaba.fastjson.JSONObject;
import com.baidu.asyncTask.CommonAsyncTask;
import com.velbelio.model.Order;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.webUtil.ApiConfig;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 数据管理类 
 */
public class PaymentManager {

    private Context context;
    String TAG = "DataManager";
    private static PaymentManager instance;

    /**
     * 构造方法，使用Application的Context
     */
    private PaymentManager(Context context) {
        // Stores the application context rather than the one passed in, so the singleton does not
        // hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized keeps two threads from each creating an instance on the first call.
     */
    public static synchronized PaymentManager getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentManager(context);
        }
        return instance;
    }

    /**
     * 异步请求任务
     */
    public abstract class PayAsyncTask extends CommonAsyncTask {

        private String url;

        public PayAsyncTask(String url) {
            super();
            this.url = url;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast to Void[] matches what runTask passes, which is an empty Void array.
            return runRequest((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            dispatchResult((String) result);
        }

        protected String runRequest(Void... params) {
            return sendRequest(url);
        }

        protected synchronized void dispatchResult(String result) {
            onResponse(result);
        }

        /**
         * 发起网络请求
         *
         * @param url
         * @return
         */
        public abstract String sendRequest(String url);

        public abstract void onResponse(String response);

    }

    /**
     * 异步执行任务
     *
     * @param asyncTask
     */
    private synchronized void runTask(PayAsyncTask asyncTask) {
        asyncTask.execute(new Void[0]);
    }


    /**
     * Each constant is one shared instance, so setMessage replaces the message for every holder of
     * that constant.
     */
    public enum PayStatus {
        OK, NG, BAD_TOKEN;
        private int code = -1;
        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Returns OK with the whole JSON as its message when the object has no non-empty "error"
     * field. It returns NG with that error text when the field is present, and NG with a
     * network-dependent message when parsing throws. For example, {"signature":"abc"} gives OK,
     * and {"error":"bad sign"} gives NG with the message "bad sign".
     */
    public PayStatus parsePayResult(String jsonString) {
        PayStatus status = PayStatus.NG;

        // An empty input only presets the message; parsing is still attempted below.
        if (TextUtils.isEmpty(jsonString)) {
            if (!AppUtils.isNetworkAvailable(context)) {
                status.setMessage("您的网络没连接,请先连接到互联网,然后尝试刷新");
            } else {
                status.setMessage("数据加载失败,请稍后尝试重新刷新");
            }

        }


        try {
            JSONObject respMapper = JSONObject.parseObject(jsonString);
            String message = respMapper.getString("error");

            if (TextUtils.isEmpty(message)) {
                status = PayStatus.OK;
                status.setMessage(jsonString);
                return status;
            } else {
                status = PayStatus.NG;
                status.setMessage(message);
            }


        } catch (Exception ex) {
            // The message depends on AppUtils.isNetworkAvailable: one text when offline, another
            // when online.
            if (!AppUtils.isNetworkAvailable(context)) {
                status.setMessage("您的网络没连接,请先连接到互联网,然后尝试刷新");
            } else {
                status.setMessage("数据加载失败,请稍后尝试重新刷新");
            }
        }

        return status;

    }

    public void payOrder(final Order order, final double amount, final String timestamp, final String sign, final RequestCallback<String> callback) {
        runTask(new PayAsyncTask(ApiConfig.alipayGateway) {

            @Override
            public String sendRequest(String url) {

                String str = "";
                try {
                    // The TreeMap keeps the form fields sorted by key.
                    Map<String, String> requestParams = new TreeMap<String, String>();

                    requestParams.put("_input_charset", "utf-8");
                    requestParams.put("buyer_account_no", "0");
                    requestParams.put("buyer_reg_date", "2014-01-01");
                    // The double is concatenated directly, so 12.5 becomes "12.5" and 10 becomes
                    // "10.0".
                    requestParams.put("order_amount", amount + "");
                    requestParams.put("order_credate_time", order.getCreatedOn());
                    requestParams.put("order_item_name", order.getDescription());
                    requestParams.put("order_no", order.getOrderSn());
                    requestParams.put("partner", "YOUR_ALIPAY_PARTNER_ID");
                    requestParams.put("payment_type", "1");
                    requestParams.put("scene_code", "PAYMENT");
                    requestParams.put("service", "alipay.security.risk.detect");
                    requestParams.put("terminal_type", "APP");
                    requestParams.put("timestamp", timestamp);
                    requestParams.put("sign", sign);
                    requestParams.put("sign_type", "RSA");

                    str = ApiConfig.getInstance().postForm(url, requestParams);
                } catch (Exception e) {
                    LogUtil.logErrorMessage(TAG, e.getMessage());
                    // On failure the exception message is handed to onResponse in place of a body;
                    // a null message becomes an empty string there.
                    str = e.getMessage();
                }
                return str;
            }

            @Override
            public void onResponse(String response) {
                // A null response is parsed as empty text, so the parser always gets a stream.
                ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
                        (response == null ? "" : response).getBytes());
                String is_success = "";
                String error = "";
                XmlPullParser xmlParser = Xml.newPullParser();
                try {
                    xmlParser.setInput(tInputStringStream,
                            "UTF-8");
                    int evtType = xmlParser.getEventType();
                    // Walks each event up to the end of the document; only start tags are
                    // inspected.
                    while (evtType != XmlPullParser.END_DOCUMENT) {
                        switch (evtType) {
                            case XmlPullParser.START_TAG:
                                String tag = xmlParser.getName();
                                if (tag.equalsIgnoreCase("alipay")) {
                                } else if (tag.equalsIgnoreCase("is_success")) {
                                    // Moves to the text node after the is_success start tag so its
                                    // value can be read.
                                    xmlParser.next();
                                    is_success = xmlParser.getText();
                                }else if(tag.equalsIgnoreCase("error")){
                                    error = xmlParser.getText();
                                }

                                break;

                        }
                        evtType = xmlParser.next();
                    }

                    tInputStringStream.close();

                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                // An empty is_success reports NG with a fixed message, "T" reports success with an
                // empty string, and "F" reports NG with the captured error text.
                if(is_success.equals("")){
                    callback.failure(PayStatus.NG, "验证失败");
                }else if(is_success.equals("T")){
                    callback.success("");
                }else if(is_success.equals("F")){
                    callback.failure(PayStatus.NG, error);
                }



            }


        });
    }

    public void requestSignature(final String data, final RequestCallback<String> callback) {
        // Posts to ApiConfig.baseUrl + "signature" with the common parameters plus the caller's
        // data.
        runTask(new PayAsyncTask(ApiConfig.baseUrl + "signature") {

            @Override
            public String sendRequest(String url) {

                String str = "";
                try {
                    Map<String, String> requestParams = ApiConfig.getInstance().getCommonParams();

                    requestParams.put("data", data);

                    str = ApiConfig.getInstance().post(url, requestParams);
                } catch (Exception e) {
                    LogUtil.logErrorMessage(TAG, e.getMessage());
                    str = e.getMessage();
                }
                return str;
            }

            @Override
            public void onResponse(String response) {
                // OK means the JSON has no error field; the response is parsed again to take its
                // "signature" value for success.
                PayStatus status = parsePayResult(response);
                if (PayStatus.OK == status) {
                    JSONObject respMapper = JSONObject.parseObject(response);
                    String message = respMapper.getString("signature");
                    callback.success(message);
                } else {

                    // The message comes from the shared NG constant that parsePayResult just
                    // filled.
                    callback.failure(status, status.getMessage());
                }

            }
        });
    }

}
