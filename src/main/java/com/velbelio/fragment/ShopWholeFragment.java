/*
 * Builds and runs a paged shop home screen inside a parent fragment. It has a pull-to-refresh,
 * load-more list whose rows are flattened from server blocks, and three category strips kept in
 * step: a header strip, a floating short strip and an expandable long grid. onCreate builds every
 * view through initViews, and onCreateView starts loadHomeData. On page 0 a successful response
 * also parses the menus and the search hint; every success turns blocks into typed rows for
 * BlockAdapter and advances nowPageId. Choosing a category calls selectMenu, which clears the
 * rows, restarts paging and reloads; responses whose page or menu no longer match current state
 * are dropped. Timed rows share one CountDownHelper, which writes remaining hours, minutes and
 * seconds into the views each model points at.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.json.util.JsonArrayUtil;
import com.json.util.JsonMapper;
import com.json.util.JsonUtil;
import com.velbelio.R;
import com.velbelio.activity.NewRedEnvelopeListActivity;
import com.velbelio.activity.SearchShopGoodActivity;
import com.velbelio.adapter.ItemListAdapter;
import com.velbelio.base.GlobalSettings;
import com.velbelio.base.LCApplication;
import com.velbelio.iinterface.BadTokenListener;
import com.velbelio.model.BrandItem;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.PromotionLabel;
import com.velbelio.model.SearchNotice;
import com.velbelio.model.ShopGood;
import com.velbelio.model.ShopHomeBlock;
import com.velbelio.model.ShopHomeBlockNoGoodListModel;
import com.velbelio.model.ShopHomeMenuItem;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.AutoScrollViewPager;
import com.velbelio.widget.BannerPagerAdapter;
import com.velbelio.widget.LoadMoreListView;
import com.velbelio.widget.PullDownView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Acts as its own pull-down handler through onRefresh. It must be added as a child of another
 * fragment: onCreate takes the activity from getParentFragment, and both onRefresh and the
 * category jump cast that parent to MenuFragment, so any other parent type fails at those casts.
 */
public class ShopWholeFragment extends Fragment implements View.OnClickListener, PullDownView.UpdateHandle {
    /**
     * Full-width image size for banner-like rows. It is computed once in onCreate from the screen
     * width and reused by BannerAdapter pages, type 1 rows, the type 6 pager height and the type
     * 14 banner.
     */
    private int blockImageWidth;
    private int blockImageHeight;
    /**
     * Next page to request; 0 is the first page, which also reloads menus and the search hint.
     * loadHomeData sends it, a successful response increments it, and onRefresh and selectMenu
     * reset it to 0.
     */
    private int nowPageId = 0;
    private BlockAdapter blockAdapter;
    private LoadMoreListView listView;
    private PullDownView pullDownView;
    /**
     * Copied from every successful response; the load-more callback only asks for another page
     * while this is true, and selectMenu forces it false until the new menu's first page answers.
     */
    private boolean hasMore = false;
    /**
     * Set before a load starts from onCreateView or selectMenu, and cleared at the end of
     * onResponse for any response that is not dropped as stale.
     */
    private boolean loading = false;
    /**
     * -1 until the first page arrives and picks the first menu. After that it holds the id of the
     * category whose rows are shown and is sent as menu_id; stale-response checks compare against
     * it.
     */
    private int menuId = -1;
    private List<ShopHomeMenuItem> menuItems;
    /**
     * The menu currently shown. categoryClickListener compares taps against it so tapping the
     * selected tab does nothing; it is set from the first menu on the initial load and updated by
     * refreshCategorySelection.
     */
    private ShopHomeMenuItem selectedMenuItem;
    /**
     * The one countdown serving all timed rows, or null when none runs. startCountDown creates one
     * only while this is null, and cancelCountDown cancels it and sets it back to null.
     */
    private CountDownHelper countDownHelper;
    private String activityId;
    /**
     * Search hint text from the latest complete search notice on a first page; it is also shown in
     * both search bars.
     */
    private String searchText = "";
    private String emptyText = "";
    private String defaultText = "";
    /**
     * Layout for the carousel indicator dots: every dot is 11.5dp by 2.5dp, the first dot has no
     * margin, and each later dot gets a 5.5dp left gap, so the row of dots starts flush.
     */
    private LinearLayout.LayoutParams firstIndicatorParams;
    private LinearLayout.LayoutParams indicatorParams;

    private Activity hostActivity;
    private LayoutInflater inflater;
    private int screenWidth;

    private View rootView;

    /**
     * Shared click listeners. Each one reads its model back from the clicked view's tag, so any
     * binding code that sets one of them must also set the matching tag on the same view.
     */
    private ShopCommonNoGoodOnClickListener noGoodClickListener;
    private ShopBlockMoreOnClickListener blockMoreClickListener;
    private ShopCommonGoodOnClickListener goodClickListener;
    /**
     * Number of tab slots in each of the three category strips. renderCategories stops at 21
     * menus, and when there are fewer menus the leftover slots are hidden and never marked
     * selected.
     */
    private static final int HEADER_CATEGORY_COUNT = 21;
    private View.OnClickListener categoryClickListener;
    private TextView headerSearchTv;
    private TextView floatSearchTv;
    /**
     * Index i in headerCategoryTvs, floatCategoryTvs and floatLongTvs, and in their matching
     * selection-mark arrays, always stands for menu i, so rendering and selection code walk all
     * three together.
     */
    private TextView[] headerCategoryTvs;
    private View[] headerCategorySels;
    private HorizontalScrollView headerCategoryScroll;

    private View headerView;

    private ImageView headerSpreadIv;
    private ImageView floatSpreadIv;
    private LinearLayout categoryHistoryContainer;
    private HorizontalScrollView categoryHistoryScroll;

    private TextView[] floatCategoryTvs;
    private View[] floatCategorySels;
    /**
     * Floating copy of the category strip, shown once the list header scrolls away. It is kept
     * INVISIBLE rather than GONE because the scroll listener only reveals it from the INVISIBLE
     * state.
     */
    private View floatShortMenu;
    private LinearLayout categoryShortContainer;

    private TextView[] floatLongTvs;
    private View[] floatLongSels;
    /**
     * Expanded grid of all categories. Either spread-out icon opens it, and it closes when its
     * background is tapped or when a category is chosen.
     */
    private View floatLongMenu;

    private CustomImageView nowActivityIv;
    private int categoryItemWidth;

    /**
     * Resource ids for the 21 fixed slots of the long menu, matched by index with floatLongSelIds.
     * initViews indexes both arrays up to HEADER_CATEGORY_COUNT, so their length must equal that
     * count.
     */
    private int[] floatLongTvIds = new int[]{R.id.float_long_tv_1, R.id.float_long_tv_2, R.id.float_long_tv_3, R.id.float_long_tv_4, R.id.float_long_tv_5, R.id.float_long_tv_6, R.id.float_long_tv_7, R.id.float_long_tv_8, R.id.float_long_tv_9, R.id.float_long_tv_10, R.id.float_long_tv_11, R.id.float_long_tv_12, R.id.float_long_tv_13, R.id.float_long_tv_14, R.id.float_long_tv_15, R.id.float_long_tv_16, R.id.float_long_tv_17, R.id.float_long_tv_18, R.id.float_long_tv_19, R.id.float_long_tv_20, R.id.float_long_tv_21};
    private int[] floatLongSelIds = new int[]{R.id.float_long_sel_1, R.id.float_long_sel_2, R.id.float_long_sel_3, R.id.float_long_sel_4, R.id.float_long_sel_5, R.id.float_long_sel_6, R.id.float_long_sel_7, R.id.float_long_sel_8, R.id.float_long_sel_9, R.id.float_long_sel_10, R.id.float_long_sel_11, R.id.float_long_sel_12, R.id.float_long_sel_13, R.id.float_long_sel_14, R.id.float_long_sel_15, R.id.float_long_sel_16, R.id.float_long_sel_17, R.id.float_long_sel_18, R.id.float_long_sel_19, R.id.float_long_sel_20, R.id.float_long_sel_21};

