/*
 * Shows a paged, pull-to-refresh home feed in a list whose rows take one of six layouts, chosen
 * from each item's home type and child list. loadData sends the number held in page, adds the
 * parsed rows to ShopMainAdapter and advances page. onRefresh resets page to 1, and the load-more
 * callback repeats the call while hasMore holds. While binding timed children (isSecond equal to
 * "1"), getView stores the row's timer views on the child model and starts one shared
 * CountdownTicker, whose once-a-second onTick redraws them through updateRemainTime. Clicks on
 * children go through two listener classes that open a target chosen by content type and log an
 * analytics event.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.velbelio.R;
import com.velbelio.activity.LotteryActivity;
import com.velbelio.adapter.BaseListAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.iinterface.ReLoginListener;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.ShopHomeBlockNoGoodListModel;
import com.velbelio.model.ShopMainItem;
import com.velbelio.util.LogUtil;
import com.velbelio.util.AppUtils;
import com.velbelio.video.VideoBean;
import com.velbelio.video.VideoSummaryPlayer;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.AutoScrollViewPager;
import com.velbelio.widget.LoadMoreListView;
import com.velbelio.widget.PullDownView;
import com.velbelio.widget.BannerPagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * 首页
 */
public class ShopMainFragment extends Fragment implements PullDownView.OnPullDownListener {

    private PullDownView pullDownView;
    private LoadMoreListView listView;
    private ShopMainAdapter adapter;
    /**
     * Number of the next page to request; 1 means the next applied response replaces the list
     * instead of extending it. It is incremented only after a response for this page has been
     * applied.
     */
    private int page = 1;
    /**
     * Copied from the last successful response; the load-more callback sends a request only while
     * this is true.
     */
    private boolean hasMore;
    private LayoutInflater inflater;
    /**
     * Host activity, read through the parent fragment in onCreate and used as the context for
     * inflation, navigation and the re-login cast.
     */
    private Activity activity;
    /**
     * The one running ticker, or null when none runs; startCountdown creates it at most once and
     * stopCountdown cancels and clears it.
     */
    private CountdownTicker countdownTimer;
    /**
     * Screen width in pixels, the base for every row height below that is computed from a fixed
     * width-to-height ratio.
     */
    private int screenWidth;
    /**
     * Layout parameters for the first page-indicator dot, with no margin, so the dot row has no
     * leading gap.
     */
    private LinearLayout.LayoutParams dotParamsFirst;
    /**
     * Parameters for every later dot; a 5 dp left margin is added below as the gap to the previous
     * dot.
     */
    private LinearLayout.LayoutParams dotParams;

    /**
     * Content view built once in onCreate and returned from each onCreateView call.
     */
    private View rootView;

