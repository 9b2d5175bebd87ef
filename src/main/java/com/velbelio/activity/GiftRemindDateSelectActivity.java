/*
 * Lets the user choose how far ahead a gift reminder fires, for push or SMS reminders, and returns
 * the choice to the caller. The caller passes the current option index and a type, and the index
 * into options is the value sent in and back. Tapping an item, the left icon or back all end in
 * onBackPressed, which always sets RESULT_OK with the current position and the unchanged type.
 */
package com.velbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.adapter.ItemListAdapter;

public class GiftRemindDateSelectActivity extends BaseSlidingActivity {
    /**
     * Order matters: callers store the index into this array, from 0 to 8, not the label.
     */
    private String[] options = {"不推送", "提前一周", "提前6天", "提前5天", "提前4天", "提前3天", "提前2天", "提前1天", "当天"};

    private ListView optionListView;
    private DateOptionAdapter optionAdapter;
    private LayoutInflater inflater;
    private int remindType;
    private int selectedPosition;

    public static Intent createIntent(Context context, int type, int position) {
        Intent intent = new Intent(context, GiftRemindDateSelectActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        setLeftIcon(R.drawable.actionbar_navigation_back);
        setContentView(R.layout.activity_gift_remind_dateselect);
        optionListView = (ListView) findViewById(R.id.date_lv);
        // Both extras default to 0 when the caller leaves them out.
        selectedPosition = getIntent().getIntExtra("position", 0);
        remindType = getIntent().getIntExtra("type", 0);
        // Type 0 selects the push title; any other value selects the SMS title.
        if (remindType == 0) {
            setTitleRes(R.string.push_remind_me);
        } else {
            setTitleRes(R.string.sms_remind_me);
        }
        optionAdapter = new DateOptionAdapter();
        optionListView.setAdapter(optionAdapter);
        optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so the click position is the options index directly.
                if(position != selectedPosition){
                    selectedPosition = position;
                    optionAdapter.notifyDataSetChanged();
                }
                // Tapping the already selected item also closes the screen and returns that
                // position.
                onBackPressed();
            }
        });
        for(String option: options){
            optionAdapter.addItem(option);
        }
    }

    @Override
    public void onLeftClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("position", selectedPosition);
        data.putExtra("type", remindType);
        setResult(RESULT_OK, data);
        finish();
    }
    private class DateOptionAdapter extends ItemListAdapter<String>{
        @Override
        public View getItemView(int position, String item, View convertView) {
            if(convertView == null){
                convertView = inflater.inflate(R.layout.vw_remind_date_listitem, null);
            }
            TextView labelTv = (TextView) convertView.findViewById(R.id.select_tv);
            ImageView selectIv = (ImageView) convertView.findViewById(R.id.select_iv);
            labelTv.setText(item);
            // Recycled rows hide the check image explicitly, so only the row at selectedPosition
            // shows it.
            if(position == selectedPosition){
                selectIv.setVisibility(View.VISIBLE);
            }else{
                selectIv.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
