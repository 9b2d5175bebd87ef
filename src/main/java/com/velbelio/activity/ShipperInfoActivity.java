/*
 * Shows the carrier name, the tracking number and the tracking steps for one order. createIntent
 * stores the order id in the extras, and onCreate reads it and calls loadShippingInfo. A
 * successful response fills shippingInfo and hands off to showShippingInfo, which renders the rows
 * and enables copying the number.
 */
package com.velbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.json.parser.JsonUtil;
import com.velbelio.R;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.ShippingInfo;
import com.velbelio.model.ShippingProcess;
import com.velbelio.util.ClipboardHelper;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.TreeMap;

public class ShipperInfoActivity extends BaseSlidingActivity {

    private String orderId;
    private TextView shipperNameView;
    private ShippingInfo shippingInfo;
    private TextView shippingSnView;
    private LinearLayout shippingInfoLayout;
    private TextView copySnButton;

    /**
     * Used to start this screen; the "order_id" key must match the one onCreate reads.
     */
    public static Intent createIntent(Context context, String orderId) {
        Intent orderIntent1 = new Intent(context, ShipperInfoActivity.class);
        orderIntent1.putExtra("order_id", orderId);
        return orderIntent1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_shipperinfo);
        setLeftIcon(R.drawable.actionbar_navigation_back);
        setTitleRes(R.string.order_detail);
        shipperNameView = (TextView) findViewById(R.id.shipper_info_tv);
        shippingSnView = (TextView) findViewById(R.id.shipping_sn_tv);
        shippingInfoLayout = (LinearLayout) findViewById(R.id.shipping_info_ll);
        // Read before loadShippingInfo runs, because it is the only request parameter.
        orderId = getIntent().getStringExtra("order_id");
        copySnButton = (TextView) findViewById(R.id.copy_shipper_sn_tv);

        loadShippingInfo();
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    private void loadShippingInfo() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("order_id", orderId);
        NetWebManager.getInstance().request("shipping/get", map, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    CommonResponse commonResponse = JsonUtil.parseObject(response.body, CommonResponse.class);
                    shippingInfo = JsonUtil.parseObject(commonResponse.getItems(), ShippingInfo.class);

                    showShippingInfo();
                } else {
                    // Error code 20010 is passed to onBadToken. Any other failure shows the server
                    // message and closes the screen, since there is nothing to display.
                    if (response.error.code == 20010) {
                        onBadToken();
                    } else {
                        ToastUtil.showToast(ShipperInfoActivity.this, response.error.message);
                        finish();
                    }
                }
            }
        });
    }

    private void showShippingInfo() {
        // showShippingInfo is called only from the success branch, so shippingInfo is set by the
        // time it is read here.
        shipperNameView.setText(shippingInfo.getShippingName());
        shippingSnView.setText(shippingInfo.getShippingSn());

        LayoutInflater inflater = LayoutInflater.from(this);
        boolean isFirst = true;

        // Adds one row per tracking step, in the order the response lists them. The first row gets
        // its own icon and bold text, and every later row gets the plain icon and normal weight.
        for (ShippingProcess process : shippingInfo.getItems()) {
            View itemView = inflater.inflate(R.layout.item_order_shipperinfo, null);
            ImageView processImageView = (ImageView) itemView.findViewById(R.id.shipping_info_tv);

            TextView contextView = (TextView) itemView.findViewById(R.id.item_context_tv);
            TextView timeView = (TextView) itemView.findViewById(R.id.item_time_tv);

            if (isFirst) {
                processImageView.setImageResource(R.drawable.ic_shipper_info_first);
                contextView.getPaint().setFakeBoldText(true);
                timeView.getPaint().setFakeBoldText(true);
                isFirst = false;
            } else {
                processImageView.setImageResource(R.drawable.ic_shipping_info);
                contextView.getPaint().setFakeBoldText(false);
                timeView.getPaint().setFakeBoldText(false);
            }

            contextView.setText(process.getItemContext());
            timeView.setText(process.getItemTime());

            shippingInfoLayout.addView(itemView);
        }

        // The copy listener is attached only after the data arrives, so a tap before loading
        // finishes does nothing and never reads shippingInfo while it is null.
        copySnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardHelper clipboard = ClipboardHelper.create(ShipperInfoActivity.this);
                // Copies the tracking number exactly as the response gave it.
                clipboard.setClipText(shippingInfo.getShippingSn());
                ToastUtil.showToast(ShipperInfoActivity.this, "快递单号已复制");
            }
        });
    }
}
