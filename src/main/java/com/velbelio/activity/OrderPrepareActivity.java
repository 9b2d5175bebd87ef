/*
 * Runs a checkout screen for a list of cart items. It shows the first two items and a control that
 * expands the rest, asks the server for a price breakdown, and loads the user's default address
 * and the red envelopes valid for these items. It then creates the order and passes the returned
 * payment data to a WeChat or Alipay helper. The price request is rebuilt each time from cartGoods
 * plus the shared couponCode and bonusId fields, so changing a coupon, envelope or identity status
 * means updating those fields and pricing again. orderPrice, address and payModel gate submission,
 * and payment outcomes return through PayResultCallback, which shows a success or failure dialog
 * leading to the order detail screen.
 */
package com.velbelio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.alipay.AlipayNewUtil;
import com.velbelio.alipay.CallPayBack;
import com.velbelio.alipay.WxpayNewUtil;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.model.AddressModel;
import com.velbelio.model.BonusItem;
import com.velbelio.model.CartGood;
import com.velbelio.model.CartListRedTips;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.OrderPriceModel;
import com.velbelio.model.PayModel;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.appcpa.Order;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.io.Serializable;
import java.util.List;
import java.util.TreeMap;

public class OrderPrepareActivity extends BaseSlidingActivity {
	private LayoutInflater inflater;

	/**
	 * Items received through the intent. bindCartGoods reads index 0 without a check, so the list
	 * must hold at least one item.
	 */
	private List<CartGood> cartGoods;

	private TextView totalPriceTv;
	private TextView promotionFeeTv;
	private TextView couponBonusTv;
	private TextView packFeeTv;
	private TextView saveFeeTv;
	private TextView payFeeTv;

	private View payDetailRl;

	private View wechatRl;
	private ImageView wechatSelectIv;
	private View alipayRl;
	private ImageView alipaySelectIv;

	private View redUseRl;
	private TextView redNumTv;

	private EditText noteEt;

	/**
	 * Red envelopes returned by bonus/bonusForCart. The field stays null until that request
	 * succeeds, which is why the price callbacks count it as zero when it is null.
	 */
	private List<BonusItem> bonusItems;
	/**
	 * Sent as coupon_sn. applyCoupon stores a code here only when the server returns a positive
	 * coupon fee, and picking a red envelope resets it to empty.
	 */
	private String couponCode;
	/**
	 * Selected red envelope, sent as red_envelope_sn. The price callbacks empty it when the server
	 * reports a zero envelope fee, so a rejected envelope is not sent again.
	 */
	private String bonusId;
	private String bonusName;
	/**
	 * Envelope amount as text, shown with bonusName in the form "name · amount元".
	 */
	private String redMoney;
	private CartListRedTips cartListRedTips;
	/**
	 * Latest price breakdown. submitOrder refuses to run while it is null, and it copies its
	 * total, pack and discount fees into the order request.
	 */
	private OrderPriceModel orderPrice;
	/**
	 * Payment data from order/securitypay. Once it is set, later pay taps skip order creation and
	 * only launch the chosen payment helper again.
	 */
	private PayModel payModel;
	/**
	 * Order record reported to TalkingData, with the amount in fen.
	 */
	private Order order;

	private View popupBg;
	private TextView cancelTv;
	private TextView confirmTv;

	private View couponInputPopupBg;
	private View couponInputLl;
	private EditText inputCouponEt;
	private TextView confirmUseTv;
	private View couponInputRl;
	private TextView couponNumTv;

	private View noAddressRl;
	private View addressRl;

	private CustomDialogFragment loadingDialog;

	private AddressModel address;
	private TextView addressUsernameTv;
	private TextView addressPhoneTv;
	private TextView addressTv;

	private ImageView goodImageIv;
	private TextView goodNameTv;
	private TextView goodNameSize;
	private TextView goodPriceSize;
	private TextView goodOriginPriceSize;
	private TextView goodAmountTv;

	private View secondGoodRl;
	private ImageView secondGoodImageIv;
	private TextView secondGoodNameTv;
	private TextView secondGoodNameSize;
	private TextView secondGoodPriceSize;
	private TextView secondGoodOriginPriceSize;
	private TextView secondGoodAmountTv;
	private LinearLayout otherGoodLl;
	private View goodMoreRl;
	private TextView otherMoreGoodTv;

	private TextView payTv;

	/**
	 * Holds "wxpay" or "alipay". It is sent as pay_type and also picks the payment helper;
	 * onResume forces it to "alipay" when WeChat is not installed.
	 */
	private String payType = "wxpay";
	// Set once the identity check has been completed, so later price loads skip it
	private boolean identifyDone = false;

