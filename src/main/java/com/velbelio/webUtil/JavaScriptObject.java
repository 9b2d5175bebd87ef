/*
 * Bridges WebView JavaScript calls to native screens and to the cart. The simple methods open a
 * user, goods, list or cart screen directly. addCart, buyNow and goCommentInput take a JSON
 * string, read its web_act code ("6", "3" or "10") and act only on a match. Any exception is
 * logged and swallowed, so the page gets no error. addCart merges the item into the locally saved
 * cart and broadcasts the change. buyNow posts to "cart/addCart" and opens order preparation.
 * buyNow and goCommentInput send logged-out users to login before parsing anything.
 */
package com.velbelio.webUtil;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.activity.CartActivity;
import com.velbelio.activity.CommentListActivity;
import com.velbelio.activity.OrderPrepareActivity;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CartGood;
import com.velbelio.model.CartListModel;
import com.velbelio.model.CartListRedTips;
import com.velbelio.model.CommonResponse;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;

import java.util.List;
import java.util.TreeMap;

public class JavaScriptObject {
	private Context mContext;

	public JavaScriptObject(Context context) {
		this.mContext = context;
	}

	@android.webkit.JavascriptInterface
	public void showUser(final String userId) {
		AppUtils.openUserPage(mContext, userId);
	}

	@android.webkit.JavascriptInterface
	public void showGood(final String goodId) {
		AppUtils.startShopNewGoodDetail(mContext, goodId, null);
	}

	/**
	 * The one-argument overload above is this call with a null source.
	 */
	@android.webkit.JavascriptInterface
	public void showGood(String goodId, String from) {
		AppUtils.startShopNewGoodDetail(mContext, goodId, from);
	}

	@android.webkit.JavascriptInterface
	public void showGoodsList(final String topicId) {
		AppUtils.startShopNewList(mContext, topicId);
	}

	@android.webkit.JavascriptInterface
	public void gocart() {
		mContext.startActivity(new Intent(mContext, CartActivity.class));
	}

	/**
	 * Despite its name, the argument is a JSON string such as
	 * {"web_act":"6","param":{"goods_id":12,"goods_sku_sn":"A1","amount":2}}.
	 */
	@android.webkit.JavascriptInterface
	public void addCart(final String goodsId) {
		try {
			JSONObject jsonObject = JSON.parseObject(goodsId);
			final String iactType = jsonObject.getString("web_act");
			if (iactType.equals("6")) {// 加入购物车
				JSONObject paramObj = jsonObject.getJSONObject("param");
				List<CartGood> modelList = AppUtils.loadCartList();
				// An entry matches on goods id (compared as text) and SKU; only the first match is
				// updated.
				for (CartGood cartModel : modelList) {
					if (String.valueOf(paramObj.getIntValue("goods_id")).equals(cartModel.getGoodsId())
							&& paramObj.getString("goods_sku_sn").equals(cartModel.getGoodsSkuSn())) {
						try {
							// The amounts are added, for example "3" plus 2 gives "5"; a stored
							// amount that is not a number is replaced by the incoming one.
							cartModel.setAmount("" + (Integer.parseInt(cartModel.getAmount()) + paramObj.getIntValue("amount")));
						} catch (NumberFormatException e) {
							cartModel.setAmount(String.valueOf(paramObj.getIntValue("amount")));
						}
						cartModel.setIsCheck("1");
						AppUtils.saveCartList(modelList);
						ToastUtil.showToast(mContext, "已加入购物车");
						LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.addcart"));
						// Returning here keeps the same goods and SKU from being added as a second
						// entry.
						return;
					}
				}
				// With no match, a new checked entry is appended with pack number "0" and an empty
				// pay note.
				CartGood newModel = new CartGood();
				newModel.setAmount(String.valueOf(paramObj.getIntValue("amount")));
				newModel.setGoodsId(String.valueOf(paramObj.getIntValue("goods_id")));
				newModel.setGoodsSkuSn(paramObj.getString("goods_sku_sn"));
				newModel.setPackNum("0");
				newModel.setIsCheck("1");
				newModel.setPayNote("");
				modelList.add(newModel);
				AppUtils.saveCartList(modelList);
				ToastUtil.showToast(mContext, "已加入购物车");
				LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.addcart"));
			}
		} catch (Exception e) {
			// Malformed JSON or a missing field only ends up in the log; the user sees no message.
			LogUtil.logError("jsInterfaceAddCart", e.getMessage(), e);
		}
	}

