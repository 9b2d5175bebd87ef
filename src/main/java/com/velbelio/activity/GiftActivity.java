/*
 * Prepares the gift-packing step between the cart and settlement. onCreate reads cart items from
 * the "cart_items" extra, expandGiftItems turns each gift item of amount n into n entries of
 * amount 1, and GiftItemAdapter shows them and updates the total and pack-fee texts. The
 * settlement button passes the expanded list and the adapter's select and wish arrays to
 * SettleMentActivity; setLoading shows or hides a non-cancelable loading dialog for callers.
 */
package com.velbelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.adapter.GiftItemAdapter;
import com.velbelio.fragment.LoadingFragment;
import com.velbelio.manager.ColorManager;
import com.velbelio.model.CartItem;
import com.velbelio.model.CartItemsExtra;

import java.util.ArrayList;
import java.util.List;

public class GiftActivity extends BaseSlidingActivity {
	private GiftItemAdapter adapter;
	private ListView listView;
	private TextView totalPriceText;
	private TextView packFeeText;
	private Button settlementButton;
	
	private List<CartItem> cartItems;
	private List<CartItem> selectedItems = new ArrayList<CartItem>();
	private LoadingFragment loadingFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingFragment = LoadingFragment.newInstance(0);
		loadingFragment.setMessage("正在获取总价");
		loadingFragment.setCancelable(false);
		
		cartItems = ((CartItemsExtra) getIntent().getSerializableExtra("cart_items")).getCartItems();

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.mainTitleLayout);
		TextView titleTx = (TextView) rl.findViewById(R.id.tv_title);
		titleTx.setText(R.string.gift_pack);
		setLeftIcon(R.drawable.actionbar_navigation_back);
		setContentView(R.layout.cart_gift);
		
		listView = (ListView) findViewById(R.id.cart_listview);
		totalPriceText=(TextView) findViewById(R.id.total_price);
		packFeeText=(TextView) findViewById(R.id.pack_fee);
		adapter = new GiftItemAdapter(this, totalPriceText, packFeeText);
		// Expansion must run before setItems so the adapter receives the expanded list.
		expandGiftItems();
		adapter.setItems(selectedItems);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		settlementButton=(Button) findViewById(R.id.settlement);
		settlementButton.setTextColor(ColorManager.getInstance().getDefaultColor());
		settlementButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(GiftActivity.this, SettleMentActivity.class);
				CartItemsExtra cartItemsExtra=new CartItemsExtra();
				cartItemsExtra.setCartItems(selectedItems);
				cartItemsExtra.setSelectArray(adapter.getSelectArray());
				cartItemsExtra.setWishArray(adapter.getWishArray());
				intent.putExtra("cart_items", cartItemsExtra);
				startActivity(intent);
			}
		});
		
	}

	public void setLoading(boolean on) {
		if (on) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			loadingFragment.show(ft, "custom_loading_fragment");
		} else {
			// Allowing state loss lets the dialog be hidden even after the activity's state has
			// been saved.
			loadingFragment.dismissAllowingStateLoss();
		}
	}
	private void expandGiftItems(){
		for(int i=0;i<cartItems.size();++i){
			if(cartItems.get(i).isGift()){
				CartItem cartItem=cartItems.get(i);
				// The same CartItem object is added n times, so all entries share one state; e.g.
				// a gift with amount 3 yields three references, each reporting amount 1.
				int tempAmount=cartItem.getAmount();
				cartItem.setAmount(1);
				for(int j=0;j<tempAmount;++j){
					selectedItems.add(cartItem);
				}
			}else{
				// Non-gift items are kept once with their original amount.
				selectedItems.add(cartItems.get(i));
			}
			
		}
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
		this.finish();
	}
	
}
