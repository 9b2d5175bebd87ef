/*
 * Hosts the main screen's five bottom tabs and swaps their child fragments inside one container,
 * creating each fragment on its first visit and afterwards only hiding and showing it. onCreate
 * reads the starting tab and requests the float icon. onCreateView binds the tab bar, runs the
 * one-time unread-message and agreement/update checks, then calls switchTab, which recolors the
 * icons and commits a child transaction through showFragment. The update check can go on to
 * loadActivityOrEnvelopes, which shows either a current-activity popup or an expiring-bonus list
 * depending on login state. Login and logout hooks refresh the child fragments and the cart badge,
 * and on login the offline cart is merged to the server.
 */
package com.velbelio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.MyBonusListActivity;
import com.velbelio.activity.NewRedEnvelopeListActivity;
import com.velbelio.adapter.AlmostExpiredBonusAdapter;
import com.velbelio.base.GlobalSettings;
import com.velbelio.base.LCApplication;
import com.velbelio.iinterface.Callback;
import com.velbelio.model.BonusItem;
import com.velbelio.model.CartGood;
import com.velbelio.model.CartListModel;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.MessageNum;
import com.velbelio.model.NowActivity;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;
import com.velbelio.util.ToastUtil;
import com.velbelio.view.FloatView.FloatWindowManager;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.List;
import java.util.TreeMap;

/**
 * @brief 主页的主体部分
 *
 */
public class MenuFragment extends Fragment implements View.OnClickListener {
	private String TAG = "MenuFragmentActivity";

	private LinearLayout bottomLayout;// 底部菜单布局

	// 是否是第一次加载，第一次加载时判断消息
	private boolean firstLoad = true;
	
	/**
	 * -1 means no tab has been shown yet, so the first switchTab never returns early and
	 * hideCurrentFragment hides nothing; showFragment sets it only after commitNow returns.
	 */
	public int currentIndex = -1;//现在的index
	/**
	 * Taken from the "index" argument in onCreate; with no arguments it stays 0, the shop tab.
	 */
	private int initialIndex = 0;
	public int pendingIndex = 0;
	public int lastIndex = 0;
	/**
	 * Assigned in onCreate, which the fragment lifecycle runs before onCreateView, so showFragment
	 * can rely on it being set.
	 */
	private FragmentManager childFragmentManager;

	// 首页
	private ShopWholeFragment shopFragment;
 
	private ShopCategoryBrandFragment categoryFragment;
	private TopicFragment topicFragment;
	private CartFragment cartFragment;
	private SelfFragment selfFragment;

	/**
	 * Reused by every showFragment call, which begins a fresh transaction each time and commits it
	 * synchronously.
	 */
	private FragmentTransaction transaction;
	
	/**
	 * Assigned only in updateMenuIcons, so updateUnreadPoint needs at least one switchTab with an
	 * index from 0 to 4 to have run first.
	 */
	private ImageView unreadPoint;
	
	private View nowActivityLayout;
	private CustomImageView nowActivityImage;
	private ImageView nowActivityCloseButton;
	
	private View loggedActivityLayout;
	private ListView redEnvelopeList;
	private TextView checkEnvelopeText;
	private ImageView loggedCloseButton;
	private AlmostExpiredBonusAdapter redEnvelopeAdapter;
	
