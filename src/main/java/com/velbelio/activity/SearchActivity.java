/*
 * Runs keyword searches for either goods or users and shows the results in one load-more list.
 * Three entry points start a search: the keyboard search action, a tap on the right-hand icon
 * inside the text box, and two buttons. Each of them gives the chosen adapter the current text as
 * its keywords param, clears it, starts a fresh load and points the list's load-more callback at
 * that adapter. The keyboard and icon paths pick the adapter from searchFlag, which comes from the
 * launching intent, while each button names its adapter directly.
 */
package com.velbelio.activity;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.adapter.LoadableListAdapter;
import com.velbelio.adapter.UserListAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.manager.ApiClient;
import com.velbelio.manager.ColorManager;
import com.velbelio.manager.RequestCallback;
import com.velbelio.model.Good;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.widget.LoadMoreListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SearchActivity extends BaseSlidingActivity {
    /**
     * One list shows whichever adapter was used last. Each search sets the adapter and the
     * load-more callback together, so paging goes to the adapter that is on screen.
     */
    LoadMoreListView resultListView;
    private LoadableListAdapter<Good> goodAdapter;
    private UserListAdapter userAdapter;
    /**
     * Hides the soft keyboard. Each search cancels any pending run before posting a new one, so
     * repeated searches leave only one hide queued.
     */
    private Runnable hideKeyboardTask;
    private EditText searchEditText;
    /**
     * Both icons are drawn inside the text box, and clearIcon's bounds also set the width of the
     * tap area the touch listener checks.
     */
    private Drawable searchIcon;
    private Drawable clearIcon;
    /**
     * A value of 0 searches goods and 1 searches users. Any other value makes the keyboard and
     * icon paths do nothing, while the buttons still work.
     */
    private int searchFlag= 0;//LiangPin or user

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_layout);

        setTitle(R.string.search);

        // The default is 0, so a launch without the extra searches goods.
        searchFlag = getIntent().getIntExtra("search_flag", 0);

        Button searchLp = (Button)findViewById(R.id.search_LiangPin);
        searchLp.setOnClickListener(buttonClickListener);

        Button searchUser = (Button)findViewById(R.id.search_User);
        searchUser.setOnClickListener(buttonClickListener);

        searchLp.setTextColor(ColorManager.getInstance().getDefaultColor());
        searchUser.setTextColor(ColorManager.getInstance().getDefaultColor());
        searchEditText = (EditText)findViewById(R.id.search_Context);
        resultListView = (LoadMoreListView)findViewById(R.id.search_loadMoreListView);


        initAdapters();

        setLeftIcon(R.drawable.actionbar_navigation_back);

        // The text box takes focus so typing can start without a tap.
        searchEditText.requestFocus();
        searchEditText.requestFocusFromTouch();

        hideKeyboardTask = new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
        };

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the search action starts a search; any other editor action goes straight to
                // the false return.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchEditText.removeCallbacks(hideKeyboardTask);
                    searchEditText.postDelayed(hideKeyboardTask, 500);
                    // Only a box with no text at all is refused; text made only of spaces passes
                    // and is sent as the keywords.
                    if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                        ToastUtil.showToast(SearchActivity.this,
                                R.string.search_text_cannot_empty);
                    } else {
                        if (searchFlag == 0){//LiangPin
                            // The order matters here. setParam comes before refresh so that the
                            // new load uses the new keywords, and clear plus notifyDataSetChanged
                            // remove the previous results from the list at once.
                            goodAdapter.setParam("keywords", searchEditText.getText().toString());
                            goodAdapter.clear();
                            goodAdapter.notifyDataSetChanged();
                            goodAdapter.refresh();
                            resultListView.setOnLoadCallBack(new LoadMoreListView.OnLoadCallBack() {
                                @Override
                                public void onLoadMore() {
                                    goodAdapter.loadMore();
                                }
                            });
                            resultListView.setAdapter(goodAdapter);

                            // An analytics event is sent for goods searches only; user searches
                            // send none.
                            MobclickAgent.onEvent(getApplicationContext(), "search_liangpin");
                        }else if (searchFlag == 1){//User
                            userAdapter.setParam("keywords", searchEditText.getText().toString());
                            userAdapter.clear();
                            userAdapter.notifyDataSetChanged();
                            userAdapter.refresh();
                            resultListView.setAdapter(userAdapter);
                            resultListView.setOnLoadCallBack(new LoadMoreListView.OnLoadCallBack() {
                                @Override
                                public void onLoadMore() {
                                    userAdapter.loadMore();
                                }
                            });
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search.
                return false;
            }
        });

        // setCompoundDrawables draws each drawable with its own bounds, so both bounds are first
        // set to the drawable's intrinsic size.
        searchIcon = getResources().getDrawable(R.drawable.behind_sliding_search);
        searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());

        clearIcon = getResources().getDrawable(R.drawable.behind_sliding_back);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press is tested, not a move or a release, and the search runs only when
                // the box holds text.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Rect bounds = clearIcon.getBounds();

                    int x = (int)event.getX();
                    int y = (int)event.getY();

                    // The hit area is a strip as wide as clearIcon along the right edge, from the
                    // top padding down to the bottom. For a box 600 px wide and an icon 48 px
                    // wide, any x from 552 to 600 counts.
                    if ((!TextUtils.isEmpty(searchEditText.getText().toString())) &&
                            x >= (v.getWidth() - bounds.width()) && x <= v.getWidth() &&
                            y >= v.getPaddingTop() && y <= v.getHeight()) {
                        // Focus is cleared and the keyboard hide is scheduled; then the same
                        // search as the keyboard action runs for the current searchFlag.
                        v.clearFocus();
                        searchEditText.removeCallbacks(hideKeyboardTask);
                        searchEditText.postDelayed(hideKeyboardTask, 500);
                        if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                            ToastUtil.showToast(SearchActivity.this,
                                    R.string.search_text_cannot_empty);
                        } else {
                            if (searchFlag == 0){//LiangPin
                                goodAdapter.setParam("keywords", searchEditText.getText().toString());
                                goodAdapter.clear();
                                goodAdapter.notifyDataSetChanged();
                                goodAdapter.refresh();
                                resultListView.setOnLoadCallBack(new LoadMoreListView.OnLoadCallBack() {
                                    @Override
                                    public void onLoadMore() {
                                        goodAdapter.loadMore();
                                    }
                                });
                                resultListView.setAdapter(goodAdapter);
                                MobclickAgent.onEvent(getApplicationContext(), "search_liangpin");
                            }else if (searchFlag == 1){//User
                                userAdapter.setParam("keywords", searchEditText.getText().toString());
                                userAdapter.clear();
                                userAdapter.notifyDataSetChanged();
                                userAdapter.refresh();
                                resultListView.setAdapter(userAdapter);
                                resultListView.setOnLoadCallBack(new LoadMoreListView.OnLoadCallBack() {
                                    @Override
                                    public void onLoadMore() {
                                        userAdapter.loadMore();
                                    }
                                });
                            }
                        }
                        // Returning true consumes the press, so the text box's own touch handling
                        // does not run for it.
                        return true;
                    }
                }

                // Any other touch goes on to the text box's normal handling.
                return false;
            }
        });

        // The search icon goes on the left and clearIcon on the right, which matches the
        // right-edge strip tested in the touch listener.
        searchEditText.setCompoundDrawables(searchIcon, null, clearIcon, null);
    }

    @Override
    public boolean isSlidingEnabled() {
        return true;
    }

    @Override
    public boolean isOverlayEnabled() {
        return false;
    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void onLeftClick() {
        finish();
    }


    /**
     * Builds both adapters once; after that, each search only changes their params and reloads
     * them.
     */
    private void initAdapters() {
        // The goods adapter sends its requests under the key "search", parses replies through
        // responseCallback, and binds each row's image and buttons.
        goodAdapter = new LoadableListAdapter<Good>(this) {

            @Override
            public String getRequestKey() {
                return "search";
            }

            @Override
            public RequestCallback<String> getCallback() {
                return responseCallback;
            }

            @Override
            public void bindItem(int position, Good item, ImageView goodImageView,
                                 ImageButton likeButton, ImageButton buyButton,
                                 ImageButton giftButton, ImageView promotionView) {
                ImageLoader.getInstance().displayImage(item.getGoodsImage(),
                        goodImageView, LCApplication.getDefaultImageOptions());

                // Both views carry the row position as their tag, so the shared itemClickListener
                // can find the item.
                goodImageView.setTag(position);
                likeButton.setTag(position);

                // The heart shows only when liked is the string "1"; null or any other value hides
                // it.
                if ("1".equals(item.getLiked())) {
                    likeButton.setVisibility(View.VISIBLE);
                } else {
                    likeButton.setVisibility(View.GONE);
                }

                goodImageView.setOnClickListener(itemClickListener);
                likeButton.setOnClickListener(itemClickListener);

                // Buy and gift buttons appear only for goods sold by "velbelio"; the gift button
                // also needs is_gift to be present and not "0".
                if (!TextUtils.isEmpty(item.getSaleBy()) && item.getSaleBy().equals("velbelio")) { // 讓您量藏開始賣
                    buyButton.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(item.getIsGift())) {
                        if (item.getIsGift().equals("0")) { // 不是
                            giftButton.setVisibility(View.GONE);
                        } else { // 是
                            giftButton.setVisibility(View.VISIBLE);
                        }
                    } else { // 不是
                        giftButton.setVisibility(View.GONE);
                    }
                } else {
                    buyButton.setVisibility(View.GONE);
                    giftButton.setVisibility(View.GONE);
                }

                // Any non-null URL shows the promotion image, an empty one included.
                if (item.getPromotionImgurl() != null) {
                    promotionView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(item.getPromotionImgurl(),
                            promotionView, LCApplication.getTransparentImageOptions());
                } else {
                    promotionView.setVisibility(View.GONE);
                }
            }

            // Parses a page of goods. The empty flag is reset first, then set again when the reply
            // is blank or holds no items. A blank reply adds nothing and skips the redraw.
            private RequestCallback<String> responseCallback = new RequestCallback<String>() {
                @Override
                public void success(String s) {
                    handleResult(s);
                }

                public void handleResult(String response) {
                    empty = false;

                    if (TextUtils.isEmpty(response)) {
                        empty = true;
                    } else {
                        List<Good> goods = JSON.parseArray(response, Good.class);
                        addItems(goods);
                        if (goods.size() == 0) {
                            empty = true;
                        }
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void failure(ApiClient.ApiError error, String message) {
                    // On failure the list is told that loading has ended before the error is
                    // reported. A bad token goes to onBadToken instead of showing the server's
                    // message.
                    resultListView.onLoadComplete();
                    if (error == ApiClient.ApiError.BAD_TOKEN) {
                        onBadToken();
                    } else {
                        ToastUtil.showToast(SearchActivity.this, message);
                    }
                }
            };

            // Shared by the image and the heart of every row. It reads the position back from the
            // view's tag and ignores any view that has no tag.
            private View.OnClickListener itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position;
                    if (view.getTag() == null)
                        return;

                    // The tag is the Integer set in bindItem; it is turned into text and parsed
                    // back to get the position.
                    position = Integer.parseInt(view.getTag().toString());
                    Good good = getItem(position);
                    switch (view.getId()) {
                        case R.id.category_grid_img:
                            AppUtils.openGood(SearchActivity.this,good);
                            break;

                        case R.id.catetory_grid_heartBtn:
                            // A tap on the heart calls toggleLike with false and hides the heart
                            // at once, without waiting for a reply.
                            AppUtils.toggleLike(SearchActivity.this,false,good.getGoodsId());
                            view.setVisibility(View.GONE);
                            break;
                    }
                }
            };
        };


        // The user adapter reports back to the list so the list's loading state can end.
        userAdapter = new UserListAdapter(this) {
            @Override
            public void onLoaded(boolean more) {
                // onLoadComplete is called only when more is true; when more is false the list is
                // left as it is.
                if (more) {
                    resultListView.onLoadComplete();
                }
            }

            @Override
            public void onError(ApiClient.ApiError error, String message) {
                // A bad token skips onLoadComplete, leaving recovery to onBadToken.
                if (error == ApiClient.ApiError.BAD_TOKEN) {
                    onBadToken();
                } else {
                    resultListView.onLoadComplete();
                }
            }
        };

        // The type is set once here, and every later user search reuses it.
        userAdapter.setType(UserListAdapter.SearchType.Search);

    }
    /**
     * The two buttons run a goods or a user search directly, whatever searchFlag holds, and they
     * leave searchFlag unchanged, so the keyboard and the icon still follow the intent's choice.
     * Unlike those two paths, the buttons do not schedule the keyboard hide.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.search_LiangPin:

                    if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                        ToastUtil.showToast(SearchActivity.this,
                                R.string.search_text_cannot_empty);
                    } else {

                        goodAdapter.setParam("keywords", searchEditText.getText().toString());
                        goodAdapter.clear();
                        goodAdapter.notifyDataSetChanged();
                        goodAdapter.refresh();
                        resultListView.setOnLoadCallBack(new LoadMoreListView.OnLoadCallBack() {
                            @Override
                            public void onLoadMore() {
                                goodAdapter.loadMore();
                            }
                        });
                        resultListView.setAdapter(goodAdapter);

                        // This is the same analytics event as on the keyboard path, again sent
                        // only for goods.
                        MobclickAgent.onEvent(getApplicationContext(), "search_liangpin");
                    }
                    break;
                case R.id.search_User:
                    if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                        ToastUtil.showToast(SearchActivity.this,
                                R.string.search_text_cannot_empty);
                    } else {
                        userAdapter.setParam("keywords", searchEditText.getText().toString());
                        userAdapter.clear();
                        userAdapter.notifyDataSetChanged();
                        userAdapter.refresh();
                        resultListView.setAdapter(userAdapter);
                        resultListView.setOnLoadCallBack(new LoadMoreListView.OnLoadCallBack() {
                            @Override
                            public void onLoadMore() {
                                userAdapter.loadMore();
                            }
                        });
                    }

                    break;
                default:
                    break;
            }
        }
    };


}
