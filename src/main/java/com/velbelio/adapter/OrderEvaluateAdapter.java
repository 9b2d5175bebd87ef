/*
 * Binds each Order to the shared order-row layout in the same way as the main order list, but the
 * action area is always visible with a review label and no remaining-time text. Goods thumbnails
 * come from and return to a pool of at most 20 cells, and at most five are shown per order. The
 * Order stored under R.id.item on each row lets onClick open that order's detail screen.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.support.v4.util.Pools;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.activity.OrderDetailActivity;
import com.velbelio.base.LCApplication;
import com.velbelio.model.Order;
import com.velbelio.model.OrderGood;
import com.velbelio.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderEvaluateAdapter extends ItemListAdapter<Order> implements
		View.OnClickListener {

	/**
	 * Idle thumbnail cells; acquire returns null when empty and a new cell is inflated, and
	 * release keeps at most 20.
	 */
	private final Pools.Pool<RelativeLayout> layoutPool = new Pools.SynchronizedPool<RelativeLayout>(
			20);
	private LinearLayout.LayoutParams imageLayoutParams;
	private LayoutInflater inflater;
	private Context context;

	public OrderEvaluateAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imageLayoutParams.rightMargin = AppUtils.dpToPx(context, 6.0F);
	}

	@Override
	public void onClick(View v) {
		// The tag is rewritten on every bind, so the click always opens the order currently shown
		// in the row.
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
			OrderEvaluateHolder orderHolder = new OrderEvaluateHolder();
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

		OrderEvaluateHolder orderHolder = (OrderEvaluateHolder) view.getTag();
		orderHolder.orderIdView.setText(order.getOrderSn());
		orderHolder.orderTypeView.setText(order.getStatusName());

		//recycle child
		for (int j = 0; j < orderHolder.imagesLayout.getChildCount(); j++) {
			// Returns every current thumbnail to the pool before clearing, since getChildAt only
			// reaches cells still attached.
			layoutPool.release((RelativeLayout) orderHolder.imagesLayout.getChildAt(j));
		}
		orderHolder.imagesLayout.removeAllViews();

		if (order.getGoods() != null && order.getGoods().size() > 0) {
			orderHolder.imagesLayout.setVisibility(View.VISIBLE);
			// Five-thumbnail cap: with 7 goods, indexes 0 to 4 are shown and the rest are skipped.
			int max = 5;

			int size = order.getGoods().size();
			for (int i = 0; i < size; i++) {
				if (i >= max) {
					break;
				}
				OrderGood orderGood = order.getGoods().get(i);

				RelativeLayout imageLayout = layoutPool.acquire();
				if (imageLayout == null) {
					imageLayout = (RelativeLayout) LayoutInflater.from(context)
							.inflate(R.layout.vw_order_item_image, null);
					OrderEvaluateGoodHolder h = new OrderEvaluateGoodHolder();
					h.image = (ImageView) imageLayout.findViewById(R.id.good_iv);
					h.countView = (TextView) imageLayout.findViewById(R.id.good_count_tv);
					imageLayout.setTag(h);
				}

				OrderEvaluateGoodHolder h = (OrderEvaluateGoodHolder) imageLayout.getTag();
				ImageLoader.getInstance().displayImage(
						orderGood.getImages().getOrig(), h.image,
						LCApplication.getDefaultImageOptions());
				// The quantity badge appears only when the amount parses above 1; parseDouble
				// throws on a null or non-numeric amount string.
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

		// Every row here gets the action area, so both visibilities are set on each bind rather
		// than left over from a recycled row.
		orderHolder.remainTimeView.setVisibility(View.GONE);
		orderHolder.payLayout.setVisibility(View.VISIBLE);
		// "1" selects the view-review label; any other value, including null, selects the
		// write-review label, because the literal is on the left of equals.
		if ("1".equals(order.getIsEvaluate())){
			orderHolder.payView.setText(R.string.check_evaluate);
		}else{
			orderHolder.payView.setText(R.string.goto_evaluate);
		}

		view.setOnClickListener(this);
		view.setTag(R.id.item, order);

		return view;
	}

	/**
	 * Holds the row's child views so recycled rows skip findViewById.
	 */
	class OrderEvaluateHolder {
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
	 * Per-cell holder kept in the cell's tag, so it stays with the cell as it moves through the
	 * pool.
	 */
	class OrderEvaluateGoodHolder {
		ImageView image;
		TextView countView;
	}

}