	private TextView cartCountText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedState) {
		View parentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.homebase_layout, null);
		// 底部tab
		bottomLayout = (LinearLayout) parentView
				.findViewById(R.id.mainBottomLayout);

		// Each tab item gets its label and icon from setupMenuItem by view id and sends clicks to
		// onClick, which maps the id to the tab index.
		View menuItem = bottomLayout.findViewById(R.id.shop_menuitem);
		setupMenuItem(menuItem);
		menuItem.setOnClickListener(this);

		menuItem = bottomLayout.findViewById(R.id.category_menuitem);
		setupMenuItem(menuItem);
		menuItem.setOnClickListener(this);

		menuItem = bottomLayout.findViewById(R.id.topic_menuitem);
		setupMenuItem(menuItem);
		menuItem.setOnClickListener(this);

		menuItem = bottomLayout.findViewById(R.id.cart_menuitem);
		setupMenuItem(menuItem);
		menuItem.setOnClickListener(this);
		
		// The badge sits inside the cart item, so it is looked up while menuItem still refers to
		// the cart tab.
		cartCountText = (TextView)menuItem.findViewById(R.id.cart_count_tv);

		menuItem = bottomLayout.findViewById(R.id.self_menuitem);
		setupMenuItem(menuItem);
		menuItem.setOnClickListener(this);

		LogUtil.logDebugMessage(TAG, "onCreateView");

		// firstLoad lives on the instance, so when the same fragment recreates its view the
		// message count and the agreement/update check are not requested again.
		if (firstLoad) {
			firstLoad = false;
			if (LCApplication.isLoggedIn()) {
				// 加载是否有未读消息
				loadUnreadMessages();
			}
			showUserDealOrUpdate();
		}

		// When a recreated view finds initialIndex already equal to currentIndex, switchTab
		// returns without touching icons or fragments.
		switchTab(initialIndex);
		
		nowActivityLayout = parentView.findViewById(R.id.now_activity_ll);
		nowActivityImage = (CustomImageView)parentView.findViewById(R.id.now_activity_medium_civ);
		nowActivityCloseButton = (ImageView)parentView.findViewById(R.id.now_activity_close_iv);
		
		loggedActivityLayout = parentView.findViewById(R.id.now_activity_logged_cl);
		redEnvelopeList = (ListView)parentView.findViewById(R.id.red_envelope_lv);
		checkEnvelopeText = (TextView)parentView.findViewById(R.id.check_your_envelope_tv);
		loggedCloseButton = (ImageView)parentView.findViewById(R.id.now_activity_logged_close_iv);
		
		refreshCartCount();

		return parentView;
	}
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		childFragmentManager = getChildFragmentManager();

		if (getArguments() != null) {
			initialIndex = getArguments().getInt("index");
		}
		
		// Requested before any view exists; the callback only touches static FloatWindowManager
		// fields and the host activity, which must be a MainActivity because of the cast.
		loadFloatIcon();
	}
	
	/**
	 * Logged in, the badge comes from the server's cartNum inside the response's items JSON;
	 * logged out, it is the sum of the locally stored amounts, e.g. amounts "2" and "3" show 5. An
	 * empty or zero count hides the badge.
	 */
	public void refreshCartCount() {
		if (LCApplication.isLoggedIn()) {
			NetWebManager.getInstance().request("cart/cartTotalNum",
					null, true, new NetWebManager.ResponseCallback() {
						@Override
						public void onResponse(ApiResponse response) {
							if (response.isSuccess()) {
								String info = response.body;
								// The wrapper is filled by hand from has_more and items, with the
								// item count forced to 0; only the items string is read
								// afterwards.
								CommonResponse commonResponse = new CommonResponse();
								JSONObject resp = JSON.parseObject(info);
								commonResponse.setHasMore(resp
										.getBooleanValue("has_more"));
								commonResponse.setItems(resp.getString("items"));
								commonResponse.setNumItems(0);
								JSONObject temp = JSON.parseObject(commonResponse.getItems());
								String count = temp.getString("cartNum");
								
								// A count of "0" hides the badge just like an empty string; a
								// non-numeric count makes Integer.valueOf throw
								// NumberFormatException.
								if (!TextUtils.isEmpty(count) && Integer.valueOf(count) != 0) {
									cartCountText.setVisibility(View.VISIBLE);
									cartCountText.setText(count);
								} else {
									cartCountText.setVisibility(View.GONE);
								}
							}
						}
					});
		} else {
			// 读取本地购物车并统计数量
			int count = 0;
			List<CartGood> cartList = AppUtils.loadCartList();

			// An empty local cart leaves count at 0 and hides the badge; a non-numeric amount
			// makes Integer.parseInt throw.
			if (cartList.size() > 0) {
				for (CartGood cart : cartList) {
					count += Integer.parseInt(cart.getAmount());
				}
			}
			if (count == 0) {
				cartCountText.setVisibility(View.GONE);
			} else {
				cartCountText.setVisibility(View.VISIBLE);
				cartCountText.setText(String.valueOf(count));
			}
		}
	}
	
	/**
	 * Logged out, it fetches the current activity, hands its content to shopFragment as the
	 * activity id, and shows the popup only when start time, end time and medium image are all set
	 * and now lies between start and end. Logged in, it fetches the user's red envelopes and shows
	 * them in a list popup when there is at least one.
	 */
	public void loadActivityOrEnvelopes() {
		if (!LCApplication.isLoggedIn()) {
			NetWebManager.getInstance().request("activity/getNowActivity", null, true, new NetWebManager.ResponseCallback() {
				@Override
				public void onResponse(ApiResponse response) {
					if (response.isSuccess()) {
						// 未登录 显示当前活动
						String info = response.body;
						CommonResponse commonResp = JSON.parseObject(info, CommonResponse.class);
						final NowActivity nowActivity = JSON.parseObject(commonResp.getItems(), NowActivity.class);
						
						// 将当前活动id赋值给ShopWholeFragment
						if (shopFragment != null)
							shopFragment.setActivityId(nowActivity.getContent());
						
						// 当前活动时间为空 或者 当前活动没有活动中图 则不显示当前的活动
						if (TextUtils.isEmpty(nowActivity.getStartTime()) 
								|| TextUtils.isEmpty(nowActivity.getEndTime()) 
								|| TextUtils.isEmpty(nowActivity.getActivityMediumImg()))
							return;
						
						// 当前系统时间
						long curTime = System.currentTimeMillis();
						
						// Both comparisons are strict: with start 10:00 and end 12:00, now 11:00
						// shows the popup, while exactly 10:00 or 12:00 does not.
						if (AppUtils.parseDateToMillis(nowActivity.getStartTime()) < curTime 
								&& AppUtils.parseDateToMillis(nowActivity.getEndTime()) > curTime) {
							nowActivityLayout.setVisibility(View.VISIBLE);
							
							// The empty listener makes the overlay clickable, so taps on it are
							// consumed and do not reach the views beneath.
							nowActivityLayout.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
								}
							});
							
							nowActivityImage.getBuilder().setBlankRes(R.drawable.transparent).build()
							.url(nowActivity.getActivityMediumImg());
							
							// While the popup is up, the shop fragment's activity banner is
							// hidden.
							if (shopFragment != null)
								shopFragment.showActivityBanner(null, View.GONE);

							nowActivityCloseButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									nowActivityLayout.setVisibility(View.GONE);
								}
							});
							
						// Tapping the image closes the popup and opens the envelope list for the
						// activity's content value.
						nowActivityImage.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									nowActivityLayout.setVisibility(View.GONE);
									
									startActivity(NewRedEnvelopeListActivity.createIntent(getActivity(), nowActivity.getContent()));
								}
							});
						}
					}
				}
			});
		} else {
			NetWebManager.getInstance().request("activity/getRedEnvelopeByUid", null, false, new NetWebManager.ResponseCallback() {
				@Override
				public void onResponse(ApiResponse response) {
					if (response.isSuccess()) {
						// 登录了 显示代金券
						String info = response.body;
						CommonResponse commonResp = JSON.parseObject(info, CommonResponse.class);
						// 获取代金券集合
						List<BonusItem> bonusItems = JSON.parseArray(commonResp.getItems(), BonusItem.class);
						
						// An empty list leaves the popup hidden; each successful response builds a
						// new adapter instead of adding to the old one.
						if (bonusItems.size() > 0) {
							loggedActivityLayout.setVisibility(View.VISIBLE);
							
							loggedActivityLayout.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
								}
							});
							
							redEnvelopeAdapter = new AlmostExpiredBonusAdapter(getActivity());
							redEnvelopeAdapter.addItems(bonusItems);
							redEnvelopeList.setAdapter(redEnvelopeAdapter);
							
							checkEnvelopeText.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = MyBonusListActivity.createIntent(getActivity(), "0", null, false);
									startActivity(intent);
								}
							});
							
							loggedCloseButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									loggedActivityLayout.setVisibility(View.GONE);
								}
							});
						}
					}
				}
			});
		}
	}
	
	/**
	 * When is_show is "1", it stores icon_url as sPrimaryText and, if present, go_url and go_type
	 * in the other statics; otherwise it clears sPrimaryText. A key that is absent leaves the
	 * previous static value in place, and both branches call show on MainActivity's manager,
	 * differing only in the values it finds.
	 */
	public void loadFloatIcon() {
		NetWebManager.getInstance().request("iconshow/iconshow", null, true, new NetWebManager.ResponseCallback() {
			
			@Override
			public void onResponse(ApiResponse response) {
				if (response.isSuccess()) {
					// 获取是否需要显示
					CommonResponse commonResp = JSON.parseObject(response.body, CommonResponse.class);
					JSONObject json = JSON.parseObject(commonResp.getItems());
					
					// A missing is_show key makes getString return null, so the equals call
					// throws.
					if (json.getString("is_show").equals("1")) {
						String pic_url = json.getString("icon_url");
						if (json.containsKey("go_url")) {
							FloatWindowManager.sSecondaryText = json.getString("go_url");
						}
						if (json.containsKey("go_type")) {
							FloatWindowManager.sDefaultText = json.getString("go_type");
						}
						
						FloatWindowManager.sPrimaryText = pic_url;
						
						((MainActivity)getActivity()).floatViewManager.show();
					} else {
						FloatWindowManager.sPrimaryText = "";
						// 未显示 
						((MainActivity)getActivity()).floatViewManager.show();
					}
				}
			}
		});
	}

	public void loadUnreadMessages() {
		AppUtils.loadUnreadMessageCount(getActivity(),new Callback<MessageNum>() {

			@Override
			public void onResult(MessageNum num) {
				// The count is stored app-wide before the dot is updated, so other screens read
				// the same value.
				LCApplication.setMessageNum(num);
				updateMessageNum(num);
			}
		});
	}

	/**
	 * @brief 显示用户协议或者升级提示
	 * 如果用户协议没处理，显示用户协议。否则显示升级的提示
	 */
	public void showUserDealOrUpdate() {
		// 如果还没有提示过用户协议，提示用户
		if (!GlobalSettings.getInstance().getBoolean(
				"has_warned_user_deal", false)
				&& LCApplication.isLoggedIn()) {
			// The agreement dialog appears only for a logged-in user whose has_warned_user_deal
			// flag is still false; on that path neither the update check nor the activity/envelope
			// popup runs here.
			CustomDialogFragment dialogFragment = CustomDialogFragment
					.newInstance(16);
			FragmentTransaction transact = getFragmentManager().beginTransaction();
			transact.setTransition(4097);
			dialogFragment.show(transact, "custom_user_deal");
		} else {
			// An updateType of 0, or any value other than 1 and 2, goes on to
			// loadActivityOrEnvelopes; types 1 and 2 pass the prompt and url to MainActivity's
			// dialog, differing only in the boolean flag, and skip the popup.
			AppUtils.checkAppUpdate(getActivity(), new Callback<JSONObject>() {
				@Override
				public void onResult(JSONObject ret) {
					// getInteger returns an Integer that is unboxed here, so a response without
					// updateType throws.
					int type = ret.getInteger("updateType");
					if (type == 0) {
						loadActivityOrEnvelopes();
					} else {
						String url = ret.getString("updateUrl");
						String prompt = ret
								.getString("updatePrompt");
						if (type == 1) {
							((MainActivity) getActivity())
									.showLoadingDialog(prompt, url,
											true);
						} else if (type == 2) {
							((MainActivity) getActivity())
									.showLoadingDialog(prompt, url,
											false);
						} else {
							// 其他类型
							loadActivityOrEnvelopes();
						}
					}
				}
			});
		}
	}

	/**
	 * 跳转到商城首页
	 */
	public void selectShopTab() {
		switchTab(0);
	}

	public void onLogout() {
		// 清空消息
		LCApplication.setMessageNum((MessageNum) null);
		// Called directly with 0 because the message count was just set to null and
		// updateMessageNum would dereference it.
		updateUnreadPoint(0);

		if (selfFragment != null)
			selfFragment.refreshAfterLogout();
		// 登出的时候清除购物车
		if (cartFragment != null)
			cartFragment.clearCart();
		
		// Runs last so the badge is recomputed after the cart fragment has been cleared.
		refreshCartCount();
	}

	// 同步本地购物车到服务器
	public void syncCartOnLogin() {		
		// 刷新个人页
		if (selfFragment != null)
			selfFragment.refreshAfterLogin();
		// 登陆后自动切换到首页
		switchTab(0);
		// switchTab(0) has created shopFragment, or it was already the current tab, so no null
		// check is needed here.
		shopFragment.showActivityBanner(null, View.GONE);
		// A non-empty offline cart is sent as one merged cart_array string; on success the local
		// cart is emptied and the server's cart is shown in CartFragment and broadcast as the
		// cart_items extra, while on failure the local cart stays in place and the error message
		// is toasted.
		List<CartGood> cartList = AppUtils.loadCartList();
		if (cartList.size() > 0) {

			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("cart_array",
					CartGood.getMergeCartOfflineString(cartList));
			
			// active_code is sent only when activeCode is non-empty.
			if (!TextUtils.isEmpty(NetWebManager.activeCode))
				params.put("active_code", NetWebManager.activeCode);
			
			// 提交到服务器
			NetWebManager.getInstance().request("cart/newAddCart",
					params, false, new NetWebManager.ResponseCallback() {

						@Override
						public void onResponse(ApiResponse response) {
							if (response.isSuccess()) {
								CartListModel cartModel = JSON
										.parseObject(JSON.parseObject(response.body,
												CommonResponse.class)
												.getItems(),
												CartListModel.class);
								// 成功情况下清空本地购物车
								AppUtils.saveCartList(null);
								
								// 同步到服务器成功清空之后，将返回的购物车数据刷新到界面
								if (cartFragment != null) {
									cartFragment.showCartList(cartModel);
								}
								
								Intent intent = new Intent(
										"com.velbelio.intent.action.cartrefresh");
								intent.putExtra("cart_items", cartModel);
								LCApplication.getLocalBroadcastManager()
										.sendBroadcast(intent);
							} else {
								ToastUtil.showToast(getActivity(),
										response.error.message);
							}
						}
					});

		} else {
			// 本地购物车为空，直接刷新购物车
			if (cartFragment != null)
				cartFragment.refreshData();
			// This branch's broadcast carries no cart_items extra.
			Intent intent = new Intent("com.velbelio.intent.action.cartrefresh");
			LCApplication.getLocalBroadcastManager().sendBroadcast(intent);
		}
	}
	
	/**
	 * 切换tab
	 *
	 * @param index
	 */
	public void switchTab(int index) {
		// Re-tapping the tab already shown does nothing.
		if (currentIndex == index)
			return;

		bottomLayout.setVisibility(View.VISIBLE);

		LogUtil.logErrorMessage(TAG, "currentIndex=" + currentIndex);
		// Icons change only for 0 to 4; any other index reaches the default case of showFragment
		// and changes nothing but the bottom bar's visibility.
		if (index >= 0 && index < 5) {
			updateMenuIcons(index);
		}

		showFragment(index);
	}

	/**
	 * 刷新个人页的消息提示
	 */
	public void updateMessageNum(MessageNum num) {
		// num must not be null.
		updateUnreadPoint(num.getAmount());
	}
	
	public void refreshCartFragment() {
		if (cartFragment != null) {
			cartFragment.refreshData();
		}
	}

	public void updateUnreadPoint(int unreadCount) {
		// Any positive count shows the dot; zero or a negative value hides it.
		if (unreadCount > 0) {
			unreadPoint.setVisibility(View.VISIBLE);
		} else {
			unreadPoint.setVisibility(View.GONE);
		}
		
		if (selfFragment != null)
			selfFragment.updateMsgBadge();
	}

	/**
	 *	设置底栏图标和文字
	 */
	public void setupMenuItem(View menuItem) {
		TextView textView = (TextView) menuItem.findViewById(R.id.menu_btn_text);
		ImageView image = (ImageView) menuItem.findViewById(R.id.menu_btn);
		// Matched by view id, so layout order does not matter here, unlike updateMenuIcons, which
		// works by child position.
		switch (menuItem.getId()) {
		case R.id.shop_menuitem:
			textView.setText(R.string.menu_shop);
			image.setImageResource(R.drawable.shop);
			break;
		case R.id.category_menuitem:
			textView.setText(R.string.menu_discover);
			image.setImageResource(R.drawable.category);
			break;
		case R.id.topic_menuitem:
			textView.setText(R.string.every_day);
			image.setImageResource(R.drawable.mgz);
			break;
		case R.id.cart_menuitem:
			textView.setText(R.string.cart);
			image.setImageResource(R.drawable.cart);
			break;
		case R.id.self_menuitem:
			textView.setText(R.string.menu_myself);
			image.setImageResource(R.drawable.self);
		}
	}

	// 设置底栏图标
	private void updateMenuIcons(int index) {
		// Child position i selects both the view and its drawable, so bottomLayout's first five
		// children must be shop, category, topic, cart and self in that order.
		int i = 0;
		for (i = 0; i < 5; i++) {
			// 跳过当前图标
			if (index == i) {
				continue;
			}

			View item = bottomLayout.getChildAt(i);
			ImageView childView = (ImageView) item.findViewById(R.id.menu_btn);
			TextView textView = (TextView) item.findViewById(R.id.menu_btn_text);
			// Every tab except the selected one gets the plain drawable and the unselected text
			// color.
			textView.setTextColor(0xFFCCCCCC);
			switch (i) {
			case 0:
				childView.setImageResource(R.drawable.shop);
				break;
			case 1:
				childView.setImageResource(R.drawable.category);
				break;
			case 2:
				childView.setImageResource(R.drawable.mgz);
				break;
			case 3:
				childView.setImageResource(R.drawable.cart);
				break;
			case 4:
				childView.setImageResource(R.drawable.self);
				break;
			default:
				break;
			}
		}
		
		// The selected tab gets the "_selected" drawable and the darker text color.
		ImageView childView = (ImageView) bottomLayout.getChildAt(index)
				.findViewById(R.id.menu_btn);
		TextView textView = (TextView) bottomLayout.getChildAt(index).findViewById(R.id.menu_btn_text);
		textView.setTextColor(0xFF333333);
		switch (index) {
		case 0:
			childView.setImageResource(R.drawable.shop_selected);
			break;
		case 1:
			childView.setImageResource(R.drawable.category_selected);
			break;
		case 2:
			childView.setImageResource(R.drawable.mgz_selected);
			break;
		case 3:
			childView.setImageResource(R.drawable.cart_selected);
			break;
		case 4:
			childView.setImageResource(R.drawable.self_selected);
			break;
		default:
			break;
		}
		// Re-read from the fifth child, the self tab, on every call, so it points at the dot in
		// the current view hierarchy.
		unreadPoint = (ImageView) bottomLayout.getChildAt(4).findViewById(R.id.unread_point);
	}

	@Override
	public void onClick(View view) {
		// The ids map to the same 0 to 4 order that updateMenuIcons and showFragment use.
		switch (view.getId()) {
		case R.id.shop_menuitem:
			switchTab(0);
			break;

		case R.id.category_menuitem:
			switchTab(1);
			break;

		case R.id.topic_menuitem:
			switchTab(2);
			break;

		case R.id.cart_menuitem:
			switchTab(3);
			break;

		case R.id.self_menuitem:
			switchTab(4);
			break;
		}
	}

	/**
	 * 在Fragment中刷新个人中心界面
	 */
	public void refreshSelfFragment() {
		if (selfFragment != null)
			selfFragment.refreshAvatarAndName();
	}

	/**
	 * Each case hides the current tab's fragment, then either adds the target under a tag on its
	 * first visit or shows the existing one, in one transaction committed with commitNow. For tabs
	 * 0 to 2, an exception from the commit is caught and currentIndex stays unchanged; for tabs 3
	 * and 4 it propagates to the caller.
	 */
	void showFragment(int position) {
		transaction = childFragmentManager.beginTransaction();

		switch (position) {
		case 0:
			// With currentIndex at -1, nothing is hidden. For example, going from 0 to 3 hides
			// shopFragment and adds cartFragment on its first visit.
			hideCurrentFragment(transaction);
			if (shopFragment == null) {
				shopFragment = new ShopWholeFragment();
			LogUtil.logDebugMessage(TAG, "add");
				transaction.add(R.id.base_layout_mainContent,
						shopFragment, "shop_fragment");
			} else {
				LogUtil.logDebugMessage(TAG, "show");
				transaction.show(shopFragment);
			}
			try {
				transaction.commitNow();
			} catch (Exception e) {
				break;
			}

			currentIndex = 0;
			break;

		case 1:
			hideCurrentFragment(transaction);
			if (categoryFragment == null) {
				categoryFragment = new ShopCategoryBrandFragment();
				transaction.add(R.id.base_layout_mainContent,
						categoryFragment, "shop_category_brand_fragment");
			} else {
				transaction.show(categoryFragment);
			}
			try {
				transaction.commitNow();
			} catch (Exception e) {
				break;
			}
			currentIndex = 1;
			break;

		case 2:
			hideCurrentFragment(transaction);
			if (topicFragment == null) {
				topicFragment = new TopicFragment();
				transaction.add(R.id.base_layout_mainContent,
						topicFragment, "topic_fragment");
			} else {
				transaction.show(topicFragment);
			}
			try {
				transaction.commitNow();
			} catch (Exception e) {
				break;
			}
			currentIndex = 2;
			break;

		case 3:
			hideCurrentFragment(transaction);
			if (cartFragment == null) {
				cartFragment = new CartFragment();
				transaction.add(R.id.base_layout_mainContent,
						cartFragment, "cart_fragment");
			} else {
				// Only a re-shown cart is refreshed here; a newly added one is not.
				transaction.show(cartFragment);
				// 重新显示的时候同步一下购物车
				cartFragment.refreshData();
			}
			transaction.commitNow();
			currentIndex = 3;
			break;

		case 4:
			hideCurrentFragment(transaction);
			if (!LCApplication.isLoggedIn()) {

			}
			if (selfFragment == null) {
				selfFragment = new SelfFragment();
				transaction.add(R.id.base_layout_mainContent,
						selfFragment, "self_fragment");
			} else {
				transaction.show(selfFragment);
			}
			transaction.commitNow();
			currentIndex = 4;
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the fragment matching currentIndex; that field is non-null because currentIndex is set
	 * only after its fragment was created, and -1 or any other value hides nothing.
	 */
	private void hideCurrentFragment(FragmentTransaction transaction) {
		switch (currentIndex) {
		case 0:
			transaction.hide(shopFragment);
			break;
		case 1:
			transaction.hide(categoryFragment);
			break;
		case 2:
			transaction.hide(topicFragment);
			break;
		case 3:
			transaction.hide(cartFragment);
			break;
		case 4:
			transaction.hide(selfFragment);
			break;
		}
	}
}
