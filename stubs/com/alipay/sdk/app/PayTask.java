package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Alipay SDK's PayTask: neither the Alipay app nor its servers can be had here,
 * so every payment answers unpaid, as when the user leaves the cashier (resultStatus 6001). Only a
 * test's own setResult call can make it answer otherwise; a paid answer (9000) is then also told
 * to the shop's notify_url, as Alipay's server does after a payment.
 */
public class PayTask {

    public static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

    private static volatile String result = CANCELLED;

    /**
     * The activity is ignored here; the real PayTask uses it to open the Alipay app or its web
     * cashier.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: the raw result string that pay() answers from now on. */
    public static void setResult(String rawResult) {
        result = rawResult;
    }

    /** Blocks in the real SDK, so it is called off the main thread; answers at once here. */
    public String pay(String orderInfo) {
        String answer = result;
        if (answer.startsWith("resultStatus={9000}")) {
            notifyShop(orderInfo);
        }
        return answer;
    }

    private static String field(String orderInfo, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(orderInfo);
        return m.find() ? m.group(1) : "";
    }

    private static void notifyShop(String orderInfo) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(field(orderInfo, "notify_url")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("trade_status=TRADE_SUCCESS&out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
                        + "&total_fee=" + field(orderInfo, "total_fee")).getBytes(StandardCharsets.UTF_8));
            }
            c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
            // the notice is Alipay's server's business; the app's answer stays the same
        }
    }
}
