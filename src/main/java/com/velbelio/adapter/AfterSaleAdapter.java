/*
 * Binds each after-sale order to a list row that shows the order's serial, status name and
 * creation time. Below that it shows up to five nested rows for the order's goods, each with
 * image, count, name, price and a refund button. Good rows are built once and kept in goodRowPool.
 * Each bind releases the rows now in the container to the pool, then acquires rows for the new
 * order, inflating a row only when the pool is empty. The holder classes cache view lookups
 * through the tags of the order row and each good row, so recycled rows are refilled rather than
 * inflated again.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.support.v4.util.Pools;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.velbelio.R;
import com.velbelio.activity.RefundActivity;
import com.velbelio.model.Order;
import com.velbelio.model.OrderGood;
import com.velbelio.util.AppUtils;

public class AfterSaleAdapter extends ItemListAdapter<Order> {

    /**
     * Each pool keeps at most 20 rows, and a release beyond that is not kept. goodRowPool is
     * shared by all order rows of this adapter, so a good row freed by one order can be reused by
     * another.
     */
    private final Pools.Pool<RelativeLayout> spareRowPool =
            new Pools.SynchronizedPool<RelativeLayout>(20);
    private final Pools.Pool<RelativeLayout> goodRowPool =
            new Pools.SynchronizedPool<RelativeLayout>(20);

    private LayoutInflater inflater;
    private Context         context;
    private LinearLayout.LayoutParams badgeParams;
    private LinearLayout.LayoutParams itemParams;

    public AfterSaleAdapter(Context context)
    {
        // The context is kept for inflating good rows and for starting RefundActivity when a
        // refund button is clicked.
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.badgeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.badgeParams.rightMargin = AppUtils.dpToPx(context, 6.0F);
        // itemParams lets each good row take the container's full width and its own height; it is
        // passed to every addView below.
        this.itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View getItemView(int position, Order order, View convertView)
    {
        // Only a freshly inflated row gets an OrderHolder; a recycled convertView already carries
        // one as its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vw_order_item_returned, null);

            OrderHolder holder = new OrderHolder();
            holder.orderSnView = (TextView) convertView.findViewById(R.id.order_id_tv);
            holder.orderTypeView = (TextView) convertView.findViewById(R.id.order_type_tv);
            holder.orderTimeView = (TextView) convertView.findViewById(R.id.order_time_tv);
            holder.goodsContainer = (LinearLayout) convertView.findViewById(R.id.goods_ll);

            convertView.setTag(holder);
        }

        OrderHolder holder = (OrderHolder) convertView.getTag();

        holder.orderSnView.setText(order.getOrderSn());
        holder.orderTypeView.setText(order.getStatusName());
        holder.orderTimeView.setText(order.getCreatedOn());

        // Return the previous rows to the pool before rebuilding the list
        for (int i = 0; i < holder.goodsContainer.getChildCount(); i++) {
            goodRowPool.release((RelativeLayout) holder.goodsContainer.getChildAt(i));
        }
        // removeAllViews must come after the release loop: once the children are detached,
        // getChildAt no longer reaches them and they could not be returned to the pool.
        holder.goodsContainer.removeAllViews();
        if (order.getGoods() != null && order.getGoods().size() > 0) {
            holder.goodsContainer.setVisibility(View.VISIBLE);
            // At most five goods are shown: an order with seven goods gets rows for indices 0 to 4
            // only.
            for (int i = 0; i < order.getGoods().size() && i < 5; i++) {
                final OrderGood orderGood = order.getGoods().get(i);
                // acquire() yields null when the pool is empty; only then is a new row inflated and
                // given its GoodHolder tag.
                RelativeLayout goodRow = goodRowPool.acquire();
                if (goodRow == null) {
                    goodRow = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.vw_order_item_returned_good, null);
                    GoodHolder goodHolder = new GoodHolder();
                    goodHolder.goodImage = (CustomImageView) goodRow.findViewById(R.id.good_iv);
                    goodHolder.countView = (TextView) goodRow.findViewById(R.id.good_count_tv);
                    goodHolder.nameView = (TextView) goodRow.findViewById(R.id.good_name_tv);
                    goodHolder.priceView = (TextView) goodRow.findViewById(R.id.price_tv);
                    goodHolder.refundButton = (TextView) goodRow.findViewById(R.id.refund_btn);
                    goodRow.setTag(goodHolder);
                }

                GoodHolder goodHolder = (GoodHolder) goodRow.getTag();
                // Each bind sets the default good drawable as the blank image before loading the
                // good's original image URL into the reused image view.
                goodHolder.goodImage.getBuilder()
                        .setBlankRes(R.drawable.ic_default_good)
                        .build()
                        .url(orderGood.getImages().getOrig());
                // The amount string is parsed as a double, so "2" shows "× 2" while "0" hides the
                // count view; a non-numeric amount makes parseDouble throw.
                if (Double.parseDouble(orderGood.getAmount()) > 0) {
                    goodHolder.countView.setVisibility(View.VISIBLE);
                    goodHolder.countView.setText("× " + orderGood.getAmount());
                } else {
                    goodHolder.countView.setVisibility(View.GONE);
                }
                goodHolder.nameView.setText(orderGood.getGoodsName());
                goodHolder.priceView.setText(orderGood.getPrice());
                goodHolder.refundButton.setText(orderGood.getReturnStatusText());
                // A returnButton value of "0" clears any listener left from a previous bind of
                // this pooled row, so the button does nothing. Any other value wires a click that
                // opens RefundActivity with the good's order id, goods id, SKU serial and amount.
                if (orderGood.getReturnButton().equals("0")) {
                    goodHolder.refundButton.setOnClickListener(null);
                } else {
                    goodHolder.refundButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // orderGood is final and captured by this listener, so a click uses
                            // the good bound on this pass; the next bind of the row replaces the
                            // listener.
                            context.startActivity(RefundActivity.createRefundIntent(context,
                                    orderGood.getOrderId(), orderGood.getGoodsId(), orderGood.getSkuSn(), orderGood.getAmount()));
                        }
                    });
                }
                // Adding with itemParams gives every pooled row the same full-width layout,
                // whatever params it had in its previous container.
                holder.goodsContainer.addView(goodRow, itemParams);
            }
        } else {
            // The container is hidden for an order without goods; the branch above shows it again
            // when a recycled view is bound to an order that has goods.
            holder.goodsContainer.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Stored as the order row's tag on its first bind and read back on later binds of the same
     * view.
     */
    class OrderHolder {
        TextView       orderSnView;
        TextView       orderTypeView;
        TextView       orderTimeView;
        LinearLayout   goodsContainer;
    }

    /**
     * Stored as the tag of each pooled good row, so it travels with the row from one order to
     * another.
     */
    class GoodHolder {
        CustomImageView goodImage;
        TextView        countView;
        TextView        nameView;
        TextView        priceView;
        TextView        refundButton;
    }
}
