/*
 * Callbacks the Alipay helpers use to report success, failure or cancel.
 */
package com.velbelio.alipay;

public interface CallPayBack {

    /**
     * 支付成功
     */
    void success();

    /**
     * 支付失败
     */
    void failed();

    /**
     * 支付取消
     */
    void cancel();
}
