/*
 * Binds each shipped Order to the shared order-row layout: order number, status name, up to five
 * pooled goods thumbnails, price and amount, plus a confirm-delivery button on every row. Tapping
 * that button opens a CustomDialogFragment whose confirm callback hands the order id to
 * MyOrderListActivity.confirmReceipt, so the constructor's context must be that activity and a
 * FragmentActivity. Tapping elsewhere on the row opens the order detail screen for the Order
 * stored under R.id.item.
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

public class OrderSentAdapter extends ItemListAdapter<Order> implements
		View.OnClickListener {

	/**
	 * Shared pool of idle thumbnail cells, capped at 20; an empty pool makes acquire return null,
	 * and a new cell is inflated.
	 */
	private final Pools.Pool<RelativeLayout> layoutPool = new Pools.SynchronizedPool<RelativeLayout>(
			20);
	private LinearLayout.LayoutParams imageLayoutParams;
	private LayoutInflater inflater;
	private Context context;

	public OrderSentAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 6dp right margin spaces adjacent thumbnails; the same LayoutParams object is given
		// to every cell.
		imageLayoutParams.rightMargin = AppUtils.dpToPx(context, 6.0F);
	}

	@Override
	public void onClick(View v) {
		// Depends on getItemView having set R.id.item; the order read here is the row's current
		// one.
		Order order = (Order) v.getTag(R.id.item);
		v.getContext().startActivity(
				OrderDetailActivity.newIntent(v.getContext(),
						order.getOrderId(), false));
	}

	@Override
	public View getItemView(int position,final Order order, View convertView) {
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.vw_order_item, null);
			OrderSentHolder orderHolder = new OrderSentHolder();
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

		OrderSentHolder orderHolder = (OrderSentHolder) view.getTag();
		orderHolder.orderIdView.setText(order.getOrderSn());
		orderHolder.orderTypeView.setText(order.getStatusName());

		//recycle child
		for (int j = 0; j < orderHolder.imagesLayout.getChildCount(); j++) {
			// Cells go back to the pool while still attached, because after removeAllViews there
			// would be nothing for getChildAt to reach.
			layoutPool.release((RelativeLayout) orderHolder.imagesLayout.getChildAt(j));
		}
		orderHolder.imagesLayout.removeAllViews();

		if (order.getGoods() != null && order.getGoods().size() > 0) {
			orderHolder.imagesLayout.setVisibility(View.VISIBLE);
			// With, say, 9 goods, the break at index 5 leaves five thumbnails.
			int max = 5;

			int size = order.getGoods().size();
			for (int i = 0; i < size; i++) {
				if (i >= max) {
					break;
				}
				OrderGood orderGood = order.getGoods().get(i);

				// Pooled cells already carry an OrderSentGoodHolder in their tag; only newly
				// inflated ones need the lookups.
				RelativeLayout imageLayout = layoutPool.acquire();
				if (imageLayout == null) {
					imageLayout = (RelativeLayout) LayoutInflater.from(context)
							.inflate(R.layout.vw_order_item_image, null);
					OrderSentGoodHolder h = new OrderSentGoodHolder();
					h.image = (ImageView) imageLayout.findViewById(R.id.good_iv);
					h.countView = (TextView) imageLayout.findViewById(R.id.good_count_tv);
					imageLayout.setTag(h);
				}

				OrderSentGoodHolder h = (OrderSentGoodHolder) imageLayout.getTag();
				ImageLoader.getInstance().displayImage(
						orderGood.getImages().getOrig(), h.image,
						LCApplication.getDefaultImageOptions());
				// The badge is shown for amounts above 1, e.g. "2"; "1" or "0.5" hides it, and a
				// null or non-numeric amount throws.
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
		
		// Every row shows the same action, so label and visibility are reset here on each bind.
		orderHolder.remainTimeView.setVisibility(View.GONE);
		orderHolder.payView.setText(R.string.confirm_take_delivery);
		orderHolder.payLayout.setVisibility(View.VISIBLE);

		// A new listener replaces the old one on every bind, so the captured order always matches
		// the row's current data.
		orderHolder.payView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialogFragment builder = CustomDialogFragment.newInstance(17);  
				// Confirmation passes the order id to the hosting activity through a cast of
				// context; a context that is not MyOrderListActivity throws ClassCastException
				// here.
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

		view.setOnClickListener(this);
		view.setTag(R.id.item, order);

		return view;
	}

	/**
	 * Child views of one row, found once at inflate time.
	 */
	class OrderSentHolder {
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
	 * Holder for a thumbnail cell, travelling with the cell through the pool.
	 */
	class OrderSentGoodHolder {
		ImageView image;
		TextView countView;
	}

}