    /**
     * Derives sizes from the screen and builds the whole view tree here rather than in
     * onCreateView, so rootView exists before the first load. Example: on a 1080-pixel screen
     * where dpToPx(10f) returns 30, blockImageWidth = 1080 - 60 = 1020, and blockImageHeight =
     * 1020 * 394 / 660 = 608 after integer division.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logDebugMessage("ShopWholeFragment", "onCreate");
        super.onCreate(savedInstanceState);
        // The activity is read through the parent fragment, so this fragment must be nested.
        // hostActivity and inflater are then used by every later view build and every navigation
        // call.
        hostActivity = getParentFragment().getActivity();
        inflater = LayoutInflater.from(hostActivity);
        screenWidth = AppUtils.getScreenWidth(hostActivity);
        blockImageWidth = screenWidth - AppUtils.dpToPx(hostActivity, 10f) * 2;
        blockImageHeight = blockImageWidth * 394 / 660;
        firstIndicatorParams = new LinearLayout.LayoutParams(
                AppUtils.dpToPx(hostActivity, 11.5f), AppUtils.dpToPx(hostActivity, 2.5f));
        indicatorParams = new LinearLayout.LayoutParams(
                AppUtils.dpToPx(hostActivity, 11.5f), AppUtils.dpToPx(hostActivity, 2.5f));
        indicatorParams.setMargins(AppUtils.dpToPx(hostActivity, 5.5f), 0, 0, 0);
        noGoodClickListener = new ShopCommonNoGoodOnClickListener();
        blockMoreClickListener = new ShopBlockMoreOnClickListener();
        goodClickListener = new ShopCommonGoodOnClickListener();
        // initViews needs the inflater, the screen sizes and the listeners created above, so it
        // has to run last here.
        initViews();
    }

    /**
     * Marks the slot whose tagged menu matches menuId in all three strips, unmarks every other
     * slot, and scrolls both horizontal strips so the selected tab is in view. It reads menus back
     * from floatLongTvs tags, so renderCategories must already have run and menuItems must not be
     * null.
     */
    private void refreshCategorySelection() {
        int i;
        for (i = 0; i < HEADER_CATEGORY_COUNT && i < menuItems.size(); ++i) {
            ShopHomeMenuItem menuItem = (ShopHomeMenuItem) floatLongTvs[i].getTag();
            int mid = menuItem.getMenuId();
            // With no menu chosen yet (menuId -1), slot 0 is marked and both strips scroll back to
            // the start.
            if (menuId == -1 && i == 0) {
                floatCategorySels[i].setVisibility(View.VISIBLE);
                headerCategorySels[i].setVisibility(View.VISIBLE);
                floatLongSels[i].setVisibility(View.VISIBLE);
                headerCategoryScroll.scrollTo(0, 0);
                categoryHistoryScroll.scrollTo(0, 0);
            } else if (menuId == mid) {
                selectedMenuItem = menuItem;
                floatCategorySels[i].setVisibility(View.VISIBLE);
                headerCategorySels[i].setVisibility(View.VISIBLE);
                floatLongSels[i].setVisibility(View.VISIBLE);
                // Slots 0 to 3 are visible without scrolling; from slot 4 on, both strips shift by
                // (i - 3) tab widths. Example: with 142-pixel tabs, selecting slot 6 scrolls both
                // strips to 3 * 142 = 426 pixels.
                if (i >= 4) {
                    headerCategoryScroll.scrollTo(categoryItemWidth * (i - 3), 0);
                    categoryHistoryScroll.scrollTo(categoryItemWidth * (i - 3), 0);

                } else {
                    headerCategoryScroll.scrollTo(0, 0);
                    categoryHistoryScroll.scrollTo(0, 0);
                }
            } else {
                floatCategorySels[i].setVisibility(View.INVISIBLE);
                headerCategorySels[i].setVisibility(View.INVISIBLE);
                floatLongSels[i].setVisibility(View.INVISIBLE);
            }
        }

        // Slots past the end of menuItems are always unmarked, so a shorter menu list leaves no
        // stale selection mark behind.
        for (; i < HEADER_CATEGORY_COUNT; ++i) {
            floatCategorySels[i].setVisibility(View.INVISIBLE);
            headerCategorySels[i].setVisibility(View.INVISIBLE);
            floatLongSels[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Copies each menu's name, font color and the menu object itself, as a tag, into the matching
     * slot of all three strips. Click handling and refreshCategorySelection read those tags back.
     * Nothing changes when menuItems is null or empty.
     */
    private void renderCategories() {
        if (menuItems != null && menuItems.size() > 0) {
            int i;
            for (i = 0; i < HEADER_CATEGORY_COUNT && i < menuItems.size(); ++i) {
                headerCategoryTvs[i].setVisibility(View.VISIBLE);
                headerCategoryTvs[i].setText(menuItems.get(i).getNewCatName());
                headerCategoryTvs[i].setTag(menuItems.get(i));
                headerCategoryTvs[i].setTextColor(AppUtils.parseColor(menuItems.get(i).getFontColor()));

                floatLongTvs[i].setVisibility(View.VISIBLE);
                floatLongTvs[i].setText(menuItems.get(i).getNewCatName());
                floatLongTvs[i].setTag(menuItems.get(i));
                floatLongTvs[i].setTextColor(AppUtils.parseColor(menuItems.get(i).getFontColor()));

                floatCategoryTvs[i].setVisibility(View.VISIBLE);
                floatCategoryTvs[i].setText(menuItems.get(i).getNewCatName());
                floatCategoryTvs[i].setTag(menuItems.get(i));
                floatCategoryTvs[i].setTextColor(AppUtils.parseColor(menuItems.get(i).getFontColor()));

            }

            // Unused slots turn INVISIBLE rather than GONE, so they keep their space in the layout
            // and the remaining tabs keep their positions.
            for (; i < HEADER_CATEGORY_COUNT; ++i) {
                headerCategoryTvs[i].setVisibility(View.INVISIBLE);
                floatLongTvs[i].setVisibility(View.INVISIBLE);
                floatCategoryTvs[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Ends the pull-down state and sets the current time, formatted by the app's shared date
     * format, as the last-update label; it is called after a successful load.
     */
    public void refreshUpdateDate() {
        pullDownView.endUpdate(LCApplication.getDateFormat().format(
                System.currentTimeMillis()));
    }

    /**
     * Called after a failed load. It ends the pull-down state the same way, so the refresh
     * indicator does not stay up.
     */
    public void refreshLoadDate(){
        pullDownView.endUpdate(LCApplication.getDateFormat().format(
                System.currentTimeMillis()));
    }

    /**
     * Restarts paging from page 0 and sets the adapter's replace-on-add flag before loading the
     * first page again. It also asks the parent MenuFragment to reload its floating icon.
     */
    @Override
    public void onRefresh() {
        nowPageId = 0;
        blockAdapter.setReplaceOnAdd(true);
        loadHomeData();
        ((MenuFragment)getParentFragment()).loadFloatIcon();
    }

    /**
     * Builds the list, its header, the three category strips and their listeners.
     * categoryClickListener is created before any slot is given it, and the header is added to the
     * list before setAdapter is called.
     */
    private void initViews() {
        // Tab width is the screen width minus two fixed side areas of 72.75dp and 49.5dp, split
        // five ways. Example: if these come to 218 and 148 pixels on a 1080-pixel screen, each tab
        // is (1080 - 218 - 148) / 5 = 142 pixels.
        categoryItemWidth = (AppUtils.getScreenWidth(getActivity()) - AppUtils.dpToPx(72.75f) - AppUtils.dpToPx(49.5f)) / 5;
        rootView = inflater.inflate(R.layout.fragment_shop_whole, null);

        pullDownView = (PullDownView) rootView.findViewById(R.id.pull_down_view);
        pullDownView.setUpdateHandle(this);
        String dateStr = LCApplication.getDateFormat().format(
                System.currentTimeMillis());
        pullDownView.setUpdateDate(dateStr);
        listView = (LoadMoreListView) rootView.findViewById(R.id.load_more_view);
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);

        headerView = inflater.inflate(R.layout.view_shop_whole_header, null);
        headerView.findViewById(R.id.header_search_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(hostActivity, SearchShopGoodActivity.class);
                ShopWholeFragment.this.startActivity(intent);
            }
        });

        // Shared by every tab in all three strips. Tabs with no tag yet, and the menu already
        // selected, are ignored. Otherwise both floating menus close, and the tab either switches
        // the list to its menu when jumpTo is empty, or asks the parent to switch to tab 1 when
        // jumpTo is "category". Any other jumpTo value only closes the menus.
        categoryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopHomeMenuItem menuItem = (ShopHomeMenuItem) v.getTag();
                if (menuItem == null) {
                    return;
                }

                // A tab only has a tag after renderCategories, which runs in the same step that
                // sets selectedMenuItem, so selectedMenuItem is set whenever this line is reached.
                if (menuItem.getMenuId() == selectedMenuItem.getMenuId()) {
                    return;
                }
                floatLongMenu.setVisibility(View.GONE);
                floatShortMenu.setVisibility(View.INVISIBLE);
                if (TextUtils.isEmpty(menuItem.getJumpTo())) {
                    selectMenu(menuItem.getMenuId());
                } else if (menuItem.getJumpTo().equals("category")) {
                    ((MenuFragment)getParentFragment()).switchTab(1);
                }
            }
        };
        headerCategoryScroll = (HorizontalScrollView) headerView.findViewById(R.id.header_hs);
        headerSearchTv = (TextView) headerView.findViewById(R.id.search_tv);
        floatSearchTv = (TextView) rootView.findViewById(R.id.search_tv_float);
        headerCategoryTvs = new TextView[HEADER_CATEGORY_COUNT];
        // Slot 0 of the header strip is fixed in the header layout. Slots 1 to 20 are inflated
        // below from one item layout and given the width categoryItemWidth.
        headerCategoryTvs[0] = (TextView) headerView.findViewById(R.id.category_history_0);
        headerCategoryTvs[0].setOnClickListener(categoryClickListener);
        headerCategorySels = new View[HEADER_CATEGORY_COUNT];
        headerCategorySels[0] = headerView.findViewById(R.id.category_history_0_sel);

        categoryHistoryContainer = (LinearLayout) headerView.findViewById(R.id.category_history_short);
        for (int i = 1; i < HEADER_CATEGORY_COUNT; ++i) {
            View v = inflater.inflate(R.layout.vw_whole_header_category, null);
            headerCategoryTvs[i] = (TextView) v.findViewById(R.id.category_history_1);
            headerCategoryTvs[i].setOnClickListener(categoryClickListener);
            headerCategorySels[i] = v.findViewById(R.id.category_history_sel_1);
            categoryHistoryContainer.addView(v, new LinearLayout.LayoutParams(categoryItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The header scrolls with the list, so it is list position 0. It stays hidden until the
        // first successful response.
        listView.addHeaderView(headerView);

        headerView.setVisibility(View.GONE);

        categoryHistoryScroll = (HorizontalScrollView) rootView.findViewById(R.id.category_history_hs);
        categoryShortContainer = (LinearLayout) rootView.findViewById(R.id.category_short);
        floatShortMenu = rootView.findViewById(R.id.float_short_menu_ll);
        // Starts INVISIBLE because the scroll listener only reveals it from that state.
        floatShortMenu.setVisibility(View.INVISIBLE);
        floatLongMenu = rootView.findViewById(R.id.float_long_menu_ll);
        floatLongTvs = new TextView[HEADER_CATEGORY_COUNT];
        floatLongSels = new View[HEADER_CATEGORY_COUNT];
        // Long-menu slots are fixed views in the layout, looked up by index from the two id arrays
        // rather than inflated.
        for (int i = 0; i < HEADER_CATEGORY_COUNT; ++i) {
            floatLongTvs[i] = (TextView) floatLongMenu.findViewById(floatLongTvIds[i]);
            floatLongTvs[i].setOnClickListener(categoryClickListener);
            floatLongSels[i] = floatLongMenu.findViewById(floatLongSelIds[i]);
        }

        floatCategoryTvs = new TextView[HEADER_CATEGORY_COUNT];
        floatCategorySels = new View[HEADER_CATEGORY_COUNT];

        // As in the header strip, slot 0 of the floating short strip is fixed in its layout and
        // the other 20 slots are inflated.
        floatCategoryTvs[0] = (TextView) floatShortMenu.findViewById(R.id.category_index);
        floatCategoryTvs[0].setOnClickListener(categoryClickListener);
        floatCategorySels[0] = floatShortMenu.findViewById(R.id.category_index_sel);

        for (int i = 1; i < HEADER_CATEGORY_COUNT; ++i) {
            View v = inflater.inflate(R.layout.vw_whole_header_category, null);
            floatCategoryTvs[i] = (TextView) v.findViewById(R.id.category_history_1);
            floatCategoryTvs[i].setOnClickListener(categoryClickListener);
            floatCategorySels[i] = v.findViewById(R.id.category_history_sel_1);
            categoryShortContainer.addView(v, new LinearLayout.LayoutParams(categoryItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        floatSpreadIv = (ImageView) floatShortMenu.findViewById(R.id.spreadout_iv);
        floatSpreadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatLongMenu.setVisibility(View.VISIBLE);
            }
        });

        headerSpreadIv = (ImageView) headerView.findViewById(R.id.spreadout_iv);
        headerSpreadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatLongMenu.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the expanded menu's background closes it; the tabs inside it have their own
        // listener and handle their own taps.
        floatLongMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatLongMenu.setVisibility(View.GONE);
            }
        });
        blockAdapter = new BlockAdapter();

        listView.setAdapter(blockAdapter);
        rootView.findViewById(R.id.to_top_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only scrolls when the list has rows.
                if (blockAdapter.getCount() > 0)
                    listView.smoothScrollToPosition(0);
            }
        });

        // Called by the list as it nears its end. Another page is requested only while hasMore is
        // true; otherwise the list's loading state is ended right away.
        listView.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    Log.e("ShopWholeFragment", nowPageId + "");
                    loadHomeData();
                } else {
                    listView.onLoadComplete();
                }
            }
        });


        // Decides whether the floating short strip covers the top. It stays hidden while the
        // header is the first row and its top is less than 48dp above the list top, and it shows
        // otherwise. Each switch copies the horizontal scroll offset from the strip leaving to the
        // strip appearing, so the same tabs stay in view. Example: if 48dp is 144 pixels, a header
        // top of -100 keeps it hidden and -200 shows it.
        listView.setScrollPositionListener(new LoadMoreListView.ScrollPositionListener() {
            @Override
            public void onScrollPosition(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no child views yet there is nothing to measure.
                View v = listView.getChildAt(0);
                if (v == null)

                    return;
                if (firstVisibleItem == 0) {
                    if (v.getTop() > 0 - AppUtils.dpToPx(getActivity(), 48f)) {
                        if (floatShortMenu.getVisibility() == View.VISIBLE) {
                            floatShortMenu.setVisibility(View.INVISIBLE);
                            headerCategoryScroll.scrollTo(categoryHistoryScroll.getScrollX(), 0);
                        }
                    } else {
                        if (floatShortMenu.getVisibility() == View.INVISIBLE) {
                            floatShortMenu.setVisibility(View.VISIBLE);
                            categoryHistoryScroll.scrollTo(headerCategoryScroll.getScrollX(), 0);
                        }

                    }
                } else {
                    // Any first visible row other than 0 means the header is fully off screen.
                    if (floatShortMenu.getVisibility() == View.INVISIBLE) {
                        floatShortMenu.setVisibility(View.VISIBLE);
                        categoryHistoryScroll.scrollTo(headerCategoryScroll.getScrollX(), 0);
                    }
                }

            }
        });
        nowActivityIv = (CustomImageView) rootView.findViewById(R.id.now_activity_small_civ);
        // Opens the red-envelope list for the activityId last passed to setActivityId.
        nowActivityIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(NewRedEnvelopeListActivity.createIntent(getActivity(), activityId));
            }
        });
    }

    /**
     * An ifShow of 0 shows the small activity image and loads url with a transparent placeholder;
     * any other value hides it.
     */
    public void showActivityBanner(String url, final int ifShow) {
        if (ifShow == 0) {
            nowActivityIv.setVisibility(View.VISIBLE);
            nowActivityIv.getBuilder().setBlankRes(R.drawable.transparent).build().url(url);
        } else {
            nowActivityIv.setVisibility(View.GONE);
        }
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    /**
     * Returns the view tree already built in onCreate and starts a load for the current nowPageId
     * and menuId each time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loading = true;
        loadHomeData();
        return rootView;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Views cached per list row, so binding does not search the tree again. Each row type fills
     * only the fields it uses and leaves the others null; binding relies on a recycled view always
     * coming back for the same view type.
     */
    class ItemHolder {
        CustomImageView[] topicImages;
        ImageView[] videoStartIvs;
        TextView[] goodNameTvs;
        TextView[] sellPointTvs;
        TextView[] introTvs;
        TextView[] priceTvs;
        TextView[] originPriceTvs;
        LinearLayout[] labelLayouts;
        AutoScrollViewPager pager;
        BannerAdapter pagerAdapter;
        LinearLayout pageIndicator;
        IndicatorPageListener pageChangeListener;
        View remainView;
        TextView remainHourTv;
        TextView remainMinuteTv;
        TextView remainSecondTv;
        TextView listNameTv;
        TextView listNameTwoTv;
        View checkMoreView;
        View[] bottomViews;
        CustomImageView bannerIv;
    }

    /**
     * One-second countdown shared by all type 20 rows. Its length comes from whichever row started
     * it, but each tick recomputes every row from the wall clock and that row's own start and end
     * times rather than from millisUntilFinished.
     */
    public class CountDownHelper extends CountDownTimer {

        public CountDownHelper(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (blockAdapter != null) {
                List<ShopHomeBlock> blocks = blockAdapter.getItems();
                long now = System.currentTimeMillis();
                for (ShopHomeBlock item : blocks) {
                    if (item.getHomeType() == 20) {
                        // Only the first model of a type 20 block carries the timer fields and
                        // view links.
                        updateRemainTime(now, item.getNoGoodModelList().get(0));
                    }
                }
            }
        }

        /**
         * Clears the finished timer first, so the startCountDown calls below can create a new one.
         * A row that was counting down to its start is now inside its window and starts a
         * countdown to its end; a row past its end shows zeros. Example: start in 10 minutes, end
         * in 70, so the first timer lasts 10 minutes and onFinish then starts one for the
         * remaining hour.
         */
        @Override
        public void onFinish() {
            cancelCountDown();
            if (blockAdapter != null) {
                List<ShopHomeBlock> blocks = blockAdapter.getItems();
                long now = System.currentTimeMillis();
                for (ShopHomeBlock item : blocks) {
                    if (item.getHomeType() == 20) {
                        ShopHomeBlockNoGoodListModel item2 = item.getNoGoodModelList().get(0);
                        // Models never bound to a type 20 view have no view links and are skipped.
                        if (item2.mWholeRemainView != null) {
                            if (item2.getIsSecond().equals("1")) {
                                if (now >= item2.longStartTime && now <= item2.longEndTime) {
                                    item2.mWholeRemainView.setVisibility(View.VISIBLE);
                                    long longRemain = item2.longEndTime - now;
                                    // Splits the remaining milliseconds into whole hours, minutes
                                    // and seconds. Example: 3,723,000 ms gives 1 hour; the 123,000
                                    // ms left give 2 minutes; the last 3,000 ms give 3 seconds.
                                    long hour = longRemain / 3600000;
                                    long minute = (longRemain % 3600000) / 60000;
                                    long second = (longRemain % 60000) / 1000;
                                    item2.mRemainHourTv.setText(String.format("", hour));
                                    item2.mRemainMinuteTv.setText(String.format("", minute));
                                    item2.mRemainSecondTv.setText(String.format("", second));
                                    item2.mListNameTv.setText("");
                                    startCountDown(longRemain);
                                } else if (now < item2.longStartTime) {
                                    long longRemain = item2.longStartTime - now;
                                    long hour = longRemain / 3600000;
                                    long minute = (longRemain % 3600000) / 60000;
                                    long second = (longRemain % 60000) / 1000;
                                    item2.mRemainHourTv.setText(String.format("", hour));
                                    item2.mRemainMinuteTv.setText(String.format("", minute));
                                    item2.mRemainSecondTv.setText(String.format("", second));
                                    item2.mListNameTv.setText("");
                                    startCountDown(longRemain);
                                } else if (now > item2.longEndTime) {
                                    item2.mRemainHourTv.setText("00");
                                    item2.mRemainMinuteTv.setText("00");
                                    item2.mRemainSecondTv.setText("00");
                                    item2.mListNameTv.setText("");
                                }
                            } else {
                                item2.mWholeRemainView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts a timer only when none is running. A call with a different remaining time is ignored
     * while one is active; onFinish later restarts from each row's current times.
     */
    private void startCountDown(long longRemain) {
        if (countDownHelper == null) {
            countDownHelper = new CountDownHelper(longRemain);
            countDownHelper.start();
        }
    }

    private void cancelCountDown() {
        if (countDownHelper != null) {
            countDownHelper.cancel();
            countDownHelper = null;
        }
    }

    /**
     * Writes one model's remaining time into the views it currently links to, which are set while
     * binding a type 20 row. Inside the window it counts to the end, before the start it counts to
     * the start, and after the end it shows zeros. A model whose isSecond is not "1" hides its
     * timer area.
     */
    private void updateRemainTime(long now, ShopHomeBlockNoGoodListModel item) {
        if (item != null && item.mWholeRemainView != null) {
            if (item.getIsSecond().equals("1")) {
                if (now >= item.longStartTime && now <= item.longEndTime) {
                    item.mWholeRemainView.setVisibility(View.VISIBLE);
                    long longRemain = item.longEndTime - now;
                    long hour = longRemain / 3600000;
                    long minute = (longRemain % 3600000) / 60000;
                    long second = (longRemain % 60000) / 1000;
                    item.mRemainHourTv.setText(String.format("", hour));
                    item.mRemainMinuteTv.setText(String.format("", minute));
                    item.mRemainSecondTv.setText(String.format("", second));
                } else if (now < item.longStartTime) {
                    long longRemain = item.longStartTime - now;
                    long hour = longRemain / 3600000;
                    long minute = (longRemain % 3600000) / 60000;
                    long second = (longRemain % 60000) / 1000;
                    item.mRemainHourTv.setText(String.format("", hour));
                    item.mRemainMinuteTv.setText(String.format("", minute));
                    item.mRemainSecondTv.setText(String.format("", second));
                } else if (now > item.longEndTime) {
                    item.mRemainHourTv.setText("00");
                    item.mRemainMinuteTv.setText("00");
                    item.mRemainSecondTv.setText("00");
                }
            } else {
                item.mWholeRemainView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops the shared timer, so ticks no longer reach the fragment's row views after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelCountDown();
    }

    /**
     * Requests one page of "home/home" with now_page_id and, once a menu is known, menu_id. On
     * success it handles menus and the search hint (page 0 only), flattens blocks into rows,
     * appends them and advances the page. On failure it only ends the list and pull-down loading
     * states.
     */
    public void loadHomeData() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("now_page_id", String.valueOf(nowPageId));
        if (menuId != -1) {
            params.put("menu_id", String.valueOf(menuId));
        }
        // Captured so the response can be checked against the state it was requested for.
        final int requestPage = nowPageId;
        final int requestMenu = menuId;
        NetWebManager.getInstance().request("home/home", params, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(final ApiResponse response) {
                // A tab switch or a finished page load since this request makes the response
                // stale, and it is dropped before touching any state. If two requests for the same
                // page are in flight, the first success bumps nowPageId and the second is then
                // dropped, so a page is not appended twice.
                if (requestPage != nowPageId || requestMenu != menuId) {
                    return;
                }
                if (response.isSuccess()) {
                    headerView.setVisibility(View.VISIBLE);
                    // A fresh first page rebinds every timed row, so the old countdown is stopped;
                    // binding starts a new one when a row needs it.
                    if (nowPageId == 0) {
                        cancelCountDown();
                    }
                    CommonResponse resp = JsonUtil.parseObject(response.body, CommonResponse.class);
                    hasMore = resp.isHasMore();
                    if (nowPageId == 0) {
                        // Menus come only with the first page. On the very first load the first
                        // menu becomes selected and all strips are filled and marked. Later first
                        // pages, from a refresh or a tab switch, replace menuItems but leave the
                        // strips' text and tags as they were rendered.
                        menuItems = JsonArrayUtil.parseList(JsonUtil.parseMapper(resp.getItems()).getString("menus"), ShopHomeMenuItem.class);
                        if (menuId == -1) {
                            selectedMenuItem = menuItems.get(0);
                            menuId = selectedMenuItem.getMenuId();
                            renderCategories();
                            refreshCategorySelection();
                        }
                        // The search hint is saved to GlobalSettings under three keys. If it is
                        // missing, or lacks a text or a target type, all three keys are set to
                        // empty so no stale hint survives. Only a complete hint replaces the
                        // search bar text.
                        String searchNoticeJson = JsonUtil.parseMapper(resp.getItems()).getString("search_notice");
                        if (!TextUtils.isEmpty(searchNoticeJson)) {
                            SearchNotice mSearchNotice = JsonUtil.parseObject(searchNoticeJson, SearchNotice.class);
                            if (TextUtils.isEmpty(mSearchNotice.getSearchTxt()) || TextUtils.isEmpty(mSearchNotice.getTargetType())) {
                                GlobalSettings.getInstance().putString("search_text", "");
                                GlobalSettings.getInstance().putString("search_target_id", "");
                                GlobalSettings.getInstance().putString("search_target_type", "");
                            } else {
                                GlobalSettings.getInstance().putString("search_text", mSearchNotice.getSearchTxt());
                                GlobalSettings.getInstance().putString("search_target_id", mSearchNotice.getTargetId());
                                GlobalSettings.getInstance().putString("search_target_type", mSearchNotice.getTargetType());
                                searchText = mSearchNotice.getSearchTxt();
                                if (!TextUtils.isEmpty(searchText)) {
                                    headerSearchTv.setText(searchText);
                                    floatSearchTv.setText(searchText);
                                }
                            }
                        } else {
                            GlobalSettings.getInstance().putString("search_text", "");
                            GlobalSettings.getInstance().putString("search_target_id", "");
                            GlobalSettings.getInstance().putString("search_target_type", "");
                        }
                    }

                    List<ShopHomeBlock> itemList = JsonArrayUtil.parseList(JsonUtil.parseMapper(resp.getItems()).getString("blocks"), ShopHomeBlock.class);
                    // Flatten the server blocks into list rows: 100 = block title, 101 = two goods, 102 = block tail, 103 = one good
                    List<ShopHomeBlock> items2 = new ArrayList<ShopHomeBlock>();
                    // i is the block's index in this response and is stored as modulePosition on
                    // the block and on each of its models or goods; position is the index inside
                    // the block.
                    for (int i = 0; i < itemList.size(); ++i) {
                        ShopHomeBlock item = itemList.get(i);
                        item.modulePosition = i;
                        int homeType = item.getHomeType();
                        // These types keep one row per block, with their list parsed into models
                        // that have no goods.
                        if (homeType == 6 || homeType == 7 || homeType == 9 || homeType == 15
                                || homeType == 20 || homeType == 1) {
                            List<ShopHomeBlockNoGoodListModel> models = JsonArrayUtil.parseList(item.getList(), ShopHomeBlockNoGoodListModel.class);
                            for (int j = 0; j < models.size(); ++j) {
                                final ShopHomeBlockNoGoodListModel model = models.get(j);
                                model.homeId = item.getHomeId();
                                model.homeType = item.getHomeType();
                                model.modulePosition = i;
                                model.position = j;
                            }
                            item.setNoGoodModelList(models);
                            items2.add(item);
                        } else if (homeType == 14 || homeType == 19) {
                            List<ShopGood> goods = JsonArrayUtil.parseList(item.getList(), ShopGood.class);
                            for (int j = 0; j < goods.size(); ++j) {
                                final ShopGood good = goods.get(j);
                                // brand_info is a nested JSON string, parsed into a BrandItem only
                                // when it is present.
                                if (!TextUtils.isEmpty(good.getBrandInfo())) {
                                    good.setBrandItem(JsonUtil.parseObject(good.getBrandInfo(), BrandItem.class));
                                }
                                good.homeId = item.getHomeId();
                                good.homeType = item.getHomeType();
                                good.modulePosition = i;
                                good.position = j;
                            }
                            item.setShopGoodList(goods);
                            items2.add(item);
                        } else if (homeType == 11 || homeType == 18 || homeType == 17) {
                            final ShopHomeBlock header = new ShopHomeBlock();
                            header.srcShopHomeBlock = item;
                            header.setHomeType(100);
                            items2.add(header);
                            List<ShopGood> goods = JsonArrayUtil.parseList(item.getList(), ShopGood.class);
                            for (int j = 0; j < goods.size(); ++j) {
                                final ShopGood good = goods.get(j);
                                if (!TextUtils.isEmpty(good.getBrandInfo())) {
                                    good.setBrandItem(JsonUtil.parseObject(good.getBrandInfo(), BrandItem.class));
                                }
                                good.homeId = item.getHomeId();
                                good.homeType = item.getHomeType();
                                good.modulePosition = i;
                                good.position = j;
                            }
                            int pageInBlock = 0;

                            // Pairs goods two at a time, so the last row may hold one. Example: 5
                            // goods give the ranges [0,2), [2,4) and [4,5), which makes three type
                            // 101 rows.
                            for (int pageInBlockStart = pageInBlock * 2; pageInBlockStart < goods.size(); ++pageInBlock, pageInBlockStart = pageInBlock * 2) {
                                final ShopHomeBlock block = new ShopHomeBlock();
                                block.srcShopHomeBlock = item;
                                block.setHomeType(101);
                                int pageInBlockEnd = pageInBlockStart + 2;
                                if (pageInBlockEnd > goods.size()) {
                                    pageInBlockEnd = goods.size();
                                }
                                block.setShopGoodList(goods.subList(pageInBlockStart, pageInBlockEnd));
                                items2.add(block);
                            }

                            final ShopHomeBlock tail = new ShopHomeBlock();
                            tail.srcShopHomeBlock = item;
                            tail.setHomeType(102);
                            items2.add(tail);
                        } else if (homeType == 21) {
                            final ShopHomeBlock header = new ShopHomeBlock();
                            header.srcShopHomeBlock = item;
                            header.setHomeType(100);
                            items2.add(header);
                        } else if (homeType == 16) {
                            final ShopHomeBlock header = new ShopHomeBlock();
                            header.srcShopHomeBlock = item;
                            header.setHomeType(100);
                            items2.add(header);
                            List<ShopGood> goods = JsonArrayUtil.parseList(item.getList(), ShopGood.class);
                            for (int j = 0; j < goods.size(); ++j) {
                                final ShopGood good = goods.get(j);
                                if (!TextUtils.isEmpty(good.getBrandInfo())) {
                                    good.setBrandItem(JsonUtil.parseObject(good.getBrandInfo(), BrandItem.class));
                                }
                                good.homeId = item.getHomeId();
                                good.homeType = item.getHomeType();
                                good.modulePosition = i;
                                good.position = j;
                                final ShopHomeBlock block = new ShopHomeBlock();
                                block.srcShopHomeBlock = item;
                                block.setHomeType(103);
                                block.setShopGoodList(new ArrayList<ShopGood>());
                                block.getShopGoodList().add(good);
                                items2.add(block);
                            }
                        } else if (homeType == 22) {
                            List<ShopGood> goods = JsonArrayUtil.parseList(item.getList(), ShopGood.class);
                            for (int j = 0; j < goods.size(); ++j) {
                                final ShopGood good = goods.get(j);
                                if (!TextUtils.isEmpty(good.getBrandInfo())) {
                                    good.setBrandItem(JsonUtil.parseObject(good.getBrandInfo(), BrandItem.class));
                                }
                                good.homeId = item.getHomeId();
                                good.homeType = item.getHomeType();
                                good.modulePosition = i;
                                good.position = j;
                            }
                            int pageInBlock = 0;
                            for (int pageInBlockStart = pageInBlock * 2; pageInBlockStart < goods.size(); ++pageInBlock, pageInBlockStart = pageInBlock * 2) {
                                final ShopHomeBlock block = new ShopHomeBlock();
                                block.srcShopHomeBlock = item;
                                block.setHomeType(101);
                                int pageInBlockEnd = pageInBlockStart + 2;
                                if (pageInBlockEnd > goods.size()) {
                                    pageInBlockEnd = goods.size();
                                }
                                block.setShopGoodList(goods.subList(pageInBlockStart, pageInBlockEnd));
                                items2.add(block);
                            }
                        } else if (homeType == 4) {
                            JsonMapper moduleJm = JsonUtil.parseMapper(item.getList());
                            List<ShopHomeBlockNoGoodListModel> models = new ArrayList<ShopHomeBlockNoGoodListModel>();

                            models.add(JsonUtil.parseObject(moduleJm.getString("one"), ShopHomeBlockNoGoodListModel.class));
                            models.add(JsonUtil.parseObject(moduleJm.getString("two"), ShopHomeBlockNoGoodListModel.class));
                            models.add(JsonUtil.parseObject(moduleJm.getString("three"), ShopHomeBlockNoGoodListModel.class));
                            models.add(JsonUtil.parseObject(moduleJm.getString("four"), ShopHomeBlockNoGoodListModel.class));

                            for (int j = 0; j < models.size(); ++j) {
                                final ShopHomeBlockNoGoodListModel model = models.get(j);
                                model.homeId = item.getHomeId();
                                model.homeType = item.getHomeType();
                                model.modulePosition = i;
                                model.position = j;
                            }
                            item.setNoGoodModelList(models);
                            items2.add(item);
                        }
                    }
                    // Page 0 marks the adapter before addItems, as onRefresh sets
                    // setReplaceOnAdd(true); later pages go straight to addItems.
                    if (nowPageId == 0) {
                        blockAdapter.markReplaceOnAdd();
                    }
                    blockAdapter.addItems(items2);
                    blockAdapter.notifyDataSetChanged();
                    // The page advances only after the rows are added, so the next load-more asks
                    // for the following page.
                    nowPageId++;
                    hasMore = resp.isHasMore();
                    listView.onLoadComplete();

                    refreshUpdateDate();
                }else {
                    // Error code 20010 is passed to the host activity's onBadToken, so the host
                    // must implement BadTokenListener or the cast throws.
                    if (response.error.code == 20010) {
                        ((BadTokenListener) hostActivity).onBadToken();
                    }

                    listView.onLoadComplete();
                    refreshLoadDate();
                }
                // Cleared for both success and failure, but only for responses that were not
                // dropped as stale.
                loading = false;
            }
        });
    }

    /**
     * Switches the list to another menu; a repeat of the current menu is ignored. Otherwise rows
     * clear at once, paging restarts at 0, and hasMore becomes false so load-more stays idle. The
     * selection marks then move and the new menu's first page is requested. menuId changes before
     * loadHomeData, so any response still in flight for the old menu becomes stale.
     */
    private void selectMenu(int menuId) {
        if (menuId == this.menuId) {
            return;
        }
        blockAdapter.clearItems();
        blockAdapter.notifyDataSetChanged();
        this.menuId = menuId;
        nowPageId = 0;
        hasMore = false;

        refreshCategorySelection();
        loading = true;
        loadHomeData();
    }

    /**
     * Handles the more areas of type 14 and 19 rows and the tail rows. The block comes from the
     * R.id.item tag; for tail rows that tag is the source block, so its homeType is the original
     * 11, 17 or 18. Types 17 and 18 open a category by catCode. For other blocks, menuId 0 opens a
     * list page by listId, and any other menuId switches this fragment's tab in place.
     */
    class ShopBlockMoreOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ShopHomeBlock item = (ShopHomeBlock) v.getTag(R.id.item);
            if (item == null) {
                return;
            }
            if (item.getHomeType() == 17 || item.getHomeType() == 18) {
                AppUtils.startShopCatCode(hostActivity, String.valueOf(item.getCatCode()));
            } else {
                if (item.getMenuId() == 0) {
                    AppUtils.startShopNewList(hostActivity, String.valueOf(item.getListId()));
                } else {
                    selectMenu(item.getMenuId());
                }
            }
        }
    }

    /**
     * Routes a tap on a banner or topic image by the model's contentType string. Taps with an
     * empty contentId or contentId "0" do nothing, and content types outside "1" to "6" are
     * ignored.
     */
    class ShopCommonNoGoodOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ShopHomeBlockNoGoodListModel model = (ShopHomeBlockNoGoodListModel) v.getTag();
            if (model == null) {
                return;
            }
            if (TextUtils.isEmpty(model.getContentId()) || model.getContentId().equals("0")) {
                return;
            }
            if (model.getContentType().equals("1")) {
                AppUtils.startTopicWebPage(hostActivity, model.getTopicUrl(), model.getContentId(), model.getTopicName());
            } else if (model.getContentType().equals("2")) {
                AppUtils.startShopNewList(hostActivity, model.getContentId());
            } else if (model.getContentType().equals("3")) {
                // topicType 2 first tries the Android link. If no app handles it, it falls back to
                // openTopicUrl, which tries an ACTION_VIEW intent for the web URL before opening
                // the in-app web page.
                if (model.getTopicType() == 2) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(model.getTopicAndroidUrl()));
                    // resolveActivity returns null when no installed app can handle the intent;
                    // checking first avoids the exception startActivity would throw.
                    if (i.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(i);
                    } else {
                        openTopicUrl(model.getTopicUrl());
                    }
                } else {
                    openWebUrl(model.getTopicUrl());
                }
            } else if (model.getContentType().equals("4")) {
                AppUtils.startShopZone(hostActivity, model.getTopicName(), model.getContentId());
            } else if (model.getContentType().equals("5")) {
                AppUtils.startShopCatCode(hostActivity, model.getContentId());
            } else if (model.getContentType().equals("6")) {
                AppUtils.startShopSale(hostActivity, model.getContentId());
            }
        }
    }

    /**
     * Opens the goods detail for the tapped good and sends a null pageCode as an empty string.
     */
    class ShopCommonGoodOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ShopGood good = (ShopGood) v.getTag();
            if (good == null) {
                return;
            }
            AppUtils.startShopNewGoodDetail(getActivity(), good.getGoodsId(), good.getPageCode() == null ? "" : good.getPageCode());
        }
    }

    /**
     * Opens url with any app that handles ACTION_VIEW, and uses the in-app web page only when none
     * resolves.
     */
    private void openTopicUrl(final String url) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        if (i.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(i);
        } else {
            openWebUrl(url);
        }
    }

    /**
     * Adds the user id, or 0 when nobody is logged in, using "?" or "&" depending on whether the
     * URL already has a query, then appends app_key and build. Example: a URL with no query and no
     * user becomes url + "?uid=0&app_key=Android&build=" + versionCode.
     */
    private void openWebUrl(String url) {
        String param = "";
        if (LCApplication.getCurrentUser() == null) {
            param = "uid=" + "0";
        } else {
            param = "uid=" + LCApplication.getCurrentUser().getUserId();
        }
        if (url.contains("?")) {
            url = url + "&" + param;
        } else {
            url = url + "?" + param;
        }
        url = url + "&app_key=Android&build=" + String.valueOf(LCApplication.versionCode);
        AppUtils.startWebPage(hostActivity, url, "", "", false);
    }

    /**
     * Pages for one type 6 carousel, backed by that block's models. The row bind sets the models
     * and calls notifyDataSetChanged before giving this adapter to the pager.
     */
    private class BannerAdapter extends BannerPagerAdapter {

        private List<ShopHomeBlockNoGoodListModel> models;
        private int currentCount = 0;

        private void setModels(List<ShopHomeBlockNoGoodListModel> models) {
            this.models = models;
        }

        /**
         * Records how many pages to invalidate: that many following calls to getItemPosition
         * report -2.
         */
        @Override
        public void notifyDataSetChanged() {
            currentCount = getCount();
            super.notifyDataSetChanged();
        }

        /**
         * -2 is PagerAdapter.POSITION_NONE, which tells the pager a page is gone. Example: with 3
         * models, the three calls after notifyDataSetChanged return -2, and later calls fall
         * through to the base class.
         */
        @Override
        public int getItemPosition(Object object) {
            // Forces every page to be rebuilt once after a data change
            if (currentCount > 0) {
                currentCount--;
                return -2;
            }
            return super.getItemPosition(object);
        }

        /**
         * Returns null when there are no models. Otherwise it reuses or inflates a page and sizes
         * its image to blockImageWidth by blockImageHeight, with the model's color as the blank
         * drawable. It also shows the expired overlay when AppUtils reports the promotion end time
         * has passed.
         */
        @Override
        public View getView(int position, View view, ViewGroup container) {
            if (models == null || models.size() == 0)
                return null;
            if (view == null) {
                view = inflater.inflate(R.layout.shop_whole_slideitem, null);
            }
            final CustomImageView iv = (CustomImageView) view.findViewById(R.id.one_iv);
            iv.getLayoutParams().width = blockImageWidth;
            iv.getLayoutParams().height = blockImageHeight;
            iv.setAdjustViewBounds(true);

            final ShopHomeBlockNoGoodListModel model = getModel(position);
            iv.getBuilder().setBlankRes(0)
                    .setBlankDrawable(new ColorDrawable(AppUtils.parseColor(model.getImagePigment())))
                    .setDrawerType(1)
                    .setRadius(AppUtils.dpToPx(5f)).setScaleType(ImageView.ScaleType.FIT_XY).build().url(model.getPicUrl());
            // The model tag is what noGoodClickListener reads to route the tap.
            iv.setTag(model);
            iv.setOnClickListener(noGoodClickListener);

            ImageView outOfDateIv = (ImageView) view.findViewById(R.id.out_of_date_iv);
            if (AppUtils.isExpired(model.getPromotionEndTime())) {
                outOfDateIv.setVisibility(View.VISIBLE);
            } else {
                outOfDateIv.setVisibility(View.GONE);
            }
            return view;
        }

        private ShopHomeBlockNoGoodListModel getModel(int position) {
            return models.get(position);
        }

        /**
         * Page count equals the model count, so setModels must be called before the pager asks.
         */
        @Override
        public int getCount() {
            return models.size();
        }
    }

    /**
     * Renders the flattened rows. Each homeType gets its own view type, so a recycled view always
     * comes back to the same row type with the matching ItemHolder.
     */
    class BlockAdapter extends ItemListAdapter<ShopHomeBlock> {
        /**
         * The row types loadHomeData can emit. typeIndex maps each type to its index, which
         * becomes the view type. Example: 101 maps to 10, and getViewTypeCount returns 13.
         */
        private int[] blockTypes = new int[]{1, 4, 6, 7, 9, 14, 15, 19, 20, 100, 101, 102, 103};
        private SparseIntArray typeIndex = new SparseIntArray(blockTypes.length);

        public BlockAdapter() {
            for (int i = 0; i < blockTypes.length; ++i) {
                typeIndex.put(blockTypes[i], i);
            }
        }

        /**
         * SparseIntArray.get returns 0 for a missing key, so an unlisted homeType would share view
         * type 0 with type 1.
         */
        @Override
        public int getItemViewType(final int position) {
            final ShopHomeBlock dbItem = getItem(position);
            int homeType = dbItem.getHomeType();

            return typeIndex.get(homeType);
        }

        @Override
        public int getViewTypeCount() {
            return blockTypes.length;
        }

        /**
         * Works in two phases. For a fresh view, it inflates the layout for the row's type and
         * caches its child views in an ItemHolder stored as the view tag. Then, for fresh and
         * recycled views alike, it binds the row's data into that holder.
         */
        @Override
        public View getItemView(int position, ShopHomeBlock item, View view) {
            int homeType = item.getHomeType();
            ItemHolder holder;
            if (view == null) {
                holder = new ItemHolder();
                switch (homeType) {
                    case 20:
                        view = inflater.inflate(R.layout.shop_second_line, null);
                        holder.topicImages = new CustomImageView[1];
                        holder.topicImages[0] = (CustomImageView) view.findViewById(R.id.bg_short_line_iv);
                        holder.remainView = view.findViewById(R.id.four_1_remain);
                        holder.remainHourTv = (TextView) view.findViewById(R.id.remain_hour_tv);
                        holder.remainMinuteTv = (TextView) view.findViewById(R.id.remain_minute_tv);
                        holder.remainSecondTv = (TextView) view.findViewById(R.id.remain_second_tv);
                        holder.listNameTv = (TextView) view.findViewById(R.id.second_time_remain_tv);
                        break;
                    case 4:
                        view = inflater.inflate(R.layout.shop_main_four, null);
                        holder.topicImages = new CustomImageView[4];
                        holder.topicImages[0] = (CustomImageView) view.findViewById(R.id.four_1_iv);
                        holder.topicImages[1] = (CustomImageView) view.findViewById(R.id.four_2_iv);
                        holder.topicImages[2] = (CustomImageView) view.findViewById(R.id.four_3_iv);
                        holder.topicImages[3] = (CustomImageView) view.findViewById(R.id.four_4_iv);
                        break;
                    case 6:
                        view = inflater.inflate(R.layout.shop_whole_slide, null);
                        holder.pageIndicator = (LinearLayout) view.findViewById(R.id.page_indicator);

                        holder.pager = (AutoScrollViewPager) view.findViewById(R.id.viewpager);
                        // Pages advance every 4000 ms and stop while touched; the pager height
                        // matches the banner image height.
                        holder.pager.setInterval(4000);
                        holder.pager.getLayoutParams().height = blockImageHeight;
                        holder.pager.setStopScrollWhenTouch(true);
                        holder.pageChangeListener = new IndicatorPageListener();
                        holder.pager.setOnPageChangeListener(holder.pageChangeListener);
                        // Each carousel row owns its own BannerAdapter and page listener, and both
                        // are reused when the row view is recycled.
                        holder.pagerAdapter = new BannerAdapter();
                        break;
                    case 9:
                        view = inflater.inflate(R.layout.shop_five_line, null);
                        holder.topicImages = new CustomImageView[5];
                        holder.topicImages[0] = (CustomImageView) view.findViewById(R.id.five_0_iv);
                        holder.topicImages[1] = (CustomImageView) view.findViewById(R.id.five_1_iv);
                        holder.topicImages[2] = (CustomImageView) view.findViewById(R.id.five_2_iv);
                        holder.topicImages[3] = (CustomImageView) view.findViewById(R.id.five_3_iv);
                        holder.topicImages[4] = (CustomImageView) view.findViewById(R.id.five_4_iv);
                        break;
                    case 1:
                        view = inflater.inflate(R.layout.shop_high_line, null);
                        holder.topicImages = new CustomImageView[1];
                        holder.topicImages[0] = (CustomImageView) view.findViewById(R.id.bg_short_line_iv);
                        // The image's top margin is chosen by the row's position when the view is
                        // inflated: 15.5dp when the block is the first row, 30dp otherwise.
                        if (position == 0) {
                            ((FrameLayout.LayoutParams) holder.topicImages[0].getLayoutParams()).topMargin = AppUtils.dpToPx(15.5f);
                        } else {
                            ((FrameLayout.LayoutParams) holder.topicImages[0].getLayoutParams()).topMargin = AppUtils.dpToPx(30f);
                        }
                        break;
                    case 7:
                        view = inflater.inflate(R.layout.shop_short_line, null);
                        holder.topicImages = new CustomImageView[1];
                        holder.topicImages[0] = (CustomImageView) view.findViewById(R.id.bg_short_line_iv);
                        break;
                    case 14:
                        view = inflater.inflate(R.layout.shop_block_topic_goods, null);
                        holder.listNameTv = (TextView) view.findViewById(R.id.list_name_tv);
                        holder.listNameTv.getPaint().setFakeBoldText(true);
                        holder.listNameTwoTv = (TextView) view.findViewById(R.id.list_two_name_tv);
                        holder.bannerIv = (CustomImageView) view.findViewById(R.id.banner_iv);
                        holder.bannerIv.getLayoutParams().width = blockImageWidth;
                        holder.bannerIv.getLayoutParams().height = blockImageHeight;
                        // Fifteen fixed good slots, matched by index across images, bottom areas,
                        // names, prices and video icons.
                        holder.topicImages = new CustomImageView[15];
                        holder.bottomViews = new View[15];
                        holder.goodNameTvs = new TextView[15];
                        holder.priceTvs = new TextView[15];
                        holder.originPriceTvs = new TextView[15];
                        holder.topicImages[0] = (CustomImageView) view.findViewById(R.id.topic_0_iv);
                        holder.bottomViews[0] = view.findViewById(R.id.good_0_ll);
                        holder.goodNameTvs[0] = (TextView) view.findViewById(R.id.good_0_tv);
                        holder.priceTvs[0] = (TextView) view.findViewById(R.id.good_price_0_tv);
                        holder.originPriceTvs[0] = (TextView) view.findViewById(R.id.good_origin_price_0_tv);
                        holder.topicImages[1] = (CustomImageView) view.findViewById(R.id.topic_1_iv);
                        holder.bottomViews[1] = view.findViewById(R.id.good_1_ll);
                        holder.goodNameTvs[1] = (TextView) view.findViewById(R.id.good_1_tv);
                        holder.priceTvs[1] = (TextView) view.findViewById(R.id.good_price_1_tv);
                        holder.originPriceTvs[1] = (TextView) view.findViewById(R.id.good_origin_price_1_tv);
                        holder.topicImages[2] = (CustomImageView) view.findViewById(R.id.topic_2_iv);
                        holder.bottomViews[2] = view.findViewById(R.id.good_2_ll);
                        holder.goodNameTvs[2] = (TextView) view.findViewById(R.id.good_2_tv);
                        holder.priceTvs[2] = (TextView) view.findViewById(R.id.good_price_2_tv);
                        holder.originPriceTvs[2] = (TextView) view.findViewById(R.id.good_origin_price_2_tv);
                        holder.topicImages[3] = (CustomImageView) view.findViewById(R.id.topic_3_iv);
                        holder.bottomViews[3] = view.findViewById(R.id.good_3_ll);
                        holder.goodNameTvs[3] = (TextView) view.findViewById(R.id.good_3_tv);
                        holder.priceTvs[3] = (TextView) view.findViewById(R.id.good_price_3_tv);
                        holder.originPriceTvs[3] = (TextView) view.findViewById(R.id.good_origin_price_3_tv);
                        holder.topicImages[4] = (CustomImageView) view.findViewById(R.id.topic_4_iv);
                        holder.bottomViews[4] = view.findViewById(R.id.good_4_ll);
                        holder.goodNameTvs[4] = (TextView) view.findViewById(R.id.good_4_tv);
                        holder.priceTvs[4] = (TextView) view.findViewById(R.id.good_price_4_tv);
                        holder.originPriceTvs[4] = (TextView) view.findViewById(R.id.good_origin_price_4_tv);
                        holder.topicImages[5] = (CustomImageView) view.findViewById(R.id.topic_5_iv);
                        holder.bottomViews[5] = view.findViewById(R.id.good_5_ll);
                        holder.goodNameTvs[5] = (TextView) view.findViewById(R.id.good_5_tv);
                        holder.priceTvs[5] = (TextView) view.findViewById(R.id.good_price_5_tv);
                        holder.originPriceTvs[5] = (TextView) view.findViewById(R.id.good_origin_price_5_tv);
                        holder.topicImages[6] = (CustomImageView) view.findViewById(R.id.topic_6_iv);
                        holder.bottomViews[6] = view.findViewById(R.id.good_6_ll);
                        holder.goodNameTvs[6] = (TextView) view.findViewById(R.id.good_6_tv);
                        holder.priceTvs[6] = (TextView) view.findViewById(R.id.good_price_6_tv);
                        holder.originPriceTvs[6] = (TextView) view.findViewById(R.id.good_origin_price_6_tv);
                        holder.topicImages[7] = (CustomImageView) view.findViewById(R.id.topic_7_iv);
                        holder.bottomViews[7] = view.findViewById(R.id.good_7_ll);
                        holder.goodNameTvs[7] = (TextView) view.findViewById(R.id.good_7_tv);
                        holder.priceTvs[7] = (TextView) view.findViewById(R.id.good_price_7_tv);
                        holder.originPriceTvs[7] = (TextView) view.findViewById(R.id.good_origin_price_7_tv);
                        holder.topicImages[8] = (CustomImageView) view.findViewById(R.id.topic_8_iv);
                        holder.bottomViews[8] = view.findViewById(R.id.good_8_ll);
                        holder.goodNameTvs[8] = (TextView) view.findViewById(R.id.good_8_tv);
                        holder.priceTvs[8] = (TextView) view.findViewById(R.id.good_price_8_tv);
                        holder.originPriceTvs[8] = (TextView) view.findViewById(R.id.good_origin_price_8_tv);
                        holder.topicImages[9] = (CustomImageView) view.findViewById(R.id.topic_9_iv);
                        holder.bottomViews[9] = view.findViewById(R.id.good_9_ll);
                        holder.goodNameTvs[9] = (TextView) view.findViewById(R.id.good_9_tv);
                        holder.priceTvs[9] = (TextView) view.findViewById(R.id.good_price_9_tv);
                        holder.originPriceTvs[9] = (TextView) view.findViewById(R.id.good_origin_price_9_tv);
                        holder.topicImages[10] = (CustomImageView) view.findViewById(R.id.topic_10_iv);
                        holder.bottomViews[10] = view.findViewById(R.id.good_10_ll);
                        holder.goodNameTvs[10] = (TextView) view.findViewById(R.id.good_10_tv);
                        holder.priceTvs[10] = (TextView) view.findViewById(R.id.good_price_10_tv);
                        holder.originPriceTvs[10] = (TextView) view.findViewById(R.id.good_origin_price_10_tv);
                        holder.topicImages[11] = (CustomImageView) view.findViewById(R.id.topic_11_iv);
                        holder.bottomViews[11] = view.findViewById(R.id.good_11_ll);
                        holder.goodNameTvs[11] = (TextView) view.findViewById(R.id.good_11_tv);
                        holder.priceTvs[11] = (TextView) view.findViewById(R.id.good_price_11_tv);
                        holder.originPriceTvs[11] = (TextView) view.findViewById(R.id.good_origin_price_11_tv);
                        holder.topicImages[12] = (CustomImageView) view.findViewById(R.id.topic_12_iv);
                        holder.bottomViews[12] = view.findViewById(R.id.good_12_ll);
                        holder.goodNameTvs[12] = (TextView) view.findViewById(R.id.good_12_tv);
                        holder.priceTvs[12] = (TextView) view.findViewById(R.id.good_price_12_tv);
                        holder.originPriceTvs[12] = (TextView) view.findViewById(R.id.good_origin_price_12_tv);
                        holder.topicImages[13] = (CustomImageView) view.findViewById(R.id.topic_13_iv);
                        holder.bottomViews[13] = view.findViewById(R.id.good_13_ll);
                        holder.goodNameTvs[13] = (TextView) view.findViewById(R.id.good_13_tv);
                        holder.priceTvs[13] = (TextView) view.findViewById(R.id.good_price_13_tv);
                        holder.originPriceTvs[13] = (TextView) view.findViewById(R.id.good_origin_price_13_tv);
                        holder.topicImages[14] = (CustomImageView) view.findViewById(R.id.topic_14_iv);
                        holder.bottomViews[14] = view.findViewById(R.id.good_14_ll);
                        holder.goodNameTvs[14] = (TextView) view.findViewById(R.id.good_14_tv);
                        holder.priceTvs[14] = (TextView) view.findViewById(R.id.good_price_14_tv);
                        holder.originPriceTvs[14] = (TextView) view.findViewById(R.id.good_origin_price_14_tv);

                        holder.videoStartIvs = new ImageView[15];
                        holder.videoStartIvs[0] = (ImageView) view.findViewById(R.id.video_start_0);
                        holder.videoStartIvs[1] = (ImageView) view.findViewById(R.id.video_start_1);
                        holder.videoStartIvs[2] = (ImageView) view.findViewById(R.id.video_start_2);
                        holder.videoStartIvs[3] = (ImageView) view.findViewById(R.id.video_start_3);
                        holder.videoStartIvs[4] = (ImageView) view.findViewById(R.id.video_start_4);
                        holder.videoStartIvs[5] = (ImageView) view.findViewById(R.id.video_start_5);
                        holder.videoStartIvs[6] = (ImageView) view.findViewById(R.id.video_start_6);
                        holder.videoStartIvs[7] = (ImageView) view.findViewById(R.id.video_start_7);
                        holder.videoStartIvs[8] = (ImageView) view.findViewById(R.id.video_start_8);
                        holder.videoStartIvs[9] = (ImageView) view.findViewById(R.id.video_start_9);
                        holder.videoStartIvs[10] = (ImageView) view.findViewById(R.id.video_start_10);
                        holder.videoStartIvs[11] = (ImageView) view.findViewById(R.id.video_start_11);
                        holder.videoStartIvs[12] = (ImageView) view.findViewById(R.id.video_start_12);
                        holder.videoStartIvs[13] = (ImageView) view.findViewById(R.id.video_start_13);
                        holder.videoStartIvs[14] = (ImageView) view.findViewById(R.id.video_start_14);
                        holder.checkMoreView = view.findViewById(R.id.check_more_ll);
                        break;
                    case 15:
                        view = inflater.inflate(R.layout.shop_block_topic_line, null);
                        holder.listNameTv = (TextView) view.findViewById(R.id.list_name_tv);
                        holder.listNameTv.getPaint().setFakeBoldText(true);
                        holder.topicImages = new CustomImageView[6];
                        holder.topicImages[0] = (CustomImageView) view.findViewById(R.id.topic_0_iv);
                        holder.topicImages[1] = (CustomImageView) view.findViewById(R.id.topic_1_iv);
                        holder.topicImages[2] = (CustomImageView) view.findViewById(R.id.topic_2_iv);
                        holder.topicImages[3] = (CustomImageView) view.findViewById(R.id.topic_3_iv);
                        holder.topicImages[4] = (CustomImageView) view.findViewById(R.id.topic_4_iv);
                        holder.topicImages[5] = (CustomImageView) view.findViewById(R.id.topic_5_iv);
                        break;
                    case 19:
                        view = inflater.inflate(R.layout.shop_block_goods_line, null);
                        holder.listNameTv = (TextView) view.findViewById(R.id.list_name_tv);
                        holder.listNameTv.getPaint().setFakeBoldText(true);
                        holder.listNameTwoTv = (TextView) view.findViewById(R.id.list_two_name_tv);
                        holder.topicImages = new CustomImageView[15];
                        holder.bottomViews = new View[15];
                        holder.goodNameTvs = new TextView[15];
                        holder.priceTvs = new TextView[15];
                        holder.originPriceTvs = new TextView[15];
                        holder.topicImages[0] = (CustomImageView) view.findViewById(R.id.topic_0_iv);
                        holder.bottomViews[0] = view.findViewById(R.id.good_0_ll);
                        holder.goodNameTvs[0] = (TextView) view.findViewById(R.id.good_0_tv);
                        holder.priceTvs[0] = (TextView) view.findViewById(R.id.good_price_0_tv);
                        holder.originPriceTvs[0] = (TextView) view.findViewById(R.id.good_origin_price_0_tv);
                        holder.topicImages[1] = (CustomImageView) view.findViewById(R.id.topic_1_iv);
                        holder.bottomViews[1] = view.findViewById(R.id.good_1_ll);
                        holder.goodNameTvs[1] = (TextView) view.findViewById(R.id.good_1_tv);
                        holder.priceTvs[1] = (TextView) view.findViewById(R.id.good_price_1_tv);
                        holder.originPriceTvs[1] = (TextView) view.findViewById(R.id.good_origin_price_1_tv);
                        holder.topicImages[2] = (CustomImageView) view.findViewById(R.id.topic_2_iv);
                        holder.bottomViews[2] = view.findViewById(R.id.good_2_ll);
                        holder.goodNameTvs[2] = (TextView) view.findViewById(R.id.good_2_tv);
                        holder.priceTvs[2] = (TextView) view.findViewById(R.id.good_price_2_tv);
                        holder.originPriceTvs[2] = (TextView) view.findViewById(R.id.good_origin_price_2_tv);
                        holder.topicImages[3] = (CustomImageView) view.findViewById(R.id.topic_3_iv);
                        holder.bottomViews[3] = view.findViewById(R.id.good_3_ll);
                        holder.goodNameTvs[3] = (TextView) view.findViewById(R.id.good_3_tv);
                        holder.priceTvs[3] = (TextView) view.findViewById(R.id.good_price_3_tv);
                        holder.originPriceTvs[3] = (TextView) view.findViewById(R.id.good_origin_price_3_tv);
                        holder.topicImages[4] = (CustomImageView) view.findViewById(R.id.topic_4_iv);
                        holder.bottomViews[4] = view.findViewById(R.id.good_4_ll);
                        holder.goodNameTvs[4] = (TextView) view.findViewById(R.id.good_4_tv);
                        holder.priceTvs[4] = (TextView) view.findViewById(R.id.good_price_4_tv);
                        holder.originPriceTvs[4] = (TextView) view.findViewById(R.id.good_origin_price_4_tv);
                        holder.topicImages[5] = (CustomImageView) view.findViewById(R.id.topic_5_iv);
                        holder.bottomViews[5] = view.findViewById(R.id.good_5_ll);
                        holder.goodNameTvs[5] = (TextView) view.findViewById(R.id.good_5_tv);
                        holder.priceTvs[5] = (TextView) view.findViewById(R.id.good_price_5_tv);
                        holder.originPriceTvs[5] = (TextView) view.findViewById(R.id.good_origin_price_5_tv);
                        holder.topicImages[6] = (CustomImageView) view.findViewById(R.id.topic_6_iv);
                        holder.bottomViews[6] = view.findViewById(R.id.good_6_ll);
                        holder.goodNameTvs[6] = (TextView) view.findViewById(R.id.good_6_tv);
                        holder.priceTvs[6] = (TextView) view.findViewById(R.id.good_price_6_tv);
                        holder.originPriceTvs[6] = (TextView) view.findViewById(R.id.good_origin_price_6_tv);
                        holder.topicImages[7] = (CustomImageView) view.findViewById(R.id.topic_7_iv);
                        holder.bottomViews[7] = view.findViewById(R.id.good_7_ll);
                        holder.goodNameTvs[7] = (TextView) view.findViewById(R.id.good_7_tv);
                        holder.priceTvs[7] = (TextView) view.findViewById(R.id.good_price_7_tv);
                        holder.originPriceTvs[7] = (TextView) view.findViewById(R.id.good_origin_price_7_tv);
                        holder.topicImages[8] = (CustomImageView) view.findViewById(R.id.topic_8_iv);
                        holder.bottomViews[8] = view.findViewById(R.id.good_8_ll);
                        holder.goodNameTvs[8] = (TextView) view.findViewById(R.id.good_8_tv);
                        holder.priceTvs[8] = (TextView) view.findViewById(R.id.good_price_8_tv);
                        holder.originPriceTvs[8] = (TextView) view.findViewById(R.id.good_origin_price_8_tv);
                        holder.topicImages[9] = (CustomImageView) view.findViewById(R.id.topic_9_iv);
                        holder.bottomViews[9] = view.findViewById(R.id.good_9_ll);
                        holder.goodNameTvs[9] = (TextView) view.findViewById(R.id.good_9_tv);
                        holder.priceTvs[9] = (TextView) view.findViewById(R.id.good_price_9_tv);
                        holder.originPriceTvs[9] = (TextView) view.findViewById(R.id.good_origin_price_9_tv);
                        holder.topicImages[10] = (CustomImageView) view.findViewById(R.id.topic_10_iv);
                        holder.bottomViews[10] = view.findViewById(R.id.good_10_ll);
                        holder.goodNameTvs[10] = (TextView) view.findViewById(R.id.good_10_tv);
                        holder.priceTvs[10] = (TextView) view.findViewById(R.id.good_price_10_tv);
                        holder.originPriceTvs[10] = (TextView) view.findViewById(R.id.good_origin_price_10_tv);
                        holder.topicImages[11] = (CustomImageView) view.findViewById(R.id.topic_11_iv);
                        holder.bottomViews[11] = view.findViewById(R.id.good_11_ll);
                        holder.goodNameTvs[11] = (TextView) view.findViewById(R.id.good_11_tv);
                        holder.priceTvs[11] = (TextView) view.findViewById(R.id.good_price_11_tv);
                        holder.originPriceTvs[11] = (TextView) view.findViewById(R.id.good_origin_price_11_tv);
                        holder.topicImages[12] = (CustomImageView) view.findViewById(R.id.topic_12_iv);
                        holder.bottomViews[12] = view.findViewById(R.id.good_12_ll);
                        holder.goodNameTvs[12] = (TextView) view.findViewById(R.id.good_12_tv);
                        holder.priceTvs[12] = (TextView) view.findViewById(R.id.good_price_12_tv);
                        holder.originPriceTvs[12] = (TextView) view.findViewById(R.id.good_origin_price_12_tv);
                        holder.topicImages[13] = (CustomImageView) view.findViewById(R.id.topic_13_iv);
                        holder.bottomViews[13] = view.findViewById(R.id.good_13_ll);
                        holder.goodNameTvs[13] = (TextView) view.findViewById(R.id.good_13_tv);
                        holder.priceTvs[13] = (TextView) view.findViewById(R.id.good_price_13_tv);
                        holder.originPriceTvs[13] = (TextView) view.findViewById(R.id.good_origin_price_13_tv);
                        holder.topicImages[14] = (CustomImageView) view.findViewById(R.id.topic_14_iv);
                        holder.bottomViews[14] = view.findViewById(R.id.good_14_ll);
                        holder.goodNameTvs[14] = (TextView) view.findViewById(R.id.good_14_tv);
                        holder.priceTvs[14] = (TextView) view.findViewById(R.id.good_price_14_tv);
                        holder.originPriceTvs[14] = (TextView) view.findViewById(R.id.good_origin_price_14_tv);

                        holder.videoStartIvs = new ImageView[15];
                        holder.videoStartIvs[0] = (ImageView) view.findViewById(R.id.video_start_0);
                        holder.videoStartIvs[1] = (ImageView) view.findViewById(R.id.video_start_1);
                        holder.videoStartIvs[2] = (ImageView) view.findViewById(R.id.video_start_2);
                        holder.videoStartIvs[3] = (ImageView) view.findViewById(R.id.video_start_3);
                        holder.videoStartIvs[4] = (ImageView) view.findViewById(R.id.video_start_4);
                        holder.videoStartIvs[5] = (ImageView) view.findViewById(R.id.video_start_5);
                        holder.videoStartIvs[6] = (ImageView) view.findViewById(R.id.video_start_6);
                        holder.videoStartIvs[7] = (ImageView) view.findViewById(R.id.video_start_7);
                        holder.videoStartIvs[8] = (ImageView) view.findViewById(R.id.video_start_8);
                        holder.videoStartIvs[9] = (ImageView) view.findViewById(R.id.video_start_9);
                        holder.videoStartIvs[10] = (ImageView) view.findViewById(R.id.video_start_10);
                        holder.videoStartIvs[11] = (ImageView) view.findViewById(R.id.video_start_11);
                        holder.videoStartIvs[12] = (ImageView) view.findViewById(R.id.video_start_12);
                        holder.videoStartIvs[13] = (ImageView) view.findViewById(R.id.video_start_13);
                        holder.videoStartIvs[14] = (ImageView) view.findViewById(R.id.video_start_14);
                        holder.checkMoreView = view.findViewById(R.id.check_more_ll);
                        break;
                    case 100:
                        view = inflater.inflate(R.layout.shop_block_title, null);
                        holder.listNameTv = (TextView) view.findViewById(R.id.list_name_tv);
                        holder.listNameTv.getPaint().setFakeBoldText(true);
                        holder.listNameTwoTv = (TextView) view.findViewById(R.id.list_two_name_tv);
                        break;
                    case 101:
                        view = inflater.inflate(R.layout.shop_block_two_goods, null);
                        holder.topicImages = new CustomImageView[2];
                        holder.topicImages[0] = (CustomImageView) view.findViewById(R.id.left_iv);
                        holder.topicImages[1] = (CustomImageView) view.findViewById(R.id.right_iv);
                        holder.goodNameTvs = new TextView[2];
                        holder.goodNameTvs[0] = (TextView) view.findViewById(R.id.left_good_name_tv);
                        holder.goodNameTvs[1] = (TextView) view.findViewById(R.id.right_good_name_tv);
                        holder.sellPointTvs = new TextView[2];
                        holder.sellPointTvs[0] = (TextView) view.findViewById(R.id.left_sell_point_tv);
                        holder.sellPointTvs[1] = (TextView) view.findViewById(R.id.right_sell_point_tv);
                        holder.introTvs = new TextView[2];
                        holder.introTvs[0] = (TextView) view.findViewById(R.id.left_good_intro_tv);
                        holder.introTvs[1] = (TextView) view.findViewById(R.id.right_good_intro_tv);
                        holder.priceTvs = new TextView[2];
                        holder.priceTvs[0] = (TextView) view.findViewById(R.id.left_price_tv);
                        holder.priceTvs[1] = (TextView) view.findViewById(R.id.right_price_tv);
                        holder.originPriceTvs = new TextView[2];
                        holder.originPriceTvs[0] = (TextView) view.findViewById(R.id.left_origin_price_tv);
                        holder.originPriceTvs[1] = (TextView) view.findViewById(R.id.right_origin_price_tv);
                        holder.labelLayouts = new LinearLayout[2];
                        holder.labelLayouts[0] = (LinearLayout) view.findViewById(R.id.left_label_list_ll);
                        holder.labelLayouts[1] = (LinearLayout) view.findViewById(R.id.right_label_list_ll);
                        holder.bottomViews = new View[2];
                        holder.bottomViews[0] = view.findViewById(R.id.left_bottom_cl);
                        holder.bottomViews[1] = view.findViewById(R.id.right_bottom_cl);
                        holder.videoStartIvs = new ImageView[2];
                        holder.videoStartIvs[0] = (ImageView) view.findViewById(R.id.video_start_0);
                        holder.videoStartIvs[1] = (ImageView) view.findViewById(R.id.video_start_1);
                        break;
                    case 102:
                        // The whole tail view also serves as remainView, so the bind can attach
                        // the source block and the more listener to it.
                        holder.remainView = view = inflater.inflate(R.layout.shop_block_tail, null);
                        break;
                    case 103:
                        view = inflater.inflate(R.layout.shop_block_one_good, null);
                        // Arrays are sized 2 but only slot 0 is filled; the type 103 bind only
                        // uses index 0.
                        holder.topicImages = new CustomImageView[2];
                        holder.topicImages[0] = (CustomImageView) view.findViewById(R.id.left_iv);
                        holder.goodNameTvs = new TextView[2];
                        holder.goodNameTvs[0] = (TextView) view.findViewById(R.id.left_good_name_tv);
                        holder.sellPointTvs = new TextView[2];
                        holder.sellPointTvs[0] = (TextView) view.findViewById(R.id.left_sell_point_tv);
                        holder.introTvs = new TextView[2];
                        holder.introTvs[0] = (TextView) view.findViewById(R.id.left_good_intro_tv);
                        holder.priceTvs = new TextView[2];
                        holder.priceTvs[0] = (TextView) view.findViewById(R.id.left_price_tv);
                        holder.originPriceTvs = new TextView[2];
                        holder.originPriceTvs[0] = (TextView) view.findViewById(R.id.left_origin_price_tv);
                        holder.labelLayouts = new LinearLayout[2];
                        holder.labelLayouts[0] = (LinearLayout) view.findViewById(R.id.left_label_list_ll);
                        holder.bottomViews = new View[2];
                        holder.bottomViews[0] = view.findViewById(R.id.left_bottom_cl);
                        holder.videoStartIvs = new ImageView[1];
                        holder.videoStartIvs[0] = (ImageView) view.findViewById(R.id.video_start_0);
                        break;
                }
                // The view stays null only when the row type matched no case.
                if (view != null) {
                    view.setTag(holder);
                }
            } else {
                holder = (ItemHolder) view.getTag();
            }
            switch (homeType) {
                case 4:
                    List<ShopHomeBlockNoGoodListModel> models = item.getNoGoodModelList();
                    // Type 4 blocks always carry four models, built that way in loadHomeData.
                    for (int i = 0; i < 4; ++i) {
                        final ShopHomeBlockNoGoodListModel model = models.get(i);
                        holder.topicImages[i].getBuilder().setBlankRes(0).setBlankDrawable(new ColorDrawable(AppUtils.parseColor(model.getImagePigment())))
                                .setDrawerType(1)
                                .setRadius(AppUtils.dpToPx(5f))
                                .setScaleType(ImageView.ScaleType.FIT_XY)
                                .build().url(model.getPicUrl());
                        holder.topicImages[i].setOnClickListener(noGoodClickListener);
                        holder.topicImages[i].setTag(model);
                    }
                    break;
                case 6:
                    // Indicator dots are rebuilt on every bind, one per model, all starting
                    // unselected.
                    holder.pageIndicator.removeAllViews();
                    for (int i = 0; i < item.getNoGoodModelList().size(); ++i) {
                        if (i == 0) {
                            final ImageView iv = new ImageView(hostActivity);
                            iv.setImageResource(R.drawable.bg_indicator_unselected);
                            holder.pageIndicator.addView(iv, firstIndicatorParams);
                        } else {
                            final ImageView iv = new ImageView(hostActivity);
                            iv.setImageResource(R.drawable.bg_indicator_unselected);
                            holder.pageIndicator.addView(iv, indicatorParams);
                        }
                    }
                    // The listener and the indicator must agree on the count, because
                    // updateIndicator does nothing when the child count and the count differ.
                    holder.pageChangeListener.setIndicator(holder.pageIndicator, item.getNoGoodModelList().size());
                    holder.pagerAdapter.setModels(item.getNoGoodModelList());
                    // Calling notifyDataSetChanged before setAdapter arms BannerAdapter's page
                    // invalidation, so pages left from a block this recycled row showed before are
                    // rebuilt.
                    holder.pagerAdapter.notifyDataSetChanged();
                    holder.pager.setAdapter(holder.pagerAdapter);
                    holder.pager.startAutoScroll();
                    // Marks the dot for the pager's current page right away, since onPageSelected
                    // only fires on a page change.
                    updateIndicator(holder.pageIndicator, holder.pager.getCurrentItem(), item.getNoGoodModelList().size());
                    break;
                case 9:
                    models = item.getNoGoodModelList();
                    // Type 9 binds exactly five models, so the block must carry at least five.
                    for (int i = 0; i < 5; ++i) {
                        final ShopHomeBlockNoGoodListModel model = models.get(i);
                        holder.topicImages[i].getBuilder().setBlankRes(0)
                                .setBlankDrawable(new ColorDrawable(AppUtils.parseColor(model.getImagePigment()))).setScaleType(ImageView.ScaleType.FIT_XY)
                                .build().url(model.getPicUrl());
                        holder.topicImages[i].setOnClickListener(noGoodClickListener);
                        holder.topicImages[i].setTag(model);
                    }
                    break;
                case 1:
                    models = item.getNoGoodModelList();
                    final ShopHomeBlockNoGoodListModel model = models.get(0);
                    holder.topicImages[0].getLayoutParams().width = blockImageWidth;
                    holder.topicImages[0].getLayoutParams().height = blockImageHeight;
                    holder.topicImages[0].setAdjustViewBounds(true);
                    holder.topicImages[0].getBuilder().setBlankRes(0).setBlankDrawable(new ColorDrawable(AppUtils.parseColor(model.getImagePigment())))
                            .setDrawerType(1)
                            .setRadius(AppUtils.dpToPx(5f))
                            .setScaleType(ImageView.ScaleType.FIT_XY)
                            .build().url(model.getPicUrl());
                    holder.topicImages[0].setOnClickListener(noGoodClickListener);
                    holder.topicImages[0].setTag(model);
                    break;
                case 20:
                    models = item.getNoGoodModelList();
                    final ShopHomeBlockNoGoodListModel model0 = models.get(0);
                    holder.topicImages[0].getBuilder().setBlankRes(0).setBlankDrawable(new ColorDrawable(AppUtils.parseColor(model0.getImagePigment())))
                            .setScaleType(ImageView.ScaleType.FIT_XY)
                            .setDrawerType(1)
                            .setRadius(AppUtils.dpToPx(5f))
                            .build().url(model0.getPicUrl());
                    holder.topicImages[0].setOnClickListener(noGoodClickListener);
                    holder.topicImages[0].setTag(model0);
                    ShopHomeBlockNoGoodListModel oldModel0 = (ShopHomeBlockNoGoodListModel) holder.remainView.getTag();
                    if (oldModel0 != null) {
                        oldModel0.mWholeRemainView = null;
                        oldModel0.mRemainHourTv = null;
                        oldModel0.mRemainMinuteTv = null;
                        oldModel0.mRemainSecondTv = null;
                        oldModel0.mListNameTv = null;
                    }
                    holder.remainView.setTag(null);
                    if (model0.getIsSecond().equals("1")) {
                        long now = System.currentTimeMillis();
                        // Start and end times are parsed once and cached on the model; 0 means not
                        // parsed yet.
                        if (model0.longStartTime == 0) {
                            model0.longStartTime = AppUtils.parseDateToMillis(model0.getSecondStartTime());
                            model0.longEndTime = AppUtils.parseDateToMillis(model0.getSecondEndTime());
                        }
                        // The model keeps links to this row's timer views, so CountDownHelper can
                        // update them every second.
                        model0.mWholeRemainView = holder.remainView;
                        model0.mRemainHourTv = holder.remainHourTv;
                        model0.mRemainMinuteTv = holder.remainMinuteTv;
                        model0.mRemainSecondTv = holder.remainSecondTv;
                        model0.mListNameTv = holder.listNameTv;
                        holder.remainView.setVisibility(View.VISIBLE);
                        // Same three cases as updateRemainTime: count to the end inside the
                        // window, count to the start before it, and show zeros after it. Only the
                        // first two start the shared timer.
                        if (now >= model0.longStartTime && now <= model0.longEndTime) {
                            holder.remainView.setVisibility(View.VISIBLE);
                            long longRemain = model0.longEndTime - now;
                            long hour = longRemain / 3600000;
                            long minute = (longRemain % 3600000) / 60000;
                            long second = (longRemain % 60000) / 1000;
                            holder.remainHourTv.setText(String.format("", hour));
                            holder.remainMinuteTv.setText(String.format("", minute));
                            holder.remainSecondTv.setText(String.format("", second));
                            holder.listNameTv.setText("");
                            // Starts the shared timer only if none is running; an existing timer
                            // keeps its length.
                            startCountDown(longRemain);
                        } else if (now < model0.longStartTime) {
                            holder.listNameTv.setText("");
                            long longRemain = model0.longStartTime - now;
                            long hour = longRemain / 3600000;
                            long minute = (longRemain % 3600000) / 60000;
                            long second = (longRemain % 60000) / 1000;
                            holder.remainHourTv.setText(String.format("", hour));
                            holder.remainMinuteTv.setText(String.format("", minute));
                            holder.remainSecondTv.setText(String.format("", second));
                            startCountDown(longRemain);
                        } else if (now > model0.longEndTime) {
                            holder.listNameTv.setText("");
                            holder.remainHourTv.setText("00");
                            holder.remainMinuteTv.setText("00");
                            holder.remainSecondTv.setText("00");
                        }
                    } else {
                        holder.remainView.setVisibility(View.GONE);
                    }
                    break;
                case 7:
                    models = item.getNoGoodModelList();
                    for (int i = 0; i < 1; ++i) {
                        final ShopHomeBlockNoGoodListModel model1 = models.get(i);
                        holder.topicImages[i].getBuilder().setBlankRes(0).setBlankDrawable(new ColorDrawable(AppUtils.parseColor(model1.getImagePigment())))
                                .setScaleType(ImageView.ScaleType.FIT_XY)
                                .setDrawerType(1)
                                .setRadius(AppUtils.dpToPx(5f))
                                .build().url(model1.getPicUrl());
                        holder.topicImages[i].setOnClickListener(noGoodClickListener);
                        holder.topicImages[i].setTag(model1);
                    }
                    break;
                case 14:
                    holder.listNameTv.setText(item.getListName());
                    if (!TextUtils.isEmpty(item.getListNameTwo())) {
                        holder.listNameTwoTv.setVisibility(View.VISIBLE);
                        holder.listNameTwoTv.setText(item.getListNameTwo());
                    } else {
                        holder.listNameTwoTv.setVisibility(View.GONE);
                    }
                    holder.bannerIv.getBuilder().setBlankRes(0).setBlankDrawable(new ColorDrawable(0xFFFFFFFF)).setScaleType(ImageView.ScaleType.FIT_XY)
                            .setDrawerType(1)
                            .setRadius(AppUtils.dpToPx(5f))
                            .build().url(item.getContentImg());
                    // A new listener is made on each bind because it captures this row's item for
                    // the topic page.
                    holder.bannerIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.startTopicWebPage(hostActivity, item.getTopicUrl(), String.valueOf(item.getTopicId()), item.getListName());
                        }
                    });
                    int goodIndex = 0;
                    // Fills up to 15 slots from the goods list; slots beyond the good count are
                    // hidden below.
                    for (; goodIndex < 15 && goodIndex < item.getShopGoodList().size(); ++goodIndex) {
                        final ShopGood good = item.getShopGoodList().get(goodIndex);
                        holder.bottomViews[goodIndex].setVisibility(View.VISIBLE);
                        holder.topicImages[goodIndex].setVisibility(View.VISIBLE);
                        holder.topicImages[goodIndex].getBuilder().setBlankRes(0).setBlankDrawable(new ColorDrawable(0xFFFFFFFF)).setScaleType(ImageView.ScaleType.FIT_XY)
                                .setDrawerType(1)
                                .setRadius(AppUtils.dpToPx(5f))
                                .build().url(good.getGoodsImage());
                        holder.bottomViews[goodIndex].setTag(good);
                        holder.bottomViews[goodIndex].setOnClickListener(goodClickListener);

                        holder.goodNameTvs[goodIndex].setText(good.getGoodsName());

                        // A discount price that is non-empty and above 0 replaces the price, and
                        // the original price shows struck through. Example: discount "59.00" and
                        // price "99.00" show 59.00 with 99.00 crossed out; discount "0" shows
                        // 99.00 and hides the original.
                        if (!TextUtils.isEmpty(good.getDiscountPrice()) && Double.parseDouble(good.getDiscountPrice()) > 0) {
                            holder.priceTvs[goodIndex].setText(good.getDiscountPrice() + "");
                            holder.priceTvs[goodIndex].getPaint().setFakeBoldText(true);
                            holder.originPriceTvs[goodIndex].setVisibility(View.VISIBLE);
                            holder.originPriceTvs[goodIndex].setText(good.getPrice() + "");
                            holder.originPriceTvs[goodIndex].getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            holder.priceTvs[goodIndex].setText(good.getPrice() + "");
                            holder.originPriceTvs[goodIndex].setVisibility(View.GONE);
                        }

                        // The play icon shows only for goods with a positive video time.
                        if (good.getVideoTime() > 0) {
                            holder.videoStartIvs[goodIndex].setVisibility(View.VISIBLE);
                        } else {
                            holder.videoStartIvs[goodIndex].setVisibility(View.GONE);
                        }
                    }
                    // Hides the bottom area of every unused slot, so a recycled row holding more
                    // goods before shows none of its old ones.
                    if (goodIndex < 15) {
                        for (; goodIndex < 15; ++goodIndex) {
                            holder.bottomViews[goodIndex].setVisibility(View.GONE);
                        }
                    }
                    // The block travels on the R.id.item tag because blockMoreClickListener reads
                    // that key.
                    holder.checkMoreView.setTag(R.id.item, item);
                    holder.checkMoreView.setOnClickListener(blockMoreClickListener);
                    break;
                case 19:
                    holder.listNameTv.setText(item.getListName());
                    if (!TextUtils.isEmpty(item.getListNameTwo())) {
                        holder.listNameTwoTv.setVisibility(View.VISIBLE);
                        holder.listNameTwoTv.setText(item.getListNameTwo());
                    } else {
                        holder.listNameTwoTv.setVisibility(View.GONE);
                    }
                    for (goodIndex = 0; goodIndex < 15 && goodIndex < item.getShopGoodList().size(); ++goodIndex) {
                        final ShopGood good = item.getShopGoodList().get(goodIndex);
                        holder.bottomViews[goodIndex].setVisibility(View.VISIBLE);
                        holder.topicImages[goodIndex].setVisibility(View.VISIBLE);
                        holder.topicImages[goodIndex].getBuilder().setBlankRes(0).setBlankDrawable(new ColorDrawable(0xFFFFFFFF)).setScaleType(ImageView.ScaleType.FIT_XY)
                                .setDrawerType(1)
                                .setRadius(AppUtils.dpToPx(5f))
                                .build().url(good.getGoodsImage());
                        holder.bottomViews[goodIndex].setTag(good);
                        holder.bottomViews[goodIndex].setOnClickListener(goodClickListener);

                        holder.goodNameTvs[goodIndex].setText(good.getGoodsName());

                        if (!TextUtils.isEmpty(good.getDiscountPrice()) && Double.parseDouble(good.getDiscountPrice()) > 0) {
                            holder.priceTvs[goodIndex].setText(good.getDiscountPrice() + "");
                            holder.priceTvs[goodIndex].getPaint().setFakeBoldText(true);
                            holder.originPriceTvs[goodIndex].setVisibility(View.VISIBLE);
                            holder.originPriceTvs[goodIndex].setText(good.getPrice() + "");
                            holder.originPriceTvs[goodIndex].getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            holder.priceTvs[goodIndex].setText(good.getPrice() + "");
                            holder.originPriceTvs[goodIndex].setVisibility(View.GONE);
                        }

                        if (good.getVideoTime() > 0) {
                            holder.videoStartIvs[goodIndex].setVisibility(View.VISIBLE);
                        } else {
                            holder.videoStartIvs[goodIndex].setVisibility(View.GONE);
                        }
                    }
                    if (goodIndex < 15) {
                        for (; goodIndex < 15; ++goodIndex) {
                            holder.bottomViews[goodIndex].setVisibility(View.GONE);
                        }
                    }
                    holder.checkMoreView.setTag(R.id.item, item);
                    holder.checkMoreView.setOnClickListener(blockMoreClickListener);
                    break;
                case 15:
                    int topicIndex;
                    // Fills up to six topic images; any unused image is hidden below.
                    for (topicIndex = 0; topicIndex < 6 && topicIndex < item.getNoGoodModelList().size(); ++topicIndex) {
                        final ShopHomeBlockNoGoodListModel model2 = item.getNoGoodModelList().get(topicIndex);
                        holder.topicImages[topicIndex].setVisibility(View.VISIBLE);
                        holder.topicImages[topicIndex].getBuilder().setBlankRes(0).setBlankDrawable(new ColorDrawable(AppUtils.parseColor(model2.getImagePigment())))
                                .setScaleType(ImageView.ScaleType.FIT_XY)
                                .setDrawerType(1)
                                .setRadius(AppUtils.dpToPx(5f))
                                .build().url(model2.getPicUrl());
                        holder.topicImages[topicIndex].setTag(model2);
                        holder.topicImages[topicIndex].setOnClickListener(noGoodClickListener);
                    }
                    if (topicIndex < 6) {
                        for (; topicIndex < 6; ++topicIndex) {
                            holder.topicImages[topicIndex].setVisibility(View.GONE);
                        }
                    }
                    break;
                case 102:
                    // Tail rows tag the source block, so the more listener sees its original type,
                    // catCode, menuId and listId.
                    holder.remainView.setTag(R.id.item, item.srcShopHomeBlock);
                    holder.remainView.setOnClickListener(blockMoreClickListener);
                    break;
                case 100:
                    // Title rows show the source block's names; the second name line is hidden
                    // when empty.
                    final ShopHomeBlock srcBlock = item.srcShopHomeBlock;
                    holder.listNameTv.setText(srcBlock.getListName());
                    if (!TextUtils.isEmpty(srcBlock.getListNameTwo())) {
                        holder.listNameTwoTv.setVisibility(View.VISIBLE);
                        holder.listNameTwoTv.setText(srcBlock.getListNameTwo());
                    } else {
                        holder.listNameTwoTv.setVisibility(View.GONE);
                    }
                    break;
                case 101:
                    // Fills up to two goods. Images and bottom areas are both tagged and listened
                    // to, so either can open the detail page.
                    for (goodIndex = 0; goodIndex < 2 && goodIndex < item.getShopGoodList().size(); ++goodIndex) {
                        final ShopGood good = item.getShopGoodList().get(goodIndex);
                        holder.topicImages[goodIndex].setVisibility(View.VISIBLE);
                        holder.bottomViews[goodIndex].setVisibility(View.VISIBLE);
                        holder.topicImages[goodIndex].getBuilder().setBlankRes(0).setBlankDrawable(new ColorDrawable(0xFFFFFFFF)).setScaleType(ImageView.ScaleType.FIT_XY)
                                .build().url(good.getGoodsImage());
                        holder.topicImages[goodIndex].setOnClickListener(goodClickListener);
                        holder.topicImages[goodIndex].setTag(good);
                        holder.bottomViews[goodIndex].setOnClickListener(goodClickListener);
                        holder.bottomViews[goodIndex].setTag(good);
                        holder.goodNameTvs[goodIndex].setText(good.getGoodsName());
                        holder.sellPointTvs[goodIndex].setText(good.getSellingPoints());
                        holder.introTvs[goodIndex].setText(good.getGoodsIntro());

                        if (!TextUtils.isEmpty(good.getDiscountPrice()) && Double.parseDouble(good.getDiscountPrice()) > 0) {
                            holder.priceTvs[goodIndex].setText(good.getDiscountPrice() + "");
                            holder.priceTvs[goodIndex].getPaint().setFakeBoldText(true);
                            holder.originPriceTvs[goodIndex].setVisibility(View.VISIBLE);
                            holder.originPriceTvs[goodIndex].setText(good.getPrice() + "");
                            holder.originPriceTvs[goodIndex].getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            holder.priceTvs[goodIndex].setText(good.getPrice() + "");
                            holder.originPriceTvs[goodIndex].setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(good.getSellingPoints())) {
                            holder.sellPointTvs[goodIndex].setVisibility(View.VISIBLE);
                            holder.sellPointTvs[goodIndex].setText(good.getSellingPoints());
                        } else {
                            holder.sellPointTvs[goodIndex].setVisibility(View.INVISIBLE);
                        }

                        if (!TextUtils.isEmpty(good.getGoodsIntro())) {
                            holder.introTvs[goodIndex].setVisibility(View.VISIBLE);
                            holder.introTvs[goodIndex].setText(good.getGoodsIntro());
                        } else {
                            holder.introTvs[goodIndex].setVisibility(View.INVISIBLE);
                        }

                        // The label row shows when the good has promotion labels or isMyself is
                        // non-zero. The old labels are removed first, then a self-sell badge (only
                        // when isMyself is 1) and one view per label are added, each 14dp tall
                        // with a 7.5dp right gap.
                        if ((good.getPromotionLabelList() != null && good.getPromotionLabelList().size() != 0) ||
                                good.getIsMyself() != 0) {
                            holder.labelLayouts[goodIndex].setVisibility(View.VISIBLE);
                            holder.labelLayouts[goodIndex].removeAllViews();
                            LinearLayout.LayoutParams params =
                                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(14f));
                            params.setMargins(0, 0, AppUtils.dpToPx(getActivity(), 7.5f), 0);
                            if (good.getIsMyself() == 1) {
                                holder.labelLayouts[goodIndex].addView(AppUtils.createSelfSellBadge(getActivity()), params);
                            }
                            if (good.getPromotionLabelList() != null) {
                                for (int i = 0; i < good.getPromotionLabelList().size(); ++i) {
                                    final PromotionLabel label = good.getPromotionLabelList().get(i);
                                    holder.labelLayouts[goodIndex].addView(AppUtils.createPromotionLabel(getActivity(), label), params);
                                }
                            }
                        } else {
                            holder.labelLayouts[goodIndex].setVisibility(View.GONE);
                        }

                        if (good.getVideoTime() > 0) {
                            holder.videoStartIvs[goodIndex].setVisibility(View.VISIBLE);
                        } else {
                            holder.videoStartIvs[goodIndex].setVisibility(View.GONE);
                        }
                    }
                    // With only one good, the right slot becomes INVISIBLE, so it keeps its space
                    // in the layout.
                    if (goodIndex < 2) {
                        holder.topicImages[goodIndex].setVisibility(View.INVISIBLE);
                        holder.bottomViews[goodIndex].setVisibility(View.INVISIBLE);
                    }
                    break;
                case 103:
                    // A type 103 row always holds exactly one good, built that way in
                    // loadHomeData; it is bound like one half of a 101 row.
                    final ShopGood good = item.getShopGoodList().get(0);
                    holder.topicImages[0].getBuilder().setBlankRes(0).setBlankDrawable(new ColorDrawable(0xFFFFFFFF)).setScaleType(ImageView.ScaleType.FIT_XY)
                            .build().url(good.getGoodsImage());
                    holder.topicImages[0].setTag(good);
                    holder.topicImages[0].setOnClickListener(goodClickListener);
                    holder.bottomViews[0].setOnClickListener(goodClickListener);
                    holder.bottomViews[0].setTag(good);
                    holder.goodNameTvs[0].setText(good.getGoodsName());
                    holder.sellPointTvs[0].setText(good.getSellingPoints());
                    holder.introTvs[0].setText(good.getGoodsIntro());

                    if (!TextUtils.isEmpty(good.getDiscountPrice()) && Double.parseDouble(good.getDiscountPrice()) > 0) {
                        holder.priceTvs[0].setText(good.getDiscountPrice() + "");
                        holder.priceTvs[0].getPaint().setFakeBoldText(true);
                        holder.originPriceTvs[0].setVisibility(View.VISIBLE);
                        holder.originPriceTvs[0].setText(good.getPrice() + "");
                        holder.originPriceTvs[0].getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        holder.priceTvs[0].setText(good.getPrice() + "");
                        holder.originPriceTvs[0].setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(good.getSellingPoints())) {
                        holder.sellPointTvs[0].setVisibility(View.VISIBLE);
                        holder.sellPointTvs[0].setText(good.getSellingPoints());
                    } else {
                        holder.sellPointTvs[0].setVisibility(View.INVISIBLE);
                    }

                    if (!TextUtils.isEmpty(good.getGoodsIntro())) {
                        holder.introTvs[0].setVisibility(View.VISIBLE);
                        holder.introTvs[0].setText(good.getGoodsIntro());
                    } else {
                        holder.introTvs[0].setVisibility(View.INVISIBLE);
                    }

                    if ((good.getPromotionLabelList() != null && good.getPromotionLabelList().size() != 0) ||
                            good.getIsMyself() != 0) {
                        holder.labelLayouts[0].setVisibility(View.VISIBLE);
                        holder.labelLayouts[0].removeAllViews();
                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(14f));
                        params.setMargins(0, 0, AppUtils.dpToPx(getActivity(), 7.5f), 0);
                        if (good.getIsMyself() == 1) {
                            holder.labelLayouts[0].addView(AppUtils.createSelfSellBadge(getActivity()), params);
                        }
                        if (good.getPromotionLabelList() != null) {
                            for (int i = 0; i < good.getPromotionLabelList().size(); ++i) {
                                final PromotionLabel label = good.getPromotionLabelList().get(i);
                                holder.labelLayouts[0].addView(AppUtils.createPromotionLabel(getActivity(), label), params);
                            }
                        }
                    } else {
                        holder.labelLayouts[0].setVisibility(View.GONE);
                    }

                    if (good.getVideoTime() > 0) {
                        holder.videoStartIvs[0].setVisibility(View.VISIBLE);
                    } else {
                        holder.videoStartIvs[0].setVisibility(View.GONE);
                    }
                    break;
            }
            return view;
        }
    }

    /**
     * Selects the dot at position and unselects the rest. It does nothing when the indicator's
     * child count differs from len, for example before the dots have been rebuilt.
     */
    private void updateIndicator(LinearLayout mIndicator, int position, int len) {
        if (mIndicator.getChildCount() != len) {
            return;
        }
        for (int i = 0; i < len; ++i) {
            final ImageView iv = (ImageView) mIndicator.getChildAt(i);
            if (i == position) {
                iv.setImageResource(R.drawable.bg_indicator_selected);
            } else {
                iv.setImageResource(R.drawable.bg_indicator_unselected);
            }
        }
    }

    /**
     * Forwards page changes to updateIndicator. The row bind sets the indicator and page count
     * through setIndicator before the pager gets its adapter.
     */
    private class IndicatorPageListener implements ViewPager.OnPageChangeListener {

        private LinearLayout indicatorLayout;
        private int pageCount;

        public void setIndicator(LinearLayout indicatorLayout, int pageCount) {
            this.indicatorLayout = indicatorLayout;
            this.pageCount = pageCount;
        }

        @Override
        public void onPageSelected(int position) {
            updateIndicator(indicatorLayout, position, pageCount);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }
}
