/*
 * Offers a fixed list of cancel reasons and returns the tapped one to the caller, which has to
 * start this screen for a result to read "selected_cause". Leaving through the back icon sets no
 * result, so the caller gets RESULT_CANCELED with no extra.
 */
package com.velbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velbelio.R;

/**
 * Picks why an order is cancelled; the chosen cause goes back as "selected_cause" with RESULT_OK.
 */
public class OrderCancelActivity extends BaseSlidingActivity {
    /**
     * The list position is the array index, so a tap at position 2 returns CAUSES[2] exactly as
     * written here.
     */
    private static final String[] CAUSES = {"不想买了", "信息填写错误，重新下单", "支付遇到问题", "商品价格较贵", "其他原因"};

    public static Intent createIntent(Context context) {
        return new Intent(context, OrderCancelActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftIcon(R.drawable.actionbar_navigation_back);
        setTitleText("取消原因");
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, CAUSES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("selected_cause", CAUSES[position]));
                finish();
            }
        });
        // The list itself is the whole content view; no layout file is inflated.
        setContentView(listView);
    }

    @Override
    public void onLeftClick() {
        finish();
    }
}