	@android.webkit.JavascriptInterface
	public void buyNow(final String goodsId) {
		try {
			if (!LCApplication.isLoggedIn()) {
				AppUtils.openLogin(mContext);
				return;
			}
			JSONObject jsonObject = JSON.parseObject(goodsId);
			final String iactType = jsonObject.getString("web_act");
			if (iactType.equals("3")) {// 立即购买
				JSONObject paramsObj = jsonObject.getJSONObject("param");

				TreeMap<String, String> params = new TreeMap<String, String>();
				// getIntValue turns a missing goods_id or amount into "0".
				params.put("goods_id", String.valueOf(paramsObj.getIntValue("goods_id")));
				params.put("amount", String.valueOf(paramsObj.getIntValue("amount")));
				params.put("goods_sku_sn", paramsObj.getString("goods_sku_sn"));
				params.put("buyNow", "1");
				if(!TextUtils.isEmpty(paramsObj.getString("page_code"))){
					params.put("page_code", paramsObj.getString("page_code"));
				}
				
				if(!TextUtils.isEmpty(NetWebManager.activeCode)){
					// The current active code goes along as active_code only when it is set.
					params.put("active_code", NetWebManager.activeCode);
				}
				
				NetWebManager.getInstance().request("cart/addCart", params, false, new NetWebManager.ResponseCallback() {
					@Override
					public void onResponse(ApiResponse response) {
						if(response.isSuccess()) {
							CommonResponse addCartResponse = JSON.parseObject(response.body, CommonResponse.class);
							CartListModel model = JSON.parseObject(addCartResponse.getItems(), CartListModel.class);
							// The order screen opens only when the server returns at least one
							// goods entry; otherwise nothing happens.
							if (model.getGoodsInfoList().size() > 0) { // 立即购买
								// Red tips are parsed only when is_show_tips is "1"; otherwise
								// whatever the model already holds is passed on.
								if (model.getIsShowTips().equals("1")) {
									CartListRedTips redTips = JSON.parseObject(model.getRedTips(), CartListRedTips.class);
									model.setCartListRedTips(redTips);
									if (!TextUtils.isEmpty(model.getCartListRedTips().getRedIdOne())) {
										model.getCartListRedTips().getBonusId();
									}
								}
								mContext.startActivity(OrderPrepareActivity.newIntent(mContext,
										model.getGoodsInfoList(), model.getCartListRedTips()));
							}
						} else {
							// On failure the server's error message is shown as a toast.
							ToastUtil.showToast(mContext, response.error.message);
						}
					}
				});
			}
		} catch (Exception e) {
			LogUtil.logError("jsInterfaceBuyNow", e.getMessage(), e);
		}

	}

	@android.webkit.JavascriptInterface
	public void goCommentInput(final String goodsId) {
		try {
			if (!LCApplication.isLoggedIn()) {
				AppUtils.openLogin(mContext);
				return;
			}
			JSONObject jsonObject = JSON.parseObject(goodsId);
			final String iactType = jsonObject.getString("web_act");
			// Code "10" opens the comment list for the given taid.
			if (iactType.equals("10")) {
				JSONObject paramsObj = jsonObject.getJSONObject("param");
				String api = paramsObj.getString("taid");
				mContext.startActivity(CommentListActivity.createIntent(mContext, api));
			}
		} catch (Exception e) {
			LogUtil.logError("jsInterfaceBuyNow", e.getMessage(), e);
		}

	}
}
