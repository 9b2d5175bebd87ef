/*
 * Runs an Alipay payment whose signed request string comes from the server inside a PayModel, and
 * reports the outcome through a CallPayBack. androidPay hands that string to alipayPay, which
 * checks connectivity and then calls the SDK's PayTask on a worker thread. The result comes back
 * as a Handler message, so the verdict is delivered on the thread that built this object. A "9000"
 * status with a good signature counts as success; any other status, or a bad signature, is logged
 * to the server through sendPayFailedInfo before failed() is called.
 */
package com.velbelio.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.velbelio.model.PayModel;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.TreeMap;

public class AlipayNewUtil {
    private static final String TAG = "AliPayUtil";

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public static final int RQF_PAY = 1;
    /**
     * What-code for the no-network path, which ends in cab.cancel() rather than cab.failed().
     */
    public static final int CANCEL = 2;

    /**
     * Built in the constructor without an explicit Looper, so it binds to the constructing
     * thread's Looper; that thread must have one, and every CallPayBack call runs on it.
     */
    private Handler alipayHandler;

    private Activity mActivity;
    private CallPayBack cab;
    private PayModel mPayModel;

    public AlipayNewUtil(Activity activity, final CallPayBack cab, final PayModel payModel) {
        this.mActivity = activity;
        this.cab = cab;
        this.mPayModel = payModel;
        alipayHandler = new Handler() {
            @SuppressWarnings("unused")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RQF_PAY:
                        // msg.obj is the raw string returned by PayTask.pay on the worker thread.
                        PayResult payResult = new PayResult((String) msg.obj);

                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                        String resultStatus = payResult.getResultStatus();
                        Log.d(TAG, resultStatus);
                        // "9000"为支付成功，则验签，支付成功后必须验签
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // Signature checking happens only on the success status, and isSignOk
                            // is read only after parseResult has filled it.
                            payResult.parseResult();
                            if (payResult.isSignOk) {
                                cab.success();
                            } else {
                                // A bad signature is reported through the same logging call as a
                                // non-success status, so the server log records both cases.
                                sendPayFailedInfo(resultStatus, payResult.toString(),
                                        "alipay", payModel.getOrderSn());
                                cab.failed();
                            }
                        }
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000":代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        else {
                            sendPayFailedInfo(resultStatus, payResult.toString(),
                                    "alipay", payModel.getOrderSn());
                            cab.failed();
                        }
                        break;
                    case CANCEL:
                        LogUtil.logDebugMessage(TAG, "cancel");
                        cab.cancel();
                        break;
                }
            }
        };
    }

    /**
     * Posts a failure record to the "paylog/log" endpoint, and the TreeMap sorts the keys as
     * content, order_sn, pay_type. For status "8000" the content is "8000-" followed by the
     * PayResult's toString text.
     */
    private void sendPayFailedInfo(String status, String reason, String payType, String orderSn) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("order_sn", orderSn);
        params.put("pay_type", payType);
        params.put("content", status + "-" + reason);
        NetWebManager.getInstance().request("paylog/log", params, false, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                response.isSuccess();
            }
        });
    }

    /**
     * The server-built sign_pars string is used as the complete request, so nothing is signed on
     * the device here.
     */
    public void androidPay() {
        alipayPay(mPayModel.getPayArr().getSign_pars());
    }

    /**
     * Builds the order info string from the server-provided pay parameters.
     */
    private String getOrderInfo() {
        // Joins each PayArr field as key="value" with "&" in alphabetical key order; e.g. charset
        // utf-8 and body Book start the string as _input_charset="utf-8"&body="Book". Values are
        // inserted as they are, without escaping.
        Log.e(TAG, mPayModel.getPayArr().getInputCharset());

        //编码格式
        String orderInfo = "_input_charset=\"" + mPayModel.getPayArr().getInputCharset() + "\"";
        //商品详情
        orderInfo += "&body=\"" + mPayModel.getPayArr().getBody() + "\"";
        //超时
        orderInfo += "&it_b_pay=\"" + mPayModel.getPayArr().getIt_b_pay() + "\"";
        //异步通知
        orderInfo += "&notify_url=\"" + mPayModel.getPayArr().getNotify_url() + "\"";
        //订单流水号
        orderInfo += "&out_trade_no=\"" + mPayModel.getPayArr().getOut_trade_no() + "\"";
        //约合作者身份ID
        orderInfo += "&partner=\"" + mPayModel.getPayArr().getPartner() + "\"";
        //支付类型
        orderInfo += "&payment_type=\"" + mPayModel.getPayArr().getPayment_type() + "\"";
        //签约卖家支付宝账号
        orderInfo += "&seller_id=\"" + mPayModel.getPayArr().getSeller_id() + "\"";

        //接口名称
        orderInfo += "&service=\"" + mPayModel.getPayArr().getService() + "\"";
        //商品标题
        orderInfo += "&subject=\"" + mPayModel.getPayArr().getSubject() + "\"";
        //总价
        orderInfo += "&total_fee=\"" + mPayModel.getPayArr().getTotal_fee() + "\"";

        return orderInfo;
    }

    /**
     * alipay
     */
    private void alipayPay(final String requestString) {
        // Without a network the payment is cancelled and the payment thread is not started.
        if (!AppUtils.isNetworkAvailable(mActivity)) {
            ToastUtil.showToast(mActivity, "需要连接网络");
            // Posting CANCEL through the handler, rather than calling cab.cancel() here, keeps the
            // callback on the handler's thread and runs it only after this method has returned.
            Message msgErr = alipayHandler.obtainMessage();
            msgErr.what = CANCEL;
            alipayHandler.sendMessage(msgErr);
            return;
        }
        // PayTask.pay blocks until the payment flow yields a result string, so it runs off the
        // calling thread.
        Thread payThread = new Thread() {
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(mActivity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(requestString);
                LogUtil.logInfo(TAG, "result = " + result);
                // The result is passed back as msg.obj so that the handler's RQF_PAY branch parses
                // it on its own thread.
                Message msg = alipayHandler.obtainMessage();
                msg.what = RQF_PAY;
                msg.obj = result;
                alipayHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        payThread.start();
    }
}
