/*
 * Builds the chat screen from activity_message_chat: a list of messages exchanged with one other
 * user, above a text box and a send button. setData stores the other user's id and calls refresh.
 * refresh fetches page 1, 20 messages, between the current user and that id, reverses them so the
 * oldest comes first, replaces the adapter's rows and scrolls to the end. A send posts the text to
 * messages/add and, on success, clears the box and runs refresh again, so the shown list always
 * comes back from the server. Failures of either request go through onError.
 */
package com.velbelio.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.adapter.MessageChatAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.iinterface.BadTokenListener;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.MessageChat;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * Private chat with one user: the latest messages, oldest at the top, and a box to send a new one.
 */
public class ChatView extends BaseView {
    private MessageChatAdapter adapter;
    private ListView listView;
    private EditText inputEdit;
    /**
     * Set only by setData; refresh and send read it for to_uid.
     */
    private String otherId;

    public ChatView(Activity activity) {
        super(activity);
        inflateView(R.layout.activity_message_chat);
        listView = (ListView) findView(R.id.listview);
        adapter = new MessageChatAdapter(activity);
        listView.setAdapter(adapter);
        inputEdit = (EditText) findView(R.id.input_et);
        findView(R.id.send_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty stops only an empty box; text of nothing but spaces is still
                // sent.
                if (TextUtils.isEmpty(inputEdit.getText())) {
                    ToastUtil.showToast(context, "消息不能为空");
                } else {
                    send(inputEdit.getText().toString());
                }
            }
        });
    }

    /**
     * messageId is not used; only otherId is kept before the list loads.
     */
    public void setData(String otherId, String messageId) {
        this.otherId = otherId;
        refresh();
    }

    public void refresh() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("send_uid", LCApplication.getCurrentUser().getUserId());
        params.put("to_uid", otherId);
        params.put("page", "1");
        params.put("count", "20");
        NetWebManager.getInstance().request("messages/user", params, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    // The body is read as a CommonResponse first, and its items are then parsed as
                    // an array of MessageChat.
                    List<MessageChat> items = JSON.parseArray(JSON.parseObject(response.body, CommonResponse.class).getItems(), MessageChat.class);
                    // The server sends the newest first.
                    Collections.reverse(items);
                    adapter.clearItems();
                    adapter.addItems(items);
                    adapter.notifyDataSetChanged();
                    // After the reverse, the last row is the newest message; with no rows the
                    // position passed is -1.
                    listView.setSelection(adapter.getCount() - 1);
                } else {
                    onError(response);
                }
            }
        });
    }

    private void send(String text) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("to_uid", otherId);
        params.put("text", text);
        NetWebManager.getInstance().request("messages/add", params, false, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    inputEdit.setText("");
                    refresh();
                } else {
                    onError(response);
                }
            }
        });
    }

    private void onError(ApiResponse response) {
        // Code 20010 goes to the host activity, which must implement BadTokenListener or the cast
        // throws ClassCastException; any other error shows its message as a toast.
        if (response.error.code == 20010) {
            ((BadTokenListener) context).onBadToken();
        } else {
            ToastUtil.showToast(context, response.error.message);
        }
    }
}
