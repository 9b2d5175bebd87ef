/*
 * Shows the second-level categories of one top-level shop category as swipeable tabs, opening on
 * the tab that matches the "list_id" extra. onCreate first resolves the category from the category
 * tree stored in LCDBManager. If that lookup throws, loadCategories fetches the tree from the
 * server, stores it and runs the same lookup. Both paths end in showCategoryTabs, which builds one
 * ShopCatCodeSingleFragment per child in the category's first second-level group and opens on
 * selectedIndex.
 */
package com.velbelio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.json.parser.JsonUtil;
import com.velbelio.R;
import com.velbelio.db.LCDBManager;
import com.velbelio.fragment.ShopCatCodeSingleFragment;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.ShopCategory;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.PagerSlidingTabStrip;

import java.util.List;

public class ShopCatCodeActivity extends BaseSlidingActivity {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private CategoryPagerAdapter pagerAdapter;
    /**
     * Index of the tab to open. It stays 0 when listId names a top-level category or matches
     * nothing.
     */
    private int selectedIndex = 0;
    /**
     * Set when listId matched a child category, so the outer loop stops as well.
     */
    private boolean found = false;

    private String listId;
    private ShopCategory category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_catcode);

        hideTitleDivider();
        setLeftIcon(R.drawable.actionbar_navigation_back);

        listId = getIntent().getStringExtra("list_id");
        List<ShopCategory> shopCategories = LCDBManager.getInstance().getGoodCategories();
        // Any exception during the cached lookup sends control to loadCategories. That includes a
        // null listId reaching equals, or a null cached list reaching get(0).
        try {
            if (shopCategories != null) {
                for (ShopCategory category1 : shopCategories) {
                    // A top-level match opens that category on its first tab; otherwise only the
                    // children in getSecond().get(0) are searched. Example: if listId equals the
                    // code of the third child of the second top-level category, category becomes
                    // that top-level category and selectedIndex becomes 2.
                    if (listId.equals(category1.getCatCode())) {
                        category = category1;
                        break;
                    } else {
                        for (int index = 0; index < category1.getSecond().get(0).size(); index++) {
                            ShopCategory category2 = category1.getSecond().get(0).get(index);
                            if (listId.equals(category2.getCatCode())) {
                                selectedIndex = index;
                                category = category1;
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            break;
                        }
                    }
                }
            }
            // With no match, the first top-level category is used.
            if (category == null) {
                category = shopCategories.get(0);
                setTitleText(category.getCatName());
                showCategoryTabs();
            } else {
                setTitleText(category.getCatName());
                showCategoryTabs();
            }
        } catch (Exception e) {
            loadCategories();
        }
    }

    private void loadCategories() {
        NetWebManager.getInstance().request("goods/goodsCategory", null, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    CommonResponse commonResponse = JsonUtil.parseObject(response.body, CommonResponse.class);
                    List<ShopCategory> shopCategories = JsonUtil.parseArray(commonResponse.getItems(), ShopCategory.class);
                    // The fetched tree is saved, so the next visit can resolve the category from
                    // the database without a request.
                    LCDBManager.getInstance().saveGoodCategories(shopCategories);

                    // Runs the same lookup as onCreate, but with a local found flag. Without a
                    // listId, the first category is used.
                    if (listId != null) {
                        boolean found = false;
                        for (ShopCategory category1 : shopCategories) {
                            if (listId.equals(category1.getCatCode())) {
                                category = category1;
                                break;
                            } else {
                                for (int index = 0; index < category1.getSecond().get(0).size(); index++) {
                                    ShopCategory category2 = category1.getSecond().get(0).get(index);
                                    if (listId.equals(category2.getCatCode())) {
                                        selectedIndex = index;
                                        category = category1;
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    break;
                                }
                            }
                        }
                    } else {
                        category = shopCategories.get(0);
                    }

                    if (category == null) {
                        category = shopCategories.get(0);
                    }
                    setTitleText(category.getCatName());
                    showCategoryTabs();
                } else {
                    ToastUtil.showToast(ShopCatCodeActivity.this, "未获取到所属分类");
                }
            }
        });
    }

    private void showCategoryTabs() {
        if (listId != null) {
            // selectedIndex is recomputed from listId against the chosen category's children, so
            // it is right whichever path picked the category. With no match, the earlier value is
            // kept.
            for (int index = 0; index < category.getSecond().get(0).size(); index++) {
                ShopCategory category2 = category.getSecond().get(0).get(index);
                if (listId.equals(category2.getCatCode())) {
                    selectedIndex = index;
                    break;
                }
            }
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        // Only the first group of second-level categories becomes tabs.
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), category.getSecond().get(0));
        viewPager.setAdapter(pagerAdapter);
        // The strip is bound after the pager has its adapter, so it can read the page count and
        // titles from it.
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(selectedIndex);
    }

    @Override
    public void onLeftClick() {
        super.onBackPressed();
    }

    /**
     * Pager adapter over the fixed list of child categories; each tab's title is the child's
     * category name.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        private List<ShopCategory> categories;

        public CategoryPagerAdapter(FragmentManager fm, List<ShopCategory> categories) {
            super(fm);
            this.categories = categories;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getCatName();
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is created with its category code whenever FragmentPagerAdapter asks
            // for one, which it does only when it holds no fragment for that position.
            Fragment page = new ShopCatCodeSingleFragment();
            ((ShopCatCodeSingleFragment) page).setCatCode(categories.get(position).getCatCode());
            return page;
        }
    }
}
