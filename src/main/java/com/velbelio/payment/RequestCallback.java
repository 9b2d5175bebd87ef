/*
 * Callback whose success, list, page-count and extra hooks do nothing by default; subclasses must
 * implement only failure.
 */
package com.velbelio.payment;

import java.util.List;

/**
 * 请求回调
 */
public abstract class RequestCallback<T> {

	public void success(T t) {
	}

	public void success(List<T> t) {
	}

	// 分页，主要统计总页数
	public void countPage(int page) {
	}

	public void extraObject(Object... o) {
	}

	// 参数二为提示信息
	public abstract void failure(PaymentManager.PayStatus status, String msg);

}
