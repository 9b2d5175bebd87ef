/*
 * Shows the current scratch-card lottery from a JSON snapshot cached in GlobalSettings and lets a
 * logged-in user draw and scratch a card. onCreateView hides every result view, then
 * showCachedLottery fills in the prize details from the cache and picks one of three states. A
 * lottery that is already drawn shows its result directly. An undrawn one shows a tap area that
 * starts requestLuck. With no cache, loadLotteryList fetches and stores the lottery and then asks
 * the hosting LotteryActivity to refresh. The address field is shared by the cached-result path,
 * the fresh-draw path and onActivityResult, and it decides how the prize screen is opened.
 */
package com.velbelio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.activity.LotteryActivity;
import com.velbelio.activity.LotteryGoodActivity;
import com.velbelio.base.GlobalSettings;
import com.velbelio.base.LCApplication;
import com.velbelio.model.AddressModel;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.LotteryItem;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.view.GuaGuaKa;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TreeMap;

/**
 * Must be hosted by LotteryActivity, because several callbacks cast getActivity() to it to show or
 * dismiss the loading dialog and to refresh.
 */
public class NowLotteryFragment extends Fragment {

    private TextView prizeNameTv;
    private TextView priceTv;
    private ImageView coverImage;
    private TextView prizeDetailTv;
    private TextView ruleTitleTv;
    private TextView ruleDetailTv;

    /**
     * Parsed from the cache in showCachedLottery; requestLuck and the prize click handlers read
     * it, so it is set before the tap area is ever made visible.
     */
    private LotteryItem lotteryItem;
    /**
     * Tap target shown only while the current lottery has no draw result yet.
     */
    private View clickView;

