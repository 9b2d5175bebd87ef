/*
 * Prepares, signs and runs an Alipay payment for an Order, then reports the outcome through a
 * CallPayBack. androidPay starts a chain of asynchronous PaymentManager calls. First a risk-detect
 * string is signed by the server, then the decoded signature is sent with the order through
 * payOrder, and then a mobile-pay order string is signed and handed to the SDK's PayTask on a
 * worker thread. The tempTime field ties the chain together: getDetectInfo sets it and detectRisk
 * later sends it, so getDetectInfo must run first. A failure at any step shows a toast and posts
 * RQF_PAY to the handler.
 */
package com.velbelio.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.velbelio.model.Order;
import com.velbelio.payment.PaymentManager;
import com.velbelio.payment.RequestCallback;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AlipayUtil {
    private static final String TAG = "AliPayUtil";

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public static final int RQF_PAY = 1;
    public static final int CANCEL = 2;

    /**
     * Bound to the Looper of the thread that runs the constructor, so every CallPayBack call,
     * including those triggered by the network callbacks, is delivered on that thread.
     */
    private Handler alipayHandler;

    private Activity mActivity;
    private CallPayBack cab;

    public AlipayUtil(Activity activity, final CallPayBack cab) {
        this.mActivity = activity;
        this.cab = cab;
        alipayHandler = new Handler() {
            @SuppressWarnings("unused")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RQF_PAY:
                        PayResult payResult = new PayResult((String) msg.obj);

                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                        String resultStatus = payResult.getResultStatus();
                        // "9000"为支付成功，则验签，支付成功后必须验签
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // Only a "9000" status goes on to signature checking; any other
                            // status, including "8000", is reported as failed.
                            payResult.parseResult();
                            if (payResult.isSignOk) {
                                cab.success();
                            } else {
                                cab.failed();
                            }
                        }
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000":代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        else {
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
     * Starts the three-step server chain and returns at once; the result arrives later through the
     * handler.
     */
    public void androidPay(final Order order, final double price) {
        String detectInfo = getDetectInfo(order, price);
        signDetectString(order, price, detectInfo);
    }

    /**
     * The server's response body is URL-decoded as UTF-8 before it is passed to detectRisk as the
     * risk value; e.g. a body of a%3Db becomes a=b.
     */
    private void signDetectString(final Order order, final double price, String detectInfo) {
        PaymentManager.getInstance(mActivity).requestSignature(detectInfo, new RequestCallback<String>() {
            @Override
            public void success(String body) {
                try {
                    String encoded = URLDecoder.decode(body, "utf-8");
                    detectRisk(order, price, encoded);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(PaymentManager.PayStatus status, String message) {
                ToastUtil.showToast(mActivity, message);
                // Failures post RQF_PAY, not CANCEL, so they go through the same result branch as
                // a finished payment rather than the cancel branch.
                Message msgErr = alipayHandler.obtainMessage();
                msgErr.what = RQF_PAY;
                alipayHandler.sendMessage(msgErr);
            }
        });
    }

    private void detectRisk(final Order order, final double price, String signedString) {
        String risk = signedString;
        // tempTime is the timestamp that getDetectInfo placed in the detect string, so the server
        // receives the same value that was signed. The pay string is built and signed only when
        // payOrder succeeds.
        PaymentManager.getInstance(mActivity).payOrder(order, price, tempTime, risk, new RequestCallback<String>() {
            @Override
            public void success(String body) {
                String orderInfo = getOrderInfo(order, price);
                signString(orderInfo);
            }

            @Override
            public void failure(PaymentManager.PayStatus status, String message) {
                ToastUtil.showToast(mActivity, message);
                Message msgErr = alipayHandler.obtainMessage();
                msgErr.what = RQF_PAY;
                alipayHandler.sendMessage(msgErr);
            }
        });
    }


    /**
     * Appends the server's signature and sign_type "RSA" after the unsigned string; e.g. an
     * unsigned string X and signature S give X&sign="S"&sign_type="RSA", which is the full request
     * handed to PayTask.
     */
    private void signString(final String unsignString) {
        PaymentManager.getInstance(mActivity).requestSignature(unsignString, new RequestCallback<String>() {
            @Override
            public void success(String body) {
                LogUtil.logDebugMessage(TAG, unsignString + "&sign=\"" + body + "\"&sign_type=\"RSA\"");
                alipayPay(unsignString + "&sign=\"" + body + "\"&sign_type=\"RSA\"");
            }

            @Override
            public void failure(PaymentManager.PayStatus status, String message) {
                ToastUtil.showToast(mActivity, message);
                Message msgErr = alipayHandler.obtainMessage();
                msgErr.what = RQF_PAY;
                alipayHandler.sendMessage(msgErr);
            }
        });
    }

    /**
     * Set on each getDetectInfo call and read later by detectRisk, so it holds the timestamp of
     * the latest androidPay call.
     */
    private String tempTime;

    /**
     * Builds plain key=value pairs without quotes, unlike getOrderInfo, with keys in alphabetical
     * order; e.g. a price of 12.5 gives order_amount=12.5, since the double is appended in its
     * default string form.
     */
    private String getDetectInfo(Order order, double price) {
        tempTime = AppUtils.currentTimeString();
        String orderInfo = "_input_charset=utf-8";
        orderInfo += "&buyer_account_no=0";
        orderInfo += "&buyer_reg_date=2014-01-01";
        orderInfo += "&order_amount=" + price;
        orderInfo += "&order_credate_time=" + order.getCreatedOn();
        orderInfo += "&order_item_name=" + order.getDescription();
        orderInfo += "&order_no=" + order.getOrderSn();
        orderInfo += "&partner=YOUR_ALIPAY_PARTNER_ID";
        orderInfo += "&payment_type=1";
        orderInfo += "&scene_code=PAYMENT";
        orderInfo += "&service=alipay.security.risk.detect";
        orderInfo += "&terminal_type=APP";
        orderInfo += "&timestamp=" + tempTime;
        return orderInfo;
    }

    /**
     * Builds the unsigned order info string for the Alipay mobile pay service.
     */
    private String getOrderInfo(Order order, double price) {
        //编码格式
        String orderInfo = "_input_charset=\"utf-8\"";
        //商品详情
        orderInfo += "&body=\"" + order.getDescription() + "\"";

        //超时
        orderInfo += "&it_b_pay=\"1h\"";
        //异步通知
        orderInfo += "&notify_url=\"" + ApiConfig.alipayCallback + "\"";
        //订单流水号
        orderInfo += "&out_trade_no=\"" + order.getOrderSn() + "\"";
        //约合作者身份ID
        orderInfo += "&partner=\"YOUR_ALIPAY_PARTNER_ID\"";
        //支付类型
        orderInfo += "&payment_type=\"1\"";
        //签约卖家支付宝账号
        orderInfo += "&seller_id=\"seller@shop.example\"";

        //接口名称
        orderInfo += "&service=\"" + "mobile.securitypay.pay" + "\"";
        //商品标题
        orderInfo += "&subject=\"" + order.getDescription() + "\"";
        //总价
        orderInfo += "&total_fee=\"" + price + "\"";
        // Every value is wrapped in double quotes and the keys follow alphabetical order. body and
        // subject both take order.getDescription(), and total_fee uses the same double as the
        // detect string, e.g. 12.5 gives total_fee="12.5".
        return orderInfo;
    }

    /**
     * alipay
     */
    private void alipayPay(final String requestString) {
        // Without a network the payment ends with CANCEL and no PayTask is started.
        if (!AppUtils.isNetworkAvailable(mActivity)) {
            ToastUtil.showToast(mActivity, "需要连接网络");
            Message msgErr = alipayHandler.obtainMessage();
            msgErr.what = CANCEL;
            alipayHandler.sendMessage(msgErr);
            return;
        }
        // PayTask is built with the Activity and blocks in pay until a result string is available,
        // so it runs on its own thread and the result goes back through the handler.
        Thread payThread = new Thread() {
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(mActivity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(requestString);
                LogUtil.logInfo(TAG, "result = " + result);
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
