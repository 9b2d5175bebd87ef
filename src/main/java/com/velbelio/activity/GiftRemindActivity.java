/*
 * Lists the user's gift reminders. The first reminder of the lowest year key goes into a clickable
 * header, and the rest are grouped by year in the list below. loadReminds fetches the reminders,
 * fills the header and passes the others to the adapter, marking the first row of each year so the
 * adapter can show a year label. The header and the add button both open EditGiftRemindActivity
 * with request code 1. The header edits its reminder when there is one and creates a new one
 * otherwise, and a RESULT_OK from that screen triggers a full reload.
 */
package com.velbelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.velbelio.R;
import com.velbelio.adapter.GiftRemindAdapter;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.GiftRemind;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GiftRemindActivity extends BaseSlidingActivity {

    private ListView remindListView;
    private GiftRemindAdapter remindAdapter;
    private View headerView;
    private View addRemindView;
    /**
     * The reminder shown in the header. It is null until loadReminds finds one and is reset to
     * null on each successful load.
     */
    private GiftRemind currentRemind;
    private TextView noteTv, dateTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftIcon(R.drawable.actionbar_navigation_back);
        setTitle("礼物提醒");
        setContentView(R.layout.activity_gift_remind);
        remindListView = (ListView) findViewById(R.id.remind_lv);

        headerView = LayoutInflater.from(this).inflate(R.layout.vw_remind_list_header, null);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentRemind == null){
                    // With no header reminder, the header acts like the add button and opens the
                    // editor in create mode.
                    startActivityForResult(EditGiftRemindActivity.createIntent(GiftRemindActivity.this, false, null), 1);
                }else {
                    startActivityForResult(EditGiftRemindActivity.createIntent(GiftRemindActivity.this, true, currentRemind), 1);
                }
            }
        });
        noteTv = (TextView) headerView.findViewById(R.id.remind_note_tv);
        dateTv = (TextView) headerView.findViewById(R.id.remind_date_tv);
        remindListView.addHeaderView(headerView);
        remindAdapter = new GiftRemindAdapter(this);
        remindListView.setAdapter(remindAdapter);
        addRemindView = findViewById(R.id.add_remind_vw);
        addRemindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(EditGiftRemindActivity.createIntent(GiftRemindActivity.this, false, null), 1);
            }
        });

        loadReminds();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and a cancelled editor leave the list unchanged.
        if(requestCode ==1 && resultCode == RESULT_OK){

            loadReminds();
        }
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    private void loadReminds() {
        NetWebManager.getInstance().request("remind/getlist", null, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {

                if(response.isSuccess()){
                    remindAdapter.clearItems();
                    // Resetting before parsing keeps a reload from holding on to an old header
                    // reminder or old rows.
                    currentRemind = null;
                    CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
                    // An empty array is the only "no reminders" form tested here; any other items
                    // string is read as an object keyed by year whose values are JSON arrays.
                    if(commonResponse.getItems().equals("[]")){
                        GiftRemind emptyRemind = new GiftRemind();
                        remindAdapter.addItem(emptyRemind);
                    }else{
                        // The items string has lost the server's key order, so a TreeMap puts
                        // the years in ascending order, which decides the group order in the list.
                        TreeMap<String, String> map = JSON.parseObject(commonResponse.getItems(),
                                new TypeReference<TreeMap<String ,String>>(){});


                        for (Map.Entry<String, String> entry: map.entrySet()){
                            List<GiftRemind> remindList = JSON.parseArray(entry.getValue(), GiftRemind.class);
                            // Reset for each year, so every year group gets its own marked first
                            // row.
                            boolean showYear = true;
                            for (GiftRemind gr : remindList) {
                                // the first remind goes into the header, the rest into the list
                                if (currentRemind == null) {
                                    currentRemind = gr;
                                    noteTv.setText(currentRemind.getContents());
                                    dateTv.setText(currentRemind.getGiftTime());

                                } else {

                                    // For groups K1 [a, b] and K2 [c], a goes to the header, then
                                    // b and c both get showYear because each is the first row
                                    // added for its year; the header item never uses up the flag.
                                    gr.setYear(entry.getKey());
                                    if(showYear){
                                        gr.setShowYear(showYear);
                                        showYear = false;
                                    }
                                    remindAdapter.addItem(gr);
                                }
                            }
                        }
                    }
                    // When no row was added, for example when the only reminder went to the
                    // header, a blank GiftRemind becomes a single placeholder row. After the "[]"
                    // branch the count is already 1, so no second placeholder is added.
                    if(remindAdapter.getCount() == 0 || remindAdapter.getItems().isEmpty()){
                        GiftRemind emptyRemind = new GiftRemind();
                        remindAdapter.addItem(emptyRemind);
                    }
                    remindAdapter.notifyDataSetChanged();
                    // With no reminder at all, the header shows the no_gift_remind text and an
                    // empty date.
                    if(currentRemind == null){
                        noteTv.setText(R.string.no_gift_remind);
                        dateTv.setText("");
                    }
                }else{
                    // Only error code 20010 is handled, by calling onBadToken; other failures
                    // leave the screen as it was.
                    if(response.error.code == 20010){
                        GiftRemindActivity.this.onBadToken();
                    }
                }
            }
        });
    }
}
