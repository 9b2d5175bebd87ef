/*
 * Drives the older address screens through the intents their hosts send. ManageAddressActivity
 * lists the seed user's addresses, ModifyAddressActivity edits or deletes one, and
 * AddressManageActivity is the picker that LotteryGoodActivity starts for a result. oldList and
 * modify do the waiting: each polls the shown rows or the city spinner until the server's data has
 * arrived. Every test logs in first. The same ListView is reused after each edit, so its rows are
 * repopulated before they are read.
 */
package com.velbelio.address;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.activity.AddressManageActivity;
import com.velbelio.activity.LotteryGoodActivity;
import com.velbelio.activity.ManageAddressActivity;
import com.velbelio.activity.ModifyAddressActivity;
import com.velbelio.model.AddressRegion;
import com.velbelio.model.LotteryItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.velbelio.address.AddressManageTest.address;
import static com.velbelio.address.AddressManageTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens nothing opens, reached through the host by their intents. */
public class OldAddressScreensTest extends UserTestBase {

    private static ListView oldList(Activity manage, String text) {
        // The list has no id of its own, so it is taken as the first child of the base layout's
        // main content area.
        ListView list = (ListView) ((ViewGroup) manage.findViewById(R.id.base_layout_mainContent)).getChildAt(0);
        idleUntil(() -> {
            // Rows are repopulated on every poll because the adapter fills in only after the
            // server answers; without this the texts would stay stale.
            shadowOf(list).populateItems();
            return texts(list).contains(text);
        }, 10000);
        return list;
    }

    private static ModifyAddressActivity modify(ManageAddressActivity manage, ListView list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
        // The click only records an intent on the manage screen; launching it here is what opens
        // the edit screen.
        ModifyAddressActivity modify = launch(ModifyAddressActivity.class, shadowOf(manage).getNextStartedActivity());
        Spinner city = modify.findViewById(R.id.spinner_city);
        idleUntil(() -> {
            // Each poll runs 20 ms of queued main-looper work, so a pending spinner selection can
            // land before the check.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return city.getSelectedItem() != null;
        }, 10000);
        return modify;
    }

    @Test
    public void manageAndModifyAnAddress() {
        login();
        ManageAddressActivity manage = launch(ManageAddressActivity.class, new Intent(app(), ManageAddressActivity.class));
        ListView list = oldList(manage, "李四");

        // Position 1 is the row holding address "2", as the asserts on its fields and the later
        // server check show.
        ModifyAddressActivity modify = modify(manage, list, 1);
        assertEquals("文三路200号", ((EditText) modify.findViewById(R.id.address_detail_edit)).getText().toString());
        assertEquals("浙江省", ((AddressRegion) ((Spinner) modify.findViewById(R.id.spinner_province)).getSelectedItem()).getName());
        assertEquals("杭州市", ((AddressRegion) ((Spinner) modify.findViewById(R.id.spinner_city)).getSelectedItem()).getName());
        ((EditText) modify.findViewById(R.id.name_edit)).setText("王五");
        // Ticking the checkbox is why the server record's is_default reads "1" after saving.
        modify.findViewById(R.id.set_default_checkbox).performClick();
        modify.findViewById(R.id.save).performClick();
        idleUntil(modify::isFinishing, 10000);
        assertEquals("王五", address("2").getString("consignee"));
        assertEquals("1", address("2").getString("is_default"));
        // Waiting for the new name shows that the manage list reloads once the edit screen
        // finishes.
        oldList(manage, "王五");

        // After the edit, position 1 holds address "1", the one the delete below removes.
        modify = modify(manage, list, 1);
        modify.findViewById(R.id.delete).performClick();
        idleUntil(modify::isFinishing, 10000);
        assertNull(address("1"));
        idleUntil(() -> {
            shadowOf(list).populateItems();
            return !texts(list).contains("测试用户");
        }, 10000);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void lotteryPrizePicksItsAddress() {
        login();
        LotteryItem prize = new LotteryItem();
        prize.setId(1);
        prize.setName("黄铜台灯");
        LotteryGoodActivity lottery = launch(LotteryGoodActivity.class, LotteryGoodActivity.createIntent(app(), prize, null));
        lottery.findViewById(R.id.no_address_rl).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(lottery).getNextStartedActivityForResult();
        // The picker is launched from the exact intent the lottery screen started for a result, so
        // it sees the same extras.
        AddressManageActivity manage = launch(AddressManageActivity.class, pick.intent);
        row(shown(manage, "李四"), "李四").performClick();
        assertTrue(manage.isFinishing());

        // The two screens were launched separately, so the picker's result is handed back to the
        // lottery screen by hand before its address fields are read.
        shadowOf(lottery).receiveResult(pick.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        assertEquals("李四", ((TextView) lottery.findViewById(R.id.address_username_tv)).getText().toString());
        assertEquals("文三路200号", ((TextView) lottery.findViewById(R.id.address_tv)).getText().toString());
    }
}
