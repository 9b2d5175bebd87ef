/*
 * Robolectric tests of the customer-service popup that opens from the self tab of MainActivity.
 * There is one test for each popup row, plus checks on the chat screen and on the product detail
 * page. Each row test goes through choose, which logs in as user 1001, opens the self tab, taps
 * the customer-service row and then the requested row in the newest popup window. It leaves the
 * launched MainActivity in the main field for the assertions. The recreation test builds
 * HuanxinChatActivity directly instead, and the detail-page test launches ShopGoodDetailActivity
 * on its own.
 */
package com.velbelio.self;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.FeedbackActivity;
import com.velbelio.activity.HuanxinChatActivity;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.ShopGoodDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CustomerServiceTest extends AppTestBase {
    private MainActivity main;

    /** Opens the customer-service popup from the self tab and taps one of its rows. */
    private void choose(int row) {
        loginAs("1001");
        main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.self_menuitem).performClick();
        // The self tab's view is looked up through the menu fragment's child fragment manager
        // under the tag self_fragment, so that nesting and tag must hold for the click to land.
        main.getMenuFragment().getChildFragmentManager().findFragmentByTag("self_fragment").getView()
                .findViewById(R.id.customer_service_rl).performClick();
        // The popup is taken as the latest one shown for the application, so this must run right
        // after the row click that opened it.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
    }

    @Test
    public void onlineChatShowsTheMessagesTyped() {
        choose(R.id.online_cs_rl);
        // The chat screen is not started at once, so the test polls for up to 5 seconds until
        // MainActivity has a started activity queued.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        HuanxinChatActivity chat = (HuanxinChatActivity) follow(main);
        assertEquals("ocean", chat.getIntent().getStringExtra("userId"));

        EditText input = chat.findViewById(R.id.input_et);
        View send = chat.findViewById(R.id.send_tv);
        input.setText("你好，请问什么时候发货？");
        send.performClick();
        // The second tap comes after the first send has cleared the input, and the count of one
        // below shows that an empty input adds no message.
        send.performClick();
        ListView messages = chat.findViewById(R.id.listview);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("你好，请问什么时候发货？", messages.getAdapter().getItem(0));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void theChatKeepsOneViewWhenRecreated() {
        ActivityController<HuanxinChatActivity> chat = Robolectric.buildActivity(HuanxinChatActivity.class, new Intent().putExtra("userId", "ocean")).setup();
        // Recreating the activity must not add a second fragment beside the restored one; the main
        // looper is idled first so pending fragment transactions have run before the count.
        chat.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(1, chat.get().getSupportFragmentManager().getFragments().size());
        chat.get().onBackPressed();
        // The controller is driven through pause, stop and destroy so the activity is torn down
        // after the back press.
        chat.pause().stop().destroy();
    }

    @Test
    public void phoneAsksBeforeDialling() {
        choose(R.id.phone_cs_rl);
        // The call prompt is a DialogFragment, whose transaction only commits once the main looper
        // runs.
        ShadowLooper.idleMainLooper();
        DialogFragment call = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("custom_callcustomerservice_fragment");
        AlertDialog dialog = (AlertDialog) call.getDialog();
        assertEquals("确定要拨打客服电话吗？", shadowOf(dialog).getMessage().toString());
        // Only the positive button leads to the dial intent; the looper is idled again so the
        // started activity is recorded before it is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void feedbackRowOpensTheFeedback() {
        choose(R.id.feedback_cs_rl);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOldDetailPagesChatCannotReachMeChat() {
        loginAs("1001");
        ShopGoodDetailActivity detail = launch(ShopGoodDetailActivity.class, new Intent().putExtra("good_id", "3"));
        // Toasts are cleared first so the assertion reads the toast caused by this tap, not one
        // left over from launching the page.
        ShadowToast.reset();
        detail.findViewById(R.id.pm_layout).performClick();
        assertEquals("获得用户信息失败", ShadowToast.getTextOfLatestToast());
    }
}
