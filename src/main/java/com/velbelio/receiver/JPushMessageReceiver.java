/*
 * Handles JPush broadcasts by dispatching on the intent action. It first logs every extra, then
 * logs the registration id, custom messages, notification ids, rich-push callbacks and connection
 * changes. When a notification is opened, it reads the JSON extra and picks a screen from its
 * "ptype" field. It then builds the matching intent through AppUtils and starts that activity.
 */
package com.velbelio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.util.AppUtils;
import com.velbelio.util.LogUtil;

public class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // dumpExtras walks the extras before any branch runs, so every action, including unhandled
        // ones, is logged with its full payload.
        LogUtil.logDebugMessage("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + dumpExtras(bundle));

        // 极光推送 - 注册
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            LogUtil.logDebugMessage("JPush", "[JPushMessageReceiver] 接收Registration Id : " + regId);
        } 
        // 极光推送 - 接到自定义消息
        else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            LogUtil.logDebugMessage("JPush", "[JPushMessageReceiver] 接收到推送下来的自定义消息: " + message);
        } 
        // 极光推送 - 收到推送通知
        else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            LogUtil.logDebugMessage("JPush", "[JPushMessageReceiver] 接收到推送下来的通知");
            // Read with getInt because the SDK puts this id in as an int; getString on it would
            // yield null.
            int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            LogUtil.logDebugMessage("JPush", "[JPushMessageReceiver] 接收到推送下来的通知的ID: " + notificationId);
        } 
        // 极光推送 - 打开通知
        else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            LogUtil.logDebugMessage("JPush", "[JPushMessageReceiver] 用户点击打开了通知");
            
            // 获取专属参数
            String jsonExtra = bundle.getString("cn.jpush.android.EXTRA");
            // 获取自定义文本
            String titleAlert = bundle.getString("cn.jpush.android.ALERT");
            // 获取自定义标题
            bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
            Intent notityIntent = null;
            // Any exception from parsing the extra, reading a field or starting the activity lands
            // in the catch below, and then no screen opens.
            try {
                JSONObject json = JSON.parseObject(jsonExtra);
                // A missing "ptype" gives null, which matches no branch and falls through to the
                // home intent.
                String ptype = json.getString("ptype");
                // 专题页
                if ("7".equals(ptype)) {
                	notityIntent = AppUtils.createMainIntent(context, "topic", json.getString("topicID"), json.getString("topicUrl"), null, titleAlert);
                }
                // 推荐链接
                else if ("9".equals(ptype)) {
                	notityIntent = AppUtils.createPublicMainIntent(context, "", json.getString("url"), "", titleAlert, "", "recommendlink");
                }
                
                // 商户主页
                else if ("10".equals(ptype)) {
                	notityIntent = AppUtils.createPublicMainIntent(context, "", "", "", titleAlert, "", "shophome");
                }

                // 商品详情页
                else if ("11".equals(ptype)) {
                	notityIntent = AppUtils.createPublicMainIntent(context, json.getString("id"), "", "", titleAlert, "", "goodsdetails");
                }

                // 品牌主页
                else if ("13".equals(ptype)) {
                	notityIntent = AppUtils.createPublicMainIntent(context, json.getString("id"), "", "", titleAlert, "", "brandhome");
                }

                // 分类商品列表
                else if ("14".equals(ptype)) {
                	// For example, {"ptype":"14","cid":"5","title":"Shoes"} passes "Shoes" as the
                	// title and "5" as the category argument of createPublicMainIntent.
                	String cid = json.getString("cid");
                	notityIntent = AppUtils.createPublicMainIntent(context, "", "", json.getString("title"), titleAlert, cid, "categorygoods");
                }
                
                // 首页
                else {
                	// Every ptype not listed above ends here, so a value such as "12" opens the
                	// home screen.
                	notityIntent = AppUtils.createHomeIntent(context);
                }
                // startActivity from a receiver's non-Activity context needs
                // FLAG_ACTIVITY_NEW_TASK, or Android throws instead of launching.
                notityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(notityIntent);
            } catch (Exception ex) {
            	// LogUtil drops entries whose message is null, so an exception without a message
            	// leaves no log line.
            	LogUtil.logError("JPush", ex.getMessage(), ex);
            }
        } 
        // 富媒体
        else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            LogUtil.logDebugMessage("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
        } 
        // 连接
        else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Defaults to false when the extra is absent, so a missing flag is reported as
            // disconnected.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            LogUtil.logWarning("JPush", "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } 
        else {
        	LogUtil.logDebugMessage("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    } 

    // 打印所有的 intent extra 数据
    private static String dumpExtras(Bundle bundle) {
        // Builds one line per key, each prefixed with a newline, so an empty bundle yields an
        // empty string.
        StringBuilder sb = new StringBuilder();
        for (String key: bundle.keySet()) {
            // Bundle.getString returns null for non-String values, so the two typed keys are read
            // with their own getters to show real values.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
            	sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } 
            else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
            	sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            }
            else {
            	sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