    /**
     * Builds the whole view tree here rather than in onCreateView, so rootView already exists when
     * onCreateView returns it. The fragment must be nested inside a parent fragment: for a
     * top-level fragment getParentFragment returns null and the call on it throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logDebug("ShopMainFragment", "onCreate");
        super.onCreate(savedInstanceState);
        activity = getParentFragment().getActivity();
        inflater = LayoutInflater.from(activity);
        screenWidth = AppUtils.getScreenWidth(activity);
        dotParamsFirst = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dotParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dotParams.setMargins(AppUtils.dpToPx(activity, 5.0F), 0, 0, 0);
        // initViews uses inflater and activity, so it has to run after they are set above.
        initViews();
    }

    /**
     * Inflates the layout without a parent, creates the load-more list in code, places it inside
     * the pull-down container, and wires the back-to-top button.
     */
    private void initViews() {
        rootView = inflater.inflate(R.layout.fragment_shop_main, null);
        pullDownView = (PullDownView) rootView.findViewById(R.id.pull_down_view);

        // Registers this fragment, so the pull gesture calls onRefresh.
        pullDownView.setUpdateHandle(this);
        // Seeds the header's last-update text with the current time in the app-wide date format;
        // refreshUpdateTime replaces it after each response.
        pullDownView.setUpdateDate(LCApplication.getDateFormat().format(
                System.currentTimeMillis()));

        listView = new LoadMoreListView(activity);
        // Removes the cache hint colour, fading edges and dividers, so rows sit directly against
        // each other.
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setDividerHeight(0);
        listView.setOnLoadCallBack(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Runs when the list reaches its end. With no more pages it only ends the loading
                // state, so the footer never stays in loading without a request behind it.
                if (hasMore) {
                    loadData();
                } else {
                    listView.onLoadComplete();
                }
            }
        });
        listView.setVerticalScrollBarEnabled(false);
        // The adapter starts empty; its rows come only from loadData.
        adapter = new ShopMainAdapter();
        listView.setAdapter(adapter);

        // The list fills the pull-down container in both directions.
        pullDownView.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.findViewById(R.id.to_top_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls only when the list has rows; with an empty adapter nothing happens.
                if (adapter.getCount() > 0) {
                    listView.smoothScrollToPosition(0);
                }
            }

        });
    }

    /**
     * Starts a load for the current page every time the view is requested, and returns the tree
     * built in onCreate. The inflater and container passed in are not used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadData();
        return rootView;
    }

    private void updateIndicator(LinearLayout indicatorLayout, int selected, int pageCount) {
        if (indicatorLayout.getChildCount() == pageCount) {
            for (int i = 0; i < pageCount; i++) {
            }
        }
    }

    /**
     * Requests one page of the home feed and merges it into the adapter on success. The parameters
     * go into a TreeMap, so they are kept sorted by key. Success and failure both end the
     * pull-down and load-more states.
     */
    public void loadData() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("now_page_id", String.valueOf(page));
        // Captures the page this request is for, so the callback can tell whether page changed
        // while the request was in flight.
        final int requestPage = page;
        NetWebManager.getInstance().request("goods/newShopHome", params, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // Drops replies that no longer match page. Example: a load for page 3 is in
                // flight, the user pulls to refresh and page becomes 1; when the page-3 reply
                // arrives, 3 != 1, so it is ignored. The same check keeps a second reply for one
                // page from being applied twice, because the first reply already incremented page.
                if (requestPage != page) {
                    return;
                }
                if (response.isSuccess()) {
                    // Stops the ticker before rows are replaced or added. getView starts it again
                    // when it binds a child that has not yet ended.
                    stopCountdown();
                    // The body is parsed with fastjson into CommonResponse. Its items field is
                    // itself JSON text holding a list array of feed rows.
                    CommonResponse data = JSON.parseObject(response.body, CommonResponse.class);
                    hasMore = data.isHasMore();
                    // items must contain a list array; each element becomes one ShopMainItem.
                    List<ShopMainItem> homeList = JSON.parseObject(data.getItems()).getJSONArray("list")
                            .toJavaList(ShopMainItem.class);
                    // Page 1 means a first load or a refresh, so earlier rows are dropped before
                    // the new ones are added.
                    if (page == 1) {
                        adapter.clearData();
                    }
                    adapter.addData(homeList);
                    adapter.notifyDataSetChanged();
                    // Advanced only after the rows are applied, so a failed request leaves page
                    // unchanged and the same page is asked for again next time.
                    page++;
                    refreshUpdateTime();
                    listView.onLoadComplete();
                } else {
                    // A failure still closes the refresh header and the load-more footer, stamping
                    // the current time.
                    refreshUpdateTime();
                    listView.onLoadComplete();
                    // For error code 20010 the host activity is asked to log in again. This needs
                    // the activity to implement ReLoginListener, or the cast throws
                    // ClassCastException.
                    if (response.error.code == 20010) {
                        ((ReLoginListener) activity).reLogin();
                    }
                }
            }
        });
    }

    /**
     * Pull-to-refresh restarts at page 1, which makes the reply clear the list; an older load
     * still in flight is then discarded by the page check in loadData.
     */
    @Override
    public void onRefresh() {
        page = 1;
        loadData();
    }

    /**
     * Ends the pull-down update state and stamps it with the current time.
     */
    public void refreshUpdateTime() {
        pullDownView.endUpdate(LCApplication.getDateFormat().format(
                System.currentTimeMillis()));
    }

    /**
     * Tries to open the URL in an installed app that handles ACTION_VIEW for it. When
     * resolveActivity finds none, it opens the in-app web page instead, so startActivity is never
     * called without a target.
     */
    private void openUrl(String url) {
        Intent viewIntent = new Intent();
        viewIntent.setAction(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(url));
        if (viewIntent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(viewIntent);
        } else {
            openWebPage(url);
        }
    }

    /**
     * Appends the user id and client fields to the URL and opens it in the app's web page. Without
     * a signed-in user the id is 0.
     */
    private void openWebPage(String url) {
        String urlStr;
        if(LCApplication.getCurrentUser() == null){
            urlStr = "uid=" + "0";
        }else{
            urlStr = "uid=" + LCApplication.getCurrentUser().getUserId();
        }
        // Chooses the separator by whether the URL already has a query: a URL ending in /p becomes
        // /p?uid=42, while /p?a=1 becomes /p?a=1&uid=42.
        if (url.contains("?")) {
            url += "&" + urlStr;
        } else {
            url += "?" + urlStr;
        }
        // A query now always exists, so these fields always follow with &. Example for user 42:
        // /p?uid=42&app_key=Android&build= followed by the app's versionCode.
        url += "&app_key=Android&build=" + LCApplication.versionCode;
        AppUtils.startWebPage(activity, url, "", "", false);
    }

    /**
     * Creates and starts the ticker only if none is running, so any number of timed rows share one
     * ticker instead of starting one per row.
     */
    private void startCountdown(){
        if (countdownTimer == null) {
            countdownTimer = new CountdownTicker();
            countdownTimer.start();
        }
    }

    /**
     * Cancels the running ticker and clears the field, so the next startCountdown creates a fresh
     * one. It does nothing when no ticker runs, so repeated calls are harmless.
     */
    private void stopCountdown(){
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Supplies the pages of one slide row from its list of child models. Each page uses the
     * shop_main_one layout sized to the screen width, and its clicks go through
     * ShopSlideOnClickListener.
     */
    private class SlidePagerAdapter extends BannerPagerAdapter {
        private List<ShopHomeBlockNoGoodListModel> items;
        /**
         * Number of upcoming getItemPosition calls that must still report POSITION_NONE after a
         * data change.
         */
        private int pendingNotifyCount = 0;

        /**
         * Replaces the list reference; callers follow it with notifyDataSetChanged so the pager
         * picks up the change.
         */
        private void setItems(List<ShopHomeBlockNoGoodListModel> items) {
            this.items = items;
        }

        @Override
        public void notifyDataSetChanged() {
            // Sets the counter to the new page count before notifying. When the pager then asks
            // getItemPosition about the pages it holds, that many answers are POSITION_NONE, so
            // those pages are destroyed and rebuilt from the new items whatever the base adapter
            // would answer. Example: binding a row with three banners sets the counter to 3.
            pendingNotifyCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Counts down by one per query; once it reaches 0 the base adapter decides again.
            if (pendingNotifyCount > 0) {
                pendingNotifyCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ImageView image;
            if (items != null && items.size() != 0) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.shop_main_one, null);
                    view = convertView;
                } else {
                    view = convertView;
                }

                image = (CustomImageView) view.findViewById(R.id.one_iv);
                image.getLayoutParams().width = screenWidth;
                // The height keeps a 750:446 width-to-height ratio: on a 1080-pixel-wide screen
                // 1080 * 1/750 * 446 = 642.24, cast down to 642. The 1f factor makes the division
                // floating-point, so it does not truncate to a whole number first.
                image.getLayoutParams().height = (int) (screenWidth * 1f/750 * 446);
                image.setAdjustViewBounds(true);

                // The blank drawable is a flat colour parsed from the item's image pigment; the
                // picture from getPicUrl is drawn with FIT_XY into the fixed box.
                ShopHomeBlockNoGoodListModel item = getItem2(position);
                ((CustomImageView)image).getBuilder()
                        .setBlankRes(0)
                        .setBlankDrawable(new ColorDrawable(AppUtils.parseColor(item.getImagePigment())))
                        .setScaleType(ImageView.ScaleType.FIT_XY)
                        .build()
                        .url(item.getPicUrl());
                image.setOnClickListener(new ShopSlideOnClickListener(item));
                ImageView outOfDateIv = (ImageView) view
                        .findViewById(R.id.out_of_date_iv);
                // Shows the out-of-date mark when AppUtils.isExpired returns true for the item's
                // end time, and hides it otherwise, so a reused page never keeps a stale mark.
                if (AppUtils.isExpired(item.getEndTime())) {
                    outOfDateIv.setVisibility(View.VISIBLE);
                } else {
                    outOfDateIv.setVisibility(View.GONE);
                }
            }
            return view;
        }

        /**
         * Indexes the list directly; position must be below items.size().
         */
        private ShopHomeBlockNoGoodListModel getItem2(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            // items must be set before the pager asks for a count, or this call on a null list
            // throws; ShopMainAdapter.getView sets the list before attaching the adapter.
            return items.size();
        }

    }

    /**
     * Binds feed rows of six layouts. getItemViewType picks the layout; getView fills a ViewHolder
     * once per inflated view and then binds images, timers, out-of-date marks, video and clicks
     * for the row's children.
     */
    class ShopMainAdapter extends BaseListAdapter<ShopMainItem> {

        @Override
        public int getViewTypeCount() {
            // Must stay greater than the largest value getItemViewType returns (5), since the list
            // requires view types in the range 0 to count minus 1.
            return 6;
        }

        @Override
        public int getItemViewType(int position) {
            // Order settles overlaps: home type "8" gives the tools row (5) even when the item has
            // a child list. Otherwise a non-empty list gives the slide row (4). Failing both, "2"
            // gives two images (2), "4" four images (3), "7" the short single row (0), and any
            // other type the tall single row (1). getHomeType must not return null.
            if(getItem(position).getHomeType().equals("8")){
                return 5;
            }else if(getItem(position).getList() != null && getItem(position).getList().size() > 0){
                return 4;
            }else{
                if (getItem(position).getHomeType().equals("2")) {
                    return 2;
                } else if(getItem(position).getHomeType().equals("4")) {
                    return 3;
                }else if(getItem(position).getHomeType().equals("7")){
                    return 0;
                }else{
                    return 1;
                }
            }
        }

        @Override
        public View getView(int position, ShopMainItem item, View convertView) {
            // Filled in by every case of the switch below, or set from convertView when a view is
            // recycled.
            View view = null;
            ViewHolder holder = null;
            int itemType = getItemViewType(position);
            // A view is inflated and its holder filled only when the list has no view to recycle.
            // The lengths of the holder's arrays match the number of children the row type shows,
            // and the binding code below indexes only that far.
            if (convertView == null) {
                switch (itemType) {
                    case 0:
                    case 1:
                        // Types 0 and 1 share one layout and differ only in height.
                        convertView = inflater.inflate(R.layout.shop_main_one, null);
                        holder = new ViewHolder();
                        holder.videoPlayer = (VideoSummaryPlayer) convertView.findViewById(R.id.video);
                        CustomImageView oneIv = (CustomImageView) convertView
                                .findViewById(R.id.one_iv);
                        holder.videoPlayer.getLayoutParams().width = screenWidth;
                        oneIv.getLayoutParams().width = screenWidth;
                        if(itemType == 1){
                            // Tall rows use 750:446; on a 1080-pixel-wide screen both the image
                            // and the player become 642 pixels high.
                            oneIv.getLayoutParams().height = (int) (screenWidth * 1f/750 * 446);
                            holder.videoPlayer.getLayoutParams().height = (int) (screenWidth * 1f/750 * 446);
                        }else {
                            // Short rows use 375:103; on a 1080-pixel-wide screen 1080 * 1/375 *
                            // 103 = 296.64, cast down to 296.
                            oneIv.getLayoutParams().height = (int) (screenWidth * 1f/375 * 103);
                            holder.videoPlayer.getLayoutParams().height = (int) (screenWidth * 1f/375 * 103);
                        }
                        // Single-element arrays let the shared binding code below use index 0 for
                        // every image row type.
                        holder.images = new CustomImageView[] { oneIv };
                        holder.outOfDateViews = new ImageView[] { (ImageView) convertView
                                .findViewById(R.id.out_of_date_iv) };
                        convertView.setTag(holder);
                        holder.remainViews = new View[]{
                                convertView.findViewById(R.id.four_1_remain),
                        };
                        // Each timer child is looked up inside its slot's remain container,
                        // because every container repeats the same ids such as remain_hour_tv; a
                        // lookup on the whole row would stop at the first match.
                        holder.hourViews = new TextView[] {
                                (TextView) holder.remainViews[0].findViewById(R.id.remain_hour_tv)
                        };
                        holder.minuteViews = new TextView[] {
                                (TextView) holder.remainViews[0].findViewById(R.id.remain_minute_tv)
                        };
                        holder.secondViews = new TextView[] {
                                (TextView) holder.remainViews[0].findViewById(R.id.remain_second_tv)
                        };
                        holder.notStartLayouts = new View[] {
                                holder.remainViews[0].findViewById(R.id.second_not_started_ll)
                        };
                        holder.notStartTexts = new TextView[] {
                                (TextView) holder.remainViews[0].findViewById(R.id.second_not_started_tv)
                        };
                        holder.secondEndViews = new  View[] {
                                holder.remainViews[0].findViewById(R.id.second_end_iv)
                        };
                        holder.secondRemainLayouts = new View[] {
                                holder.remainViews[0].findViewById(R.id.second_remain_ll)
                        };
                        view = convertView;
                        break;
                    case 2:
                        // Two-image row: every array holds two entries, index 0 for getOne and
                        // index 1 for getTwo.
                        convertView = inflater.inflate(R.layout.shop_main_two, null);
                        holder = new ViewHolder();
                        holder.images = new CustomImageView[] {
                                (CustomImageView) convertView.findViewById(R.id.two_1_iv),
                                (CustomImageView) convertView.findViewById(R.id.two_2_iv)
                        };
                        holder.outOfDateViews = new ImageView[] {
                                (ImageView) convertView
                                        .findViewById(R.id.out_of_date_iv1),
                                (ImageView) convertView
                                        .findViewById(R.id.out_of_date_iv2)
                        };
                        convertView.setTag(holder);
                        // The two timer containers are found by the ids four_1_remain and
                        // four_2_remain inside this layout.
                        holder.remainViews = new View[]{
                                convertView.findViewById(R.id.four_1_remain),
                                convertView.findViewById(R.id.four_2_remain)
                        };
                        holder.hourViews = new TextView[] {
                                (TextView) holder.remainViews[0].findViewById(R.id.remain_hour_tv),
                                (TextView) holder.remainViews[1].findViewById(R.id.remain_hour_tv)
                        };
                        holder.minuteViews = new TextView[] {
                                (TextView) holder.remainViews[0].findViewById(R.id.remain_minute_tv),
                                (TextView) holder.remainViews[1].findViewById(R.id.remain_minute_tv)
                        };
                        holder.secondViews = new TextView[] {
                                (TextView) holder.remainViews[0].findViewById(R.id.remain_second_tv),
                                (TextView) holder.remainViews[1].findViewById(R.id.remain_second_tv)
                        };
                        holder.notStartLayouts = new View[] {
                                holder.remainViews[0].findViewById(R.id.second_not_started_ll),
                                holder.remainViews[1].findViewById(R.id.second_not_started_ll)
                        };
                        holder.notStartTexts = new TextView[] {
                                (TextView) holder.remainViews[0].findViewById(R.id.second_not_started_tv),
                                (TextView) holder.remainViews[1].findViewById(R.id.second_not_started_tv)
                        };
                        holder.secondEndViews = new View[] {
                                holder.remainViews[0].findViewById(R.id.second_end_iv),
                                holder.remainViews[1].findViewById(R.id.second_end_iv)
                        };
                        holder.secondRemainLayouts = new View[] {
                                holder.remainViews[0].findViewById(R.id.second_remain_ll),
                                holder.remainViews[1].findViewById(R.id.second_remain_ll)
                        };


                        view = convertView;

                        break;
                    case 3:
                        // Four-image row: every array holds four entries, indexes 0 to 3 matching
                        // getOne to getFour.
                        convertView = inflater.inflate(R.layout.shop_main_four, null);
                        holder = new ViewHolder();
                        holder.images = new CustomImageView[] {
                                (CustomImageView) convertView.findViewById(R.id.four_1_iv),
                                (CustomImageView) convertView.findViewById(R.id.four_2_iv),
                                (CustomImageView) convertView.findViewById(R.id.four_3_iv),
                                (CustomImageView) convertView.findViewById(R.id.four_4_iv)
                        };
                        holder.outOfDateViews = new ImageView[] {
                                (ImageView) convertView.findViewById(R.id.out_of_date_iv1),
                                (ImageView) convertView.findViewById(R.id.out_of_date_iv2),
                                (ImageView) convertView.findViewById(R.id.out_of_date_iv3),
                                (ImageView) convertView.findViewById(R.id.out_of_date_iv4)
                        };
                        holder.remainViews = new View[]{
                                convertView.findViewById(R.id.four_1_remain),
                                convertView.findViewById(R.id.four_2_remain),
                                convertView.findViewById(R.id.four_3_remain),
                                convertView.findViewById(R.id.four_4_remain),
                        };
                        holder.hourViews = new TextView[] {
                                (TextView) holder.remainViews[0].findViewById(R.id.remain_hour_tv),
                                (TextView) holder.remainViews[1].findViewById(R.id.remain_hour_tv),
                                (TextView) holder.remainViews[2].findViewById(R.id.remain_hour_tv),
                                (TextView) holder.remainViews[3].findViewById(R.id.remain_hour_tv)
                        };
                        holder.minuteViews = new TextView[] {
                                (TextView) holder.remainViews[0].findViewById(R.id.remain_minute_tv),
                                (TextView) holder.remainViews[1].findViewById(R.id.remain_minute_tv),
                                (TextView) holder.remainViews[2].findViewById(R.id.remain_minute_tv),
                                (TextView) holder.remainViews[3].findViewById(R.id.remain_minute_tv)
                        };
                        holder.secondViews = new TextView[] {
                                (TextView) holder.remainViews[0].findViewById(R.id.remain_second_tv),
                                (TextView) holder.remainViews[1].findViewById(R.id.remain_second_tv),
                                (TextView) holder.remainViews[2].findViewById(R.id.remain_second_tv),
                                (TextView) holder.remainViews[3].findViewById(R.id.remain_second_tv)
                        };
                        holder.notStartLayouts = new View[] {
                                holder.remainViews[0].findViewById(R.id.second_not_started_ll),
                                holder.remainViews[1].findViewById(R.id.second_not_started_ll),
                                holder.remainViews[2].findViewById(R.id.second_not_started_ll),
                                holder.remainViews[3].findViewById(R.id.second_not_started_ll)
                        };
                        holder.notStartTexts = new TextView[] {
                                (TextView) holder.remainViews[0].findViewById(R.id.second_not_started_tv),
                                (TextView) holder.remainViews[1].findViewById(R.id.second_not_started_tv),
                                (TextView) holder.remainViews[2].findViewById(R.id.second_not_started_tv),
                                (TextView) holder.remainViews[3].findViewById(R.id.second_not_started_tv)
                        };
                        holder.secondEndViews = new View[] {
                                holder.remainViews[0].findViewById(R.id.second_end_iv),
                                holder.remainViews[1].findViewById(R.id.second_end_iv),
                                holder.remainViews[2].findViewById(R.id.second_end_iv),
                                holder.remainViews[3].findViewById(R.id.second_end_iv)
                        };
                        holder.secondRemainLayouts = new View[] {
                                holder.remainViews[0].findViewById(R.id.second_remain_ll),
                                holder.remainViews[1].findViewById(R.id.second_remain_ll),
                                holder.remainViews[2].findViewById(R.id.second_remain_ll),
                                holder.remainViews[3].findViewById(R.id.second_remain_ll)
                        };

                        convertView.setTag(holder);
                        view = convertView;
                        break;
                    case 4:
                        // Slide row: no image or timer arrays. The holder keeps the indicator
                        // layout, the auto-scrolling pager, a page listener and its own
                        // SlidePagerAdapter, so each slide view keeps one adapter across rebinds.
                        convertView = inflater.inflate(R.layout.shop_main_slide, null);
                        holder = new ViewHolder();
                        holder.indicatorLayout = (LinearLayout) convertView.findViewById(R.id.page_indicator);
                        holder.autoPager = (AutoScrollViewPager) convertView.findViewById(R.id.viewpager);
                        // The pager height uses the same 750:446 ratio as a tall single row.
                        holder.autoPager.getLayoutParams().height = (int) (screenWidth * 1f/750 * 446);
                        // Automatic scrolling stops while the user touches the pager.
                        holder.autoPager.setStopScrollWhenTouch(true);
                        holder.slideListener = new SlidePageListener();
                        holder.autoPager.setOnPageChangeListener(holder.slideListener);
                        holder.slideAdapter = new SlidePagerAdapter();
                        view = convertView;
                        convertView.setTag(holder);
                        break;
                    case 5:
                        // Tools row: five image slots and five clickable frames, matched by index
                        // to the first five entries of the tools list.
                        convertView = inflater.inflate(R.layout.shop_main_tools, null);
                        holder = new ViewHolder();
                        holder.images = new CustomImageView[] {
                                (CustomImageView) convertView.findViewById(R.id.tools_0_iv),
                                (CustomImageView) convertView.findViewById(R.id.tools_1_iv),
                                (CustomImageView) convertView.findViewById(R.id.tools_2_iv),
                                (CustomImageView) convertView.findViewById(R.id.tools_3_iv),
                                (CustomImageView) convertView.findViewById(R.id.tools_4_iv)
                        };
                        holder.toolViews = new View[] {
                                convertView.findViewById(R.id.fl0),
                                convertView.findViewById(R.id.fl1),
                                convertView.findViewById(R.id.fl2),
                                convertView.findViewById(R.id.fl3),
                                convertView.findViewById(R.id.fl4)

                        };
                        convertView.setTag(holder);
                        view = convertView;
                        break;
                    // Not reached, since getItemViewType returns only values from 0 to 5.
                    default:
                        break;
                }
            } else {
                // Recycled view: the holder comes from the tag set at inflation. The list hands
                // back only views of the same type, as getItemViewType and getViewTypeCount
                // define, so the holder's arrays fit this row.
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            // Set only in the image branch; the slide and tools branches do not read it.
            long nowTime;
            if (itemType == 4) {
                // Rebuilds the dots on every bind, since a recycled slide view may still hold
                // another row's count: the first dot without margin, each later one with the 5 dp
                // gap.
                holder.indicatorLayout.removeAllViews();
                for (int i = 0; i < item.getList().size(); i++) {
                    if (i == 0) {
                        ImageView imageView = new ImageView(activity);
                        holder.indicatorLayout.addView(imageView, dotParamsFirst);
                    } else {
                        ImageView imageView = new ImageView(activity);
                        holder.indicatorLayout.addView(imageView, dotParams);
                    }
                }
                // The listener keeps the indicator layout and page count so onPageSelected can
                // pass them on.
                holder.slideListener.setIndicator(holder.indicatorLayout, item.getList().size());
                // Items are set and notified before the adapter is attached, so the pager reads
                // the new count when setAdapter runs.
                holder.slideAdapter.setItems(item.getList());
                holder.slideAdapter.notifyDataSetChanged();
                holder.autoPager.setAdapter(holder.slideAdapter);
                // Automatic scrolling is started on every bind, including the rebind of a recycled
                // view.
                holder.autoPager.startAutoScroll();
                updateIndicator(holder.indicatorLayout,
                        holder.autoPager.getCurrentItem(), item.getList().size());
            } else if (itemType == 5) {

                // The loop always runs five times, so getToolsList must hold at least five
                // entries; further entries are not shown.
                for (int i = 0; i < 5; i++) {
                    holder.images[i]
                            .getBuilder()
                            .setBlankDrawable(new ColorDrawable(0x0))
                            .build()
                            .url(item.getToolsList().get(i).getPicUrl());
                    // A new listener is set on each slot at every bind. It reads the model from
                    // the view's tag at click time, which is set just after, so a click acts on
                    // the model bound last. Only content type "5" does anything: a signed-in user
                    // goes to LotteryActivity, anyone else to login.
                    holder.toolViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShopHomeBlockNoGoodListModel item = (ShopHomeBlockNoGoodListModel) v.getTag();
                            if (item.getContentType().equals("5")) { // 抽奖
                                if(LCApplication.isLoggedIn()){
                                    startActivity(new Intent(getActivity(), LotteryActivity.class));
                                }else{
                                    AppUtils.openLogin(getActivity());
                                }
                            }
                        }
                    });
                    holder.toolViews[i].setTag(item.getToolsList().get(i));
                }
            } else {
                // One timestamp for all children of this row, so their timers agree with each
                // other.
                nowTime =  System.currentTimeMillis();
                // Every image row has a first child; getOne must not return null here.
                ShopHomeBlockNoGoodListModel oneChild = item.getOne();

                holder.images[0].getBuilder()
                        .setBlankRes(0)
                        .setBlankDrawable(new ColorDrawable(AppUtils.parseColor(oneChild.getImagePigment())))
                        .build()
                        .url(oneChild.getPicUrl());

                holder.images[0].setOnClickListener(new ShopClildOnClickListener(oneChild));
                // The remain container's tag names the model last bound to it. That model's view
                // references are cleared first, so the ticker stops writing into a recycled row
                // that now shows a different child.
                ShopHomeBlockNoGoodListModel rawItem = (ShopHomeBlockNoGoodListModel) holder.remainViews[0].getTag();
                if (rawItem != null) {
                    rawItem.mWholeRemainView = null;
                    rawItem.mRemainHourTv = null;
                    rawItem.mRemainMinuteTv = null;
                    rawItem.mRemainSecondTv = null;
                    rawItem.secondEndVw = null;
                    rawItem.notStartTv = null;
                    rawItem.notStartVw = null;
                    rawItem.secondRemainView = null;
                }
                holder.remainViews[0].setTag(null);
                // Only timed children (isSecond "1") get timer views; getIsSecond must not return
                // null.
                if (oneChild.getIsSecond().equals("1")) {
                    // A longStartTime of 0 marks times not parsed yet. Both times are parsed once
                    // per model object and kept on it, so later binds and ticks reuse the
                    // millisecond values.
                    if (oneChild.longStartTime == 0) {
                        oneChild.longStartTime = AppUtils.parseDateToMillis(oneChild.getSecondStartTime());
                        oneChild.longEndTime = AppUtils.parseDateToMillis(oneChild.getSecondEndTime());
                    }

                    // Stores this slot's views on the model, so updateRemainTime can redraw them
                    // each tick without finding the row again.
                    oneChild.mWholeRemainView = holder.remainViews[0];
                    oneChild.mRemainHourTv = holder.hourViews[0];
                    oneChild.mRemainMinuteTv = holder.minuteViews[0];
                    oneChild.mRemainSecondTv = holder.secondViews[0];
                    oneChild.secondEndVw = holder.secondEndViews[0];
                    oneChild.notStartTv = holder.notStartTexts[0];
                    oneChild.notStartVw = holder.notStartLayouts[0];
                    oneChild.secondRemainView = holder.secondRemainLayouts[0];

                    holder.remainViews[0].setVisibility(View.VISIBLE);
                    // Three states: running when now lies between start and end, both ends
                    // included; not started before the start, showing the formatted start time;
                    // ended after the end, showing only the end mark. At exactly the end time it
                    // counts as running and shows 00 00 00.
                    if (nowTime >= oneChild.longStartTime && nowTime <= oneChild.longEndTime) {
                        holder.secondRemainLayouts[0].setVisibility(View.VISIBLE);
                        holder.notStartLayouts[0].setVisibility(View.GONE);
                        holder.secondEndViews[0].setVisibility(View.GONE);
                        // remain is split into hours, minutes and seconds. Example: 5,025,000 ms
                        // left gives hours 5025000 / 3600000 = 1, minutes 1,425,000 / 60,000 = 23
                        // and seconds 45,000 / 1000 = 45, shown as 01 23 45. Hours are not wrapped
                        // at 24, so 30 hours left shows 30.
                        long remain = oneChild.longEndTime - nowTime;
                        long minutes = remain % (3600 * 1000)
                                / (60 * 1000);
                        long seconds = remain % (60 * 1000) / 1000;
                        long hours = remain / (3600 * 1000);
                        holder.hourViews[0].setText(String.format("%02d", hours));
                        holder.minuteViews[0].setText(String.format("%02d", minutes));
                        holder.secondViews[0].setText(String.format("%02d", seconds));
                    } else if (nowTime < oneChild.longStartTime){
                        holder.secondRemainLayouts[0].setVisibility(View.GONE);
                        holder.notStartLayouts[0].setVisibility(View.VISIBLE);
                        holder.secondEndViews[0].setVisibility(View.GONE);
                        holder.notStartTexts[0].setText(AppUtils.formatTime(oneChild.longStartTime));
                    } else if (nowTime > oneChild.longEndTime){
                        holder.secondRemainLayouts[0].setVisibility(View.GONE);
                        holder.notStartLayouts[0].setVisibility(View.GONE);
                        holder.secondEndViews[0].setVisibility(View.VISIBLE);
                    }
                    // The ticker is needed only while the child has not ended; an ended child, or
                    // one at exactly its end time, starts nothing.
                    if (nowTime < oneChild.longEndTime) {
                        startCountdown();
                    }
                    // Tags the container with the model now bound, for the clearing step at the
                    // next bind of this view.
                    holder.remainViews[0].setTag(oneChild);
                } else {
                    // Untimed child: the timer is hidden and the model's view references are
                    // cleared, so ticks skip it.
                    holder.remainViews[0].setVisibility(View.GONE);

                    oneChild.mWholeRemainView = null;
                    oneChild.mRemainHourTv = null;
                    oneChild.mRemainMinuteTv = null;
                    oneChild.mRemainSecondTv = null;
                    oneChild.secondEndVw = null;
                    oneChild.notStartTv = null;
                    oneChild.notStartVw = null;
                    oneChild.secondRemainView = null;
                }
                // The out-of-date mark does not depend on the timer state; it uses the child's end
                // time, not the timed window.
                if (AppUtils.isExpired(oneChild.getEndTime())) {
                    holder.outOfDateViews[0].setVisibility(View.VISIBLE);
                } else {
                    holder.outOfDateViews[0].setVisibility(View.GONE);
                }

                // Types 2 and 3 have a second child; the steps for the first child repeat here at
                // index 1.
                if (itemType > 1) {
                    ShopHomeBlockNoGoodListModel twoChild = item.getTwo();

                    // The second image alone uses MATRIX scaling with the TOP_CROP matrix type.
                    holder.images[1]
                            .getBuilder()
                            .setScaleType(ImageView.ScaleType.MATRIX)
                            .setMatrixScaleType(CustomImageView.MatrixScaleType.TOP_CROP)
                            .setBlankRes(0)
                            .setBlankDrawable(new ColorDrawable(AppUtils.parseColor(twoChild.getImagePigment())))
                            .build()
                            .url(twoChild.getPicUrl());
                    holder.images[1].setOnClickListener(new ShopClildOnClickListener(twoChild));

                    // Same clearing as for the first slot: the model last tagged on this container
                    // loses its view references.
                    ShopHomeBlockNoGoodListModel rawTwoItem = (ShopHomeBlockNoGoodListModel) holder.remainViews[1].getTag();
                    if (rawTwoItem != null) {
                        rawTwoItem.mWholeRemainView = null;
                        rawTwoItem.mRemainHourTv = null;
                        rawTwoItem.mRemainMinuteTv = null;
                        rawTwoItem.mRemainSecondTv = null;
                        rawTwoItem.secondEndVw = null;
                        rawTwoItem.notStartTv = null;
                        rawTwoItem.notStartVw = null;
                        rawTwoItem.secondRemainView = null;
                    }
                    holder.remainViews[1].setTag(null);

                    if (twoChild.getIsSecond().equals("1")) {
                        if (twoChild.longStartTime == 0) {
                            twoChild.longStartTime = AppUtils.parseDateToMillis(twoChild.getSecondStartTime());
                            twoChild.longEndTime = AppUtils.parseDateToMillis(twoChild.getSecondEndTime());
                        }

                        twoChild.mWholeRemainView = holder.remainViews[1];
                        twoChild.mRemainHourTv = holder.hourViews[1];
                        twoChild.mRemainMinuteTv = holder.minuteViews[1];
                        twoChild.mRemainSecondTv = holder.secondViews[1];
                        twoChild.secondEndVw = holder.secondEndViews[1];
                        twoChild.notStartTv = holder.notStartTexts[1];
                        twoChild.notStartVw = holder.notStartLayouts[1];
                        twoChild.secondRemainView = holder.secondRemainLayouts[1];

                        holder.remainViews[1].setVisibility(View.VISIBLE);
                        // Same three-state rule and time split as for the first child, written to
                        // the index-1 views.
                        if (nowTime >= twoChild.longStartTime && nowTime <= twoChild.longEndTime) {
                            holder.secondRemainLayouts[1].setVisibility(View.VISIBLE);
                            holder.notStartLayouts[1].setVisibility(View.GONE);
                            holder.secondEndViews[1].setVisibility(View.GONE);
                            long remain = twoChild.longEndTime - nowTime;
                            long minutes = remain % (3600 * 1000)
                                    / (60 * 1000);
                            long seconds = remain % (60 * 1000) / 1000;
                            long hours = remain / (3600 * 1000);
                            holder.hourViews[1].setText(String.format("%02d", hours));
                            holder.minuteViews[1].setText(String.format("%02d", minutes));
                            holder.secondViews[1].setText(String.format("%02d", seconds));
                        } else if (nowTime < twoChild.longStartTime){
                            holder.secondRemainLayouts[1].setVisibility(View.GONE);
                            holder.notStartLayouts[1].setVisibility(View.VISIBLE);
                            holder.secondEndViews[1].setVisibility(View.GONE);
                            holder.notStartTexts[1].setText(AppUtils.formatTime(twoChild.longStartTime));
                        } else if (nowTime > twoChild.longEndTime){
                            holder.secondRemainLayouts[1].setVisibility(View.GONE);
                            holder.notStartLayouts[1].setVisibility(View.GONE);
                            holder.secondEndViews[1].setVisibility(View.VISIBLE);
                        }
                        if (nowTime < twoChild.longEndTime) {
                            startCountdown();
                        }

                        holder.remainViews[1].setTag(twoChild);
                    } else {
                        holder.remainViews[1].setVisibility(View.GONE);

                        twoChild.mWholeRemainView = null;
                        twoChild.mRemainHourTv = null;
                        twoChild.mRemainMinuteTv = null;
                        twoChild.mRemainSecondTv = null;
                        twoChild.secondEndVw = null;
                        twoChild.notStartTv = null;
                        twoChild.notStartVw = null;
                        twoChild.secondRemainView = null;
                    }

                    if (AppUtils.isExpired(twoChild.getEndTime())) {
                        holder.outOfDateViews[1].setVisibility(View.VISIBLE);
                    } else {
                        holder.outOfDateViews[1].setVisibility(View.GONE);
                    }
                }

                // Only type 3 has a third and fourth child; the same steps run at indexes 2 and 3.
                if (itemType > 2) {

                    ShopHomeBlockNoGoodListModel threeChild = item.getThree();
                    ShopHomeBlockNoGoodListModel fourChild = item.getFour();

                    holder.images[2].getBuilder()
                            .setBlankRes(0)
                            .setBlankDrawable(new ColorDrawable(AppUtils.parseColor(threeChild.getImagePigment())))
                            .build()
                            .url(threeChild.getPicUrl());
                    holder.images[2].setOnClickListener(new ShopClildOnClickListener(threeChild));
                    // Clears the view references of the model last bound to the third container
                    // before binding the new one.
                    ShopHomeBlockNoGoodListModel threeItem = (ShopHomeBlockNoGoodListModel) holder.remainViews[2].getTag();
                    if (threeItem != null) {
                        threeItem.mWholeRemainView = null;
                        threeItem.mRemainHourTv = null;
                        threeItem.mRemainMinuteTv = null;
                        threeItem.mRemainSecondTv = null;
                        threeItem.secondEndVw = null;
                        threeItem.notStartTv = null;
                        threeItem.notStartVw = null;
                        threeItem.secondRemainView = null;
                    }
                    holder.remainViews[2].setTag(null);

                    // Same timer binding as for the first child, at index 2.
                    if (threeChild.getIsSecond().equals("1")) {
                        if (threeChild.longStartTime == 0) {
                            threeChild.longStartTime = AppUtils.parseDateToMillis(threeChild.getSecondStartTime());
                            threeChild.longEndTime = AppUtils.parseDateToMillis(threeChild.getSecondEndTime());
                        }

                        threeChild.mWholeRemainView = holder.remainViews[2];
                        threeChild.mRemainHourTv = holder.hourViews[2];
                        threeChild.mRemainMinuteTv = holder.minuteViews[2];
                        threeChild.mRemainSecondTv = holder.secondViews[2];
                        threeChild.secondEndVw = holder.secondEndViews[2];
                        threeChild.notStartTv = holder.notStartTexts[2];
                        threeChild.notStartVw = holder.notStartLayouts[2];
                        threeChild.secondRemainView = holder.secondRemainLayouts[2];

                        holder.remainViews[2].setVisibility(View.VISIBLE);
                        if (nowTime >= threeChild.longStartTime && nowTime <= threeChild.longEndTime) {
                            holder.secondRemainLayouts[2].setVisibility(View.VISIBLE);
                            holder.notStartLayouts[2].setVisibility(View.GONE);
                            holder.secondEndViews[2].setVisibility(View.GONE);
                            long remain = threeChild.longEndTime - nowTime;
                            long minutes = remain % (3600 * 1000)
                                    / (60 * 1000);
                            long seconds = remain % (60 * 1000) / 1000;
                            long hours = remain / (3600 * 1000);
                            holder.hourViews[2].setText(String.format("%02d", hours));
                            holder.minuteViews[2].setText(String.format("%02d", minutes));
                            holder.secondViews[2].setText(String.format("%02d", seconds));
                        } else if (nowTime < threeChild.longStartTime){
                            holder.secondRemainLayouts[2].setVisibility(View.GONE);
                            holder.notStartLayouts[2].setVisibility(View.VISIBLE);
                            holder.secondEndViews[2].setVisibility(View.GONE);
                            holder.notStartTexts[2].setText(AppUtils.formatTime(threeChild.longStartTime));
                        } else if (nowTime > threeChild.longEndTime){
                            holder.secondRemainLayouts[2].setVisibility(View.GONE);
                            holder.notStartLayouts[2].setVisibility(View.GONE);
                            holder.secondEndViews[2].setVisibility(View.VISIBLE);
                        }
                        if (nowTime < threeChild.longEndTime) {
                            startCountdown();
                        }
                        holder.remainViews[2].setTag(threeChild);
                    } else {
                        holder.remainViews[2].setVisibility(View.GONE);

                        threeChild.mWholeRemainView = null;
                        threeChild.mRemainHourTv = null;
                        threeChild.mRemainMinuteTv = null;
                        threeChild.mRemainSecondTv = null;
                        threeChild.secondEndVw = null;
                        threeChild.notStartTv = null;
                        threeChild.notStartVw = null;
                        threeChild.secondRemainView = null;
                    }

                    holder.images[3].getBuilder()
                            .setBlankRes(0)
                            .setBlankDrawable(new ColorDrawable(AppUtils.parseColor(fourChild.getImagePigment())))
                            .build()
                            .url(fourChild.getPicUrl());
                    holder.images[3].setOnClickListener(new ShopClildOnClickListener(fourChild));
                    // Clears the view references of the model last bound to the fourth container
                    // before binding the new one.
                    ShopHomeBlockNoGoodListModel fourItem = (ShopHomeBlockNoGoodListModel) holder.remainViews[3].getTag();
                    if (fourItem != null) {
                        fourItem.mWholeRemainView = null;
                        fourItem.mRemainHourTv = null;
                        fourItem.mRemainMinuteTv = null;
                        fourItem.mRemainSecondTv = null;
                        fourItem.secondEndVw = null;
                        fourItem.notStartTv = null;
                        fourItem.notStartVw = null;
                        fourItem.secondRemainView = null;
                    }
                    holder.remainViews[3].setTag(null);

                    // Same timer binding as for the first child, at index 3.
                    if (fourChild.getIsSecond().equals("1")) {
                        if (fourChild.longStartTime == 0) {
                            fourChild.longStartTime = AppUtils.parseDateToMillis(fourChild.getSecondStartTime());
                            fourChild.longEndTime = AppUtils.parseDateToMillis(fourChild.getSecondEndTime());
                        }
                        fourChild.mWholeRemainView = holder.remainViews[3];
                        fourChild.mRemainHourTv = holder.hourViews[3];
                        fourChild.mRemainMinuteTv = holder.minuteViews[3];
                        fourChild.mRemainSecondTv = holder.secondViews[3];
                        fourChild.secondEndVw = holder.secondEndViews[3];
                        fourChild.notStartTv = holder.notStartTexts[3];
                        fourChild.notStartVw = holder.notStartLayouts[3];
                        fourChild.secondRemainView = holder.secondRemainLayouts[3];

                        holder.remainViews[3].setVisibility(View.VISIBLE);
                        if (nowTime >= fourChild.longStartTime && nowTime <= fourChild.longEndTime) {
                            holder.secondRemainLayouts[3].setVisibility(View.VISIBLE);
                            holder.notStartLayouts[3].setVisibility(View.GONE);
                            holder.secondEndViews[3].setVisibility(View.GONE);
                            long remain = fourChild.longEndTime - nowTime;
                            long minutes = remain % (3600 * 1000)
                                    / (60 * 1000);
                            long seconds = remain % (60 * 1000) / 1000;
                            long hours = remain / (3600 * 1000);
                            holder.hourViews[3].setText(String.format("%02d", hours));
                            holder.minuteViews[3].setText(String.format("%02d", minutes));
                            holder.secondViews[3].setText(String.format("%02d", seconds));
                        } else if (nowTime < fourChild.longStartTime){
                            holder.secondRemainLayouts[3].setVisibility(View.GONE);
                            holder.notStartLayouts[3].setVisibility(View.VISIBLE);
                            holder.secondEndViews[3].setVisibility(View.GONE);
                            holder.notStartTexts[3].setText(AppUtils.formatTime(fourChild.longStartTime));
                        } else if (nowTime > fourChild.longEndTime){
                            holder.secondRemainLayouts[3].setVisibility(View.GONE);
                            holder.notStartLayouts[3].setVisibility(View.GONE);
                            holder.secondEndViews[3].setVisibility(View.VISIBLE);
                        }
                        if (nowTime < fourChild.longEndTime) {
                            startCountdown();
                        }
                        holder.remainViews[3].setTag(fourChild);
                    } else {
                        holder.remainViews[3].setVisibility(View.GONE);

                        fourChild.mWholeRemainView = null;
                        fourChild.mRemainHourTv = null;
                        fourChild.mRemainMinuteTv = null;
                        fourChild.mRemainSecondTv = null;
                        fourChild.secondEndVw = null;
                        fourChild.notStartTv = null;
                        fourChild.notStartVw = null;
                        fourChild.secondRemainView = null;
                    }

                    // The out-of-date marks of the third and fourth children are set after both
                    // timers, by the same end-time rule.
                    if (AppUtils.isExpired(threeChild.getEndTime())) {
                        holder.outOfDateViews[2].setVisibility(View.VISIBLE);
                    } else {
                        holder.outOfDateViews[2].setVisibility(View.GONE);
                    }
                    if (AppUtils.isExpired(fourChild.getEndTime())) {
                        holder.outOfDateViews[3].setVisibility(View.VISIBLE);
                    } else {
                        holder.outOfDateViews[3].setVisibility(View.GONE);
                    }
                }
                // Single rows can show a video in place of the image: an empty ad video URL shows
                // the image and hides the player, otherwise the player is shown and the image
                // hidden.
                if(itemType == 1 || itemType == 0){
                    if(TextUtils.isEmpty(oneChild.getAdVideoUrl())){
                        holder.videoPlayer.setVisibility(View.GONE);
                        holder.images[0].setVisibility(View.VISIBLE);
                    }else {
                        holder.videoPlayer.setVisibility(View.VISIBLE);
                        holder.images[0].setVisibility(View.GONE);
                        // The bean pairs the child's video URL with its picture URL.
                        VideoBean videoBean = new VideoBean(oneChild.getAdVideoUrl(), oneChild.getPicUrl());
                        holder.videoPlayer.setBean(videoBean);
                        holder.videoPlayer.setAlwaysUnMute(false);
                        final VideoSummaryPlayer summaryPlayer = holder.videoPlayer;
                        // When playback completes the listener calls onPlayClick on the captured
                        // player, the same call made at the end of this bind; the other callbacks
                        // do nothing.
                        holder.videoPlayer.setMoreVideoListener(new VideoSummaryPlayer.MoreVideoListener() {
                            @Override
                            public void onPlaying() {

                            }

                            @Override
                            public void onCompleted() {
                                summaryPlayer.onPlayClick();
                            }

                            @Override
                            public void onPaused() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
                        // The player gets the same click handler as the image it replaces.
                        holder.videoPlayer.setOnClickListener(new ShopClildOnClickListener(oneChild));
                        holder.videoPlayer.onPlayClick();
                    }
                }
            }

            return view;
        }

    }

    /**
     * Views of one recycled row, found once at inflation. Only the fields for that row's type are
     * set: image and timer arrays for types 0 to 3, the player for 0 and 1, the pager fields for
     * 4, images and tool frames for 5.
     */
    class ViewHolder {
        public VideoSummaryPlayer videoPlayer;
        CustomImageView[] images;
        ImageView[] outOfDateViews;
        View[] toolViews;
        /**
         * Timer containers; each one's tag is the model currently bound to it, or null.
         */
        View[] remainViews;
        LinearLayout indicatorLayout;
        View[] notStartLayouts;
        TextView[] notStartTexts;
        View[] secondEndViews;
        TextView[] hourViews;
        TextView[] minuteViews;
        TextView[] secondViews;
        View[] secondRemainLayouts;
        AutoScrollViewPager autoPager;
        SlidePagerAdapter slideAdapter;
        SlidePageListener slideListener;
    }

    /**
     * Page-change listener of one slide view. setIndicator is called on each bind before the
     * adapter is attached, and each selected position is passed to updateIndicator with the stored
     * layout and count.
     */
    private class SlidePageListener implements ViewPager.OnPageChangeListener {

        private LinearLayout indicatorLayout;
        private int pageCount;

        public void setIndicator(LinearLayout layout, int count) {
            this.indicatorLayout = layout;
            this.pageCount = count;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            updateIndicator(indicatorLayout, position, pageCount);
        }
    }

    /**
     * Opens the target of one child model. An empty or "0" content id makes the click do nothing,
     * not even the analytics event. Content type "1" opens a topic web page, "2" the goods detail,
     * "3" a URL and "4" a zone; any other type opens nothing but is still logged.
     */
    class ShopClildOnClickListener implements ImageView.OnClickListener {

        ShopHomeBlockNoGoodListModel item = null;

        public ShopClildOnClickListener(ShopHomeBlockNoGoodListModel item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            if (TextUtils.isEmpty(item.getContentId()) || item.getContentId().equals("0")) {
                return;
            }
            if (item.getContentType().equals("1")) {
                AppUtils.startTopicWebPage(activity, item.getTopicUrl(), item.getContentId(), item.getTopicName());
            } else if (item.getContentType().equals("2")) {
                AppUtils.startShopNewGoodDetail(activity, item.getContentId(), null);
            } else if (item.getContentType().equals("3")) {
                // Topic type 2 first tries the Android-specific URL in an external app. If no app
                // handles it, openUrl tries the general topic URL the same way and falls back to
                // the in-app web page. Other topic types open the topic URL in the app directly.
                if (item.getTopicType() == 2) {
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(Intent.ACTION_VIEW);
                    viewIntent.setData(Uri.parse(item.getTopicAndroidUrl()));
                    if (viewIntent.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(viewIntent);
                    } else {
                        openUrl(item.getTopicUrl());
                    }
                } else {
                    openWebPage(item.getTopicUrl());
                }
            } else if (item.getContentType().equals("4")) {
                AppUtils.startShopZone(activity, item.getTopicName(), item
                        .getContentId());
            }


            // Logs home_event_click with the topic name through the analytics agent, after
            // navigation has started.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("home_event_click", item.getTopicName());
            com.umeng.analytics.MobclickAgent.onEvent(getActivity().getApplicationContext(), "home_event_click", hashMap);
        }
    }

    /**
     * Same routing and logging as ShopClildOnClickListener, used for the banner pages of slide
     * rows.
     */
    class ShopSlideOnClickListener implements ImageView.OnClickListener {

        ShopHomeBlockNoGoodListModel item = null;

        public ShopSlideOnClickListener(ShopHomeBlockNoGoodListModel item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            if (TextUtils.isEmpty(item.getContentId()) || item.getContentId().equals("0")) {
                return;
            }
            if (item.getContentType().equals("1")) {
                AppUtils.startTopicWebPage(activity, item.getTopicUrl(), item.getContentId(), item.getTopicName());
            } else if (item.getContentType().equals("2")) {
                AppUtils.startShopNewGoodDetail(activity, item.getContentId(), null);
            } else if (item.getContentType().equals("3")) {
                if (item.getTopicType() == 2) {
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(Intent.ACTION_VIEW);
                    viewIntent.setData(Uri.parse(item.getTopicAndroidUrl()));
                    if (viewIntent.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(viewIntent);
                    } else {
                        openUrl(item.getTopicUrl());
                    }
                } else {
                    openWebPage(item.getTopicUrl());
                }
            } else if (item.getContentType().equals("4")) {
                AppUtils.startShopZone(activity, item.getTopicName(), item
                        .getContentId());
            }
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("home_event_click", item.getTopicName());
            com.umeng.analytics.MobclickAgent.onEvent(getActivity().getApplicationContext(), "home_event_click", hashMap);
        }
    }

    /**
     * Ticks once per second for 364 days, 364 * 24 * 3600 * 1000 = 31,449,600,000 ms, unless
     * stopCountdown cancels it first. The L suffix keeps the product in long; in int it would
     * overflow.
     */
    public class CountdownTicker extends CountDownTimer {
        public CountdownTicker() {
            // 364天
            super(364L * 24 * 3600 * 1000, 1000L);
        }

        @Override
        public void onFinish() {
            stopCountdown();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (adapter != null) {
                List<ShopMainItem> dataList = adapter.getData();
                long nowTime =  System.currentTimeMillis();
                // Walks the whole data list, not only the visible rows; children whose views were
                // taken over by another child have had their references cleared and are skipped.
                for (ShopMainItem data : dataList) {
                    if (data.getHomeType().equals("1")) {
                        updateRemainTime(nowTime, data.getOne());
                    } else if (data.getHomeType().equals("2")) {
                        updateRemainTime(nowTime, data.getOne());
                        updateRemainTime(nowTime, data.getTwo());
                    } else if (data.getHomeType().equals("4")) {
                        updateRemainTime(nowTime, data.getOne());
                        updateRemainTime(nowTime, data.getTwo());
                        updateRemainTime(nowTime, data.getThree());
                        updateRemainTime(nowTime, data.getFour());
                    } else {
                        updateRemainTime(nowTime, data.getOne());
                    }
                }
            }

        }

    }

    /**
     * Repeats the bind-time timer drawing for one child through the views stored on it. Null
     * children and children not bound to a timer container are skipped; a bound child has all its
     * other view references set too, since getView stores them together.
     */
    private void updateRemainTime(long nowTime, ShopHomeBlockNoGoodListModel shopMainChildItem) {
        if (shopMainChildItem == null
                || shopMainChildItem.mWholeRemainView == null) {
            return;
        }

        if (shopMainChildItem.getIsSecond().equals("1")) {
            shopMainChildItem.mWholeRemainView.setVisibility(View.VISIBLE);
            // Same three states as at bind time: running with both ends included, not started with
            // the start time shown, ended with only the end mark.
            if (nowTime >= shopMainChildItem.longStartTime && nowTime <= shopMainChildItem.longEndTime) {
                shopMainChildItem.secondRemainView.setVisibility(View.VISIBLE);
                shopMainChildItem.notStartVw.setVisibility(View.GONE);
                shopMainChildItem.secondEndVw.setVisibility(View.GONE);
                // Example near the end: 59,999 ms left gives hours 0, minutes 0 and seconds 59,
                // shown as 00 00 59; the spare 999 ms are dropped by integer division.
                long remain = shopMainChildItem.longEndTime - nowTime;
                long minutes = remain % (3600 * 1000)
                        / (60 * 1000);
                long seconds = remain % (60 * 1000) / 1000;
                long hours = remain / (3600 * 1000);
                shopMainChildItem.mRemainHourTv.setText(String.format("%02d", hours));
                shopMainChildItem.mRemainMinuteTv.setText(String.format("%02d", minutes));
                shopMainChildItem.mRemainSecondTv.setText(String.format("%02d", seconds));
            } else if (nowTime < shopMainChildItem.longStartTime){
                shopMainChildItem.secondRemainView.setVisibility(View.GONE);
                shopMainChildItem.notStartVw.setVisibility(View.VISIBLE);
                shopMainChildItem.secondEndVw.setVisibility(View.GONE);
                shopMainChildItem.notStartTv.setText(AppUtils.formatTime(shopMainChildItem.longStartTime));
            } else if (nowTime > shopMainChildItem.longEndTime){
                shopMainChildItem.secondRemainView.setVisibility(View.GONE);
                shopMainChildItem.notStartVw.setVisibility(View.GONE);
                shopMainChildItem.secondEndVw.setVisibility(View.VISIBLE);
            }
        } else {
            // For a child whose isSecond is not "1" the container is only made visible.
            shopMainChildItem.mWholeRemainView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels the ticker, so it stops redrawing views after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCountdown();
    }
}
