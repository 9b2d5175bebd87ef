/*
 * Copies the prepared pay fields of a PayModel one for one into a WeChat PayReq and sends it
 * through an IWXAPI created for that app id. A false return from registration or from sending
 * calls the callback's failed; the outcome of a request that was sent is not handled here.
 */
package com.velbelio.alipay;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velbelio.model.PayModel;

/**
 * Hands one server-built WeChat payment (the pay_arr of a PayModel) to the WeChat app. If WeChat
 * does not take the request, the payment failed; a taken request is answered by WeChat itself.
 */
public class WxpayNewUtil {
    private Activity mActivity;
    private CallPayBack cab;
    private PayModel mPayModel;

    public WxpayNewUtil(Activity activity, CallPayBack cab, PayModel payModel) {
        this.mActivity = activity;
        this.cab = cab;
        this.mPayModel = payModel;
    }

    public void androidPay() {
        PayModel.PayArr payArr = mPayModel.getPayArr();
        PayReq req = new PayReq();
        req.appId = payArr.getAppid();
        req.partnerId = payArr.getPartnerid();
        req.prepayId = payArr.getPrepayid();
        req.packageValue = payArr.getPackageValue();
        req.nonceStr = payArr.getNoncestr();
        req.timeStamp = payArr.getTimestamp();
        req.sign = payArr.getSign();
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, req.appId);
        // The || stops after a failed registration, so sendReq runs only once the app is
        // registered.
        if (!api.registerApp(req.appId) || !api.sendReq(req)) {
            cab.failed();
        }
    }
}
