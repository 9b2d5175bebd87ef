/*
 * Shows a paged conversation with one other user and sends new messages to them. loadMessages
 * fetches page pageIndex of 10 messages from messages/user, reverses it and prepends it to the
 * adapter, so each pull-down through onRefresh adds an older page above what is shown. Sending
 * posts to messages/add, then resets pageIndex to 1 and reloads, which clears the list and
 * rebuilds it from the first page. pageIndex is the shared state: it only advances after a
 * non-empty page, and a response for a page other than the current pageIndex is dropped.
 */
package com.velbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.adapter.MessageChatAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.MessageChat;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.PullDownView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MessageChatActivity extends BaseSlidingActivity implements PullDownView.UpdateHandle {
    private MessageChatAdapter adapter;

    private TextView sendView;
    private PullDownView pullDownView;
    private ListView listView;
    private EditText inputEditText;
    private CustomDialogFragment loadingDialog;

    /**
     * Both come from the intent extras built by createIntent; otherId is sent as to_uid and
     * otherName becomes the title.
     */
    private String otherId, otherName;
    /**
     * Next page to request, starting at 1; loadMessages advances it and sendMessage resets it.
     */
    private int pageIndex = 1;

    @Override
    public void onLeftClick() {
        finish();
    }

    /**
     * The other_id and other_name keys set here are the ones readIntentExtras reads back.
     */
    public static Intent createIntent(Context context, String otherId, String otherName) {
        Intent intent = new Intent(context, MessageChatActivity.class);
        intent.putExtra("other_id", otherId);
        intent.putExtra("other_name", otherName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_chat);
        loadingDialog = CustomDialogFragment.newInstance(0);
        // Extras must be read before initViews, which puts otherName in the title, and before
        // loadMessages, which sends otherId.
        readIntentExtras();
        initViews();
        loadMessages();
    }

    /**
     * Ends the pull-down refresh state and stamps it with the current time; called for every
     * response that matches the current page, successful or not.
     */
    public void updateRefreshTime() {
        pullDownView.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
    }

    private void readIntentExtras() {
        otherId = getIntent().getStringExtra("other_id");
        otherName = getIntent().getStringExtra("other_name");
    }

    private void initViews() {
        setLeftIcon(R.drawable.actionbar_navigation_back);
        TextView title = (TextView) findViewById(R.id.mainTitleLayout).findViewById(R.id.tv_title);
        title.setText(otherName);

        pullDownView = (PullDownView) findViewById(R.id.pulldown_layout);
        pullDownView.setUpdateHandle(this);
        pullDownView.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));

        listView = (ListView) findViewById(R.id.listview);
        adapter = new MessageChatAdapter(this);
        listView.setAdapter(adapter);

        inputEditText = (EditText) findViewById(R.id.input_et);
        sendView = (TextView) findViewById(R.id.send_tv);
        sendView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.send_tv) {
            // TextUtils.isEmpty only rejects zero-length text, so input made only of spaces is
            // still sent.
            if (TextUtils.isEmpty(inputEditText.getText())) {
                ToastUtil.showToast(this, "消息不能为空");
            } else {
                sendMessage(inputEditText.getText().toString());
            }
        }
    }

    /**
     * Returns a new list in reverse order by inserting each element at index 0: for [c, b, a] the
     * result grows [c], then [b, c], then [a, b, c]. The input list is not changed.
     */
    private List<MessageChat> reverseMessages(List<MessageChat> messages) {
        List<MessageChat> result = new ArrayList<MessageChat>();
        for (MessageChat ms : messages) {
            result.add(0, ms);
        }
        return result;
    }

    private void loadMessages() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("send_uid", LCApplication.getCurrentUser().getUserId());
        params.put("to_uid", otherId);
        params.put("page", String.valueOf(pageIndex));
        params.put("count", String.valueOf(10));
        // Captured so the callback can tell whether pageIndex moved while the request was in
        // flight, as when sendMessage resets it to 1.
        final int requestPage = pageIndex;
        NetWebManager.getInstance().request("messages/user", params, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // A response for an outdated page is ignored entirely, including the refresh-time
                // update, so it cannot prepend rows onto a freshly rebuilt list.
                if (requestPage != pageIndex) {
                    return;
                }
                updateRefreshTime();
                if (response.isSuccess()) {
                    CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
                    List<MessageChat> items = JSON.parseArray(commonResponse.getItems(), MessageChat.class);
                    // Page 1 replaces the whole list; later pages keep the existing rows and add
                    // older ones above them.
                    if (pageIndex == 1) {
                        adapter.clearItems();
                    }
                    if (items.size() > 0) {
                        adapter.prependItems(reverseMessages(items));
                        adapter.notifyDataSetChanged();
                        if (pageIndex == 1) {
                            // After a page-1 load the list holds only this page, so with 10 items
                            // this selects position 9, the last row.
                            listView.setSelection(items.size() - 1);
                        }
                        // Advanced only when rows arrived; an empty page leaves pageIndex
                        // unchanged, so the next pull asks for the same page again.
                        pageIndex++;
                    } else {
                        ToastUtil.showToast(MessageChatActivity.this, "没有更早消息");
                    }
                } else {
                    // Error code 20010 goes to onBadToken; any other error shows the server
                    // message.
                    if (response.error.code == 20010) {
                        onBadToken();
                    } else {
                        ToastUtil.showToast(MessageChatActivity.this, response.error.message);
                    }
                }
            }
        });
    }

    private void sendMessage(String message) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(4097);
        loadingDialog.show(ft, "custom_loading_fragment");
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("to_uid", otherId);
        params.put("text", message);
        NetWebManager.getInstance().request("messages/add", params, false, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // The dialog is dismissed on every outcome, while the input is cleared only on
                // success, so text that failed to send stays in the box.
                loadingDialog.dismiss();
                if (response.isSuccess()) {
                    inputEditText.setText("");
                    // Reset before loadMessages so the reload counts as page 1: it clears the
                    // adapter and scrolls to the last row, and any older-page response still in
                    // flight is dropped by the pageIndex check.
                    pageIndex = 1;
                    loadMessages();
                } else {
                    if (response.error.code == 20010) {
                        onBadToken();
                    } else {
                        ToastUtil.showToast(MessageChatActivity.this, response.error.message);
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadMessages();
    }
}
