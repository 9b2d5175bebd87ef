/*
 * Lets a logged-in user pick one value for each SKU attribute type of a good, choose a quantity,
 * and then either add that SKU to the cart or buy it at once. onCreate takes the good and starting
 * SkuInv from static fields, and renderSkuItems seeds the selections map from that SkuInv and
 * draws wrapped rows of options for each type. Each tap updates selections, restyles that type's
 * options and searches the good's SkuInv list for a match. updateConfirmButton turns stock and the
 * typed amount into stockState, which gates submitCart; the server reply then finishes the screen
 * or opens the gift or settlement screen.
 */
package com.velbelio.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.LoadingFragment;
import com.velbelio.manager.ApiClient;
import com.velbelio.manager.ApiClient.ApiError;
import com.velbelio.manager.ColorManager;
import com.velbelio.manager.RequestCallback;
import com.velbelio.model.CartItem;
import com.velbelio.model.CartItemsExtra;
import com.velbelio.model.Good;
import com.velbelio.model.Sku;
import com.velbelio.model.SkuAttr;
import com.velbelio.model.SkuInv;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SkuSelectActivity extends BaseSlidingActivity implements View.OnClickListener {
	private Good good;
	private EditText amountEditText;
	/**
	 * Starting SKU, read only by renderSkuItems to seed selections, stock and SKU number; later
	 * choices are looked up in good's SkuInv list instead.
	 */
	private SkuInv skuInv;
	/**
	 * Sent as sku_sn; findMatchingSku sets it to null when no SkuInv fits the selection.
	 */
	private String goodsSkuSn;
	private View bottomBar;
	private TextView confirmText;
	private LoadingFragment loadingFragment;

	/**
	 * Read from the is_intocart extra: true posts to cart/new and closes, false posts to
	 * cart/new_pay and moves on to the gift or settlement screen.
	 */
	private boolean isIntoCart;
	private LinearLayout skuContainer;
	private LayoutInflater inflater;
	private Paint paint;

	/**
	 * Margins for colour items (16dp right), text items (10dp right) and each wrapped row (10dp
	 * top); built once in onCreate and shared by every added view.
	 */
	private LinearLayout.LayoutParams params;
	private LinearLayout.LayoutParams textItemParams;
	private LinearLayout.LayoutParams rowParams;
	/**
	 * Theme colour and stroke drawable from ColorManager, set in bindViews; they mark the chosen
	 * option and the enabled confirm text.
	 */
	private int selectedColor;
	private int selectedBackground;
	private int stockState; // 0: in stock, 1: sold out, 2: out of stock,

	/**
	 * Insertion order comes from the starting SkuInv's typeKeys, and findMatchingSku joins keys in
	 * this same order, so it must match the key order inside every SkuInv.
	 */
	private LinkedHashMap<String, String> selections = new LinkedHashMap<String, String>(); // <type_id, attr_id>
	/**
	 * Unselected look that highlightSelected restores: image items grey their caption, and text
	 * items use the dark text colour.
	 */
	private int unselectedBackground = R.drawable.sku_stroke_transparent;
	private int unselectedImageTextColor = 0xffa6a6a6;
	private int unselectedTextColor = 0xff363231;
	private int stockAmount = -1; // -1 means not init
	/**
	 * The good and its starting SKU arrive through these static fields, not the intent. onCreate
	 * reads both and clears pendingGood; a recreated screen takes the good from its saved state.
	 */
	public static Good pendingGood;
	public static SkuInv pendingSkuInv;

	/**
	 * Must run after onCreate has created loadingFragment.
	 */
	public void showLoading() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(4097); // open transition
		loadingFragment.show(transaction, "custom_loading_fragment");
	}

	/**
	 * dismissAllowingStateLoss lets the dialog close from a network callback even after the
	 * activity state has been saved.
	 */
	public void hideLoading() {
		loadingFragment.dismissAllowingStateLoss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a login, this branch opens the login screen and finishes before any layout is
		// set, so none of the fields below are filled.
		if (!LCApplication.isLoggedIn()) {
			AppUtils.openLogin(this);
			finish();
		} else {
			// A fresh start takes the static pendingGood, and a restore takes the serialized good;
			// skuInv comes from pendingSkuInv in both cases.
			good = savedInstanceState == null ? pendingGood : (Good) savedInstanceState.getSerializable("good");
			skuInv = pendingSkuInv;
			pendingGood = null;
			isIntoCart = getIntent().getBooleanExtra("is_intocart", false);
			setContentView(R.layout.sku_selected);
			// Created once and reused by submitCart, which replaces its message.
			loadingFragment = LoadingFragment.newInstance(0);
			loadingFragment.setMessage(getString(R.string.getting_amount));
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = AppUtils.dpToPx(this, 16.0F);
			textItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textItemParams.rightMargin = AppUtils.dpToPx(this, 10.0F);
			rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rowParams.topMargin = AppUtils.dpToPx(this, 10.0F);
			inflater = LayoutInflater.from(this);
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.mainTitleLayout);
			final TextView tv_title = (TextView) titleLayout.findViewById(R.id.tv_title);
			// good must be non-null by now, from either source above.
			tv_title.setText(good.getGoodsName());

			setLeftIcon(R.drawable.actionbar_navigation_back);

			// bindViews must run before renderSkuItems, because renderSkuItems ends in
			// updateConfirmButton, which needs confirmText, amountEditText and selectedColor.
			bindViews();

			skuContainer = (LinearLayout) findViewById(R.id.sku_item_layout);
			renderSkuItems();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("good", good);
	}

	/**
	 * Looks up the theme colours, wires the +/- buttons and the bottom bar, and hides the gift row
	 * when the good's isGift value is "0".
	 */
	private void bindViews() {
		selectedColor = ColorManager.getInstance().getDefaultColor();
		selectedBackground = ColorManager.getInstance().getDrawableIDByNameOffset("sku_stroke");

		TextView addTextView = (TextView) findViewById(R.id.amount_add);
		TextView minusTextView = (TextView) findViewById(R.id.amount_minus);

		addTextView.setTypeface(LCApplication.getFontAwesomeTypeface(this));
		addTextView.setOnClickListener(this);

		minusTextView.setTypeface(LCApplication.getFontAwesomeTypeface(this));
		minusTextView.setOnClickListener(this);
		
		View giftLayout = findViewById(R.id.gift_layout);
		if(good.getIsGift().equals("0"))
		{
			giftLayout.setVisibility(View.GONE);
		}
		
		addTextView.setOnClickListener(this);
		amountEditText = (EditText) findViewById(R.id.amount_edittext);
		confirmText = (TextView) findViewById(R.id.confirm_text);

		bottomBar = findViewById(R.id.bottom_actionbar);
		bottomBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only stockState 0 submits; taps while the selection is sold out or over stock
				// are ignored.
				if (stockState == 0) {
					submitCart();
				}
			}
		});
	}
	/**
	 * Sends the typed amount and the current goodsSkuSn; the endpoint and what follows depend on
	 * isIntoCart. The loading dialog stays up until one of the callbacks hides it.
	 */
	private void submitCart() {
		loadingFragment.setMessage("正在载入");
		showLoading();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("amount", amountEditText.getText().toString());
		requestParams.put("sku_sn", goodsSkuSn);
		if (isIntoCart) {
			MobclickAgent.onEvent(this.getApplicationContext(), "sku_into_cart");
			ApiClient.getInstance(this).request(ApiConfig.baseUrl + "cart/new", requestParams, false, new RequestCallback() {
				@Override
				public void success(Object result) {
					handleCartResult((String) result);
				}

				@Override
				public void failure(ApiError error, String msg) {
					// A bad token goes to onBadToken instead of a toast. The loading dialog is
					// hidden on either path.
					if (error == ApiError.BAD_TOKEN) {
						onBadToken();
					} else {
						ToastUtil.showToast(SkuSelectActivity.this, msg);
					}
					hideLoading();
				}

				// The response text is not read: a successful add simply closes this screen.
				public void handleCartResult(String result) {
					hideLoading();
					finish();
				}
			});
		} else {
			MobclickAgent.onEvent(this.getApplicationContext(), "sku_buy");
			ApiClient.getInstance(this).request(ApiConfig.baseUrl + "cart/new_pay", requestParams, false, new RequestCallback() {
				@Override
				public void success(Object result) {
					handleCartResult((String) result);
				}

				@Override
				public void failure(ApiError error, String msg) {
					if (error == ApiError.BAD_TOKEN) {
						onBadToken();
					} else {
						ToastUtil.showToast(SkuSelectActivity.this, msg);
					}
					hideLoading();
				}

				// Parses the reply as one CartItem and wraps it in a one-item CartItemsExtra under
				// cart_items. A gift item goes to GiftActivity, and any other item goes to
				// SettleMentActivity; this screen stays open underneath.
				public void handleCartResult(String result) {
					hideLoading();
					CartItem cartItem = JSON.parseObject(result, CartItem.class);
					
					if(cartItem.isGift()){//赠品选择
						Intent intent = new Intent(SkuSelectActivity.this, GiftActivity.class);
						
						CartItemsExtra mItem = new CartItemsExtra();
						List<CartItem> citems = new ArrayList<CartItem>();
						citems.add(cartItem);
						mItem.setCartItems(citems);
						intent.putExtra("cart_items", mItem);
						
						SkuSelectActivity.this.startActivity(intent);
					}
					else{
						
						Intent intent = new Intent(SkuSelectActivity.this,SettleMentActivity.class);
						
						CartItemsExtra mItem = new CartItemsExtra();
						List<CartItem> citems = new ArrayList<CartItem>();
						citems.add(cartItem);
						mItem.setCartItems(citems);
						intent.putExtra("cart_items", mItem);
						
						SkuSelectActivity.this.startActivity(intent);
					}
				}
			});
		}
	}
	/**
	 * Rebuilds the picker from scratch. It first seeds selections by pairing the comma-split keys
	 * by index, so "3,7" and "12,41" give 3→12 and 7→41, and both strings need the same count.
	 * Every type in good's SkuInfoList must then be in selections, since each option is compared
	 * with selections.get(typeId).
	 */
	private void renderSkuItems() {
		skuContainer.removeAllViews();
		String typeKeys = skuInv.getTypeKeys();
		String attrKeys = skuInv.getAttrKeys();
		String[] typeKeyArr = typeKeys.split(",");
		String[] attrKeyArr = attrKeys.split(",");
		for (int i = 0; i < typeKeyArr.length; i++) {
			selections.put(typeKeyArr[i], attrKeyArr[i]);
		}
		stockAmount = skuInv.getAmount();
		goodsSkuSn = skuInv.getGoodsSkuSn();
		
		for (int i = 0; i < good.getSkuInfoList().size(); i++) {
			Sku skuInfo = good.getSkuInfoList().get(i);
			LinearLayout item = (LinearLayout) inflater.inflate(R.layout.sku_item, null);
			// This local shadows the selections map, so inside the loop the map is reached as
			// this.selections; the group is tagged with typeId at the end for the click listener.
			ViewGroup selections = (ViewGroup) item.findViewById(R.id.sku_item_select_layout);
			TextView title = (TextView) item.findViewById(R.id.sku_title);
			title.setText(skuInfo.getTypeName());
			LinearLayout row = new LinearLayout(asActivity());
			row.setOrientation(LinearLayout.HORIZONTAL);
			// Colour types show an image with a caption, and other types show a text chip.
			if (skuInfo.getIsColor() == 1) {
				int rowWidth = 0;
				for (int j = 0; j < skuInfo.getAttrList().size(); j++) {
					SkuAttr skuAttr = skuInfo.getAttrList().get(j);
					View imageItem = inflater.inflate(R.layout.sku_color_item_item, null);
					ImageView imageView = (ImageView) imageItem.findViewById(R.id.color_image);
					ImageLoader.getInstance().displayImage(skuAttr.getImgPath(), imageView, LCApplication.getDefaultImageOptions());
					TextView colorTextView = (TextView) imageItem.findViewById(R.id.color_image_name);
					colorTextView.setText(skuAttr.getAttrName());
					// The first item always goes on the first row. Each colour item adds 71, and a
					// new row starts once rowWidth + 55 passes 300: after 284, 339 wraps, so four
					// colour items fit per row.
					if (j != 0 && rowWidth != 0 && rowWidth + 55 > 300) {
						selections.addView(row, rowParams);
						row = new LinearLayout(asActivity());
						row.setOrientation(LinearLayout.HORIZONTAL);
						rowWidth = 0;
					}
					row.addView(imageItem, params);
					// The attrId tag is what the click listener and highlightSelected compare
					// against selections.
					imageItem.setTag(skuAttr.getAttrId());
					imageItem.setOnClickListener(new SkuAttrClickListener());
					rowWidth += 71;
					if (this.selections.get(skuInfo.getTypeId()).equals(skuAttr.getAttrId())) {
						imageView.setBackgroundResource(selectedBackground);
						colorTextView.setTextColor(selectedColor);
					}
				}
				// Adds the last, partly filled row after the loop.
				selections.addView(row, rowParams);
			} else {
				int rowWidth = 0;
				for (int j = 0; j < skuInfo.getAttrList().size(); j++) {
					SkuAttr skuAttr = skuInfo.getAttrList().get(j);
					View valueItem = inflater.inflate(R.layout.sku_not_color_item_item, null);
					TextView tv = (TextView) valueItem.findViewById(R.id.value);
					tv.setText(skuAttr.getAttrName());
					paint = tv.getPaint();
					paint.setTextSize(tv.getTextSize());
					Rect text_bound = new Rect();
					paint.getTextBounds(skuAttr.getAttrName(), 0, skuAttr.getAttrName().length(), text_bound);
					// Measured with the TextView's own paint, converted from px and padded by 20.
					// A 40 wide label gives valueWidth 60; at rowWidth 250 the check 250+60-10=300
					// still fits, and the next chip wraps.
					int valueWidth = AppUtils.px2dp(this, text_bound.width()) + 20;
					if (j != 0 && rowWidth != 0 && rowWidth + valueWidth - 10 > 300) {
						selections.addView(row, rowParams);
						row = new LinearLayout(asActivity());
						row.setOrientation(LinearLayout.HORIZONTAL);
						rowWidth = 0;
					}
					row.addView(valueItem, textItemParams);
					valueItem.setTag(skuAttr.getAttrId());
					valueItem.setOnClickListener(new SkuAttrClickListener());
					rowWidth += valueWidth;
					if (this.selections.get(skuInfo.getTypeId()).equals(skuAttr.getAttrId())) {
						tv.setTextColor(selectedColor);
						tv.setBackgroundResource(selectedBackground);
					}
				}
				selections.addView(row, rowParams);
			}
			selections.setTag(skuInfo.getTypeId());
			skuContainer.addView(item);
		}
		// Sets the button from the seeded stock amount.
		updateConfirmButton();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.amount_minus:{
			int current_amount = getTypedAmount();
			if(current_amount -1 > 0)
				current_amount = current_amount -1;
			amountEditText.setText(String.valueOf(current_amount));
			updateConfirmButton();
			break;
		}
		case R.id.amount_add:{
			int current_amount = getTypedAmount();
			current_amount = current_amount + 1;
			amountEditText.setText(String.valueOf(current_amount));
			updateConfirmButton();
			break;
		}
		}
		super.onClick(v);
	}
	/**
	 * A cleared field counts as 0, as in SkuActivity.
	 */
	private int getTypedAmount() {
		// Integer.valueOf throws NumberFormatException for text that is not a plain int.
		String text = amountEditText.getText().toString();
		return TextUtils.isEmpty(text) ? 0 : Integer.valueOf(text);
	}

	/**
	 * Zero stock is checked first, so a sold-out SKU reads sold out whatever the amount. With
	 * stock 5, amount 5 gives state 0 and amount 6 gives state 2; amount 0 also gives 0.
	 */
	public void updateConfirmButton() {
		int amount = 0;
		amount = getTypedAmount();
		
		if (stockAmount == 0) {
			stockState = 1;
			confirmText.setText(R.string.sold_out);
			confirmText.setTextColor(0xff686868);
		} else if (amount > stockAmount) {
			stockState = 2;
			confirmText.setText(R.string.out_of_stock);
			confirmText.setTextColor(0xff686868);
		} else {
			stockState = 0;
			if (isIntoCart) {
				confirmText.setText(R.string.confirm_intocart);
			} else {
				confirmText.setText(R.string.confirm_buy);
			}
			confirmText.setTextColor(selectedColor);
		}
	}

	private class SkuAttrClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tapped item sits in a row, and the row sits in the type's group tagged with
			// typeId, so two getParent calls reach that group.
			ViewGroup parent = (ViewGroup) v.getParent().getParent();
			String typeId = (String) parent.getTag();
			String attrId = (String) v.getTag();
			// Tapping the option that is already chosen changes nothing.
			if (!selections.get(typeId).equals(attrId)) {
				selections.put(typeId, attrId);
				// update UI
				highlightSelected(parent, typeId);
				findMatchingSku();
			}
		}

	}

	/**
	 * Builds the key strings in map order, for example {3→12, 7→41} gives "3,7" and "12,41", with
	 * the trailing comma cut off. If no SkuInv matches both strings exactly, the selection has no
	 * SKU and shows as sold out.
	 */
	private void findMatchingSku() {
		Iterator<Map.Entry<String, String>> it = selections.entrySet().iterator();
		StringBuilder typeKeyBuilder = new StringBuilder();
		StringBuilder attrKeyBuilder = new StringBuilder();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String typeKey = entry.getKey();
			String attrKey = entry.getValue();
			typeKeyBuilder.append(typeKey).append(",");
			attrKeyBuilder.append(attrKey).append(",");
		}
		// Needs at least one entry in selections; with an empty map, length() - 1 is -1 and
		// substring throws.
		String typeKeys = typeKeyBuilder.substring(0, typeKeyBuilder.length() - 1);
		String attrKeys = attrKeyBuilder.substring(0, attrKeyBuilder.length() - 1);
		// An unmatched selection leaves goodsSkuSn null, but stockState becomes 1, so the bottom
		// bar will not submit it.
		goodsSkuSn = null;
		stockAmount = 0;
		for (SkuInv inv : good.getSkuInvList()) {
			String t_typekeys = inv.getTypeKeys();
			String t_attrkeys = inv.getAttrKeys();
			if (t_typekeys.equals(typeKeys) && t_attrkeys.equals(attrKeys)) {
				goodsSkuSn = inv.getGoodsSkuSn();
				stockAmount = inv.getAmount();
				break;
			}
		}
		updateConfirmButton();
	}

	/**
	 * Walks every row and item in one type's group and restyles each item by comparing its attrId
	 * tag with the chosen value. Image items hold an ImageView and a caption, while text items
	 * hold one TextView, so the type of child 0 picks the branch.
	 */
	private void highlightSelected(ViewGroup parent, String typeId) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			LinearLayout child = (LinearLayout) parent.getChildAt(i);
			for (int j = 0; j < child.getChildCount(); j++) {
				LinearLayout attrItem = (LinearLayout) child.getChildAt(j);
				if (attrItem.getTag().equals(selections.get(typeId))) {
					if (attrItem.getChildAt(0) instanceof ImageView) {
						((ImageView) attrItem.getChildAt(0)).setBackgroundResource(selectedBackground);
						((TextView) attrItem.getChildAt(1)).setTextColor(selectedColor);
					} else {
						TextView tv = (TextView) attrItem.getChildAt(0);
						tv.setBackgroundResource(selectedBackground);
						tv.setTextColor(selectedColor);
					}
				} else {
					if (attrItem.getChildAt(0) instanceof ImageView) {
						((ImageView) attrItem.getChildAt(0)).setBackgroundResource(unselectedBackground);
						((TextView) attrItem.getChildAt(1)).setTextColor(unselectedImageTextColor);
					} else {
						TextView tv = (TextView) attrItem.getChildAt(0);
						tv.setBackgroundResource(unselectedBackground);
						tv.setTextColor(unselectedTextColor);
					}
				}
			}
		}
	}

	@Override
	public boolean isSlidingEnabled() {
		return false;
	}

	@Override
	public void onSlidingMenuOpened() {
		
	}

	/**
	 * Although sliding is disabled, the back callback still closes the screen.
	 */
	@Override
	public void onSlidingBack() {
		this.finish();
	}

}
