/*
 * Shows the result screen after a payment attempt, built from an Order and a success flag taken
 * from the launching Intent. onCreate reads both extras and then calls populateViews.
 * populateViews fills the status and tip texts, inflates one order block with a row per ordered
 * good, and computes the shown totals from the order's string amounts. Both the back key and the
 * bottom bar start MyOrderListActivity rather than returning to the previous screen.
 */
package com.velbelio.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.manager.ColorManager;
import com.velbelio.model.Order;
import com.velbelio.model.OrderGood;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AfterPayActivity extends BaseSlidingActivity{
	private Order order;
	private View bottomActionBar;
	private TextView stateText;
	private TextView tip1Text;
	private TextView tip2Text;
	private TextView packFeeText;
	private TextView priceText;
	private TextView payFeeText;
	
	private LinearLayout orderListLayout;
	private LinearLayout goodsLayout;
	private LayoutInflater inflater;
	private boolean paySuccess;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainTitleLayout);
		TextView titleTx = (TextView) mainLayout.findViewById(R.id.tv_title);
		titleTx.setText(R.string.my_order);
		setContentView(R.layout.after_pay);
		
		// The order extra must be present, because populateViews dereferences it without a null
		// check.
		order = (Order) getIntent().getSerializableExtra("order");
		// A missing "success" extra defaults to false, which renders the payment-failed texts.
		paySuccess = getIntent().getBooleanExtra("success", false);
		populateViews();
	}

	@Override
	public void onSlideStart() {
	}

	@Override
	public boolean isSlideEnabled() {
		return false;
	}
	
	/**
	 * Without a call to super, back does not finish this screen; it only starts the order list on
	 * top of it.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(AfterPayActivity.this, MyOrderListActivity.class);
		startActivity(intent);
	}

	@Override
	public void onLeftClick() {
		
	}
	
	private void populateViews() {
		bottomActionBar=findViewById(R.id.bottom_actionbar);
		bottomActionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AfterPayActivity.this, MyOrderListActivity.class);
				startActivity(intent);
			}
		});
		stateText=(TextView)findViewById(R.id.state);
		tip1Text=(TextView)findViewById(R.id.tip1);
		tip2Text=(TextView)findViewById(R.id.tip2);
		packFeeText=(TextView)findViewById(R.id.pack_fee);
		priceText=(TextView)findViewById(R.id.price);
		payFeeText=(TextView)findViewById(R.id.pay_fee);
		// On failure note stays null, and that later hides tip2Text.
		String note = null;
		if(paySuccess){
			tip1Text.setVisibility(View.GONE);
			note = "感谢您的惠顾！";
		}else{
			String buffer = "此订单将为你保留1小时，您可前往全部订单重新付款";
			// The promotion message is appended only when it has non-whitespace content; the first
			// isEmpty check also keeps the trim call from running on null.
			if(!TextUtils.isEmpty(order.getPromotionmsg()) && !TextUtils.isEmpty(order.getPromotionmsg().trim())){
				buffer = buffer + "\n" + order.getPromotionmsg();
			}
			tip1Text.setText(buffer);
			tip1Text.setTextColor(ColorManager.getInstance().getDefaultColor());
		}
		orderListLayout=(LinearLayout)findViewById(R.id.order_list);
		orderListLayout.removeAllViews();
		goodsLayout = null;
		
		View orderListViewItem = inflater.inflate(R.layout.after_pay_order_item, null);
		TextView orderSnText = (TextView) orderListViewItem.findViewById(R.id.order_sn);
		orderSnText.setText("订单编号：" + order.getOrderSn());
		
		goodsLayout = (LinearLayout) orderListViewItem.findViewById(R.id.goods_layout);
		// Each good gets its own inflated row inside the single order block added below.
		int length = order.getGoods().size();
		for (int j = 0; j < length; j++) {
			OrderGood good = order.getGoods().get(j);
			View goodView = inflater.inflate(R.layout.order_item_item, null);
			
			ImageView iv = (ImageView) goodView.findViewById(R.id.good_image);
			ImageLoader.getInstance().displayImage(good.getImages().getOrig(), iv, LCApplication.getDefaultImageOptions());
			
			TextView name = (TextView) goodView.findViewById(R.id.good_name);
			name.setText(good.getGoodsName() + " \\ ");
			
			TextView skuInfo = (TextView) goodView.findViewById(R.id.sku_name);
			skuInfo.setText(good.getSkuInfo().trim());
			
			// 商品的个数，件数
			TextView price = (TextView) goodView.findViewById(R.id.price);
			StringBuilder sb = new StringBuilder();
			sb.append("￥").append(good.getPrice()).append(" × ").append(good.getAmount());
			// A good with a wrapper id above zero gets a gift-wrap note, with the greeting only
			// when payNote is non-empty; e.g. price 9.9 and amount 2 give "￥9.9 × 2" before any
			// note.
			if (good.getWrapperId() > 0) {
				sb.append(" (已选礼物包装");
				if (!TextUtils.isEmpty(good.getPayNote())) {
					sb.append(" 祝语：").append(good.getPayNote());
				}
				sb.append("）");
			}
			price.setText(sb);
			
			TextView count = (TextView) goodView.findViewById(R.id.amount);
			// The count view is hidden because the quantity already appears in the price line.
			count.setVisibility(View.GONE);
			
			goodsLayout.addView(goodView);
		}
		orderListLayout.addView(orderListViewItem);
		
		if(TextUtils.isEmpty(note)){
			tip2Text.setVisibility(View.GONE);
		}else{
			tip2Text.setText(note);
		}
		if(paySuccess){
			stateText.setText("订单状态：付款成功");
		}else{
			stateText.setText("订单状态：付款失败");
		}
		// The shown price is the order price plus the pack fee, both parsed from strings; e.g.
		// "100" and "5" display ￥105.00, and a non-numeric string throws here.
		priceText.setText(String.format("￥%.2f", Double.parseDouble(order.getPrice())+Double.parseDouble(order.getPackFee())));
		// The struck-through original total appears only when the goods total exceeds the paid
		// price; e.g. goods 120, price 100 and pack fee 5 show ￥125.00.
		if(Double.parseDouble(order.getTotalGoodsPrice())>Double.parseDouble(order.getPrice())){
			payFeeText.setText(String.format("￥%.2f", Double.parseDouble(order.getTotalGoodsPrice())+Double.parseDouble(order.getPackFee())));
		}else{
			payFeeText.setVisibility(View.GONE);
		}
		payFeeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// A zero pack fee hides the note; otherwise the parsed double is printed unformatted, so
		// "5" appears as 5.0.
		if(Double.parseDouble(order.getPackFee())==0){
			packFeeText.setVisibility(View.GONE);
		}else{
			packFeeText.setText("（含￥"+Double.parseDouble(order.getPackFee())+"礼物包装费）");
		}
	}
}
