/*
 * Reads the bundled properties asset once and copies each setting into static fields on LogUtil,
 * ApiConfig and NetWebManager, so it has to run before any code that reads those fields. Each key
 * falls back to a built-in default when it is missing. If the asset cannot be opened or parsed, no
 * field is assigned and every field keeps whatever value it had before.
 */
package com.velbelio.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.velbelio.webUtil.ApiConfig;
import com.velbelio.webUtil.NetWebManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Android 端配置管理
 */
public class AppConfig {

    public static void loadConfig(Context context) {
        InputStream inputStream = null;
        try {
            // ACCESS_BUFFER asks the asset manager to read the file in one pass, which suits a
            // small properties file that is parsed at once.
            inputStream = context.getAssets().open("velbelio.properties", AssetManager.ACCESS_BUFFER);
            Properties properties = new Properties();
            properties.load(inputStream);

            // parseBoolean is true only for "true" in any letter case, so a missing key, "1" or
            // "yes" all leave logging off.
            LogUtil.enabled = Boolean.parseBoolean(properties.getProperty("debug", "false"));
            ApiConfig.host = properties.getProperty("host", "app.shop.example/");
            ApiConfig.hostUrl = "http://" + ApiConfig.host;
            ApiConfig.phpHost = properties.getProperty("newphphost", "http://api.shop.example/");
            ApiConfig.newHost = properties.getProperty("newhost", "http://shop.example:8200/");
            ApiConfig.authHost = properties.getProperty("authhost", "https://shop.example:9001/");
            ApiConfig.alipayCallback = properties.getProperty("alipaycallback", "http://shop.example:8193/alipay/notify");
            ApiConfig.alipayGateway = properties.getProperty("alipaygateway", "https://mapi.alipay.com/gateway.do?");
            ApiConfig.wxCallback = properties.getProperty("wxcallback", "http://app.shop.example/callback/wx");
            NetWebManager.baseUrl = properties.getProperty("apihost", "https://a.shop.example/");
        } catch (IOException e) {
            // Only a failure in open or load lands here, and that happens before any assignment,
            // so either every field is set or none is.
            Log.e("Config", "配置信息加载失败", e);
        } finally {
            // Closing in finally releases the asset stream on both the success path and the
            // failure path; a failed close is only logged.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                Log.e("Config", "配置文件关闭失败", ex);
            }
        }
    }
}
