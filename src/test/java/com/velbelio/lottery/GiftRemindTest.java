/*
 * Drives the gift-reminder screens end to end: the reminder list, the edit form, its date-select
 * picker and the date dialog. Each test checks both what the UI shows and what ends up in the
 * user's record in the server store. Before each test the user's reminders are removed; a test
 * then seeds any it needs through the remind/add request and walks the UI. open and handBack
 * replay the system's start-for-result round trip and must be used as a pair: open launches the
 * screen the caller asked for, and handBack delivers that screen's result once it finishes.
 */
package com.velbelio.lottery;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kyleduo.switchbutton.SwitchButton;
import com.velbelio.R;
import com.velbelio.activity.EditGiftRemindActivity;
import com.velbelio.activity.GiftRemindActivity;
import com.velbelio.activity.GiftRemindDateSelectActivity;
import com.velbelio.fragment.DateDialogFragment;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GiftRemindTest extends LoggedInTestBase {
    /**
     * Same pattern as gift_time and the remind times use, so the output of inDays compares
     * directly with the stored strings.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
    private JSONObject user;

    @Before
    public void noReminders() {
        user = server.store.find("users", "user_id", USER_ID);
        user.remove("reminds");
    }

    /**
     * Today's date moved by days and formatted as yyyy-MM-dd. Calendar carries into the next month
     * and year, so inDays(30) near a month's end lands in the following month.
     */
    private String inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return day.format(c.getTime());
    }

    private JSONArray reminds() {
        return user.getJSONArray("reminds");
    }

    /** Opens the screen the activity started for result, as the system would. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Takes the intent the activity passed to startActivityForResult and fails unless it
        // targets type.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        // Launching with that same intent lets handBack pass it back, so the caller can match the
        // result to its request.
        return launch(type, next.intent);
    }

    /** Waits for the opened screen to close and hands its result back. */
    private static void handBack(Activity from, Activity closed) {
        // Saving, deleting or choosing finishes the screen asynchronously, so the result is read
        // only once finishing is set.
        idleUntil(closed::isFinishing, 10000);
        assertTrue(closed.isFinishing());
        shadowOf(from).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
    }

    private static void pick(EditGiftRemindActivity edit, int row, int position) {
        edit.findViewById(row).performClick();
        GiftRemindDateSelectActivity select = open(edit, GiftRemindDateSelectActivity.class);
        ListView options = (ListView) select.findViewById(R.id.date_lv);
        // Clicks the option at position as if tapped; the select screen then sets its result and
        // finishes. Position 1 on the push row reads as one week ahead, and position 0 on the SMS
        // row clears the SMS time, as the tests below assert.
        options.performItemClick(null, position, position);
        handBack(edit, select);
    }

    /**
     * Seeds a reminder straight through the API, without the form. A null time leaves that key out
     * of the request, and is_loop is always 0 here.
     */
    private void add(String contents, String giftTime, String appTime, String smsTime) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("push_uid", "");
        params.put("contents", contents);
        params.put("gift_time", giftTime);
        params.put("is_loop", "0");
        if (appTime != null) {
            params.put("app_remind_time", appTime);
        }
        if (smsTime != null) {
            params.put("sms_remind_time", smsTime);
        }
        List<ApiResponse> got = new ArrayList<>();
        NetWebManager.getInstance().request("remind/add", params, false, got::add);
        // Returns only once the callback has delivered a response, so a screen launched next sees
        // the new reminder.
        idleUntil(() -> !got.isEmpty(), 10000);
    }

    @Test
    public void addAReminderWithItsDateAndPushLeadTime() {
        GiftRemindActivity list = launch(GiftRemindActivity.class, new Intent());
        View root = list.getWindow().getDecorView();
        // The empty-list message confirms that the first load finished with no reminders.
        idleUntil(() -> texts(root).contains("还没有礼物提醒"), 10000);
        list.findViewById(R.id.add_remind_vw).performClick();
        EditGiftRemindActivity edit = open(list, EditGiftRemindActivity.class);
        // A new reminder has nothing to delete, so the delete button stays hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.delete_btn).getVisibility());

        ((EditText) edit.findViewById(R.id.event_note_et)).setText("妈妈生日");
        edit.findViewById(R.id.event_data_tv).performClick();
        // The date dialog lives in a fragment tagged datePicker, and its dialog exists only after
        // the fragment is shown, hence the wait.
        idleUntil(() -> edit.getSupportFragmentManager().findFragmentByTag("datePicker") != null, 2000);
        DatePickerDialog picker = (DatePickerDialog) ((DateDialogFragment) edit.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        Calendar gift = Calendar.getInstance();
        gift.add(Calendar.DAY_OF_MONTH, 30);
        // Calendar.MONTH and DatePickerDialog both count months from 0, so the fields pass through
        // unchanged.
        picker.updateDate(gift.get(Calendar.YEAR), gift.get(Calendar.MONTH), gift.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(edit, R.id.push_notification_rl, 1);
        assertEquals("提前一周", ((TextView) edit.findViewById(R.id.push_notification_tv)).getText().toString());

        edit.findViewById(R.id.save_btn).performClick();
        handBack(list, edit);
        JSONObject saved = reminds().getJSONObject(0);
        // The app time is the gift date minus one week, 30 - 7 = 23 days out. The SMS time was
        // never set. is_loop is 1 even though the loop switch was never touched.
        assertEquals("妈妈生日|" + inDays(30) + "|" + inDays(23) + "|null|1",
                saved.get("contents") + "|" + saved.get("gift_time") + "|" + saved.get("app_remind_time") + "|" + saved.get("sms_remind_time") + "|" + saved.get("is_loop"));
        idleUntil(() -> texts(root).contains("妈妈生日"), 10000);
        assertTrue(texts(root).contains(inDays(30)));
    }

    @Test
    public void editRestoresTheLeadTimesAndSavesTheChange() {
        // App reminder three days before the gift and SMS on the gift day itself, which the form
        // should show as the three-days-ahead and same-day labels.
        add("结婚纪念日", inDays(10), inDays(7), inDays(10));
        add("朋友乔迁", inDays(400), inDays(390), null);
        GiftRemindActivity list = launch(GiftRemindActivity.class, new Intent());
        View root = list.getWindow().getDecorView();
        idleUntil(() -> texts(root).contains("朋友乔迁"), 10000);
        // The first four characters of inDays(400) are the year of the far reminder.
        assertTrue(texts(root).contains(inDays(400).substring(0, 4)));

        ((View) list.findViewById(R.id.remind_note_tv).getParent()).performClick();
        // findViewById returns the first note view in the tree, so clicking its row opens the
        // first reminder added.
        EditGiftRemindActivity edit = open(list, EditGiftRemindActivity.class);
        assertEquals("结婚纪念日", ((EditText) edit.findViewById(R.id.event_note_et)).getText().toString());
        assertEquals("提前3天", ((TextView) edit.findViewById(R.id.push_notification_tv)).getText().toString());
        assertEquals("当天", ((TextView) edit.findViewById(R.id.sms_notification_tv)).getText().toString());
        // Seeded with is_loop 0, so the switch must come up off.
        assertFalse(((SwitchButton) edit.findViewById(R.id.loop_sb)).isChecked());
        // Position 0 on the SMS row clears the SMS time, while the app time stays 7 days out.
        pick(edit, R.id.sms_notification_rl, 0);
        edit.findViewById(R.id.save_btn).performClick();
        handBack(list, edit);
        // Index 0 is the reminder just edited, which was the first one added.
        JSONObject saved = reminds().getJSONObject(0);
        assertEquals(inDays(7), saved.get("app_remind_time"));
        assertNull(saved.get("sms_remind_time"));
    }

    @Test
    public void deleteFromTheListRow() {
        add("结婚纪念日", inDays(10), null, null);
        add("朋友乔迁", inDays(400), null, null);
        GiftRemindActivity list = launch(GiftRemindActivity.class, new Intent());
        ListView rows = (ListView) list.findViewById(R.id.remind_lv);
        idleUntil(() -> texts(rows).contains("朋友乔迁"), 10000);
        // Only rows that are currently laid out are children of the ListView; the one holding the
        // second reminder is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("朋友乔迁")) {
                rows.getChildAt(i).performClick();
            }
        }
        EditGiftRemindActivity edit = open(list, EditGiftRemindActivity.class);
        edit.findViewById(R.id.delete_btn).performClick();
        handBack(list, edit);
        // Only the first reminder remains on the server.
        assertEquals(1, reminds().size());
        idleUntil(() -> !texts(rows).contains("朋友乔迁"), 10000);
        assertTrue(texts(rows).contains("结婚纪念日"));
    }

    @Test
    public void saveNeedsANoteAndADate() {
        // Opens the form directly as a new reminder, with no list screen behind it.
        EditGiftRemindActivity edit = launch(EditGiftRemindActivity.class, EditGiftRemindActivity.createIntent(RuntimeEnvironment.getApplication(), false, null));
        edit.findViewById(R.id.save_btn).performClick();
        assertEquals("提示事项不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.event_note_et)).setText("妈妈生日");
        edit.findViewById(R.id.save_btn).performClick();
        assertEquals("请选择送礼时间", ShadowToast.getTextOfLatestToast());
        // The condition is never true, so this only lets time pass, giving a save request the
        // chance to reach the store had one been sent.
        idleUntil(() -> false, 300);
        // Still null, because the @Before removed the key and no save was sent.
        assertNull(reminds());
        assertFalse(edit.isFinishing());
    }
}
