/*
 * Shows one brand's header with its name and a rounded logo, plus two tabs: a story text and a
 * paged, pull-to-refresh list of that brand's goods. onCreate takes the brand either as a
 * serialized object or as a bare id, binds the views, then starts the first page through
 * onRefresh. loadBrandGoods sends brand_id, page and count to brand/brandShopList. Its callback
 * parses the items, attaches each good's brand info, adds the goods to the adapter, advances page
 * and records hasMore. Pull-down resets to page 1, and the load-more footer only fetches while
 * hasMore is true.
 */
package com.velbelio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.adapter.ShopGoodAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.model.BrandItem;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.ShopGood;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.LoadMoreListView;
import com.velbelio.widget.PullDownView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.TreeMap;

public class BrandGoodsActivity extends BaseSlidingActivity implements View.OnClickListener, PullDownView.UpdateHandle{
    private LoadMoreListView goodsListView;
    private ShopGoodAdapter goodsAdapter;
    private String brandId;
    /**
     * Next page to request, starting at 1; it advances only after a response parses successfully.
     */
    private int page=1;
    /**
     * Taken from the last parsed response and checked by the load-more listener before any further
     * request.
     */
    private boolean hasMore;
    private PullDownView pullDownView;
    private TextView brandNameView;
    private ImageView brandLogoView;
    private DisplayImageOptions imageOptions;
    private BrandItem brandItem;
    private TextView storyContentView;
    private TextView storyTabView;
    private TextView goodsTabView;
    private int currentTab=1;//0-story,1-goods
    private boolean hasLoaded=false;
    @Override
    public void onLeftClick() {
       finish();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public boolean isBackMode() {
	return false;
	
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// When brand_info is present, brandId is not read from the id extra here; it is copied from
	// brandItem further down.
	if (getIntent().getSerializableExtra("brand_info")==null) {
	    brandId=getIntent().getStringExtra("id");
	}else {
	    brandItem=(BrandItem)getIntent().getSerializableExtra("brand_info");
	}
	
	setContentView(R.layout.brand_goods);
	TextView titleTv = (TextView) findViewById(R.id.mainTitleLayout)
		.findViewById(R.id.tv_title);
	titleTv.setText(R.string.brand_product);
	setLeftIcon(R.drawable.actionbar_navigation_back);
	storyTabView=(TextView)findViewById(R.id.brand_story_tv);
	storyTabView.setOnClickListener(this);
	goodsTabView=(TextView)findViewById(R.id.brand_goods_tv);
	goodsTabView.setOnClickListener(this);
	imageOptions = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.ic_default_people)
	.showImageForEmptyUri(R.drawable.ic_default_people)
	.showImageOnFail(R.drawable.ic_default_people)
	.displayer(new RoundedBitmapDisplayer(AppUtils.dpToPx(this, 57.0F)))
	.cacheInMemory(true).cacheOnDisc(true).build();
	goodsAdapter = new ShopGoodAdapter(this, null);
	
	storyContentView=(TextView)findViewById(R.id.brand_story_content_tv);
	pullDownView = (PullDownView) findViewById(R.id.pd_list);
	pullDownView.setUpdateHandle(this);
	pullDownView.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
	brandNameView=(TextView)findViewById(R.id.brand_name);
	brandLogoView=(ImageView)findViewById(R.id.brand_logo);
	// This has to come after brandNameView, brandLogoView and imageOptions are assigned, because
	// bindBrandInfo uses all three.
	if (brandItem!=null) {
	    bindBrandInfo();
	    brandId=brandItem.getBrandId();
	    storyContentView.setText(brandItem.getBrandDesc());
	}
	goodsListView = (LoadMoreListView) findViewById(R.id.brand_goodsListView);
	goodsListView.setAdapter(goodsAdapter);
	goodsListView.setDividerHeight(0);
	// Starts the first request before the list exists. It has to stay after goodsAdapter and
	// pullDownView are assigned, because onRefresh and updateRefreshTime use them.
	onRefresh();
	updateRefreshTime();
	goodsListView.setSelection(0);
	goodsListView.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener() {
	    @Override
	    public void onLoadMore() {
		if (hasMore) {
		    loadBrandGoods();
		} else {
		    goodsListView.onLoadComplete();
		}

	    }
	});
	// currentTab starts at 1, so the screen opens with the goods list shown and the story text
	// hidden.
	updateTabState();
    }
    
    @Override
    public void onClick(View v) {
	super.onClick(v);
	int id=v.getId();
	if (id==R.id.brand_story_tv) {
	    currentTab=0;
	    updateTabState();
	}else if (id==R.id.brand_goods_tv) {
	    currentTab=1;
	    updateTabState();
	}
    }
    private void bindBrandInfo(){
	brandNameView.setText(brandItem.getBrandName());
	ImageLoader.getInstance().displayImage(brandItem.getBrandLogo(), brandLogoView, imageOptions);
    }
    
    /**
     * Each branch sets the visibility of both panes and swaps the two color pairs, so the selected
     * tab always gets the light background and dark text.
     */
    private void updateTabState(){
	if (currentTab==0) {
	    storyContentView.setVisibility(View.VISIBLE);
	    pullDownView.setVisibility(View.GONE);
	    storyTabView.setTextColor(0xff313335);
	    storyTabView.setBackgroundColor(0xffd6d6d6);
	    goodsTabView.setTextColor(0xffffffff);
	    goodsTabView.setBackgroundColor(0xff424950);
	}else{
	    storyContentView.setVisibility(View.GONE);
	    pullDownView.setVisibility(View.VISIBLE);
	    goodsTabView.setTextColor(0xff313335);
	    goodsTabView.setBackgroundColor(0xffd6d6d6);
	    storyTabView.setTextColor(0xffffffff);
	    storyTabView.setBackgroundColor(0xff424950);
	}
    }
    
    private void loadBrandGoods() {
	TreeMap<String, String> map = new TreeMap<String, String>();
	map.put("brand_id", brandId);
	map.put("page", String.valueOf(page));
	// Pages hold 20 goods.
	map.put("count", String.valueOf(20));
	final int requestPage = page;
	NetWebManager.getInstance().request("brand/brandShopList", map, true,
		new NetWebManager.ResponseCallback() {
		    @Override
		    public void onResponse(ApiResponse response) {
			// Drops responses that went stale. For example, if page is 3 and a refresh sets it
			// back to 1 while page 3 is still loading, the late reply has requestPage 3 ≠ 1 and is
			// ignored.
			if (requestPage != page) {
			    return;
			}
			if (response.isSuccess()) {
			    try {
				CommonResponse commonResponse = JSON
					.parseObject(response.body,CommonResponse.class);
				List<ShopGood> list = JSON.parseArray(commonResponse.getItems(),
					ShopGood.class);
				if (!hasLoaded) {
				    hasLoaded=true;
				}
				if (list != null) {
				    for (ShopGood good : list) {
					// Each good carries its brand as a nested JSON string, which is parsed into a
					// BrandItem here.
					BrandItem brandItem=JSON.parseObject(good.getBrandInfo(),BrandItem.class);
					good.setBrandItem(brandItem);
				    }
				}
				if (list != null && list.size() > 0) {
				    // Overwrites the story text with the first good's brand description, so the
				    // story tab is filled even when the screen was opened with only an id.
				    storyContentView.setText(list.get(0).getBrandItem().getBrandDesc());
				    goodsAdapter.addItems(list);
				    goodsAdapter.notifyDataSetChanged();
				}
				// Advances even when the list comes back empty; hasMore alone decides whether
				// another page is fetched.
				page++;
				hasMore = commonResponse.isHasMore();
				updateRefreshTime();
			    } catch (Exception e) {
				// After a parse failure, page and hasMore stay unchanged, so the next load asks
				// for the same page again.
				LogUtil.logError("devtag", e.getMessage(), e);
			    }
			} else {
			    resetRefreshTime();
			    // Error code 20010 is routed to onBadToken; any other error shows the server's
			    // message.
			    if (response.error.code == 20010) {
				onBadToken();
			    } else {
				ToastUtil.showToast(BrandGoodsActivity.this,
					response.error.message);
			    }
			}
			// Runs after both the success and the error path, so the footer leaves its loading
			// state either way.
			goodsListView.onLoadComplete();
		    }
		});
    }

    @Override
    public void onRefresh() {
	page = 1;
	// Sets the adapter's replace-on-add flag before the first-page request. This class never
	// clears the flag.
	goodsAdapter.setReplaceOnAdd(true);
	loadBrandGoods();
    }

    public void updateRefreshTime() {
	// Ends the pull-down animation and stamps it with the current time in the application's date
	// format.
	pullDownView.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
    }
    
    /**
     * 请求出错检查下拉的状态
     */
    public void resetRefreshTime(){
	pullDownView.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
    }
}
