/*
 * Binds each Order to a recycled order-list row: order number, status name, up to five goods
 * thumbnails, price, total amount, and an action area whose label and behaviour depend on the
 * order's status code. Thumbnail cells are RelativeLayouts taken from and returned to layoutPool,
 * so rebinding a row moves its old cells into the pool before new ones are drawn from it. Each row
 * keeps its view holder in the default tag and its Order under R.id.item, which onClick reads to
 * open the order detail screen. The confirm-delivery dialog casts the constructor's context to
 * MyOrderListActivity and FragmentActivity, so the adapter must be built with such an activity.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pools;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.activity.MyOrderListActivity;
import com.velbelio.activity.OrderDetailActivity;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.model.Order;
import com.velbelio.model.OrderGood;
import com.velbelio.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderAdapter extends ItemListAdapter<Order> implements
		View.OnClickListener {

	/**
	 * Holds up to 20 idle thumbnail cells shared by all rows; acquire returns null when it is
	 * empty, which triggers a fresh inflate below.
	 */
	private final Pools.Pool<RelativeLayout> layoutPool = new Pools.SynchronizedPool<RelativeLayout>(
			20);
	/**
	 * One LayoutParams instance is passed to every thumbnail added, giving each cell wrap-content
	 * size and a 6dp right margin.
	 */
	private LinearLayout.LayoutParams imageLayoutParams;
	private final Pools.Pool<RelativeLayout> spareLayoutPool = new Pools.SynchronizedPool<RelativeLayout>(
			20);
	private LayoutInflater inflater;
	private Context context;

	public OrderAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imageLayoutParams.rightMargin = AppUtils.dpToPx(context, 6.0F);
	}

	@Override
	public void onClick(View v) {
		// Reads the Order that getItemView stored on the row under R.id.item, so the detail screen
		// opens for the order the row shows now, not the one it was first inflated for.
		Order order = (Order) v.getTag(R.id.item);
		v.getContext().startActivity(
				OrderDetailActivity.newIntent(v.getContext(),
						order.getOrderId(), false));
	}

	@Override
	public View getItemView(int position, final Order order, View convertView) {
		View view = convertView;

		// Only a freshly inflated row pays for the findViewById lookups; recycled rows reuse the
		// holder kept in the default tag.
		if (view == null) {
			view = inflater.inflate(R.layout.vw_order_item, null);
			OrderHolder orderHolder = new OrderHolder();
			orderHolder.orderIdView = (TextView) view
					.findViewById(R.id.order_id_tv);
			orderHolder.orderTypeView = (TextView) view
					.findViewById(R.id.order_type_tv);
			orderHolder.imagesLayout = (LinearLayout) view
					.findViewById(R.id.images_ll);
			orderHolder.priceView = (TextView) view
					.findViewById(R.id.order_price_tv);
			orderHolder.goodCountView = (TextView) view
					.findViewById(R.id.good_count_tv);
			orderHolder.payLayout = (LinearLayout) view
					.findViewById(R.id.pay_ll);
			orderHolder.payView = (TextView) view.findViewById(R.id.pay_tv);
			orderHolder.remainTimeView = (TextView) view
					.findViewById(R.id.pay_remain_time_tv);
			view.setTag(orderHolder);
		}

		OrderHolder orderHolder = (OrderHolder) view.getTag();
		orderHolder.orderIdView.setText(order.getOrderSn());
		orderHolder.orderTypeView.setText(order.getStatusName());

		//recycle child
		for (int j = 0; j < orderHolder.imagesLayout.getChildCount(); j++) {
			layoutPool
					.release((RelativeLayout) orderHolder.imagesLayout.getChildAt(j));
		}
		// removeAllViews comes after the release loop because getChildAt can only reach cells that
		// are still attached; after this the pool holds them and the row is empty.
		orderHolder.imagesLayout.removeAllViews();

		if (order.getGoods() != null && order.getGoods().size() > 0) {
			orderHolder.imagesLayout.setVisibility(View.VISIBLE);
			// Caps the thumbnails at five: an order with 8 goods shows only goods 0 through 4.
			int max = 5;

			int size = order.getGoods().size();
			for (int i = 0; i < size; i++) {
				if (i >= max) {
					break;
				}
				OrderGood orderGood = order.getGoods().get(i);

				// Reuses a pooled cell when one exists; a newly inflated cell gets its own holder
				// in its tag, so the lookup below works on both paths.
				RelativeLayout imageLayout = layoutPool.acquire();
				if (imageLayout == null) {
					imageLayout = (RelativeLayout) LayoutInflater.from(context)
							.inflate(R.layout.vw_order_item_image, null);
					OrderGoodHolder h = new OrderGoodHolder();
					h.image = (ImageView) imageLayout.findViewById(R.id.good_iv);
					h.countView = (TextView) imageLayout.findViewById(R.id.good_count_tv);
					imageLayout.setTag(h);
				}

				OrderGoodHolder h = (OrderGoodHolder) imageLayout.getTag();
				ImageLoader.getInstance().displayImage(
						orderGood.getImages().getOrig(), h.image,
						LCApplication.getDefaultImageOptions());
				// The badge shows only when the amount parses above 1, e.g. "3" shows "3" and "1"
				// hides it; parseDouble throws on a null or non-numeric amount.
				if (Double.parseDouble(orderGood.getAmount()) > 1) {
					h.countView.setVisibility(View.VISIBLE);
					h.countView.setText(String.valueOf(orderGood.getAmount()));
				} else {
					h.countView.setVisibility(View.GONE);
				}

				orderHolder.imagesLayout.addView(imageLayout, imageLayoutParams);
			}
		} else {
			orderHolder.imagesLayout.setVisibility(View.GONE);
		}

		orderHolder.priceView.setText(order.getPrice());
		orderHolder.goodCountView.setText(String.valueOf(order.getAmount()));

		// a recycled row may still carry the confirm listener of another order
		orderHolder.payView.setOnClickListener(null);

		// Status "0" shows the pay label plus the remaining payment time formatted from
		// getPayTimeOut.
		if (order.getStatus().equals("0")) {// 待付款
			orderHolder.payLayout.setVisibility(View.VISIBLE);
			orderHolder.remainTimeView.setVisibility(View.VISIBLE);
			orderHolder.remainTimeView.setText(formatRemainTime(order.getPayTimeOut()));
			orderHolder.payView.setText(R.string.pay);
		} else if (order.getStatus().equals("3")) {// 已完成
			// Completed orders show the action only when getIsDisplayCommentButton is "1"; the
			// label then switches between viewing and writing a review on getIsEvaluate.
			if (order.getIsDisplayCommentButton().equals("1")) {
				orderHolder.remainTimeView.setVisibility(View.GONE);
				orderHolder.payLayout.setVisibility(View.VISIBLE);
				if ("1".equals(order.getIsEvaluate())){
					orderHolder.payView.setText(R.string.check_evaluate);
				}else{
					orderHolder.payView.setText(R.string.goto_evaluate);
				}
				
			} else {
				orderHolder.payLayout.setVisibility(View.GONE);
			}
		} else if (order.getStatus().equals("2")) {// 已发货
			// Shipped orders get the confirm-delivery action only when getIsCanReceive is 1; the
			// listener built here captures this bind's order.
			if (order.getIsCanReceive()==1){
				orderHolder.remainTimeView.setVisibility(View.GONE);
				orderHolder.payView.setText(R.string.confirm_take_delivery);
				orderHolder.payLayout.setVisibility(View.VISIBLE);
				
				orderHolder.payView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CustomDialogFragment builder = CustomDialogFragment.newInstance(17);  
						// On confirm, the activity receives the order id captured in this closure,
						// so the dialog confirms the order shown when the button was tapped.
						builder.setOnConfirmListener(new CustomDialogFragment.OnConfirmListener() {
							@Override
							public void onConfirm() {
								((MyOrderListActivity)context).confirmReceipt(order.getOrderId());
							}
						});
						FragmentTransaction ft = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();  
						// fragment open transition
						ft.setTransition(4097);  
						builder.show(ft, "custom_confirm_take_delivery");
						
					}
				});
				
			}else{
				orderHolder.payLayout.setVisibility(View.GONE);
			}
		} else {
			orderHolder.payLayout.setVisibility(View.GONE);
		}

		// The adapter itself is the row listener; the order it opens is read back from the
		// R.id.item tag set next.
		view.setOnClickListener(this);
		view.setTag(R.id.item, order);

		return view;
	}

	/**
	 * Turns remaining seconds into minutes as floor(seconds / 60) + 1: 125 s gives 2 + 1 = 3, 60 s
	 * gives 2, and zero or negative gives 0 in the "N minutes of payment time left" text.
	 */
	private String formatRemainTime(long seconds) {
		if (seconds > 0) {
			return "还有"+String.valueOf((seconds / 60) + 1) +"分钟支付时间";
		}else{
			return "还有0分钟支付时间";
		}
	}

	/**
	 * Caches the row's child views so rebinding skips findViewById.
	 */
	class OrderHolder {
		TextView orderIdView;
		TextView orderTypeView;
		LinearLayout imagesLayout;
		TextView priceView;
		TextView goodCountView;
		LinearLayout payLayout;
		TextView payView;
		TextView remainTimeView;
	}

	/**
	 * Caches one thumbnail cell's image and quantity badge, stored in the cell's own tag so it
	 * travels with the cell through the pool.
	 */
	class OrderGoodHolder {
		ImageView image;
		TextView countView;
	}

}
