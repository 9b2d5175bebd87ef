/*
 * Shows a paged, pull-to-refresh list of goods for one category code, sorted by sales, price or
 * newest. The tab clicks in onClick go through setOrderType, which resets paging, clears the list,
 * reloads and restyles the tabs. loadGoods fetches one page of 10 from "goods/goodsShare", drops
 * responses for a page that is no longer current, and advances page on success. The load-more
 * listener and the pull-down refresh both feed back into loadGoods. setCatCode must be called
 * before the view is created, because loadGoods reads catCode.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.adapter.ShopGoodAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.model.BrandItem;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.ShopGood;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.widget.LoadMoreListView;
import com.velbelio.widget.PullDownView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ShopCatCodeSingleFragment extends Fragment implements View.OnClickListener, PullDownView.UpdateHandle{
	private Activity activity;
	private View priceRow;
	private LoadMoreListView listView;
	private TextView saleText;
	private TextView newText;
	private TextView priceText;
	
	private ImageView priceUpIcon;
	private ImageView priceDownIcon;
	/**
	 * The next page to request. It starts at 1, is reset to 1 by a sort change or refresh, and is
	 * advanced only by a successful response.
	 */
	private int page = 1;
	// order types: 2 = sales, 3 and 4 = price, 5 = newest
	private int orderType = 2;
	/**
	 * Set from each successful response; the load-more listener checks it before fetching another
	 * page.
	 */
	private boolean hasMore;
	private ShopGoodAdapter adapter;
	/**
	 * True while a request is pending; onClick ignores sort taps during that time.
	 */
	private boolean loading = false;
	private PullDownView pullDownLayout;
	
	private String catCode;
	
	/**
	 * Returns true only when the code actually changes, for example null to "12" or "12" to "34";
	 * setting the same code again returns false.
	 */
	public boolean setCatCode(String catCode){
		if (this.catCode == null || !this.catCode.equals(catCode)){
			this.catCode = catCode;
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// One-time setup: the adapter is built once and kept across view recreation.
		if (activity ==  null){
			activity = getActivity();
			adapter = new ShopGoodAdapter(activity,"分类商品列表");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.logDebugMessage("ShopCatCodeSingleFragment", "onCreateView");
		
		View content = inflater.inflate(R.layout.fragment_shopgood_list, null);
		
		pullDownLayout = (PullDownView)content.findViewById(R.id.pulldown_layout);
        pullDownLayout.setUpdateHandle(this);
        // Sets the pull-down header's timestamp to the current time.
        pullDownLayout.setUpdateDate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
		
		listView = (LoadMoreListView) content.findViewById(R.id.loadmore_lv);
		View header = inflater.inflate(R.layout.shop_goods_header_divider, null);
		// The header divider is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(header);
		listView.setAdapter(adapter);
		
		listView.setOnLoadCallBack(new LoadMoreListView.LoadMoreListener(){

			@Override
			public void onLoadMore() {
				// If there are no more pages, the loading footer is closed and a toast is shown
				// instead of sending a request.
				if (hasMore){
					loadGoods();
				}else{
					listView.onLoadComplete();
					ToastUtil.showToast(getActivity(), R.string.no_more_data);
				}
			}
			
		});
		
		
        saleText = (TextView) content.findViewById(R.id.sale_tv);
        priceRow = content.findViewById(R.id.price_tv);
        newText = (TextView) content.findViewById(R.id.new_tv);
        priceText = (TextView) content.findViewById(R.id.price_text_tv);
        priceUpIcon = (ImageView) content.findViewById(R.id.price_up_iv);
        priceDownIcon = (ImageView) content.findViewById(R.id.price_down_tv);
        saleText.setOnClickListener(this);
        priceRow.setOnClickListener(this);
        newText.setOnClickListener(this);
		
		// The first load uses the current page and orderType.
		loadGoods();
		
		updateSortTabs();
		
		return content;
	}
	
	/**
	 * Returns early when the views are not yet created. The active sort tab is dark and bold, and
	 * the others are grey. Order type 4 darkens the down arrow, 3 darkens the up arrow, and sales
	 * or newest leave both arrows light.
	 */
	private void updateSortTabs() {
		if (priceUpIcon == null){
			return;
		}
	      if (orderType == 2) {
	          saleText.setTextColor(0xFF333333);
	          saleText.getPaint().setFakeBoldText(true);
	          priceText.setTextColor(0xFF999999);
	          priceText.getPaint().setFakeBoldText(false);
	          newText.setTextColor(0xFF999999);
	          newText.getPaint().setFakeBoldText(false);
	      } else if (orderType == 5) {
	          saleText.setTextColor(0xFF999999);
	          saleText.getPaint().setFakeBoldText(false);
	          priceText.setTextColor(0xFF999999);
	          priceText.getPaint().setFakeBoldText(false);
	          newText.setTextColor(0xFF333333);
	          newText.getPaint().setFakeBoldText(true);
	      } else {
	          saleText.setTextColor(0xFF999999);
	          saleText.getPaint().setFakeBoldText(false);
	          priceText.setTextColor(0xFF333333);
	          priceText.getPaint().setFakeBoldText(true);
	          newText.setTextColor(0xFF999999);
	          newText.getPaint().setFakeBoldText(false);
	      }
	      
	      if (orderType == 4) {
	          priceUpIcon.setImageResource(R.drawable.ic_price_up_light);
	          priceDownIcon.setImageResource(R.drawable.ic_price_down_dark);
	      } else if (orderType == 3) {
	          priceUpIcon.setImageResource(R.drawable.ic_price_up_dark);
	          priceDownIcon.setImageResource(R.drawable.ic_price_down_light);
	      } else {
	          priceUpIcon.setImageResource(R.drawable.ic_price_up_light);
	          priceDownIcon.setImageResource(R.drawable.ic_price_down_light);
	      } 
	}

	@Override
	public void onClick(View v) {
		if (loading){
			return;
		}
		
		switch (v.getId()){
			case R.id.sale_tv:
				setOrderType(2);
				break;
			case R.id.price_tv:
				// The price tab toggles between 3 and 4; from sales or newest it always starts at
				// 3.
				if (orderType == 3) {
					setOrderType(4);
				} else if (orderType == 4) {
					setOrderType(3);
				} else {
					setOrderType(3);
				} 
				break;
			// The only other view using this listener is the newest tab.
			default:
				setOrderType(5);
				break;
		}
	}
	
	private void setOrderType(int type){
		// Tapping the active tab again does nothing. A change clears the list before loading, so
		// old sort results are not shown while page 1 loads.
		if (orderType != type){
			orderType = type;
			page = 1;
			adapter.clearItems();
			adapter.notifyDataSetChanged();
			loadGoods();
			updateSortTabs();
		}
	}
	
	private void loadGoods(){
		Map<String,String> params = new TreeMap<String,String>();
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(10));
		// short category codes are zero-padded to four digits
		params.put("cat_code", catCode.length() < 4 ? String.format("%04d",Integer.valueOf(catCode)) : catCode);
		params.put("coverId", "1");
		params.put("order_type", String.valueOf(orderType));
		// Captures the page being requested. If a refresh or sort change resets page before this
		// response arrives, for example requesting page 3 and then refreshing to 1, the stale
		// response is discarded.
		final int requestPage = page;
		loading = true;
		listView.startLoading();
		NetWebManager.getInstance().request("goods/goodsShare", params, true, new NetWebManager.ResponseCallback() {

			@Override
			public void onResponse(ApiResponse response) {
				if (requestPage != page) {
					return;
				}
				loading = false;
				if (response.isSuccess()){
					CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
					hasMore = commonResponse.isHasMore();

					List<ShopGood> goods = JSON.parseArray(commonResponse.getItems(),ShopGood.class);

					for(ShopGood good:goods){
						// Each good's brand JSON string is parsed into a BrandItem for the
						// adapter.
						good.setBrandItem(JSON.parseObject(good.getBrandInfo(), BrandItem.class));
					}

					// A page-1 response replaces the list, so a pull-down refresh clears old rows
					// only once new data arrives.
					if (page == 1){
						adapter.clearItems();
					}
					adapter.addItems(goods);
					adapter.notifyDataSetChanged();
					// After a successful first page, page becomes 2, which is what the next
					// load-more requests.
					page++;
					refreshUpdateTime();
					listView.onLoadComplete();

				}else{
					// On failure page stays the same, so the next load retries the same page.
					ToastUtil.showToast(getActivity(), response.error.message);
					listView.onLoadComplete();
					markUpdateTime();
				}
			}
			
		});
	}
	
	@Override
	public void onResume() {
		LogUtil.logDebugMessage("ShopCatCodeSingleFragment", "onResume");
		super.onResume();
	}
	
    @Override
	public void onRefresh() {
        // Restarts at page 1; the success path clears the adapter when the response arrives.
        page = 1;
        loadGoods();
    }

	/**
	 * Both methods end the pull-down state and stamp it with the current formatted time.
	 */
	public void refreshUpdateTime(){
    	pullDownLayout.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
	}
	public void markUpdateTime() {
		pullDownLayout.endUpdate(LCApplication.getDateFormat().format(System.currentTimeMillis()));
	}
}