    private GuaGuaKa scratchCard;
    private TextView peopleTimesTv;
    private ImageView realPrizeImage;
    private LinearLayout redLayout;
    private TextView redPriceTv;
    private TextView redTipTv;
    /**
     * Delivery address used when opening LotteryGoodActivity; filled from the cached result when
     * is_get is 1, or from that activity's result in onActivityResult.
     */
    private AddressModel address;
    /**
     * Set at the start of loadLotteryList and never cleared here, so a later showCachedLottery
     * with an empty cache does not fetch a second time.
     */
    private boolean lotteryRequested;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_now_week_lottery, null);
        prizeNameTv = (TextView) view.findViewById(R.id.prizes_intro_tv);
        prizeNameTv.getPaint().setFakeBoldText(true);
        priceTv = (TextView) view.findViewById(R.id.prizes_price_tv);
        priceTv.getPaint().setFakeBoldText(true);
        coverImage = (ImageView) view.findViewById(R.id.cover_img_iv);
        prizeDetailTv = (TextView) view.findViewById(R.id.prizes_detail_tv);

        ruleTitleTv = (TextView) view.findViewById(R.id.rule_title_tv);
        clickView = view.findViewById(R.id.view_for_click);
        scratchCard = (GuaGuaKa) view.findViewById(R.id.guaguaka);
        realPrizeImage = (ImageView) view.findViewById(R.id.real_prize_iv);
        // All result views start hidden; showCachedLottery decides which of them to reveal.
        clickView.setVisibility(View.GONE);
        scratchCard.setVisibility(View.GONE);
        realPrizeImage.setVisibility(View.GONE);
        redLayout = (LinearLayout) view.findViewById(R.id.red_ll);
        redPriceTv = (TextView) view.findViewById(R.id.red_price_tv);
        redTipTv = (TextView) view.findViewById(R.id.red_tip_tv);
        redLayout.setVisibility(View.GONE);

        peopleTimesTv = (TextView) view.findViewById(R.id.people_times_tv);
        ruleTitleTv = (TextView) view.findViewById(R.id.rule_title_tv);
        ruleDetailTv = (TextView) view.findViewById(R.id.rule_detail_tv);


        // Runs after every view lookup above, since it writes into those views.
        showCachedLottery();

        // The rule text loads independently and arrives asynchronously, whatever state the lottery
        // is in.
        loadNote();

        return view;
    }

    /**
     * Shows the rule text from the response items unchanged; on failure the text view keeps
     * whatever it had.
     */
    private void loadNote() {
        NetWebManager.getInstance().request("lotteryandadvertisement/getNote", null, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    String content = NetWebManager.getInstance().getItems(response);
                    ruleDetailTv.setText(content);
                }
            }
        });
    }

    /**
     * Rewrites the cached snapshot keys read by showCachedLottery: the current lottery JSON, its
     * start and end times in milliseconds, and the next lottery JSON.
     */
    public void loadLotteryList() {
        lotteryRequested = true;
        TreeMap<String, String> pt = new TreeMap<String, String>();
        NetWebManager.getInstance().request("lotteryandadvertisement/getList", pt, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    JSONObject itemsMapper = NetWebManager.getInstance().getItemObject(response);
                    // The raw now_lottery string is stored as-is, so showCachedLottery can parse
                    // both the lottery fields and its luck and red_envelopes entries from it.
                    if (itemsMapper.containsKey("now_lottery")) {
                        GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_lottery_now_json", itemsMapper.getString("now_lottery"));
                        JSONObject nowLottery = itemsMapper.getJSONObject("now_lottery");
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            // If a date fails to parse, the previously stored time for that key is
                            // left untouched.
                            GlobalSettings.getInstance(LCApplication.getAppContext()).putLong("global_lottery_start_time", format.parse(nowLottery.getString("start_time")).getTime());
                        } catch (ParseException ignored) {
                        }

                        // the end date is inclusive, so the lottery runs until the end of that day
                        try {
                            GlobalSettings.getInstance(LCApplication.getAppContext()).putLong("global_lottery_end_time", format.parse(nowLottery.getString("end_time")).getTime() + DateUtils.DAY_IN_MILLIS);
                        } catch (ParseException ignored) {
                        }

                    } else {
                        // An empty string and zero times make showCachedLottery treat the lottery
                        // as missing, since it checks the cached JSON for emptiness.
                        GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_lottery_now_json", "");
                        GlobalSettings.getInstance(LCApplication.getAppContext()).putLong("global_lottery_start_time", 0L);
                        GlobalSettings.getInstance(LCApplication.getAppContext()).putLong("global_lottery_end_time", 0L);
                    }

                    if (itemsMapper.containsKey("next_lottery")) {
                        GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_lottery_next_json", itemsMapper.getString("next_lottery"));
                    } else {
                        GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_lottery_next_json", "");
                    }

                    ((LotteryActivity) getActivity()).refreshLotteries();
                }
            }
        });
    }

    /**
     * Sends lottery_id and goodluck set to 1; lotteryItem is assumed set, which holds because only
     * the tap area created in showCachedLottery calls this.
     */
    private void requestLuck() {
        TreeMap<String, String> pt = new TreeMap<String, String>();
        pt.put("lottery_id", String.valueOf(lotteryItem.getId()));
        pt.put("goodluck", String.valueOf(1));
        NetWebManager.getInstance().request("lotteryandadvertisement/getLuck", pt, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    // Hides the tap area on success so this view cannot request a second draw.
                    clickView.setVisibility(View.GONE);
                    CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
                    JSONObject itemMapper = JSON.parseObject(commonResponse.getItems());
                    // Zero returned items is treated as a losing draw; the message from the items
                    // is shown under a thank-you line.
                    if (commonResponse.getNumItems() == 0) {
                        String luckMsg = itemMapper.getString("message");
                        realPrizeImage.setVisibility(View.VISIBLE);
                        realPrizeImage.setImageResource(R.drawable.guagua_no);
                        redLayout.setVisibility(View.VISIBLE);
                        redPriceTv.setText(R.string.thank_you);
                        redTipTv.setText(luckMsg);
                        scratchCard.setVisibility(View.VISIBLE);
                        // On a losing card the scratch layer is hidden when the card first
                        // completes.
                        scratchCard.setOnGuaGuaKaCompleteListener(new GuaGuaKa.OnGuaGuaKaCompleteListener() {
                            @Override
                            public void onComplete() {
                                scratchCard.setVisibility(View.GONE);
                                scratchCard.setOnGuaGuaKaCompleteListener(new GuaGuaKa.OnGuaGuaKaCompleteListener() {
                                    @Override
                                    public void onComplete() {
                                        scratchCard.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });
                    } else {
                        // Type 1 shows the goods image and, once scratched, becomes clickable; any
                        // other type shows the red envelope image, plus the amount when
                        // red_envelopes is present.
                        final int lotteryType = itemMapper.getIntValue("lottery_type");
                        realPrizeImage.setVisibility(View.VISIBLE);
                        if (lotteryType == 1) {
                            realPrizeImage.setImageResource(R.drawable.guagua_good_inter);
                            redLayout.setVisibility(View.GONE);
                        } else {
                            realPrizeImage.setImageResource(R.drawable.guagua_red_envelope_bg);
                            if (itemMapper.containsKey("red_envelopes")) {
                                redLayout.setVisibility(View.VISIBLE);
                                JSONObject redEnvelopesMapper = itemMapper.getJSONObject("red_envelopes");
                                redPriceTv.setText(getString(R.string.got_red_envelope, redEnvelopesMapper.getString("red_envelope_money")));
                                redTipTv.setText(R.string.view_red_in_mylottery);
                            } else {
                                redLayout.setVisibility(View.GONE);
                            }
                        }
                        scratchCard.setVisibility(View.VISIBLE);
                        // The result is already laid out beneath the scratch layer; completion
                        // only removes the layer and, for type 1, wires the prize image to
                        // LotteryGoodActivity.
                        scratchCard.setOnGuaGuaKaCompleteListener(new GuaGuaKa.OnGuaGuaKaCompleteListener() {
                            @Override
                            public void onComplete() {
                                scratchCard.setVisibility(View.GONE);
                                if (lotteryType == 1) {
                                    realPrizeImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (address != null) {
                                                startActivity(LotteryGoodActivity.createIntent(getActivity(), lotteryItem, address));
                                            } else {
                                                // With no address yet, the prize screen is opened
                                                // for a result under request code 1, which
                                                // onActivityResult uses to store the chosen address.
                                                startActivityForResult(LotteryGoodActivity.createIntent(getActivity(), lotteryItem, address), 1);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                } else {
                    // On failure the tap area stays visible, so the user can try the draw again.
                    ToastUtil.showToast(getActivity(), response.error.message);
                }
                ((LotteryActivity) getActivity()).dismissLoadingDialog();
            }
        });
    }

    /**
     * Only request code 1 with RESULT_OK stores the returned AddressModel; after that, taps open
     * the prize screen with a plain startActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            address = (AddressModel) data.getSerializableExtra("AddressModel");
        }
    }

    /**
     * Builds the whole screen from the cached global_lottery_now_json. Any non-empty cache renders
     * the prize and then either the drawn result or the tap-to-draw area; an empty cache triggers
     * a single fetch instead.
     */
    public void showCachedLottery() {
        if (!TextUtils.isEmpty(GlobalSettings.getInstance(getActivity()).getString("global_lottery_now_json", ""))) {
            // The same JSON is parsed twice: as a generic object to read luck and red_envelopes,
            // and as a LotteryItem for the typed prize fields.
            JSONObject lotteryJson = JSON.parseObject(GlobalSettings.getInstance(getActivity()).getString("global_lottery_now_json", ""));
            lotteryItem = JSON.parseObject(GlobalSettings.getInstance(getActivity()).getString("global_lottery_now_json", ""), LotteryItem.class);
            ImageLoader.getInstance().displayImage(lotteryItem.getCoverImg(), coverImage, LCApplication.getDefaultImageOptions());
            // A goods id of zero or less removes any earlier listener, so tapping the cover then
            // does nothing.
            if (lotteryItem.getGoodsId() <= 0) {
                coverImage.setOnClickListener(null);
            } else {
                coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lotteryItem.getGoodsId() != 0) {
                            AppUtils.startShopNewGoodDetail(getActivity(), String.valueOf(lotteryItem.getGoodsId()), null);
                        }
                    }
                });
            }
            prizeDetailTv.setText(lotteryItem.getPrizesIntro());
            priceTv.setText("¥" + lotteryItem.getPrizesPrice());
            prizeNameTv.setText(lotteryItem.getName());
            // Colours the text from index 2 up to, but not including, length minus 3; for a
            // 10-character string the colour covers indices 2 through 6.
            SpannableString s = new SpannableString(getString(R.string.people_times_join, lotteryItem.getPeopleTimes()));
            s.setSpan(new ForegroundColorSpan(0xffdd5969), 2, s.length() - 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            peopleTimesTv.setText(s);


            // A non-empty luck entry means this user has already drawn, so the result is shown
            // without a scratch layer or a tap area.
            if (lotteryJson.containsKey("luck") && !TextUtils.isEmpty(lotteryJson.getString("luck"))) {
                clickView.setVisibility(View.GONE);
                scratchCard.setVisibility(View.GONE);
                realPrizeImage.setVisibility(View.VISIBLE);

                JSONObject luckJson = JSON.parseObject(lotteryJson.getString("luck"));
                // Type 2 shows the red envelope; its amount comes from red_envelopes on the
                // lottery object, and the amount row is hidden when that key is absent.
                if (luckJson.getIntValue("lottery_type") == 2) {
                    realPrizeImage.setImageResource(R.drawable.guagua_red_envelope_bg);
                    if (lotteryJson.containsKey("red_envelopes")) {
                        redLayout.setVisibility(View.VISIBLE);
                        JSONObject redEnvelopesMapper = lotteryJson.getJSONObject("red_envelopes");
                        redPriceTv.setText(getString(R.string.got_red_envelope, redEnvelopesMapper.getString("red_envelope_money")));
                        redTipTv.setText(R.string.view_red_in_mylottery);

                    } else {
                        redLayout.setVisibility(View.GONE);
                    }
                } else if (luckJson.getIntValue("lottery_type") == 3) {
                    realPrizeImage.setImageResource(R.drawable.guagua_no);
                    String luckMsg = luckJson.getString("message");
                    redLayout.setVisibility(View.VISIBLE);
                    redPriceTv.setText(R.string.thank_you);
                    redTipTv.setText(luckMsg);
                } else {
                    redLayout.setVisibility(View.GONE);
                    if (luckJson.getInteger("is_get").intValue() == 1) {
                        address = JSON.parseObject(luckJson.getString("address_info"), AddressModel.class);
                    }

                    realPrizeImage.setImageResource(R.drawable.guagua_good_inter);
                    realPrizeImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (address != null) {
                                startActivity(LotteryGoodActivity.createIntent(getActivity(), lotteryItem, address));
                            } else {
                                startActivityForResult(LotteryGoodActivity.createIntent(getActivity(), lotteryItem, address), 1);
                            }
                        }
                    });
                }
            } else {
                // Not drawn yet: a tap asks a logged-out user to log in first, otherwise it shows
                // the loading dialog and requests a draw.
                clickView.setVisibility(View.VISIBLE);
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!LCApplication.isLoggedIn()) {
                            AppUtils.openLogin(getActivity());
                        } else {
                            ((LotteryActivity) getActivity()).showLoadingDialog(getString(R.string.processing));
                            requestLuck();
                        }
                    }
                });
                scratchCard.setVisibility(View.GONE);
                realPrizeImage.setVisibility(View.GONE);
            }

        } else {
            // With no cached lottery, the fetch happens at most once per fragment instance.
            if (!lotteryRequested) {
                loadLotteryList();
            }
        }
    }
}
