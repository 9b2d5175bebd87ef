/*
 * Searches shop goods by keyword and shows the results page by page, with a panel of server hot
 * words and up to five locally stored history words as shortcuts. Every entry point follows the
 * same reset: it sets keyword, resets the list and adapter, sets page to 1 and calls searchGoods.
 * The entry points are the keyboard search action, the search icon, a hot-word or history chip,
 * and the preset default target. searchGoods hides the overlay, records the keyword in history and
 * requests ten goods for the current page. Its callback appends the results and advances page only
 * while the response still matches the current keyword and page. Load-more from the list calls
 * searchGoods again with the same keyword.
 */
package com.velbelio.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.parser.JsonArrayUtil;
import com.json.parser.JsonUtil;
import com.velbelio.R;
import com.velbelio.adapter.ShopGoodAdapter;
import com.velbelio.base.GlobalSettings;
import com.velbelio.model.BrandItem;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.Hotword;
import com.velbelio.model.ShopGood;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.view.FlowLayout;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SearchShopGoodActivity extends BaseSlidingActivity {
    private EditText searchEdit;
    private ImageView searchButton;
    private LoadMoreListView listView;

    private View searchOverlay;
    private ImageView clearHistoryButton;

    private LayoutInflater inflater;
    private FlowLayout hotWordFlow;
    private FlowLayout historyFlow;
    private TextView hotWordTip;
    private ShopGoodAdapter goodAdapter;
    /**
     * Next page to request. It is set to 1 by each new search and incremented only after a
     * successful, current response, so a failed page is requested again by the next load-more.
     */
    private int page = 1;
    /**
     * Copied from the has-more flag of the last successful response.
     */
    private boolean hasMore;
    /**
     * Keyword of the current search; the callback in searchGoods compares against it to drop
     * responses that belong to an earlier search.
     */
    private String keyword;
    /**
     * Preset search target read from GlobalSettings in onCreate; it is used only when the user
     * searches with an empty box.
     */
    private String defaultKeyword;
    /**
     * Parsed as an integer in searchDefaultTarget: 1 runs a normal search for defaultKeyword,
     * while 2 and 3 open other screens with searchTargetId.
     */
    private String searchTargetType;
    private String searchTargetId;
    /**
     * These flags record which entry point started the current search; each entry point sets both
     * of them.
     */
    private boolean isFromHotWord = false;
    private boolean isFromHistory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_new_layout);
        hideTitleBar();
        setTitleRes(R.string.search_shopgood);
        inflater = LayoutInflater.from(this);
        findViewById(R.id.left_return_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEdit = (EditText) findViewById(R.id.search_et);
        searchButton = (ImageView) findViewById(R.id.search_btn);
        searchButton.setOnClickListener(searchClickListener);

        listView = (LoadMoreListView) findViewById(R.id.listview);
        goodAdapter = new ShopGoodAdapter(this, "搜索结果");
        listView.setAdapter(goodAdapter);
        listView.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                searchGoods();
            }
        });
        listView.onLoadComplete();

        hotWordTip = (TextView) findViewById(R.id.hotword_tip_tv);
        hotWordFlow = (FlowLayout) findViewById(R.id.word_flow);
        historyFlow = (FlowLayout) findViewById(R.id.history_flow);

        // An empty string from these settings means there is no preset target, and an empty box
        // then produces the cannot-be-empty toast.
        defaultKeyword = GlobalSettings.getInstance().getString("search_text", "");
        searchTargetType = GlobalSettings.getInstance().getString("search_target_type", "");
        searchTargetId = GlobalSettings.getInstance().getString("search_target_id", "");

        // The default keyword is only shown as a hint, so the box text stays empty; that empty
        // text is what sends an empty search to searchDefaultTarget.
        if (!TextUtils.isEmpty(defaultKeyword)) {
            searchEdit.setHint(defaultKeyword);
        }
        searchEdit.requestFocus();
        searchEdit.requestFocusFromTouch();
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled here. Every branch returns false, so the
                // editor still applies its own handling of the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // The keyboard is hidden before searching so the result list is not covered.
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                    // With empty text and no default keyword, a toast says the field cannot be
                    // empty. With empty text and a default keyword, the preset target is used
                    // instead.
                    if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                        if (TextUtils.isEmpty(defaultKeyword)) {
                            ToastUtil.showLongToast(SearchShopGoodActivity.this, R.string.search_text_cannot_empty);
                        } else {
                            searchDefaultTarget();
                        }
                        return false;
                    }
                    keyword = searchEdit.getText().toString();
                    // This reset clears the list's load state and the adapter's items before page
                    // 1 is fetched, so goods from the previous keyword are not mixed with the new
                    // ones.
                    listView.reset();
                    goodAdapter.clearItems();
                    goodAdapter.notifyDataSetChanged();
                    page = 1;
                    isFromHotWord = false;
                    isFromHistory = false;
                    searchGoods();
                    return false;
                }
                return false;
            }

        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text brings back the hot-word and history overlay. Typing does not
                // hide it; only a search started through searchGoods hides it again.
                if (TextUtils.isEmpty(s.toString())) {
                    searchOverlay.setVisibility(View.VISIBLE);
                }
            }
        });

        searchOverlay = findViewById(R.id.search_overlay);
        clearHistoryButton = (ImageView) findViewById(R.id.clear_history_iv);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });

        // History is read synchronously from local settings, while hot words arrive later from the
        // server.
        loadHistory();
        loadHotWords();
    }

    /**
     * Runs the same flow as the keyboard search action, for taps on the search icon; the switch
     * only acts on the search_btn id.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_btn:

                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                    if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                        if (TextUtils.isEmpty(defaultKeyword)) {
                            ToastUtil.showLongToast(SearchShopGoodActivity.this, R.string.search_text_cannot_empty);
                        } else {
                            searchDefaultTarget();
                        }
                        return;
                    }
                    keyword = searchEdit.getText().toString();
                    listView.reset();
                    goodAdapter.clearItems();
                    goodAdapter.notifyDataSetChanged();
                    page = 1;
                    isFromHotWord = false;
                    isFromHistory = false;
                    searchGoods();
                    break;
            }
        }
    };

    /**
     * Case 1 puts the default keyword into the box and runs an ordinary search from page 1. Cases
     * 2 and 3 leave this screen's list untouched and open another screen for searchTargetId. Any
     * other number does nothing.
     */
    private void searchDefaultTarget() {
        switch (Integer.parseInt(searchTargetType)) {
            case 1:
                searchEdit.setText(defaultKeyword);
                keyword = defaultKeyword;
                listView.reset();
                goodAdapter.clearItems();
                goodAdapter.notifyDataSetChanged();
                page = 1;
                isFromHotWord = false;
                isFromHistory = false;
                searchGoods();
                break;
            case 2:
                AppUtils.startShopZone(this, "", searchTargetId);
                break;
            case 3:
                AppUtils.startShopNewList(this, searchTargetId);
                break;
        }
    }

    private void clearHistory() {
        // Stores an empty string under the history key, which loadHistory and saveHistoryWord both
        // treat as having no history.
        GlobalSettings.getInstance(this).putString("global_history_words", "");
        clearHistoryButton.setVisibility(View.GONE);
        // Passing null only empties the history flow.
        showHistoryWords(null);
    }

    private void loadHistory() {
        String history = GlobalSettings.getInstance(this).getString("global_history_words", "");
        if (!TextUtils.isEmpty(history)) {
            // History is stored as one string joined with "_____", newest first; splitting it
            // rebuilds the word list in display order.
            List<String> wordList = new ArrayList<>(Arrays.asList(history.split("_____")));
            showHistoryWords(wordList);
            clearHistoryButton.setVisibility(View.VISIBLE);
        } else {
            clearHistoryButton.setVisibility(View.GONE);
        }
    }

    private void saveHistoryWord(String wordItem) {
        String history = GlobalSettings.getInstance(this).getString("global_history_words", "");

        List<String> wordList = new ArrayList<>();
        if (!TextUtils.isEmpty(history)) {
            // The words are copied into an ArrayList because Arrays.asList returns a fixed-size
            // list, and the code below removes a word and inserts another.
            wordList = new ArrayList<>(Arrays.asList(history.split("_____")));
        }

        // 如果某个词存在，就删除掉，先按这个词来，放在列表头部
        for (int i = 0; i < wordList.size(); i++) {
            // Only the first equal entry is removed. Saved lists never hold duplicates, because
            // every save removes the word before inserting it again.
            if (wordList.get(i).equals(wordItem)) {
                wordList.remove(i);
                break;
            }
        }

        // 最多保留5条历史搜索记录，多的删除掉
        wordList.add(0, wordItem);
        // Example: stored words a,b,c,d,e. Saving c removes it from index 2 and inserts it at
        // index 0, giving c,a,b,d,e with no trim. Saving f then gives f,c,a,b,d,e, and the trim
        // keeps f,c,a,b,d.
        int maxWordCount = 5;
        if (wordList.size() > maxWordCount) {
            // subList returns a view of the longer list. Here that view is only joined and
            // displayed, never changed.
            wordList = wordList.subList(0, maxWordCount);
        }

        // The list is written back newest first, which is the order loadHistory splits and
        // displays.
        GlobalSettings.getInstance(this).putString("global_history_words", TextUtils.join("_____", wordList));
        clearHistoryButton.setVisibility(View.VISIBLE);
        showHistoryWords(wordList);
    }

    private void showHistoryWords(List<String> wordList) {
        // The chips are rebuilt from scratch on every call, so repeated saves never leave
        // duplicate chips.
        historyFlow.removeAllViews();
        if (wordList == null || wordList.size() == 0) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < wordList.size(); i++) {
            final String wordItem = wordList.get(i);

            View wordView = inflater.inflate(R.layout.search_word_item, null);
            final TextView wordTextView = (TextView) wordView.findViewById(R.id.sku_sub_tv);
            wordTextView.setText(wordItem);
            wordTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    // The keyword is taken from the chip's own text, and setSelection puts the
                    // cursor at its end. The text is not empty, so the text watcher does not
                    // reshow the overlay, and searchGoods then hides it.
                    keyword = wordTextView.getText().toString();
                    searchEdit.setText(keyword);
                    searchEdit.setSelection(keyword.length());
                    listView.reset();
                    goodAdapter.clearItems();
                    goodAdapter.notifyDataSetChanged();
                    page = 1;
                    isFromHotWord = false;
                    // Even for a history chip, searchGoods saves the word again, which moves it to
                    // the front of history.
                    isFromHistory = true;
                    searchGoods();
                }
            });

            historyFlow.addView(wordView, layoutParams);
        }
    }

    private void loadHotWords() {
        // Hot words are requested once, from onCreate. Their chips are appended to hotWordFlow
        // without clearing it first.
        NetWebManager.getInstance().request("goods/hotwords", null, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    CommonResponse commonResponse = JsonUtil.parseObject(response.body, CommonResponse.class);
                    List<Hotword> list = JsonArrayUtil.parseArray(commonResponse.getItems(), Hotword.class);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    for (int i = 0; i < list.size(); i++) {
                        String wordItem = list.get(i).getWord();

                        View wordView = inflater.inflate(R.layout.search_word_item, null);
                        final TextView wordTextView = (TextView) wordView.findViewById(R.id.sku_sub_tv);
                        wordTextView.setText(wordItem);
                        wordTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                                keyword = wordTextView.getText().toString();
                                searchEdit.setText(keyword);
                                searchEdit.setSelection(keyword.length());
                                listView.reset();
                                goodAdapter.clearItems();
                                goodAdapter.notifyDataSetChanged();
                                page = 1;
                                isFromHotWord = true;
                                isFromHistory = false;
                                searchGoods();
                            }
                        });

                        hotWordFlow.addView(wordView, layoutParams);
                    }
                    // The flow and its tip are made visible only when at least one hot word came
                    // back; otherwise they keep the visibility set in the layout.
                    if (list.size() > 0) {
                        hotWordFlow.setVisibility(View.VISIBLE);
                        hotWordTip.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A failed hot-word request only shows the server's error message; the search
                    // itself still works.
                    ToastUtil.showToast(SearchShopGoodActivity.this, response.error.message);
                }
            }
        });
    }

    private void searchGoods() {
        // Hiding the overlay reveals the result list on every call, including load-more pages.
        searchOverlay.setVisibility(View.GONE);

        // The keyword is saved on every call, so load-more also moves the same keyword back to the
        // front. The remove-then-insert in saveHistoryWord keeps it from being stored twice.
        saveHistoryWord(keyword);

        // TreeMap keeps the request parameters in key order. Each page asks for 10 goods.
        Map<String, String> map = new TreeMap<>();
        map.put("keyword", keyword);
        map.put("page", String.valueOf(page));
        map.put("count", String.valueOf(10));
        map.put("is_outter", "0");
        // The keyword and page are captured at request time so the callback can compare them with
        // the fields when the response arrives.
        final String requestKeyword = keyword;
        final int requestPage = page;
        NetWebManager.getInstance().request("goods/search", map, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // A response for a search that has since been replaced is dropped.
                if (!TextUtils.equals(requestKeyword, keyword) || requestPage != page) {
                    return;
                }

                if (response.isSuccess()) {
                    CommonResponse commonResponse = JsonUtil.parseObject(response.body, CommonResponse.class);
                    List<ShopGood> list = JsonArrayUtil.parseArray(commonResponse.getItems(), ShopGood.class);
                    for (ShopGood good : list) {
                        // Each good's brand info string is parsed into a BrandItem before the list
                        // reaches the adapter.
                        good.setBrandItem(JsonUtil.parseObject(good.getBrandInfo(), BrandItem.class));
                    }

                    goodAdapter.addItems(list);
                    goodAdapter.notifyDataSetChanged();
                    hasMore = commonResponse.isHasMore();
                    // The no-result toast appears only for an empty first page; an empty later
                    // page just appends nothing.
                    if (list.size() == 0 && page == 1) {
                        ToastUtil.showToast(SearchShopGoodActivity.this, R.string.no_search_result);
                    }
                    // Example: page 1 succeeds and page becomes 2, so the next load-more asks for
                    // page 2. The failure branch leaves page unchanged.
                    page++;

                    listView.onLoadComplete();
                } else {
                    // onLoadComplete is called in both branches, so the list's load state is
                    // closed whether or not the page arrived.
                    listView.onLoadComplete();
                    ToastUtil.showToast(SearchShopGoodActivity.this, response.error.message);
                }
            }
        });
    }

    @Override
    public boolean isBackMode() {
        return false;
    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void onLeftClick() {
        // The title-bar left action closes the screen, the same as the return arrow in the layout.
        finish();
    }
}
