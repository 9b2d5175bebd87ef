/*
 * Shows a two-pane shop category browser: a first-level category list on the left and, on the
 * right, a page with a banner header and the second-level categories of the selected entry.
 * First-level categories are shown from the local database at creation, then replaced by a server
 * reply that is also saved back to the database. Second-level lists are fetched per position and
 * cached by that position. Pulling down or up on the right page moves the selection to the
 * previous or next first-level entry: a new page is built and animated in while the old one slides
 * out. The page fields always point at the page most recently built by createPage, so loading and
 * showing always fill that page.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.json.util.JsonUtil;
import com.velbelio.R;
import com.velbelio.adapter.ItemListAdapter;
import com.velbelio.adapter.ShopSecondCategoryAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.db.LCDBManager;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.ShopCategory;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.PullToRefresh.PullToRefreshLayout;
import com.velbelio.widget.PullToRefresh.RefreshListener;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ShopCategoryFragment extends Fragment {

    private Activity activity;
    private View rootView;
    /**
     * Most recent page built by createPage; during a slide the container briefly holds both the
     * old and this new page.
     */
    private View pageView;
    /**
     * Shown only while a slide animation runs; its empty click listener makes it consume taps that
     * land on it.
     */
    private View overlayView;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams childLayoutParams;
    private ListView firstListView;
    private FirstCategoryAdapter firstAdapter;
    private PullToRefreshLayout pullToRefresh;
    private FrameLayout rightContainer;
    /**
     * Animation objects are shared across slides, and each slide replaces the listener on the one
     * it starts.
     */
    private Animation slideInTopAnimation;
    private Animation slideOutBottomAnimation;
    private Animation slideInBottomAnimation;
    private Animation slideOutTopAnimation;
    private ListView secondListView;
    private View secondHeader;
    private ShopSecondCategoryAdapter secondAdapter;
    /**
     * Keyed by position in the first-level list, not by category id, so it is cleared whenever
     * that list is replaced from the server.
     */
    private SparseArray<List<ShopCategory>> contentCache;
    private View refreshLayout;
    private TextView refreshText;
    private TextView loadingText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logDebugMessage("ShopFragment", "onCreate");
        super.onCreate(savedInstanceState);
        // The host activity is taken from the parent fragment, so this fragment must be nested in
        // another fragment.
        activity = getParentFragment().getActivity();
        inflater = LayoutInflater.from(activity);
        childLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        slideInTopAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top_long);
        slideOutBottomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);

        slideInBottomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
        slideOutTopAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        contentCache = new SparseArray<>();

        // Views are built here rather than in onCreateView, so the database categories and first
        // page exist before any view is requested.
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.logDebugMessage("ShopFragment", "onCreateView");
        // Each call starts a server reload of the first-level list but returns the same rootView
        // built in onCreate; a failed reply changes nothing.
        loadFirstCategories();
        return rootView;
    }

    private void loadFirstCategories() {
        NetWebManager.getInstance().request("category/allParentCategory", null, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    CommonResponse commonResponse = JsonUtil.parseObject(response.body, CommonResponse.class);
                    List<ShopCategory> items = JsonUtil.parseList(commonResponse.getItems(), ShopCategory.class);
                    LCDBManager.getInstance().saveGoodCategories(items);
                    // Clearing the cache before replacing the list stops cached second-level lists
                    // from being shown under a category now at that position.
                    contentCache.clear();
                    firstAdapter.setSelectedIndex(0);
                    firstAdapter.markReplaceOnAdd();
                    firstAdapter.addItems(items);
                    firstAdapter.notifyDataSetChanged();
                    // The selection is reset to the first entry, so its second-level list is
                    // loaded or shown from cache at once.
                    loadSecondCategories(0);
                }
            }
        });

    }

    private void initViews() {
        rootView = inflater.inflate(R.layout.fragment_shop, null);
        overlayView = rootView.findViewById(R.id.orver_lay);
        // The listener does nothing on purpose: registering it makes the overlay clickable, so
        // touches on it are consumed instead of passing through.
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        overlayView.setVisibility(View.GONE);
        rightContainer = (FrameLayout) rootView.findViewById(R.id.right_fl);
        // The first page is built before the first-level adapter exists; its listeners read
        // firstAdapter only when the user pulls.
        createPage(0);
        rightContainer.addView(pageView, childLayoutParams);

        firstListView = (ListView) rootView.findViewById(R.id.first_category_ll);
        firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                firstAdapter.setSelectedIndex(position);
                firstAdapter.notifyDataSetChanged();
                loadSecondCategories(position);
            }
        });

        firstAdapter = new FirstCategoryAdapter();
        firstListView.setAdapter(firstAdapter);

        // The saved list is shown before the server answers; any exception while filling it is
        // swallowed, leaving the server reply to fill the list.
        List<ShopCategory> firstCategories = LCDBManager.getInstance().getGoodCategories();
        if (firstCategories != null) {
            try {
                firstAdapter.setSelectedIndex(0);
                firstAdapter.markReplaceOnAdd();
                firstAdapter.addItems(firstCategories);
                firstAdapter.notifyDataSetChanged();
                loadSecondCategories(0);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Every call overwrites the shared page fields (loading text, retry view, pull layout, second
     * list, header, second adapter), so earlier pages lose their references.
     */
    private PullToRefreshLayout createPage(int position) {
        pageView = inflater.inflate(R.layout.layout_shop_page, null);
        loadingText = (TextView) pageView.findViewById(R.id.loading_tv);
        refreshLayout = pageView.findViewById(R.id.refresh_rl);
        refreshText = (TextView) pageView.findViewById(R.id.refresh_tv);

        loadingText.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);

        pullToRefresh = (PullToRefreshLayout) pageView.findViewById(R.id.pull_to_refresh_ll);
        pullToRefresh.setVisibility(View.VISIBLE);
        pullToRefresh.setRefreshListener(new RefreshListener() {
            @Override
            public boolean onPullDown() {
                // At the first entry there is no previous category, so the pull is ended at once
                // and false is returned; otherwise the page slides to the previous entry.
                if (firstAdapter.getSelectedIndex() <= 0) {
                    pullToRefresh.finishRefresh();
                    return false;
                } else {
                    slideToPrevious(firstAdapter.getSelectedIndex());
                    return true;
                }
            }

            @Override
            public boolean onPullUp() {
                // Mirror of the pull-down case: at the last index (count - 1) the load-more is
                // ended, else the page slides to the next entry.
                if (firstAdapter.getSelectedIndex() >= firstAdapter.getCount() - 1) {
                    pullToRefresh.finishLoadMore();
                    return false;
                } else {
                    slideToNext(firstAdapter.getSelectedIndex());
                    return true;
                }
            }
        });
        secondListView = (ListView) pullToRefresh.findViewById(R.id.second_category_ll);
        secondHeader = inflater.inflate(R.layout.shopcategory_second_header, null);
        // The header holds the banner and title filled later by showSecondCategories.
        secondListView.addHeaderView(secondHeader);

        secondAdapter = new ShopSecondCategoryAdapter(getContext());
        secondListView.setAdapter(secondAdapter);


        return pullToRefresh;
    }

    private void loadSecondCategories(final int position) {
        // Only the first and last positions mark the header or footer; in a one-entry list only
        // the header is marked, because the first branch wins.
        if (position == 0) {
            pullToRefresh.getHeaderView().markFirstPage();
        } else if (position == firstAdapter.getCount() - 1) {
            pullToRefresh.getFooterView().markLastPage();
        }
        final ShopCategory firstCategory = firstAdapter.getItem(position);
        // A cache hit shows the list at once with no request; a miss hides the list and retry view
        // and shows the loading text.
        List<ShopCategory> secondCategories = contentCache.get(position);
        if (secondCategories != null) {
            showSecondCategories(firstCategory, secondCategories);
        } else {
            pullToRefresh.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            loadingText.setVisibility(View.VISIBLE);
            Map<String, String> params = new TreeMap<>();
            params.put("parent_cat_id", firstCategory.getCatId());
            NetWebManager.getInstance().request("category/sonCategory", params, true,
                    new NetWebManager.ResponseCallback() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            if (response.isSuccess()){
                                CommonResponse commonResponse = JsonUtil.parseObject(response.body, CommonResponse.class);
                                // The items field is parsed as a JSON array and only its first
                                // element is read as the list of second-level categories.
                                List<ShopCategory> items = JsonUtil.parseList(JsonUtil.parseArray(commonResponse.getItems()).get(0), ShopCategory.class);
                                // The reply is cached only while its category still sits at this
                                // position, and shown only while that position is selected.
                                if (position < firstAdapter.getCount() && firstAdapter.getItem(position) == firstCategory) {
                                    // The check above compares by reference, so a reply for a
                                    // category that was replaced at that position, even by an
                                    // equal one, is dropped and not cached.
                                    contentCache.put(position, items);
                                    if (firstAdapter.getSelectedIndex() == position) {
                                        showSecondCategories(firstCategory, items);
                                    }
                                }
                            } else {
                                // On failure the retry view replaces the loading text; tapping it
                                // reruns the whole load for the same position.
                                pullToRefresh.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                                refreshText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadSecondCategories(position);
                                    }
                                });
                                loadingText.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    private void showSecondCategories(final ShopCategory firstCategory, List<ShopCategory> secondCategories) {
        pullToRefresh.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
        // Every call refills the adapter of the current page, so selecting from the left list
        // reuses that page and its header.
        secondAdapter.markReplaceOnAdd();
        secondAdapter.addItems(secondCategories);
        secondAdapter.notifyDataSetChanged();

        CustomImageView bannerView = (CustomImageView) secondHeader.findViewById(R.id.banner_civ);
        // Width is the screen width minus a 121.5 dp inset; with a 720 px screen and a 243 px
        // inset the width is 477.
        bannerView.getLayoutParams().width = AppUtils.getScreenWidth(getContext()) - AppUtils.dpToPx(getContext(), 121.5f);
        // The height keeps a 238.5:112.5 ratio: 477 * 112.5 / 238.5 = 225 px, truncated to int.
        bannerView.getLayoutParams().height = (int) (bannerView.getLayoutParams().width * 112.5f / 238.5f);
        // The category pigment colour fills the image view until the banner URL loads.
        bannerView.getBuilder()
                .setBlankDrawable(new ColorDrawable(AppUtils.parseColor(firstCategory.getImagePigment())))
                .build()
                .url(firstCategory.getBannerImg());
        // Content type chooses the banner tap action: "1" opens a topic page, "2" a new-items
        // list, "3" an external or web link, and "4" a shop zone. Any other value leaves the
        // banner without a listener.
        bannerView.setOnClickListener(null);
        // The listener was cleared just above, so when the header is reused for another category
        // the previous tap action is dropped; a null content type leaves none.
        if (firstCategory.getContentType() != null) {
            if (firstCategory.getContentType().equals("1")) {
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.startTopicWebPage(activity, firstCategory.getTopicUrl(), firstCategory.getContentId(), firstCategory.getTopicName());
                    }
                });
            } else if (firstCategory.getContentType().equals("2")) {
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.startShopNewList(activity, firstCategory.getContentId());
                    }
                });
            } else if (firstCategory.getContentType().equals("3")) {
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Topic type 2 first tries the Android URL in any app that can view it,
                        // then falls back to the plain topic URL; other types open the topic URL
                        // in the in-app web page.
                        if (firstCategory.getTopicType() == 2) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(firstCategory.getTopicAndroidUrl()));
                            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                openUrl(firstCategory.getTopicUrl());
                            }
                        } else {
                            openWebUrl(firstCategory.getTopicUrl());
                        }
                    }
                });
            } else if (firstCategory.getContentType().equals("4")) {
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.startShopZone(activity, firstCategory.getTopicName(), firstCategory.getContentId());
                    }
                });
            }
        }

        TextView headerTitleTv = (TextView) secondHeader.findViewById(R.id.header_title_tv);
        // The category name is framed by middle dots on each side.
        headerTitleTv.setText("\u00b7 " + firstCategory.getCatName() + " \u00b7");
    }

    /**
     * Appends the user id, or 0 when no user is signed in, then the app key and build number; a
     * URL ending in /p becomes /p?uid=0&app_key=Android&build= followed by the version code.
     */
    private void openWebUrl(String url) {
        String uidString;
        if (LCApplication.getCurrentUser() == null) {
            uidString = "uid=" + "0";
        } else {
            uidString = "uid=" + LCApplication.getCurrentUser().getUserId();
        }

        // A URL already holding a query string gets the uid as an extra parameter instead of
        // starting a new query.
        if (url.contains("?")) {
            url = url + "&" + uidString;
        } else {
            url = url + "?" + uidString;
        }
        url = url + "&app_key=Android&build=" + String.valueOf(LCApplication.versionCode);
        AppUtils.startWebPage(activity, url, "", "", false);
    }

    /**
     * Opens the URL in an external app when one can view it; otherwise it goes to the in-app web
     * page with the extra query parameters.
     */
    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            openWebUrl(url);
        }
    }

    public void slideToNext(final int position) {
        // In the steady state the container has a single child, so index 0 is the page now shown.
        final View oldPage = rightContainer.getChildAt(0);
        createPage(position);
        // The next index is computed from the stored selection, not from the position argument.
        firstAdapter.setSelectedIndex(firstAdapter.getSelectedIndex() + 1);
        firstAdapter.notifyDataSetChanged();
        // Scrolls the left list when the new selection is at or past either visible edge; with
        // rows 3 to 9 visible, selecting 10 passes the check 10 > 8 and scrolls.
        if (firstAdapter.getSelectedIndex() < firstListView.getFirstVisiblePosition() + 1) {
            firstListView.smoothScrollToPosition(firstAdapter.getSelectedIndex());
        }
        if (firstAdapter.getSelectedIndex() > firstListView.getLastVisiblePosition() - 1) {
            firstListView.smoothScrollToPosition(firstAdapter.getSelectedIndex());
        }

        // Runs after createPage, so the load fills the new page rather than the one sliding away.
        loadSecondCategories(firstAdapter.getSelectedIndex());
        // Added after the old page, so the new page is drawn above it while sliding in from the
        // bottom.
        rightContainer.addView(pageView, childLayoutParams);
        pullToRefresh.startAnimation(slideInBottomAnimation);
        slideInBottomAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                overlayView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                overlayView.setVisibility(View.GONE);
                // The old page is removed only at the end of the animation, leaving the new page
                // as the container's sole child.
                rightContainer.removeView(oldPage);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        oldPage.startAnimation(slideOutTopAnimation);
    }

    /**
     * Mirror of slideToNext: the selection moves back by one and the new page slides in from the
     * top while the old page slides out downward.
     */
    public void slideToPrevious(int position) {
        final View oldPage = rightContainer.getChildAt(0);
        createPage(position);
        firstAdapter.setSelectedIndex(firstAdapter.getSelectedIndex() - 1);
        firstAdapter.notifyDataSetChanged();
        if (firstAdapter.getSelectedIndex() < firstListView.getFirstVisiblePosition() + 1) {
            firstListView.smoothScrollToPosition(firstAdapter.getSelectedIndex());
        }
        if (firstAdapter.getSelectedIndex() > firstListView.getLastVisiblePosition() - 1) {
            firstListView.smoothScrollToPosition(firstAdapter.getSelectedIndex());
        }

        loadSecondCategories(firstAdapter.getSelectedIndex());
        // Inserted at index 0, so the new page is drawn beneath the old page until the old one is
        // removed.
        rightContainer.addView(pageView, 0, childLayoutParams);
        pullToRefresh.startAnimation(slideInTopAnimation);
        slideInTopAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                overlayView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                overlayView.setVisibility(View.GONE);
                rightContainer.removeView(oldPage);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        oldPage.startAnimation(slideOutBottomAnimation);
    }

    /*
     * Adapter for the first-level category list; highlights the selected entry.
     */
    public class FirstCategoryAdapter extends ItemListAdapter<ShopCategory> {
        /**
         * Read by the pull listeners and the load callbacks to know which entry is current; it is
         * not range-checked when set.
         */
        public int selectedIndex = 0;

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public View getItemView(int position, ShopCategory entity, View convertView) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_first_category, null);
            }

            TextView titleTextView = (TextView) convertView.findViewById(R.id.title_tv);
            // Both branches set the typeface and colour, so a recycled row never keeps the bold
            // style of a previously selected entry.
            if (position == selectedIndex) {

                titleTextView.setTypeface(null, Typeface.BOLD);
                titleTextView.setTextColor(0xFF333333);
            } else {
                titleTextView.setTypeface(null, Typeface.NORMAL);
                titleTextView.setTextColor(0xFF666666);
            }
            titleTextView.setText(entity.getCatName());

            return convertView;
        }
    }
}
