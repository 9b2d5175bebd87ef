/*
 * Shows the next lottery's cover, prize name, price, details and start time, all read from a JSON
 * string cached in GlobalSettings, without making any request of its own. onCreateView binds the
 * views and then calls loadLottery, which fills them only when the cache holds a non-empty value
 * and otherwise leaves the layout's defaults.
 */
package com.velbelio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.base.GlobalSettings;
import com.velbelio.base.LCApplication;
import com.velbelio.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @Description 展示下一期的抽奖活动
 */
public class NextLotteryFragment extends Fragment {

    private ImageView coverImage;// 商品封面
    
    private TextView prizesIntroText;// 礼品名称
    private TextView prizesPriceText;// 礼品价格
    
    private TextView prizesDetailText;// 抽奖详情
    
    private TextView dateText;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View convertView = inflater.inflate(R.layout.fragment_next_week_lottery, null);
        
        prizesIntroText = (TextView) convertView
                .findViewById(R.id.prizes_intro_tv);
        // Bold is faked on the paint, so the view keeps its typeface.
        prizesIntroText.getPaint().setFakeBoldText(true);// 设置粗体
        prizesPriceText = (TextView) convertView
                .findViewById(R.id.prizes_price_tv);
        prizesPriceText.getPaint().setFakeBoldText(true);// 设置粗体
        
        coverImage = (ImageView) convertView.findViewById(R.id.cover_img_iv);
        
        prizesDetailText = (TextView) convertView
                .findViewById(R.id.prizes_detail_tv);
        
        dateText = (TextView) convertView.findViewById(R.id.date_tv);
        loadLottery();
        
        return convertView;
    }
    
    public void loadLottery() {
        // The cached key is read twice: first with a null default to test for emptiness, then with
        // an empty default for parsing, which sees the same non-empty value.
        if (!TextUtils
                .isEmpty(GlobalSettings.getInstance(getActivity()).getString(
                        "global_lottery_next_json", null))) {// 如果有缓存
                                                                                             
            JSONObject table = JSON.parseObject(GlobalSettings
                    .getInstance(getActivity())
                    .getString("global_lottery_next_json", ""));

            ImageLoader.getInstance().displayImage(table.getString("cover_img"), coverImage, LCApplication.getDefaultImageOptions());
            
            // When the id is empty, the click listener is cleared, so the cover loses any handler
            // it had before; otherwise a tap opens that goods' detail page.
            final String goodsId = table.getString("goods_id");
            if (!TextUtils.isEmpty(goodsId)) {
                coverImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(goodsId)) {
                            AppUtils.startShopNewGoodDetail(getActivity(), goodsId, null);
                        }
                    }                  
                });
            } else {
                coverImage.setOnClickListener(null);
            }
            
            prizesDetailText.setText(table.getString("prizes_intro"));
            // A missing prizes_price key gives null, which string concatenation turns into
            // "¥null".
            prizesPriceText.setText("¥" + table.getString("prizes_price"));
            prizesIntroText.setText(table.getString("name"));
            dateText.setText(table.getString("start_time"));
            
        }
    }
}
