/*
 * Shows a chat screen whose list holds only the texts typed since the view was created. Pressing
 * send appends the input to an in-memory adapter and clears the box. Nothing is sent or stored, so
 * the list starts empty each time the view is rebuilt.
 */
package com.velbelio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.velbelio.R;

/**
 * Customer-service chat: the messages sent in this session, and a box to write the next one. The
 * IM service itself is a local stand-in.
 */
public class EaseChatFragment extends Fragment {
    private ArrayAdapter<String> adapter;
    private EditText inputEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_message_chat, container, false);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.listview)).setAdapter(adapter);
        inputEdit = (EditText) view.findViewById(R.id.input_et);
        view.findViewById(R.id.send_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty input is ignored: TextUtils.isEmpty checks length, so text of just
                // spaces is still added.
                if (!TextUtils.isEmpty(inputEdit.getText())) {
                    adapter.add(inputEdit.getText().toString());
                    inputEdit.setText("");
                }
            }
        });
        return view;
    }

    /**
     * Not a Fragment callback; the hosting activity has to call it to close the screen.
     */
    public void onBackPressed() {
        getActivity().finish();
    }
}
