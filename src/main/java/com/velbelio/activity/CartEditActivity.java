/*
 * Lets the user change cart quantities and delete items, then uploads only the differences as one
 * batch request. onCreate takes items and amounts from the "cart_items" extra, keeps a baseline
 * copy in the static cartItemsCache when none exists, and hands the live list to CartItemAdapter;
 * removeItem drops rows. On the finish click, submitChanges walks the edited list against the
 * baseline to build delete and update calls, posts them to the multiapi endpoint, and finishes
 * with result 1 on success.
 */
package com.velbelio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.adapter.CartItemAdapter;
import com.velbelio.fragment.LoadingFragment;
import com.velbelio.manager.ApiClient;
import com.velbelio.manager.ApiClient.ApiError;
import com.velbelio.manager.RequestCallback;
import com.velbelio.model.CartItem;
import com.velbelio.model.CartItemsExtra;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartEditActivity extends BaseSlidingActivity{
	
	private ListView cartListView;
	private CartItemAdapter adapter;
	private TextView rightTitleText;
	
	private List<CartItem> editedItems;
	private ArrayList<Integer> amounts;
	
	/**
	 * The cart as it was before editing, in the same order as the edited list. When no caller has
	 * filled it, onCreate fills it with a copy of the items handed in. It is cleared in onDestroy.
	 */
	public static List<CartItem> cartItemsCache;
	
	private LoadingFragment loadingFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CartItemsExtra cartItenmsExtra = (CartItemsExtra) getIntent().getSerializableExtra("cart_items");
		editedItems = cartItenmsExtra.getCartItems();
		amounts = cartItenmsExtra.getAmountArrayList();
		if (cartItemsCache == null) {
			// The JSON round trip builds new objects, so later amount edits on the adapter's items
			// do not alter the baseline they are compared with.
			cartItemsCache = JSON.parseArray(JSON.toJSONString(editedItems), CartItem.class);
		}
		setContentView(R.layout.cart_edit_list);
		
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainTitleLayout);
		TextView titleTx = (TextView) mainLayout.findViewById(R.id.tv_title);
		titleTx.setText(R.string.cart_edit);
		rightTitleText=(TextView) mainLayout.findViewById(R.id.text_right_title);
		rightTitleText.setText(R.string.finish);
		rightTitleText.setVisibility(View.VISIBLE);
		
		rightTitleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog is only dismissed on failure; on success the activity
				// finishes instead.
				loadingFragment = LoadingFragment.newInstance(0);
				loadingFragment.setMessage("上传修改中");
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				loadingFragment.show(ft, "custom_loading_fragment");
				submitChanges();
			}
		});		
		cartListView=(ListView) findViewById(R.id.cart_listview);
		adapter=new CartItemAdapter(this);
		adapter.setAmounts(amounts);
		adapter.setItems(editedItems);
		
		cartListView.setAdapter(adapter);
	}
	
	//上传购物车的修改
	private void submitChanges(){
		editedItems = adapter.getItems();
		// j indexes the baseline; since both lists keep the same order and editing only removes
		// entries, advancing j matches each edited item, e.g. baseline [A,B,C] and edited [A,C]
		// emit a delete for B at i=1.
		int j=0;
		JSONArray subBatch, batch;
		batch = new JSONArray();
		JSONObject params1;
		for(int i=0;i<editedItems.size();i++){
			// Each edited skuId must exist in the baseline at or after j; otherwise j runs past
			// its end and get throws.
			for(;!editedItems.get(i).getSkuId().equals(cartItemsCache.get(j).getSkuId());j++){//处理已删除的项
				subBatch = new JSONArray();
				subBatch.add("POST");
				subBatch.add("cart/"+cartItemsCache.get(j).getId()+"/delete");
				subBatch.add(new JSONObject());
				batch.add(subBatch);
			}
			//如果该项数量修改了，则对该项进行修改
			if(editedItems.get(i).getAmount() != cartItemsCache.get(j).getAmount()){
				subBatch = new JSONArray();
				subBatch.add("POST");
				subBatch.add("cart/"+cartItemsCache.get(j).getId());
				params1=new JSONObject();
				params1.put("sku_sn", editedItems.get(i).getSkuId());
				params1.put("amount", editedItems.get(i).getAmount());
				subBatch.add(params1);
				batch.add(subBatch);
			}
			// Steps past the baseline entry just matched so the next edited item is compared with
			// its successor.
			j++;
		}
		// Baseline entries left after the last match were removed from the end of the list.
		if(cartItemsCache.size()>j){//处理尾部已删除的项
			for(;j<cartItemsCache.size();j++){
				subBatch = new JSONArray();
				subBatch.add("POST");
				subBatch.add("cart/"+cartItemsCache.get(j).getId()+"/delete");
				subBatch.add(new JSONObject());
				batch.add(subBatch);
			}
		}
		// With nothing changed the screen closes without a request and without setting a result.
		if(batch.size()==0){//没做任何修改直接结束
			finish();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		// The whole batch goes as one JSON string under "apis", each entry being method, path and
		// parameter object.
		params.put("apis", batch.toJSONString());
		ApiClient.getInstance(this).request(ApiConfig.baseUrl + "internal/multiapi", params, false, new RequestCallback<String>() {
			@Override
			public void success(String data) {
				onUpdateSuccess(data);
			}
			
			@Override
			public void failure(ApiError error, String message) {
				loadingFragment.dismiss();
				// Other errors show the server message and keep the screen open, so the user can
				// press finish again.
				if(error==ApiError.BAD_TOKEN){
					onBadToken();
				}else{
					ToastUtil.showToast(CartEditActivity.this, message);
				}
			}
			
			public void onUpdateSuccess(String data) {
				setResult(1);
				finish();
			}
		});
	}
	
	/**
	 * Items and amounts are removed at the same position to keep the two lists aligned.
	 */
	public void removeItem(int position){
		adapter.getItems().remove(position);
		adapter.getAmounts().remove(position);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onSlideStart() {
		
	}

	@Override
	public boolean isSlideEnabled() {
		return false;
	}

	@Override
	public void onLeftClick() {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static baseline makes the next instance rebuild it from its own extras.
		cartItemsCache=null;
	}
}
