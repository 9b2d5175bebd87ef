/*
 * Fetches the current ad and lottery data from "lotteryandadvertisement/getList" and saves the
 * results into GlobalSettings keys for other screens to read. A lazily created singleton issues
 * the request, and its callback handles the ad image in one of three ways. An empty image URL
 * clears the ad keys. An uncached image is downloaded, and its path and link are recorded only
 * once the download succeeds. A cached image has its path recorded at once. The lottery data is
 * then saved as "now" and "next" JSON strings plus start and end times in milliseconds; a failed
 * request clears only the ad keys.
 */
package com.velbelio.webUtil;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.velbelio.base.GlobalSettings;
import com.velbelio.base.LCApplication;
import com.velbelio.util.AppUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TreeMap;

public class AdLotteryManager {
	private static AdLotteryManager instance;

	/**
	 * The method is synchronized so that two threads calling it first at the same moment still
	 * share one instance.
	 */
	public synchronized static AdLotteryManager getInstance() {
		if (instance == null) {
			instance = new AdLotteryManager();
		}
		return instance;
	}

	private AdLotteryManager() {
	}

	public void loadAdvertisementAndLottery() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		NetWebManager.getInstance().request("lotteryandadvertisement/getList", params, true, new NetWebManager.ResponseCallback() {
			@Override
			public void onResponse(ApiResponse response) {
				if (response.isSuccess()) {
					JSONObject body = NetWebManager.getInstance().getItemObject(response);
					JSONObject adObject = body.getJSONObject("advertisement");
					final String imgUrl = adObject.getString("ad_image5");
					final String imgAddress = adObject.getString("ad_url");
					// getIntValue yields 0 when is_out is missing, so such an ad is treated as
					// internal and links to ad_url; any other value stores out_url and android_url
					// instead.
					final int inoutType = adObject.getIntValue("is_out");// 0：内部，1:外部
					final String androidUrl = adObject.getString("android_url");
					final String outurl = adObject.getString("out_url");
					if (TextUtils.isEmpty(imgUrl)) {// 无广告图片
						GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_setting_ad_imgpath", "");
						GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_setting_ad_url", "");
					} else if (!hasCachedImage(imgUrl)) {// 无缓存图片
						GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_setting_ad_imgpath", "");
						GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_setting_ad_url", "");

						String filePath = "";
						try {
							// Encoding turns the whole URL into one file-name segment, for example
							// "/" becomes "%2F"; UTF-8 is always supported, so the empty fallback
							// is not reached in practice.
							filePath = URLEncoder.encode(imgUrl, "utf-8");
						} catch (UnsupportedEncodingException e) {
						}
						// This callback runs later; if the download fails, nothing is written and
						// the ad keys stay cleared.
						NetWebManager.getInstance().download(imgUrl, null, filePath, new NetWebManager.ResponseCallback() {
							@Override
							public void onResponse(ApiResponse response) {
								if (response.isSuccess()) {
									// On a successful download the body carries the path where the
									// file was saved, not response text.
									String savePath = response.body;
									GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_setting_ad_imgpath", savePath);
									GlobalSettings.getInstance(LCApplication.getAppContext()).putInt("global_setting_ad_inout", inoutType);
									if (inoutType == 0) {
										GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_setting_ad_url", imgAddress);
									} else {
										GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_setting_ad_url", outurl);
										GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_setting_ad_android", androidUrl);
									}
									
								}
							}
						});
					} else {
						// This uses the same cache path that hasCachedImage just found on disk.
						GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_setting_ad_imgpath",
								AppUtils.getCacheFilePath(imgUrl));
						GlobalSettings.getInstance(LCApplication.getAppContext()).putInt("global_setting_ad_inout", inoutType);
						if (inoutType == 0) {
							GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_setting_ad_url", imgAddress);
						} else {
							GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_setting_ad_url", outurl);
							GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_setting_ad_android", androidUrl);
						}
					}

					if (body.containsKey("now_lottery")) {
						GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_lottery_now_json", body.getString("now_lottery"));
						JSONObject now_lottery = body.getJSONObject("now_lottery");
						// Dates are parsed at midnight in the device's default time zone.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						try {
							GlobalSettings.getInstance(LCApplication.getAppContext()).putLong("global_lottery_start_time",
									sdf.parse(now_lottery.getString("start_time")).getTime());
						} catch (ParseException e) {
						}
						try {
							GlobalSettings.getInstance(LCApplication.getAppContext()).putLong("global_lottery_end_time",
									sdf.parse(now_lottery.getString("end_time")).getTime() + 24 * 60 * 60 * 1000);
						} catch (ParseException e) {
						}
					} else {// 取不到值默认为0
						GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_lottery_now_json", "");
						GlobalSettings.getInstance(LCApplication.getAppContext()).putLong("global_lottery_start_time", 0L);
						GlobalSettings.getInstance(LCApplication.getAppContext()).putLong("global_lottery_end_time", 0L);
					}
					
					if (body.containsKey("next_lottery")) {
						GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_lottery_next_json", body.getString("next_lottery"));
					} else {
						GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_lottery_next_json", "");
					}
				} else {
					GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_setting_ad_imgpath", "");
					GlobalSettings.getInstance(LCApplication.getAppContext()).putString("global_setting_ad_url", "");
				}
			}
		});
	}

	/**
	 * Returns false when no cache path can be derived for the URL; otherwise it returns true only
	 * if a file exists at that path.
	 */
	private boolean hasCachedImage(String requestUrl) {
		String filePath = AppUtils.getCacheFilePath(requestUrl);
		if (TextUtils.isEmpty(filePath)) {
			return false;
		} else {
			return new File(filePath).exists();
		}
	}
}