	/**
	 * Looks up every view used later and wires only the listeners that need no loaded data. The
	 * pay, payment-method, more-goods, envelope and address listeners are attached later, once
	 * their data has been bound.
	 */
	private void initViews() {
		// The same dialog is shown for price, coupon and order requests and dismissed in each of
		// their callbacks.
		loadingDialog = CustomDialogFragment.newInstance(0);

		popupBg = findViewById(R.id.popup_bg);
		// The identity popup starts hidden, and showIdentifyPopup reveals it.
		popupBg.setVisibility(View.GONE);
		cancelTv = (TextView) findViewById(R.id.cancel_tv);
		confirmTv = (TextView) findViewById(R.id.confirm_tv);

		noAddressRl = findViewById(R.id.no_address_rl);
		addressRl = findViewById(R.id.address_rl);
		addressUsernameTv = (TextView) findViewById(R.id.address_username_tv);
		addressPhoneTv = (TextView) findViewById(R.id.address_phone_tv);
		addressTv = (TextView) findViewById(R.id.address_tv);

		goodImageIv = (ImageView) findViewById(R.id.good_image_iv);
		goodNameTv = (TextView) findViewById(R.id.good_name_tv);
		goodNameSize = (TextView) findViewById(R.id.good_name_size);
		goodPriceSize = (TextView) findViewById(R.id.good_price_size);
		goodOriginPriceSize = (TextView) findViewById(R.id.good_originprice_size);
		goodAmountTv = (TextView) findViewById(R.id.good_amount_tv);

		secondGoodRl = findViewById(R.id.second_good_rl);
		secondGoodImageIv = (ImageView) findViewById(R.id.second_good_image_iv);
		secondGoodNameTv = (TextView) findViewById(R.id.second_good_name_tv);
		secondGoodNameSize = (TextView) findViewById(R.id.second_good_name_size);
		secondGoodPriceSize = (TextView) findViewById(R.id.second_good_price_size);
		secondGoodOriginPriceSize = (TextView) findViewById(R.id.second_good_originprice_size);
		secondGoodAmountTv = (TextView) findViewById(R.id.second_good_amount_tv);
		otherGoodLl = (LinearLayout) findViewById(R.id.other_good_ll);
		goodMoreRl = findViewById(R.id.good_more_rl);
		otherMoreGoodTv = (TextView) findViewById(R.id.other_more_good_tv);

		totalPriceTv = (TextView) findViewById(R.id.total_price_tv);
		promotionFeeTv = (TextView) findViewById(R.id.promotion_fee_tv);
		couponBonusTv = (TextView) findViewById(R.id.coupon_bonus_tv);
		packFeeTv = (TextView) findViewById(R.id.pack_fee_tv);
		saveFeeTv = (TextView) findViewById(R.id.save_fee_tv);
		payFeeTv = (TextView) findViewById(R.id.pay_fee_tv);

		payDetailRl = findViewById(R.id.pay_detail_rl);

		wechatRl = findViewById(R.id.wechat_rl);
		wechatSelectIv = (ImageView) findViewById(R.id.wechat_select_iv);
		alipayRl = findViewById(R.id.alipay_rl);
		alipaySelectIv = (ImageView) findViewById(R.id.alipay_select_iv);

		couponNumTv = (TextView) findViewById(R.id.coupon_num_tv);

		couponInputRl = findViewById(R.id.coupon_input_rl);
		couponInputRl.setOnClickListener(this);

		noteEt = (EditText) findViewById(R.id.note_et);

		couponInputPopupBg = findViewById(R.id.coupon_input_popup_bg);
		couponInputPopupBg.setOnClickListener(this);
		couponInputLl = findViewById(R.id.coupon_input_ll);
		couponInputLl.setOnClickListener(this);
		inputCouponEt = (EditText) findViewById(R.id.input_coupon_et);
		inputCouponEt.setTypeface(LCApplication.getTypeface());
		// Hide the hint while the field has focus and restore it afterwards
		inputCouponEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				EditText textView = (EditText) view;
				if (hasFocus) {
					// The hint is parked in the view's tag so the focus-lost branch can put it
					// back. That branch relies on the view having gained focus at least once
					// before losing it.
					textView.setTag(textView.getHint().toString());
					textView.setHint("");
				} else {
					textView.setHint(textView.getTag().toString());
				}
			}
		});

		confirmUseTv = (TextView) findViewById(R.id.confirm_use_tv);
		confirmUseTv.setOnClickListener(this);

		redUseRl = findViewById(R.id.red_use_rl);
		redNumTv = (TextView) findViewById(R.id.red_num_tv);

		payTv = (TextView) findViewById(R.id.pay_tv);
	}

	/**
	 * Fills the fixed rows for the first one or two items and summarises the rest. With five
	 * items, for example, rows 0 and 1 are bound, and the more-goods row reads display_other_goods
	 * with 3 while otherGoodLl stays hidden until showMoreGoods runs.
	 */
	private void bindCartGoods() {
		CartGood good = cartGoods.get(0);
		ImageLoader.getInstance().displayImage(good.getGoodsImgIcon(), goodImageIv,
				LCApplication.getDefaultImageOptions());
		goodNameTv.setText(good.getGoodsName());
		goodNameSize.setText(good.getAttribute());
		goodAmountTv.setText("×" + good.getAmount());

		// An empty discount price means there is no promotion, so the shop price is shown alone.
		// Otherwise the discount price leads and the shop price is shown struck through beside it.
		if (TextUtils.isEmpty(good.getPromotion().getDiscountPrice())) {
			goodPriceSize.setText("￥" + good.getShopPrice());
			goodOriginPriceSize.setVisibility(View.GONE);
		} else {
			goodPriceSize.setText("￥" + good.getPromotion().getDiscountPrice());
			goodOriginPriceSize.setVisibility(View.VISIBLE);
			goodOriginPriceSize.setText("￥" + good.getShopPrice());
			TextPaint tp = goodOriginPriceSize.getPaint();
			tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}

		if (cartGoods.size() > 1) {
			CartGood second = cartGoods.get(1);
			secondGoodRl.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(second.getGoodsImgIcon(), secondGoodImageIv,
					LCApplication.getDefaultImageOptions());
			secondGoodNameTv.setText(second.getGoodsName());
			secondGoodNameSize.setText(second.getAttribute());
			secondGoodAmountTv.setText("×" + second.getAmount());

			if (TextUtils.isEmpty(second.getPromotion().getDiscountPrice())) {
				secondGoodPriceSize.setText("￥" + second.getShopPrice());
				secondGoodOriginPriceSize.setVisibility(View.GONE);
			} else {
				secondGoodPriceSize.setText("￥" + second.getPromotion().getDiscountPrice());
				secondGoodOriginPriceSize.setVisibility(View.VISIBLE);
				secondGoodOriginPriceSize.setText("￥" + second.getShopPrice());
				TextPaint tp = secondGoodOriginPriceSize.getPaint();
				tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
		} else {
			secondGoodRl.setVisibility(View.GONE);
		}

		if (cartGoods.size() > 2) {
			goodMoreRl.setVisibility(View.VISIBLE);
			goodMoreRl.setOnClickListener(this);
			otherMoreGoodTv.setText(getString(R.string.display_other_goods, cartGoods.size() - 2));
			otherGoodLl.setVisibility(View.GONE);
		} else {
			goodMoreRl.setVisibility(View.GONE);
			otherGoodLl.setVisibility(View.GONE);
		}

		// At this point bonusId can only have come from the intent extras. The label is rewritten
		// later by loadBonusList and by the price callbacks.
		if (!TextUtils.isEmpty(bonusId)) {
			redNumTv.setText(bonusName + " · " + redMoney + "元");
		}

		payDetailRl.setVisibility(View.VISIBLE);
		wechatRl.setVisibility(View.VISIBLE);
		alipayRl.setVisibility(View.VISIBLE);

		wechatRl.setOnClickListener(this);
		alipayRl.setOnClickListener(this);
		payTv.setOnClickListener(this);

		// Both marks are reset before the current payType gets the selected one, so exactly one
		// mark shows for either known value.
		wechatSelectIv.setImageResource(R.drawable.ic_cart_unselected);
		alipaySelectIv.setImageResource(R.drawable.ic_cart_unselected);
		if (payType.equals("wxpay")) {
			wechatSelectIv.setImageResource(R.drawable.ic_cart_selected);
		} else if (payType.equals("alipay")) {
			alipaySelectIv.setImageResource(R.drawable.ic_cart_selected);
		}
	}

	/**
	 * Builds the launch intent. The list is cast to Serializable, so the caller must pass a
	 * serializable List implementation. The envelope tips go under the key "bonusid", which
	 * onCreate reads back, and they may be null.
	 */
	public static Intent newIntent(Context context, List<CartGood> cartGoods, CartListRedTips cartListRedTips) {
		Intent intent = new Intent(context, OrderPrepareActivity.class);
		intent.putExtra("cartgoods", (Serializable) cartGoods);
		intent.putExtra("bonusid", cartListRedTips);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_prepare);
		inflater = LayoutInflater.from(this);

		setLeftIcon(R.drawable.actionbar_navigation_back);
		setTitleRes(R.string.order_detail);

		// A null cartListRedTips leaves bonusId, bonusName and redMoney null, which
		// TextUtils.isEmpty treats the same as no envelope.
		cartGoods = (List<CartGood>) getIntent().getSerializableExtra("cartgoods");
		cartListRedTips = (CartListRedTips) getIntent().getSerializableExtra("bonusid");
		if (cartListRedTips != null) {
			bonusId = cartListRedTips.getBonusId();
			bonusName = cartListRedTips.getName();
			redMoney = cartListRedTips.getRedMoney();
		}

		// The views must be looked up before bindCartGoods and the loaders write to them.
		initViews();
		bindCartGoods();
		// The three requests start one after another without waiting for each other. That is why
		// each callback checks bonusId or bonusItems itself instead of relying on the others.
		loadOrderPrice();
		loadDefaultAddress();
		loadBonusList();
	}

	/**
	 * Asks order/price for the breakdown of the current cart with the current coupon and envelope,
	 * then writes each fee into the summary rows.
	 */
	private void loadOrderPrice() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		loadingDialog.show(ft, "custom_loading_fragment");

		TreeMap<String, String> params = new TreeMap<String, String>();
		JSONArray jsonArrayUtil = new JSONArray();
		for (int i = 0; i < cartGoods.size(); i++) {
			CartGood good = cartGoods.get(i);
			JSONObject jsonMapper = new JSONObject();
			jsonMapper.fluentPut("cart_id", good.getCartId());
			jsonMapper.fluentPut("amount", good.getAmount());
			jsonMapper.fluentPut("pack_fee", good.getPackFee());
			jsonMapper.fluentPut("pay_note", good.getPayNote());
			// wrapper_id is "1" when the item's pack count parses to a positive integer and "0"
			// otherwise. For example, packNum "2" gives "1" and "0" gives "0".
			jsonMapper.fluentPut("wrapper_id", Integer.valueOf(good.getPackNum()) > 0 ? "1" : "0");
			jsonArrayUtil.add(jsonMapper);
		}
		params.put("carts", jsonArrayUtil.toJSONString());
		// The coupon and envelope keys are left out entirely when empty rather than sent blank.
		if (!TextUtils.isEmpty(couponCode)) {
			params.put("coupon_sn", couponCode);
		}
		if (!TextUtils.isEmpty(bonusId)) {
			params.put("red_envelope_sn", bonusId);
		}
		NetWebManager.getInstance().request("order/price", params, false, new NetWebManager.ResponseCallback() {
			@Override
			public void onResponse(ApiResponse response) {
				loadingDialog.dismiss();

				if (response.isSuccess()) {
					CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
					orderPrice = JSON.parseObject(commonResponse.getItems(), OrderPriceModel.class);
					// After a finished identity check, the server's flag is overridden so that
					// onPayClicked does not show the identity popup again.
					if (identifyDone) {
						orderPrice.setIsNeedIdentify(0);
					}

					totalPriceTv.setText("￥" + orderPrice.getTotalFee());

					// The promotion line adds the discount and full-cut amounts. For example, "5"
					// and "10.5" display as "-￥15.50"; both fields must parse as numbers.
					double promotion = Double.parseDouble(orderPrice.getPromotionFeeDiscount())
							+ Double.parseDouble(orderPrice.getPromotionFeeFullCut());
					promotionFeeTv.setText("-￥" + String.format("%.2f", promotion));

					// Coupon and envelope deductions share one line, in the same two-decimal
					// format.
					double couponBonus = Double.parseDouble(orderPrice.getCouponFee())
							+ Double.parseDouble(orderPrice.getRedEnvelopeFee());
					couponBonusTv.setText("-￥" + String.format("%.2f", couponBonus));

					packFeeTv.setText("+￥" + orderPrice.getPackageFee());
					saveFeeTv.setText("￥" + orderPrice.getDiscountFee());
					payFeeTv.setText("￥" + orderPrice.getPayFee());

					// The coupon row shows the fee only when it is positive; a zero or negative
					// fee leaves the row blank.
					if (Float.valueOf(orderPrice.getCouponFee()) > 0) {
						couponNumTv.setText(orderPrice.getCouponFee() + "元");
					} else {
						couponNumTv.setText("");
					}

					// A zero envelope fee means no envelope applies. The label goes back to the
					// available count, and bonusId is emptied so it is no longer sent.
					if (Float.valueOf(orderPrice.getRedEnvelopeFee()) == 0) {
						redNumTv.setText((bonusItems == null ? 0 : bonusItems.size()) + "个可用");
						bonusId = "";
					} else {
						redNumTv.setText(bonusName + " · " + redMoney + "元");
					}
				} else {
					// Error code 20010 goes to onBadToken, and any other error is shown as a toast
					// with the server's message.
					if (response.error.code == 20010) {
						onBadToken();
					} else {
						ToastUtil.showToast(OrderPrepareActivity.this, response.error.message);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, including after a payment app closes, so the WeChat
		// row is checked again each time.
		super.onResume();
		// WeChat pay is only offered when the WeChat app is available
		if (WXAPIFactory.createWXAPI(this, null).isWXAppInstalled()) {
			wechatRl.setAlpha(1f);
			wechatRl.setEnabled(true);
		} else {
			wechatRl.setAlpha(0.5f);
			wechatRl.setEnabled(false);
			payType = "alipay";
			wechatSelectIv.setImageResource(R.drawable.ic_cart_unselected);
			alipaySelectIv.setImageResource(R.drawable.ic_cart_selected);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				// The returned address replaces the current one only when the picker actually
				// supplied one.
				AddressModel addressModel = (AddressModel) data.getSerializableExtra("AddressModel");
				if (addressModel != null) {
					address = addressModel;
					addressUsernameTv.setText(address.getConsignee());
					addressPhoneTv.setText(address.getMobile());
					addressTv.setText(address.getAddress());

					noAddressRl.setVisibility(View.GONE);
					addressRl.setVisibility(View.VISIBLE);
				}
			} else if (requestCode == 1) {
				// Choosing an envelope drops any coupon, the reverse of applyCoupon dropping the
				// envelope, and then prices the order again.
				bonusId = data.getStringExtra("BonusId");
				redMoney = data.getStringExtra("RedMoney");
				bonusName = data.getStringExtra("Name");
				couponCode = "";

				loadOrderPrice();
			} else if (requestCode == 2) {
				if (!identifyDone) {
					identifyDone = true;
				}
				// orderPrice is dereferenced here. Request 2 starts only from the identity popup,
				// which onPayClicked shows only when orderPrice is non-null.
				orderPrice.setIsNeedIdentify(0);
				loadOrderPrice();
			}
		} else {
			if (requestCode == 0 && requestCode == 0) {
				// When the address picker returns without RESULT_OK, the default address is
				// fetched from the server again.
				loadDefaultAddress();
			}
		}
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.address_rl:
				startActivityForResult(AddressManageActivity.createIntent(this, true), 0);
				break;
			case R.id.no_address_rl:
				startActivityForResult(AddressManageActivity.createIntent(this, true), 0);
				break;
			// Cancelling only hides the identity popup, so the next pay tap shows it again.
			case R.id.cancel_tv:
				hidePopup();
				break;
			// Confirming closes the popup and opens the identity screen under request code 2. An
			// OK result from that screen sets identifyDone and prices the order again.
			case R.id.confirm_tv:
				hidePopup();
				startActivityForResult(IdentifyManageActivity.createIntent(this), 2);
				break;
			// Switching the payment method only updates payType and the check marks; the price is
			// not loaded again.
			case R.id.wechat_rl:
				payType = "wxpay";
				wechatSelectIv.setImageResource(R.drawable.ic_cart_selected);
				alipaySelectIv.setImageResource(R.drawable.ic_cart_unselected);
				break;
			case R.id.alipay_rl:
				payType = "alipay";
				wechatSelectIv.setImageResource(R.drawable.ic_cart_unselected);
				alipaySelectIv.setImageResource(R.drawable.ic_cart_selected);
				break;
			case R.id.red_use_rl:
				// Passes the loaded envelopes to the list screen, whose result arrives as request
				// code 1.
				startActivityForResult(CartBonusListActivity.createIntent(this, "", true, bonusItems), 1);
				break;
			case R.id.good_more_rl:
				showMoreGoods();
				break;
			case R.id.coupon_input_rl:
				// The background view contains the coupon input popup. Tapping the background
				// hides it, while the card itself also uses this listener with no case, so a tap
				// on the card is handled there and does not close it.
				couponInputPopupBg.setVisibility(View.VISIBLE);
				break;
			case R.id.coupon_input_popup_bg:
				couponInputPopupBg.setVisibility(View.GONE);
				break;
			case R.id.confirm_use_tv:
				// An empty coupon field is ignored and sends no request.
				if (inputCouponEt.getText().toString().length() > 0) {
					applyCoupon(inputCouponEt.getText().toString());
				}
				break;
			case R.id.pay_tv:
				onPayClicked();
				break;
			default:
				break;
		}
	}

	/**
	 * Prices the cart with the typed code and no envelope. Unlike loadOrderPrice, it always sends
	 * both keys and commits couponCode only after seeing the response.
	 */
	private void applyCoupon(final String text) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		loadingDialog.show(ft, "custom_loading_fragment");

		TreeMap<String, String> params = new TreeMap<String, String>();
		JSONArray jsonArrayUtil = new JSONArray();
		for (int i = 0; i < cartGoods.size(); i++) {
			CartGood good = cartGoods.get(i);
			JSONObject jsonMapper = new JSONObject();
			jsonMapper.fluentPut("cart_id", good.getCartId());
			jsonMapper.fluentPut("amount", good.getAmount());
			jsonMapper.fluentPut("pack_fee", good.getPackFee());
			jsonMapper.fluentPut("pay_note", good.getPayNote());
			jsonMapper.fluentPut("wrapper_id", Integer.valueOf(good.getPackNum()) > 0 ? "1" : "0");
			jsonArrayUtil.add(jsonMapper);
		}
		params.put("carts", jsonArrayUtil.toJSONString());

		// A coupon replaces any selected red envelope
		params.put("coupon_sn", text);
		// An empty red_envelope_sn is sent explicitly here, whereas loadOrderPrice leaves the key
		// out when it has no envelope.
		params.put("red_envelope_sn", "");

		NetWebManager.getInstance().request("order/price", params, false, new NetWebManager.ResponseCallback() {
			@Override
			public void onResponse(ApiResponse response) {
				loadingDialog.dismiss();

				if (response.isSuccess()) {
					CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
					orderPrice = JSON.parseObject(commonResponse.getItems(), OrderPriceModel.class);
					if (identifyDone) {
						orderPrice.setIsNeedIdentify(0);
					}

					totalPriceTv.setText("￥" + orderPrice.getTotalFee());

					double promotion = Double.parseDouble(orderPrice.getPromotionFeeDiscount())
							+ Double.parseDouble(orderPrice.getPromotionFeeFullCut());
					promotionFeeTv.setText("-￥" + String.format("%.2f", promotion));

					double couponBonus = Double.parseDouble(orderPrice.getCouponFee())
							+ Double.parseDouble(orderPrice.getRedEnvelopeFee());
					couponBonusTv.setText("-￥" + String.format("%.2f", couponBonus));

					packFeeTv.setText("+￥" + orderPrice.getPackageFee());
					saveFeeTv.setText("￥" + orderPrice.getDiscountFee());
					payFeeTv.setText("￥" + orderPrice.getPayFee());

					// The entered code is kept only when it actually lowered the price. A code
					// with no effect clears couponCode, matching the price just loaded.
					if (Float.valueOf(orderPrice.getCouponFee()) > 0) {
						couponCode = text;
						couponNumTv.setText(orderPrice.getCouponFee() + "元");
					} else {
						couponCode = "";
						couponNumTv.setText("");
					}

					// With a zero envelope fee, all three envelope fields are cleared, so later
					// labels and requests carry no envelope.
					if (Float.valueOf(orderPrice.getRedEnvelopeFee()) == 0) {
						redNumTv.setText((bonusItems == null ? 0 : bonusItems.size()) + "个可用");
						bonusId = "";
						redMoney = "";
						bonusName = "";
					}

					// The coupon popup closes only on success; after an error it stays open with
					// the typed code still in place.
					couponInputPopupBg.setVisibility(View.GONE);
				} else {
					if (response.error.code == 20010) {
						onBadToken();
					} else {
						ToastUtil.showToast(OrderPrepareActivity.this, response.error.message);
					}
				}
			}
		});
	}

	/**
	 * Inflates one row for each item from index 2 onward. The more-goods row hides itself first,
	 * so it cannot be tapped again to add duplicate rows.
	 */
	private void showMoreGoods() {
		goodMoreRl.setVisibility(View.GONE);
		otherGoodLl.setVisibility(View.VISIBLE);

		for (int i = 2; i < cartGoods.size(); i++) {
			// Rows are inflated with no parent, so addView supplies full-width, wrap-height layout
			// params.
			View view = inflater.inflate(R.layout.vw_order_good_item, null);
			bindOtherGoodItem(cartGoods.get(i), view);
			otherGoodLl.addView(view, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Binds one expanded row. Unlike the first two rows, it shows the raw shop price with no
	 * currency sign and no promotion price.
	 */
	private void bindOtherGoodItem(CartGood good, View view) {
		TextView goodNameTv = (TextView) view.findViewById(R.id.good_name_tv);
		goodNameTv.setText(good.getGoodsName());
		ImageView imageView = (ImageView) view.findViewById(R.id.good_image_iv);
		ImageLoader.getInstance().displayImage(good.getGoodsImgIcon(), imageView,
				LCApplication.getDefaultImageOptions());
		TextView nameSizeTv = (TextView) view.findViewById(R.id.good_name_size);
		nameSizeTv.setText(good.getAttribute());
		TextView goodPriceTv = (TextView) view.findViewById(R.id.good_price_size);
		goodPriceTv.setText(good.getShopPrice());
		TextView goodAmount = (TextView) view.findViewById(R.id.good_amount_tv);
		goodAmount.setText("×" + good.getAmount());
	}

	/**
	 * Sends only the cart id and amount of each item, under the "data" key, to bonus/bonusForCart.
	 * No loading dialog is shown for this request.
	 */
	private void loadBonusList() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		JSONArray jsonArrayUtil = new JSONArray();
		for (int i = 0; i < cartGoods.size(); i++) {
			CartGood good = cartGoods.get(i);
			JSONObject jsonMapper = new JSONObject();
			jsonMapper.fluentPut("cart_id", good.getCartId());
			jsonMapper.fluentPut("amount", good.getAmount());
			jsonArrayUtil.add(jsonMapper);
		}
		params.put("data", jsonArrayUtil.toJSONString());
		NetWebManager.getInstance().request("bonus/bonusForCart", params, true, new NetWebManager.ResponseCallback() {
			@Override
			public void onResponse(ApiResponse response) {
				if (response.isSuccess()) {
					CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
					bonusItems = JSON.parseArray(commonResponse.getItems(), BonusItem.class);

					// The envelope row becomes clickable only when at least one envelope is
					// available; with none, it stays inert and reads "0个可用红包".
					if (bonusItems.size() > 0) {
						redUseRl.setOnClickListener(OrderPrepareActivity.this);
						// If an envelope was preselected through the intent, its name and amount
						// are shown instead of the count.
						if (TextUtils.isEmpty(bonusId)) {
							redNumTv.setText(bonusItems.size() + "个可用");
						} else {
							redNumTv.setText(bonusName + " · " + redMoney + "元");
						}
					} else {
						redNumTv.setText("0个可用红包");
					}
				} else {
					if (response.error.code == 20010) {
						onBadToken();
					} else {
						ToastUtil.showToast(OrderPrepareActivity.this, response.error.message);
					}
				}
			}
		});
	}

	/**
	 * Takes the first address the server returns as the order address and switches between the
	 * address row and the empty placeholder. Passing null params sends no request fields.
	 */
	private void loadDefaultAddress() {
		NetWebManager.getInstance().request("user/myAddress", null, true, new NetWebManager.ResponseCallback() {
			@Override
			public void onResponse(ApiResponse response) {
				if (response.isSuccess()) {
					CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
					List<AddressModel> addressModels = JSON.parseArray(commonResponse.getItems(), AddressModel.class);
					if (addressModels.size() > 0) {
						noAddressRl.setVisibility(View.GONE);
						addressRl.setVisibility(View.VISIBLE);
						address = addressModels.get(0);
						addressUsernameTv.setText(address.getConsignee());
						addressPhoneTv.setText(address.getMobile());
						addressTv.setText(address.getAddress());
					} else {
						address = null;
						noAddressRl.setVisibility(View.VISIBLE);
						addressRl.setVisibility(View.GONE);
					}

					// Both rows get the listener only after a successful load, so taps before then
					// do nothing.
					noAddressRl.setOnClickListener(OrderPrepareActivity.this);
					addressRl.setOnClickListener(OrderPrepareActivity.this);
				} else {
					if (response.error.code == 20010) {
						onBadToken();
					} else {
						ToastUtil.showToast(OrderPrepareActivity.this, response.error.message);
					}
				}
			}
		});
	}

	/**
	 * popupBg is given this listener, but onClick has no case for it, so tapping outside the two
	 * buttons leaves the popup open.
	 */
	private void showIdentifyPopup() {
		popupBg.setVisibility(View.VISIBLE);
		popupBg.setOnClickListener(this);
		cancelTv.setOnClickListener(this);
		confirmTv.setOnClickListener(this);
	}

	private void hidePopup() {
		popupBg.setVisibility(View.GONE);
	}

	/**
	 * An isNeedIdentify value of 1 leads to the identity popup. Any other value, or a missing
	 * price, goes to submitOrder, which rejects a missing price itself.
	 */
	private void onPayClicked() {
		if (orderPrice != null && orderPrice.getIsNeedIdentify() == 1) {
			showIdentifyPopup();
		} else {
			submitOrder();
		}
	}

	private void submitOrder() {
		// An order was already created; only the payment has to be retried
		if (payModel != null) {
			if (payType.equals("wxpay")) {
				new WxpayNewUtil(this, new PayResultCallback(), payModel).androidPay();
			} else if (payType.equals("alipay")) {
				new AlipayNewUtil(this, new PayResultCallback(), payModel).androidPay();
			}

			return;
		}

		// These checks run only when no order exists yet. An address and a price must both be
		// present before order/securitypay is called.
		if (address == null) {
			ToastUtil.showToast(this, "请选择地址");
			return;
		}

		if (orderPrice == null) {
			ToastUtil.showToast(this, "未正常获取到商品价格");
			return;
		}

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		loadingDialog.show(ft, "custom_loading_fragment");

		// The cart array is built the same way as for order/price, and the totals come from the
		// last price response, so the order carries the figures shown on screen.
		TreeMap<String, String> params = new TreeMap<String, String>();
		JSONArray jsonArrayUtil = new JSONArray();
		for (int i = 0; i < cartGoods.size(); i++) {
			CartGood good = cartGoods.get(i);
			JSONObject jsonMapper = new JSONObject();
			jsonMapper.fluentPut("cart_id", good.getCartId());
			jsonMapper.fluentPut("amount", good.getAmount());
			jsonMapper.fluentPut("pack_fee", good.getPackFee());
			jsonMapper.fluentPut("pay_note", good.getPayNote());
			jsonMapper.fluentPut("wrapper_id", Integer.valueOf(good.getPackNum()) > 0 ? "1" : "0");
			jsonArrayUtil.add(jsonMapper);
		}
		params.put("carts", jsonArrayUtil.toJSONString());

		// couponCode and bonusId are sent exactly as they stand, including when empty.
		params.put("coupon_sn", couponCode);
		params.put("red_envelope_sn", bonusId);
		params.put("pay_type", payType);
		params.put("address_id", address.getAddressId());
		params.put("total_fee", orderPrice.getTotalFee());
		params.put("total_pack_fee", orderPrice.getPackageFee());
		params.put("total_discount_fee", orderPrice.getDiscountFee());
		params.put("note", noteEt.getText().toString());
		// An active code is added only when one is set.
		if (!TextUtils.isEmpty(NetWebManager.activeCode)) {
			params.put("active_code", NetWebManager.activeCode);
		}

		NetWebManager.getInstance().request("order/securitypay", params, true, new NetWebManager.ResponseCallback() {
			@Override
			public void onResponse(ApiResponse response) {
				loadingDialog.dismiss();

				if (response.isSuccess()) {
					// The order_gen broadcast is sent as soon as the order exists, before any
					// payment result arrives.
					LCApplication.getLocalBroadcastManager()
							.sendBroadcast(
									new Intent("com.velbelio.intent.action.order_gen"));

					CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
					payModel = JSON.parseObject(commonResponse.getItems(), PayModel.class);
					// The pay fee in yuan is converted to whole fen for TalkingData. For example,
					// "12.5" times 100 gives 1250, and any fraction of a fen is truncated by the
					// int cast.
					order = Order.createOrder(payModel.getOrderSn(), (int) (Double.parseDouble(payModel.getPayFee()) * 100), "CNY");
					// TalkingData reporting is skipped when there is no current user, but payment
					// still proceeds.
					if (LCApplication.getCurrentUser() != null) {
						TalkingDataAppCpa.onPlaceOrder(LCApplication.getCurrentUser().getUserId(), order);
					}
					// A zero pay fee needs no payment helper and goes straight to the success
					// dialog.
					if (Double.parseDouble(payModel.getPayFee()) == 0) {
						Dialog dialog = createPaySuccessDialog();
						dialog.show();
					} else if (payType.equals("wxpay")) {
						new WxpayNewUtil(OrderPrepareActivity.this, new PayResultCallback(),
								payModel).androidPay();
					} else if (payType.equals("alipay")) {
						new AlipayNewUtil(OrderPrepareActivity.this, new PayResultCallback(),
								payModel).androidPay();
					}
				} else {
					if (response.error.code == 20010) {
						onBadToken();
					} else {
						ToastUtil.showToast(OrderPrepareActivity.this, response.error.message);
					}
				}
			}
		});
	}

	/**
	 * Both buttons dismiss the dialog, open the order detail for payModel's order id with the flag
	 * true, and close the checkout. setCancelable(false) means back presses and outside taps
	 * cannot dismiss it.
	 */
	private Dialog createPaySuccessDialog() {
		View dialogView = inflater.inflate(R.layout.order_pay_done_dialog, null);

		final Dialog dialog = new Dialog(asActivity(), R.style.selectorDialog);
		dialog.setContentView(dialogView);

		View orderAllBtn = dialogView.findViewById(R.id.cancel);
		View checkOrderBtn = dialogView.findViewById(R.id.check_order_tv);

		orderAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				asActivity().startActivity(
						OrderDetailActivity.newIntent(asActivity(), payModel.getOrderId(), true));
				asActivity().finish();
			}
		});
		checkOrderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				asActivity().startActivity(
						OrderDetailActivity.newIntent(asActivity(), payModel.getOrderId(), true));
				asActivity().finish();
			}
		});

		dialog.setCancelable(false);

		return dialog;
	}

	/**
	 * Shows payModel's notice string and opens the order detail with the flag false. payModel is
	 * set whenever this runs, because PayResultCallback instances are created only after an order
	 * exists.
	 */
	private Dialog createPayFailDialog() {
		View dialogView = inflater.inflate(R.layout.order_pay_fail_dialog, null);

		final Dialog dialog = new Dialog(asActivity(), R.style.selectorDialog);
		dialog.setContentView(dialogView);

		TextView descTv = (TextView) dialogView.findViewById(R.id.failed_tv);
		descTv.setText(payModel.getPayNoticeStr());
		View checkOrderBtn = dialogView.findViewById(R.id.check_order_tv);
		checkOrderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				asActivity().startActivity(
						OrderDetailActivity.newIntent(asActivity(), payModel.getOrderId(), false));
				asActivity().finish();
			}
		});

		dialog.setCancelable(false);

		return dialog;
	}

	/**
	 * Receives the outcome from the payment helper, and cancel and failure are handled the same
	 * way. Success reports to TalkingData using the same fen conversion, shows the success dialog
	 * and broadcasts order_pay_done.
	 */
	public class PayResultCallback implements CallPayBack {
		@Override
		public void success() {
			// Reporting is skipped when there is no current user, but the dialog and the broadcast
			// still follow.
			if (LCApplication.getCurrentUser() != null) {
				TalkingDataAppCpa.onOrderPaySucc(LCApplication.getCurrentUser().getUserId(), payModel.getOrderSn(), (int) (Double.parseDouble(payModel.getPayFee()) * 100), "CNY", payType);
			}
			Dialog dialog = createPaySuccessDialog();
			dialog.show();

			LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.order_pay_done"));
		}

		@Override
		public void cancel() {
			Dialog dialog = createPayFailDialog();
			dialog.show();
		}

		@Override
		public void failed() {
			Dialog dialog = createPayFailDialog();
			dialog.show();
		}
	}
}
