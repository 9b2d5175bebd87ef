/*
 * Checks how an opened JPush notification is routed. The broadcast reaches the app's receiver,
 * which starts MainActivity as a new task, and MainActivity then opens the screen named by the
 * ptype field of the notification's JSON extra. opened() sends the broadcast and returns the
 * started intent after checking its target and flags. routed() launches MainActivity with that
 * intent and returns whatever MainActivity started after a short idle. An unknown type or a
 * non-JSON extra opens no screen. A push that arrives while MainActivity is running is delivered
 * through newIntent and switches the bottom bar back to the shop tab.
 */
package com.velbelio.social;

import com.velbelio.AppTestBase;
import android.content.Intent;

import com.velbelio.R;
import com.velbelio.activity.BrandGoodsActivity;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.ShopCatCodeActivity;
import com.velbelio.activity.ShopNewGoodDetailActivity;
import com.velbelio.activity.TopicWebPageActivity;
import com.velbelio.activity.WebPageActivity;
import com.velbelio.receiver.JGPushMReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    /** The notification-opened broadcast JPush sends with the push's extra; returns what the receiver started. */
    private Intent opened(String extra) {
        // The extra is passed as a raw string, so each test decides exactly what JSON, or non-JSON
        // text, the receiver has to parse.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.velbelio").setPackage(app().getPackageName())
                .putExtra("cn.jpush.android.EXTRA", extra).putExtra("cn.jpush.android.ALERT", "新品到了");
        app().sendBroadcast(push);
        // Broadcasts are delivered on the main looper, so it must be idled before the started
        // activity can be read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Compares the flags exactly, so any flag beyond FLAG_ACTIVITY_NEW_TASK fails this check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        return started;
    }

    /** MainActivity started by the intent, and the screen it then opened. */
    private static Intent routed(Intent intent) {
        MainActivity main = launch(MainActivity.class, intent);
        // Idles the main looper for 100 ms so any delayed routing step runs before the next
        // started activity is read. A null result means MainActivity opened nothing.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void openedGoodsNotificationOpensTheGoodsDetail() {
        Intent detail = routed(opened("{\"ptype\":\"11\",\"id\":\"3\"}"));
        assertEquals(ShopNewGoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("good_id"));
    }

    @Test
    public void eachPushTypeRoutesToItsScreen() {
        Intent topic = routed(opened("{\"ptype\":\"7\",\"topicID\":\"1\",\"topicUrl\":\"http://127.0.0.1/page/topic/1\"}"));
        assertEquals(TopicWebPageActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("1", topic.getStringExtra("taid"));
        assertEquals("http://127.0.0.1/page/topic/1", topic.getStringExtra("target_url"));

        // Here ptype is a JSON number rather than a string, so routing must accept both forms.
        Intent link = routed(opened("{\"ptype\":9,\"url\":\"http://127.0.0.1/page/topic/2\"}"));
        assertEquals(WebPageActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page/topic/2", link.getStringExtra("target_url"));

        Intent brand = routed(opened("{\"ptype\":\"13\",\"id\":\"2\"}"));
        assertEquals(BrandGoodsActivity.class.getName(), brand.getComponent().getClassName());
        assertEquals("2", brand.getStringExtra("id"));

        Intent category = routed(opened("{\"ptype\":\"14\",\"cid\":\"0201\",\"title\":\"杯具\"}"));
        assertEquals(ShopCatCodeActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("0201", category.getStringExtra("list_id"));

        // An unknown ptype still reaches MainActivity but opens no further screen.
        assertNull(routed(opened("{\"ptype\":\"99\"}")));
        // A non-JSON extra must start no activity at all, not even MainActivity.
        app().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.velbelio")
                .setPackage(app().getPackageName()).putExtra("cn.jpush.android.EXTRA", "not json"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Also checks that the manifest registers JGPushMReceiver for JPush custom messages in
        // this app's category.
        assertEquals(JGPushMReceiver.class.getName(), app().getPackageManager().queryBroadcastReceivers(
                new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").addCategory("com.velbelio").setPackage(app().getPackageName()), 0).get(0).activityInfo.name);
    }

    @Test
    public void shopHomePushBringsTheRunningAppBackToTheShopTab() {
        // Builds the activity through a controller so that the later intent reaches the same
        // running instance through newIntent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.cart_menuitem).performClick();
        // Index 3 is the cart tab. A ptype 10 push must reset it to index 0, the shop tab.
        assertEquals(3, main.getMenuFragment().currentIndex);
        controller.newIntent(opened("{\"ptype\":\"10\"}"));
        assertEquals(0, main.getMenuFragment().currentIndex);
    }
}
