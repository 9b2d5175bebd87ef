/*
 * Builds the shop screen: a title bar with search and cart buttons sits over a five-tab pager that
 * opens on the home tab. A cart badge is filled from the server when the user is logged in.
 * onCreate takes the host activity from the parent fragment, and onCreateView builds the views,
 * links the pager to the tab strip and starts the cart request. The adapter asks getFragment for
 * each page, and getFragment creates that page once and keeps it in a field. loadCartCount fetches
 * the cart total and shows or hides the badge based on it.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.activity.CartActivity;
import com.velbelio.activity.SearchShopGoodActivity;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CommonResponse;
import com.velbelio.util.LogUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.PagerSlidingTabStrip;

public class ShopIndexFragment extends Fragment {

    /**
     * These indexes must match the order of the adapter's titles array; getFragment maps positions
     * 0 to 3 to their pages and sends every other position to the present page.
     */
    private static final int TAB_CATEGORY = 0;
    private static final int TAB_BRAND = 1;
    private static final int TAB_HOME = 2;
    private static final int TAB_TOPIC = 3;
    private static final int TAB_PRESENT = 4;

    /**
     * Set in onCreate from the parent fragment's activity; it supplies the root inflater and the
     * context for the search and cart Intents.
     */
    Activity activity;
    private TabPagerAdapter pagerAdapter;
    private RelativeLayout base_layout_mainContent;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Each page fragment is created on its first request in getFragment and reused after that.
     */
    private ShopCategoryFragment categoryFragment;
    private BrandListFragment brandListFragment;
    private ShopMainFragment mainFragment;
    private ShopTopicFragment topicFragment;
    private ShopPresentFragment presentFragment;
    private TextView cart_c_tv;
    private ImageView btn_left_title;
    private ImageView btn_right_title;

    public ShopIndexFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logDebug("ShopIndexFragment", "onCreate");
        super.onCreate(savedInstanceState);
        // getParentFragment() returns null when this fragment is added straight to an activity, so
        // this fragment must be nested inside another fragment.
        activity = getParentFragment().getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logDebug("ShopIndexFragment", "onCreateView");
        // The inflated base layout becomes the fragment's root; the shop body is added later into
        // its content area.
        View view = activity.getLayoutInflater().inflate(R.layout.base_layout, null);

        View actionbarView = view.findViewById(R.id.mainTitleLayout);

        TextView tv_title = (TextView) actionbarView.findViewById(R.id.tv_title);
        tv_title.setText(R.string.menu_shop);

        btn_left_title = (ImageView) view.findViewById(R.id.btn_left_title);
        btn_right_title = (ImageView) view.findViewById(R.id.btn_right_title);

        btn_left_title.setVisibility(View.VISIBLE);
        btn_left_title.setImageResource(R.drawable.search_icon);
        // The left title button opens the goods search screen.
        btn_left_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, SearchShopGoodActivity.class);
                startActivity(intent);
            }
        });

        btn_right_title.setVisibility(View.VISIBLE);
        btn_right_title.setImageResource(R.drawable.actionbar_navigation_cart);
        // The right title button opens the cart screen.
        btn_right_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, CartActivity.class);
                startActivity(intent);
            }
        });

        base_layout_mainContent = (RelativeLayout) view.findViewById(R.id.base_layout_mainContent);
        // The shop body fills the base layout's content area, so the pager and tab strip sit under
        // the title bar.
        View body = inflater.inflate(R.layout.shop_index, null);
        base_layout_mainContent.addView(body, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        viewPager = (ViewPager) body.findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) body.findViewById(R.id.tabs);

        // A child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);

// 标签栏与ViewPager关联，可以通过左右滑动切换标签
        tabStrip.setViewPager(viewPager);
//默认首页
        viewPager.setCurrentItem(TAB_HOME);
        // The badge belongs to the base layout, not the shop body. It is only fetched for a
        // logged-in user; otherwise it keeps whatever visibility the layout gives it.
        cart_c_tv = (TextView) view.findViewById(R.id.cart_c_tv);
        if (LCApplication.isLoggedIn()) {
            loadCartCount();
        }

        return view;
    }

    public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        /**
         * Five titles in tab order; their length is the page count, and index 2 is the page
         * selected by default.
         */
        private final String[] titles = {"分类", "品牌", "首页", "专题", "礼物"};

        public TabPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for a position yet;
            // the page instance itself comes from getFragment's cache.
            return getFragment(position);
        }

    }

    /**
     * Returns the cached page for a position, creating it first if needed. Any position outside 0
     * to 3, such as 4 or 7, returns the present page.
     */
    private Fragment getFragment(int position) {
        Fragment fragment;
        if (position == TAB_CATEGORY) {
            if (categoryFragment == null) {
                categoryFragment = new ShopCategoryFragment();
            }
            fragment = categoryFragment;
        } else if (position == TAB_BRAND) {
            if (brandListFragment == null) {
                brandListFragment = new BrandListFragment();
            }
            fragment = brandListFragment;
        } else if (position == TAB_HOME) {
            if (mainFragment == null) {
                mainFragment = new ShopMainFragment();
            }
            fragment = mainFragment;
        } else if (position == TAB_TOPIC) {
            if (topicFragment == null) {
                topicFragment = new ShopTopicFragment();
            }
            fragment = topicFragment;
        } else {
            if (presentFragment == null) {
                presentFragment = new ShopPresentFragment();
            }
            fragment = presentFragment;
        }
        return fragment;
    }

    /**
     * Checks login again because the method is public and may be called from elsewhere. The
     * request goes through NetWebManager, and the badge is only updated on a successful response.
     */
    public void loadCartCount() {
        if (LCApplication.isLoggedIn()) {
            NetWebManager.getInstance().request("cart/cartTotalNum", null, true, new NetWebManager.ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    if (response.isSuccess()) {
                        CommonResponse commonResponse = new CommonResponse();
                        // The body's "items" value is read as a string and parsed again, and
                        // cartNum is taken from that inner object. For example,
                        // {"has_more":false,"items":"{\"cartNum\":\"3\"}"} gives cartNum "3".
                        JSONObject jsonResult = JSON.parseObject(response.body);
                        commonResponse.setHasMore(jsonResult.getBooleanValue("has_more"));
                        commonResponse.setItems(jsonResult.getString("items"));
                        commonResponse.setNumItems(0);
                        String cartNum = JSON.parseObject(commonResponse.getItems()).getString("cartNum");

                        // An empty or zero count hides the badge; any other count is shown exactly
                        // as received. A cartNum that is not a number makes Integer.valueOf throw
                        // NumberFormatException.
                        if (TextUtils.isEmpty(cartNum) || Integer.valueOf(cartNum) == 0) {
                            cart_c_tv.setVisibility(View.GONE);
                        } else {
                            cart_c_tv.setVisibility(View.VISIBLE);
                            cart_c_tv.setText(cartNum);
                        }
                    }
                }
            });
        }
    }
}
