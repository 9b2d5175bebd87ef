/*
 * Replaces SearchHistoryFragment's word source with a request to the server; the answer goes to
 * the parent's showWords.
 */
package com.velbelio.fragment;

import com.alibaba.fastjson.JSON;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.Hotword;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot search words from the server, as chips that search like the history ones.
 */
public class HotTagFragment extends SearchHistoryFragment {

    @Override
    protected void loadWords() {
        NetWebManager.getInstance().request("goods/hotwords", null, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    List<String> words = new ArrayList<String>();
                    // The body is a CommonResponse whose items hold a JSON array of Hotword
                    // objects. Only each word's text is kept, in server order. On failure the
                    // error message is shown as a toast, and no words are passed on.
                    for (Hotword hotword : JSON.parseArray(JSON.parseObject(response.body, CommonResponse.class).getItems(), Hotword.class)) {
                        words.add(hotword.getWord());
                    }
                    showWords(words);
                } else {
                    ToastUtil.showToast(getActivity(), response.error.message);
                }
            }
        });
    }
}
