/*
 * Asks the server through "order/securityrepay" for WeChat pay data for one order, identified by
 * its order_sn with pay_type "wxpay", and hands the parsed PayModel to WxpayNewUtil. A failed
 * request calls the same failed callback.
 */
package com.velbelio.alipay;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.velbelio.manager.ApiClient;
import com.velbelio.manager.RequestCallback;
import com.velbelio.model.Order;
import com.velbelio.model.PayModel;

import java.util.Map;
import java.util.TreeMap;

/**
 * WeChat payment of an order made by the older checkout: the server builds the order's WeChat pay
 * parameters (the amount is the order's own), then WxpayNewUtil pays them.
 */
public class WxpayUtil {
    private Activity mActivity;
    private CallPayBack cab;

    public WxpayUtil(Activity activity, CallPayBack cab) {
        this.mActivity = activity;
        this.cab = cab;
    }

    public void androidPay(Order order, double price) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("order_sn", order.getOrderSn());
        params.put("pay_type", "wxpay");
        ApiClient.getInstance(mActivity).request("order/securityrepay", params, false, new RequestCallback<String>() {
            @Override
            public void success(String items) {
                // A new WxpayNewUtil is made for each payment and shares this object's activity
                // and callback.
                new WxpayNewUtil(mActivity, cab, JSON.parseObject(items, PayModel.class)).androidPay();
            }

            @Override
            public void failure(ApiClient.ApiError error, String msg) {
                cab.failed();
            }
        });
    }
}
