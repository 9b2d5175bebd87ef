/*
 * Shows one shop item. The Good comes from the static pendingGood hand-off, or else is built from
 * the good_id extra. Any copy stored in the local database is painted first, and then the detail
 * is fetched from the server, saved and painted again through showGood. Prices come from the first
 * SKU with stock, and that SKU is also handed to SkuSelectActivity for cart or direct purchase. A
 * second title bar slides in over an overlay, and barBusy blocks new toggles until the running
 * animation ends; its buttons pass user and product maps to the mechat library, open the cart, or
 * show a share popup whose results are toasted in handleMessage.
 */
package com.velbelio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.db.LCDBManager;
import com.velbelio.fragment.LoadingFragment;
import com.velbelio.manager.ApiClient;
import com.velbelio.manager.ColorManager;
import com.velbelio.manager.RequestCallback;
import com.velbelio.model.Good;
import com.velbelio.model.SkuInv;
import com.velbelio.util.LogUtil;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.widget.MyGallery;
import com.velbelio.widget.PageIndicator;
import com.velbelio.widget.ShareSelectPopupWindow;
import com.mechat.mechatlibrary.a_2;
import com.mechat.mechatlibrary.c.h;
import com.mechat.mechatlibrary.c_2;
import com.mechat.mechatlibrary.d_2;
import com.mechat.mechatlibrary.e_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopGoodDetailActivity extends BaseSlidingActivity implements Handler.Callback,
		OnClickListener {

	/**
	 * Raw good_id extra; used only to build an id-only Good when no hand-off was set.
	 */
	private String goodId;
	// 由调用方在启动前设置，onCreate 中取走并清空
	public static Good pendingGood;

	/**
	 * The good on screen; showCachedGood and showGood replace it with each copy they paint, so
	 * later clicks act on the newest data.
	 */
	private Good good;

	private MyGallery gallery;
	private BaseAdapter galleryAdapter;
	/**
	 * Backing list read by the gallery adapter; showGalleryImages clears and refills it in place,
	 * so the adapter instance never changes.
	 */
	private List<String> galleryImages = new ArrayList<String>();
	private PageIndicator pageIndicator;

	private DisplayImageOptions displayOptions;

	private TextView likedCountView;
	private TextView priceView;
	private TextView originPriceView;
	private TextView userNameView;
	private TextView goodsNameView;
	private TextView goodsDescView;
	private TextView brandNameView;
	private TextView promotionMsgView;
	private TextView soldOutView;
	private ImageView userImage;
	private View moreBrandLayout;
	private TextView moreBrandTitleView;
	private ImageView brandImage;

	private ImageView likeImage;

	/**
	 * True while a title-bar slide animation runs; toggleTitleBar ignores taps until an animation
	 * listener resets it.
	 */
	private boolean barBusy = false;

	private LayoutInflater inflater;

	/**
	 * Both price strings are reset to empty at the start of each paint, so a discount from an
	 * earlier copy of the good never leaks into the next one.
	 */
	private String discountPrice = "";
	private String skuPrice = "";
	/**
	 * First in-stock SKU found by showGood; stays null until such a SKU is seen, and is handed to
	 * SkuSelectActivity as is.
	 */
	private SkuInv selectedSku = null;

	private void setBusy(boolean busy) {
		barBusy = busy;
	}

	@Override
	public boolean canSlide() {
		return false;
	}

	/**
	 * Requests the detail by the current good's id, which may by now be the cached copy adopted in
	 * showCachedGood. On success the result is stored before it is shown, so the next visit can
	 * paint it from the database at once. Failures other than BAD_TOKEN produce no feedback and
	 * leave the cached or preview content on screen.
	 */
	private void loadGoodDetail() {
		ApiClient.getInstance(this).getGoodDetail(good.getGoodsId(), new RequestCallback() {

			@Override
			public void success(Object result) {
				saveAndShow((Good) result);
			}

			@Override
			public void failure(ApiClient.ApiError error, String errorMsg) {
				if (error == ApiClient.ApiError.BAD_TOKEN) {
					onBadToken();
				}
			}

			public void saveAndShow(Good loadingGood) {
				// 先存入本地数据库
				LCDBManager.getInstance().saveGood(loadingGood);
				showGood(loadingGood);
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogFragment = LoadingFragment.newInstance(10);

		goodId = getIntent().getStringExtra("good_id");

		// The static hand-off is cleared right after reading, so a later launch without a fresh
		// assignment does not pick up this good.
		good = pendingGood;
		pendingGood = null;

		// With no hand-off only the id is known and the name stays empty, which showCachedGood and
		// updateLikeState treat as nothing to show yet.
		if (good == null) {
			good = new Good();
			good.setGoodsId(goodId);
		}

		// Options for the brand logo and the owner avatar. The post-processor crops 1/18 off each
		// edge and keeps the centre 8/9 before rounding: a 180x180 bitmap starts at 10,10 and
		// keeps 160x160. The options are built before initViews because showCachedGood may call
		// showGood, which uses them.
		displayOptions = new DisplayImageOptions.Builder().showStubImage(com.velbelio.R.drawable.demo_people)
				.showImageForEmptyUri(com.velbelio.R.drawable.demo_people)
				.showImageOnFail(com.velbelio.R.drawable.demo_people)
				.displayer(new RoundedBitmapDisplayer(AppUtils.dpToPx(this, 44.0F)))
				.cacheInMemory(true).cacheOnDisc(true)
				.postProcessor(new BitmapProcessor() {

					@Override
					public Bitmap process(Bitmap bitmap) {
						return Bitmap.createBitmap(bitmap, bitmap.getWidth() / 18,
								bitmap.getHeight() / 18, bitmap.getWidth() * 8 / 9,
								bitmap.getHeight() * 8 / 9);
					}
				}).build();

		slideInAnimation = AnimationUtils.loadAnimation(this, com.velbelio.R.anim.slide_in_top);
		slideOutAnimation = AnimationUtils.loadAnimation(this, com.velbelio.R.anim.slide_out_top);

		// Both listeners clear barBusy when their animation ends. The slide-out listener also sets
		// the bar to GONE only at the end, so the slide stays visible.
		slideInAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setBusy(false);
			}
		});

		slideOutAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				secondTitleBar.setVisibility(View.GONE);
				setBusy(false);
			}
		});

		// The layout must be set before initViews, because every findViewById there reads it.
		setContentView(com.velbelio.R.layout.item_shop_detail_layout);
		setTitle(com.velbelio.R.string.good_detail);
		setRightIcon(com.velbelio.R.drawable.actionbar_navigation_ellipsis);

		// The Handler takes this activity as its callback, so messages sent to it arrive in
		// handleMessage on the thread running onCreate.
		handler = new Handler(this);

		inflater = getLayoutInflater();

		// initViews paints any cached copy; loadGoodDetail then repaints with server data when it
		// arrives.
		initViews();

		loadGoodDetail();
		setLeftIcon(com.velbelio.R.drawable.actionbar_navigation_back);

		MobclickAgent.onEvent(getApplicationContext(), "shop_good_detail");
	}

	private LoadingFragment dialogFragment;

	private LoadingFragment noticeFragment;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case com.velbelio.R.id.item_detail_userImage:
			// The second argument is true only when isDaren is "1"; the avatar gets this listener
			// only in that case, inside showGood.
			AppUtils.openUserActivity(this, good.getOwnerId(), "1".equals(good.getIsDaren()));
			break;
		case com.velbelio.R.id.love_layout:
			if (LCApplication.isLoggedIn()) {
				// The toggle request is sent with the state before the tap, then the view and
				// local flag flip. Example: liked "0" and count text "12" give the like_big image,
				// "13", and liked "1".
				boolean liked = "1".equals(good.getLiked());
				AppUtils.toggleLike(ShopGoodDetailActivity.this, liked, good.getGoodsId());
				if (liked) {
					updateLikeState(false, true);
				} else {
					updateLikeState(true, true);
				}
				good.setLiked(liked ? "0" : "1");
			} else {
				AppUtils.openLogin(this);
			}
			break;
		case com.velbelio.R.id.into_cart:
			if (good != null) {
				// Only ableBuy 1 opens the SKU picker; is_intocart true means add to cart, false
				// means buy now.
				if (good.getAbleBuy() == 1) {
					Intent intent = new Intent(this, SkuSelectActivity.class);
					intent.putExtra("is_intocart", true);
					// The same static hand-off pattern as pendingGood; selectedSku is null if no
					// in-stock SKU has been painted.
					SkuSelectActivity.pendingGood = good;
					SkuSelectActivity.pendingSkuInv = selectedSku;
					startActivity(intent);
				} else {
					// The note is set only when the fragment is first built, so later taps show
					// the note of the good at that moment.
					if (null == noticeFragment) {
						noticeFragment = LoadingFragment.newInstance(5);
						noticeFragment.setMessage(good.getAbleBuyNote());
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					noticeFragment.show(ft, "custom_loading_fragment");
				}
			}
			break;
		case com.velbelio.R.id.buy_directly:
			if (good != null) {
				if (good.getAbleBuy() == 1) {
					Intent intent = new Intent(this, SkuSelectActivity.class);
					intent.putExtra("is_intocart", false);
					SkuSelectActivity.pendingGood = good;
					SkuSelectActivity.pendingSkuInv = selectedSku;
					startActivity(intent);
				} else {
					if (null == noticeFragment) {
						noticeFragment = LoadingFragment.newInstance(5);
						noticeFragment.setMessage(good.getAbleBuyNote());
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					noticeFragment.show(ft, "custom_loading_fragment");
				}
			}
			break;
		case com.velbelio.R.id.overlay:
			// Tapping the overlay is the way to close the open title bar without choosing an
			// action.
			toggleTitleBar();
			break;
		case com.velbelio.R.id.pm_layout:
			// The bar is open when these buttons can be tapped, so each toggle here starts closing
			// it.
			toggleTitleBar();
			if (LCApplication.isLoggedIn()) {
				// Logged-in users get a user map (the user id is sent under both appUserName and
				// appUserId, plus nickname and email) and a product map keyed ware_id. Both go to
				// the mechat library with a callback; its one-string overload shows a failure
				// toast.
				d_2 mecConfig = new d_2(this);
				mecConfig.a(true);
				mecConfig.b(true);
				e_2 mecUser = new e_2();
				Map<String, String> user = new HashMap<String, String>();
				user.put("appUserName", LCApplication.getCurrentUser().getUserId());
				user.put("appNickName", LCApplication.getCurrentUser().getNickname());
				user.put("appUserId", LCApplication.getCurrentUser().getUserId());
				user.put("email", LCApplication.getCurrentUser().getEmail());
				Map<String, String> product = new HashMap<String, String>();
				product.put("ware_id", good.getGoodsId());
				mecUser.a(this, user, product, new h() {

					@Override
					public void a(String st) {
						ToastUtil.showToast(ShopGoodDetailActivity.this, "获得用户信息失败");
					}

					@Override
					public void a() {
						c_2 myNewFragment = new c_2();
						a_2.a().f();
						a_2.a().a(myNewFragment);
					}
				});
			} else {
				AppUtils.openLogin(this);
			}
			break;
		case com.velbelio.R.id.cart_layout:
			toggleTitleBar();
			startActivity(new Intent(this, CartActivity.class));
			break;
		case com.velbelio.R.id.share_layout:
			toggleTitleBar();
			// A new popup is made on each tap and kept in sharePopup, so shareClickListener can
			// dismiss it.
			sharePopup = new ShareSelectPopupWindow(this, shareClickListener);
			sharePopup.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Chooses show or hide from whether the bar is GONE. Showing makes the bar and overlay visible
	 * before sliding in. Hiding drops the overlay at once, and the bar itself waits for the
	 * slide-out listener to set it GONE.
	 */
	private void toggleTitleBar() {
		if (!barBusy) {
			setBusy(true);
			if (secondTitleBar.getVisibility() == View.GONE) {
				secondTitleBar.setVisibility(View.VISIBLE);
				secondTitleBar.startAnimation(slideInAnimation);
				overlayView.setVisibility(View.VISIBLE);
			} else {
				secondTitleBar.startAnimation(slideOutAnimation);
				overlayView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The bar and overlay start GONE, which toggleTitleBar reads as closed.
	 */
	private void initTitleBar() {
		pmImage = (ImageView) findViewById(R.id.second_title_pm_img);
		cartImage = (ImageView) findViewById(R.id.second_title_cart_img);
		shareImage = (ImageView) findViewById(R.id.second_title_share_img);

		pmImage.setImageResource(R.drawable.second_title_pm0);
		cartImage.setImageResource(R.drawable.second_title_cart0);
		shareImage.setImageResource(R.drawable.second_title_share0);

		pmLayout = findViewById(R.id.pm_layout);
		pmLayout.setOnClickListener(this);
		cartLayout = findViewById(R.id.cart_layout);
		cartLayout.setOnClickListener(this);
		shareLayout = findViewById(R.id.share_layout);
		shareLayout.setOnClickListener(this);

		secondTitleBar = findViewById(R.id.second_title_bar);
		secondTitleBar.setVisibility(View.GONE);
		overlayView = findViewById(R.id.overlay);
		overlayView.setVisibility(View.GONE);
		overlayView.setOnClickListener(this);
	}

	/**
	 * Binds every view and listener, then calls showCachedGood last, because that writes into the
	 * views found here.
	 */
	private void initViews() {
		initTitleBar();

		likedCountView = (TextView) findViewById(com.velbelio.R.id.item_detail_likedCount);
		priceView = (TextView) findViewById(com.velbelio.R.id.item_detail_price);
		originPriceView = (TextView) findViewById(com.velbelio.R.id.item_detail_origin_price);
		// The original price is drawn struck through and stays hidden until a positive discount is
		// shown.
		originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		originPriceView.setVisibility(View.GONE);
		userImage = (ImageView) findViewById(com.velbelio.R.id.item_detail_userImage);
		likeImage = (ImageView) findViewById(com.velbelio.R.id.item_detail_love);
		findViewById(com.velbelio.R.id.love_layout).setOnClickListener(this);

		gallery = (MyGallery) findViewById(com.velbelio.R.id.item_detail_gallery);
		userNameView = (TextView) findViewById(com.velbelio.R.id.item_detail_userName);
		goodsNameView = (TextView) findViewById(com.velbelio.R.id.item_detail_goodsName);
		goodsDescView = (TextView) findViewById(com.velbelio.R.id.item_detail_goodsDesc);

		brandNameView = (TextView) findViewById(com.velbelio.R.id.item_detail_brandname);
		moreBrandTitleView = (TextView) findViewById(com.velbelio.R.id.item_more_brand_goods_title);
		moreBrandLayout = findViewById(com.velbelio.R.id.more_brand_layout);
		brandImage = (ImageView) findViewById(com.velbelio.R.id.item_detail_brand_image);

		recReasonView = (TextView) findViewById(com.velbelio.R.id.item_detail_rec);

		brandNameTextView = (TextView) findViewById(com.velbelio.R.id.item_detail_brand_name);

		directBuyText = (TextView) findViewById(com.velbelio.R.id.bug_direct_text);

		afterSaleView = (TextView) findViewById(com.velbelio.R.id.after_sale);
		afterSaleView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent saleIntent = new Intent(ShopGoodDetailActivity.this,
						NoticeAfterSaleActivity.class);
				// Reads the good when the view is clicked, so it sends the id of whichever copy
				// was painted last.
				saleIntent.putExtra("good_id", good.getGoodsId());
				startActivity(saleIntent);
			}
		});

		intoCartView = findViewById(com.velbelio.R.id.into_cart);
		intoCartView.setOnClickListener(this);
		buyDirectlyView = findViewById(com.velbelio.R.id.buy_directly);
		buyDirectlyView.setOnClickListener(this);
		bottomActionBar = findViewById(com.velbelio.R.id.bottom_actionbar);
		soldOutView = (TextView) findViewById(com.velbelio.R.id.sold_out);

		pageIndicator = (PageIndicator) findViewById(com.velbelio.R.id.page_indicator);

		couponBlock = findViewById(R.id.coupon_block);
		promotionMsgView = (TextView) findViewById(R.id.promotionmsg);
		promotionImage = (ImageView) findViewById(R.id.promotion_img);

		shipRuleLayout = findViewById(R.id.ship_rule_layout);
		shipImage = (ImageView) findViewById(R.id.ship_image);
		shipHintView = (TextView) findViewById(R.id.ship_hint);

		shopTipTitleView = (TextView) findViewById(R.id.shop_tip_title);
		shopTipLayout = (LinearLayout) findViewById(R.id.shop_tip_layout);

		showCachedGood();
	}

	/**
	 * When the database holds a copy, it is painted through showGood and adopted as good, so
	 * loadGoodDetail requests by its id.
	 */
	private void showCachedGood() {
		discountPrice = "";
		skuPrice = "";

		// 先尝试显示本地缓存的商品数据
		// 之后再加载远端数据,存入数据库,再显示在界面
		Good dummyGood = LCDBManager.getInstance().getGood(good.getGoodsId());
		if (null != dummyGood) {
			showGood(dummyGood);
			good = dummyGood;
		} else {
			// 没有缓存时先用商品主图预览
			List<String> tempImage = new ArrayList<String>();
			// With no cached copy, the gallery previews only the main image until details arrive.
			tempImage.add(good.getGoodsImage());
			showGalleryImages(tempImage);
			// An id-only good has no name, so the preview image is all that is shown.
			if (good == null || TextUtils.isEmpty(good.getGoodsName())) {
				return;
			}
			// 详情尚未加载，先显示已有数据
			likedCountView.setText(good.getLikeCount());
			// Prices are prefixed with the fullwidth yen sign U+FFE5 and start in the default
			// color.
			priceView.setText("\uffe5" + good.getPrice());
			priceView.setTextColor(ColorManager.getInstance().getDefaultColor());
			originPriceView.setVisibility(View.GONE);
			if (null != good.getSkuInvList()) {
				
				boolean hasAmount = false;
				
				// Takes the first SKU with stock. Its discount counts only when non-empty and
				// above zero; a non-numeric discount string makes Double.valueOf throw. Example:
				// SKUs [amount 0], then [amount 3, discount "59", price "79"] show "¥59" with
				// "¥79" struck through.
				for (SkuInv sku : good.getSkuInvList()) {
					if (sku.getAmount() > 0) {
						hasAmount = true;
						if (!TextUtils.isEmpty(sku.getDiscountPrice())
								&& Double.valueOf(sku.getDiscountPrice()) > 0) {
							discountPrice = sku.getDiscountPrice();
						} 
						skuPrice = sku.getPrice();
						break;
					}
				}

				// When no SKU has stock, the good-level price set above stays.
				if (hasAmount) {
					if (!TextUtils.isEmpty(discountPrice)) {
						priceView.setText("\uffe5" + discountPrice);
						originPriceView.setVisibility(View.VISIBLE);
						originPriceView.setText("\uffe5" + skuPrice);
					} else {
						priceView.setText("\uffe5" + skuPrice);
					}
				} 
			}
		}
	}

	private LinearLayout shopTipLayout;
	private TextView shopTipTitleView;

	private ImageView shipImage;
	private TextView shipHintView;

	private View shipRuleLayout;
	private View couponBlock;
	private ImageView promotionImage;

	private TextView afterSaleView;

	/**
	 * Paints a full Good and adopts it as this.good. It runs for the database copy and again for
	 * the server result, so each call resets the prices and rebuilds the tip rows instead of
	 * appending to them.
	 */
	protected void showGood(Good dummyGood) {
		boolean hasAmount = false;
		
		detailLoaded = true;

		discountPrice = "";
		skuPrice = "";

		// An empty or null image list falls back to the main image alone.
		if (dummyGood.getImagesItem() != null && dummyGood.getImagesItem().size() > 0) {
			showGalleryImages(dummyGood.getImagesItem());
		} else {
			List<String> tempImage = new ArrayList<String>();
			tempImage.add(dummyGood.getGoodsImage());
			showGalleryImages(tempImage);
		}

		likedCountView.setText(dummyGood.getLikeCount());
		priceView.setText("\uffe5" + dummyGood.getPrice());
		// Html.fromHtml renders any markup in the name instead of showing tags.
		goodsNameView.setText(Html.fromHtml(dummyGood.getGoodsName()));
		goodsDescView.setText(dummyGood.getGoodsDesc());
		likedCountView.setText(dummyGood.getLikeCount());
		// 有品牌信息时显示品牌入口
		if (dummyGood.getBrandItem() != null) {
			brandNameView.setText(dummyGood.getBrandItem().getBrandName());
			brandNameTextView.setText(dummyGood.getBrandItem().getBrandName());
			moreBrandTitleView.setVisibility(View.VISIBLE);
			moreBrandLayout.setVisibility(View.VISIBLE);
			// The listener captures dummyGood, so it opens the brand of the good painted by this
			// call.
			moreBrandLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent moreBrandIntent = new Intent(ShopGoodDetailActivity.this,
							BrandGoodsActivity.class);
					moreBrandIntent.putExtra("brand_info", dummyGood.getBrandItem());
					startActivity(moreBrandIntent);
				}
			});
			ImageLoader.getInstance().displayImage(dummyGood.getBrandItem().getBrandLogo(),
					brandImage, displayOptions);
		} else {
			moreBrandTitleView.setVisibility(View.GONE);
			moreBrandLayout.setVisibility(View.GONE);
		}
		// 达人显示本人信息，否则显示官方信息
		if ("1".equals(dummyGood.getIsDaren())) {
			ImageLoader.getInstance().displayImage(dummyGood.getOwnerImage(), userImage,
					displayOptions);
			userNameView.setText(dummyGood.getOwnerName());
			userImage.setOnClickListener(this);
		} else {
			userImage.setImageResource(R.drawable.velbelio_logo_80);
			userNameView.setText("好物铺");
		}
		if (TextUtils.isEmpty(dummyGood.getRecReason())) {
			recReasonView.setVisibility(View.GONE);
		} else {
			recReasonView.setText(dummyGood.getRecReason());
			recReasonView.setVisibility(View.VISIBLE);
		}
		if (null != dummyGood.getPromotionInfo()) {
			// 有促销信息
			couponBlock.setVisibility(View.VISIBLE);
			promotionMsgView.setText(dummyGood.getPromotionInfo().getPromotionNoteDetail());
			ImageLoader.getInstance().displayImage(dummyGood.getPromotionInfo().getPromotionImgUrl(),
					promotionImage, LCApplication.getDefaultImageOptions());
		} else {
			couponBlock.setVisibility(View.GONE);
		}

		if (null != dummyGood.getGoodGuide()) {
			shopTipTitleView.setText(dummyGood.getGoodGuide().getTitle());
			shopTipLayout.removeAllViews();
			// Each newline-separated line becomes one inflated row: "Fit\nWash cold" gives two
			// rows. removeAllViews above keeps a second paint from doubling them.
			String[] tipStrings = dummyGood.getGoodGuide().getContent().split("\n");
			for (String tipString : tipStrings) {
				LinearLayout tipItem = (LinearLayout) inflater
						.inflate(R.layout.shop_tip_item, null);
				TextView tipView = (TextView) tipItem.findViewById(R.id.shop_tip);
				tipView.setText(tipString);
				shopTipLayout.addView(tipItem);
			}
		} else {
			shopTipTitleView.setVisibility(View.GONE);
			shopTipLayout.setVisibility(View.GONE);
		}

		directBuyText.setTextColor(ColorManager.getInstance().getDefaultColor());

		// Sets only the icon; the count shown just above is already the server's value.
		setLikedState("1".equals(dummyGood.getLiked()));

		this.good = dummyGood;
		originPriceView.setVisibility(View.GONE);
		// Same first-in-stock rule as showCachedGood, and the chosen SKU is remembered for the
		// purchase buttons.
		if (dummyGood.getSkuInvList() != null) {
			for (SkuInv sku : dummyGood.getSkuInvList()) {
				// 取第一个有库存的规格显示
				if (sku.getAmount() > 0) {
					hasAmount = true;
					if (!TextUtils.isEmpty(sku.getDiscountPrice())
							&& Double.valueOf(sku.getDiscountPrice()) > 0) {
						discountPrice = sku.getDiscountPrice();
						
					}
					skuPrice = sku.getPrice();
					selectedSku = sku;
					break;
				}
			}

			// The bottom bar appears whenever a SKU list exists. The buy buttons show when any SKU
			// has stock; otherwise only the sold-out label shows.
			bottomActionBar.setVisibility(View.VISIBLE);
			if (hasAmount) {
				soldOutView.setVisibility(View.GONE);
				intoCartView.setVisibility(View.VISIBLE);
				buyDirectlyView.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(discountPrice)) {
					priceView.setText("\uffe5" + discountPrice);
					originPriceView.setVisibility(View.VISIBLE);
					// Here the struck-through price is the good-level price, not the SKU price.
					originPriceView.setText("\uffe5" + dummyGood.getPrice());
				} else {
					priceView.setText("\uffe5" + skuPrice);
				}

			} else {
				intoCartView.setVisibility(View.GONE);
				buyDirectlyView.setVisibility(View.GONE);
				soldOutView.setVisibility(View.VISIBLE);
			}
		}

		// The ship rule block is only made visible here; a good without a rule leaves it as it
		// was.
		if (dummyGood.getGoodShipRule() != null) {
			shipRuleLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(dummyGood.getGoodShipRule().getShipImgUrl(),
					shipImage, LCApplication.getDefaultImageOptions());
			shipHintView.setText(dummyGood.getGoodShipRule().getShipHint());
		}
	}

	/**
	 * Does nothing before details with a name are present. Otherwise it swaps the icon and, when
	 * asked, moves the count by one from the number currently shown.
	 */
	private void updateLikeState(boolean liked, boolean needChangeCount) {
		if (null == good || TextUtils.isEmpty(good.getGoodsName())) {
			return;
		}
		if (liked) {
			likeImage.setImageResource(com.velbelio.R.drawable.like_big);
			if (needChangeCount) {
				// The count is read back from the TextView text, so it must already hold a plain
				// integer, which showGood sets from getLikeCount.
				int likeCount = Integer.valueOf(likedCountView.getText().toString());
				likedCountView.setText("" + (likeCount + 1));
			}
		} else {
			likeImage.setImageResource(com.velbelio.R.drawable.like_not_big);
			if (needChangeCount) {
				int likeCount = Integer.valueOf(likedCountView.getText().toString());
				likedCountView.setText("" + (likeCount - 1));
			}
		}
	}

	/**
	 * Sets only the icon, for painting a state the server already counted.
	 */
	private void setLikedState(boolean liked) {
		updateLikeState(liked, false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * A null list is ignored. The adapter is built once with square items as wide as the screen;
	 * later calls only swap the list, reset the listeners, and restart at page 0.
	 */
	public void showGalleryImages(List<String> images) {
		if (images == null) {
			return;
		}
		final int imageSize = AppUtils.getScreenWidth(this);

		if (galleryAdapter == null) {
			galleryAdapter = new BaseAdapter() {
				private Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(imageSize,
						imageSize);

				@Override
				public int getCount() {
					return galleryImages.size();
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				// Reuses the recycled ImageView when given one; otherwise it builds one with the
				// shared square layout params.
				public View bindItem(int position, String url, View convertView) {
					ImageView itemView;
					if (convertView == null) {
						itemView = new ImageView(ShopGoodDetailActivity.this);
						itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						itemView.setLayoutParams(layoutParams);
						LogUtil.logDebug("gallery", "width=" + imageSize);
					} else {
						itemView = (ImageView) convertView;
					}
					ImageLoader.getInstance().displayImage(url, itemView, LCApplication.getDefaultImageOptions());
					return itemView;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View itemView = null;
					if (galleryImages.size() > 0) {
						// Wraps the position into the list range before reading the URL; with an
						// empty list no view is built.
						position = position % galleryImages.size();
						itemView = bindItem(position, galleryImages.get(position), convertView);
					}
					return itemView;
				}
			};

			gallery.setAdapter(galleryAdapter);
		}

		// The list is refilled in place and the adapter notified, because the adapter reads
		// galleryImages directly.
		galleryImages.clear();
		galleryImages.addAll(images);

		galleryAdapter.notifyDataSetChanged();
		gallery.setFadingEdgeLength(0);
		gallery.setSelection(0);
		// Tapping any image calls onBackPressed.
		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onBackPressed();
			}
		});
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the page dots on the selected image; setPageCount below resizes them to
				// the new list.
				pageIndicator.setCurrentPage(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		pageIndicator.setPageCount(images.size());
		pageIndicator.setCurrentPage(0);
	}

	@Override
	public void onDestroy() {
		// Drops the reference to the good before the base class tears down.
		good = null;
		super.onDestroy();
	}

	@Override
	public boolean canSwipeBack() {
		return false;
	}

	@Override
	public void onSlideOpened() {
		// An opened slide toggles the title bar; a closed slide finishes the activity.
		toggleTitleBar();
	}

	@Override
	public void onSlideClosed() {
		finish();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case 1: {
			ToastUtil.showToast(this, "分享成功");
			break;
		}
		case 2: {
			// Code 2 expects a Throwable in obj, whose message is appended.
			ToastUtil.showToast(this, "分享失败 原因" + ((Throwable) msg.obj).getMessage());
			break;
		}
		case 3: {
			ToastUtil.showToast(this, " 已取消分享");
			break;
		}
		case 4: {
			ToastUtil.showToast(this, getString(R.string.no_wechat));
			break;
		}
		}
		return false;
	}

	private Handler handler;

	private ShareSelectPopupWindow sharePopup;

	/**
	 * Logs a share event and dismisses the popup, then starts a LoadingFragment for the tapped
	 * platform. It hands over the current good and this activity's handler, whose messages
	 * handleMessage turns into toasts.
	 */
	private OnClickListener shareClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			MobclickAgent.onEvent(getApplicationContext(), "share");
			sharePopup.dismiss();
			switch (view.getId()) {
			case R.id.btn_share_to_weixinfriends: {
				LoadingFragment loadingFragment = LoadingFragment
						.newInstance(2);
				loadingFragment.setGood(good);
				loadingFragment.setHandler(handler);
				loadingFragment.setPlatform(Wechat.NAME);
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				loadingFragment.show(ft, "custom_loading_fragment");
				break;
			}
			case R.id.btn_share_to_weixincircle: {
				LoadingFragment loadingFragment = LoadingFragment
						.newInstance(2);
				loadingFragment.setGood(good);
				loadingFragment.setHandler(handler);
				loadingFragment.setPlatform(WechatMoments.NAME);
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				loadingFragment.show(ft, "custom_loading_fragment");
				break;
			}
			case R.id.btn_share_to_sinaweibo: {
				LoadingFragment loadingFragment = LoadingFragment
						.newInstance(2);
				loadingFragment.setGood(good);
				loadingFragment.setHandler(handler);
				loadingFragment.setPlatform(SinaWeibo.NAME);
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				loadingFragment.show(ft, "custom_loading_fragment");
				break;
			}
			case R.id.btn_share_to_qqweibo: {
				LoadingFragment loadingFragment = LoadingFragment
						.newInstance(2);
				loadingFragment.setGood(good);
				loadingFragment.setHandler(handler);
				loadingFragment.setPlatform(TencentWeibo.NAME);
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				loadingFragment.show(ft, "custom_loading_fragment");
				break;
			}
			}
		}
	};
	private View pmLayout;
	private View cartLayout;
	private View shareLayout;
	private View overlayView;

	private ImageView pmImage;
	private ImageView cartImage;
	private ImageView shareImage;

	private TextView directBuyText;

	private TextView brandNameTextView;

	private View buyDirectlyView;

	private View intoCartView;

	private View bottomActionBar;

	private TextView recReasonView;

	/**
	 * GONE means closed; toggleTitleBar and the slide-out listener both rely on this.
	 */
	private View secondTitleBar;

	private Animation slideInAnimation;

	private Animation slideOutAnimation;

	private int currentIndex = 1;

	/**
	 * Set to true by each showGood call, including the one that paints the database copy.
	 */
	private boolean detailLoaded = false;
}
