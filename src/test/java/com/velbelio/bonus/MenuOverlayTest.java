/*
 * Asserts what the home tab's overlays show and where they lead. A logged-in user gets the logged
 * overlay, which lists held envelopes with their threshold and days to expiry; its link opens the
 * current-envelope list. A guest sees the campaign overlay only once the campaign and its envelope
 * have started, so the test moves their start times first. The campaign leads to its envelopes,
 * whose claim needs a login and then succeeds once.
 */
package com.velbelio.bonus;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.MobileLoginActivity;
import com.velbelio.activity.MyBonusListActivity;
import com.velbelio.activity.NewRedEnvelopeListActivity;
import com.velbelio.address.UserTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

import static com.velbelio.bonus.MyBonusTest.held;
import static com.velbelio.bonus.MyBonusTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MenuFragment's overlays over the home tab: soon-expiring envelopes for a user, the campaign for a guest. */
public class MenuOverlayTest extends UserTestBase {

    @Test
    public void soonExpiringEnvelopesForAUser() {
        login();
        MainActivity main = home();
        View overlay = main.findViewById(R.id.now_activity_logged_cl);
        List<String> shown = shown(main.findViewById(R.id.red_envelope_lv), "新人红包");
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(shown.contains("满200元可用"));
        // The expected day count comes from the store's view of the first held envelope, so the
        // check does not hang on a fixed date. The shown texts serve as the failure message.
        assertTrue(shown.toString(), shown.contains(server.store.bonus((JSONObject) serverUser().getJSONArray("red_envelopes").get(0)).getString("expire_day") + "天后过期"));

        main.findViewById(R.id.check_your_envelope_tv).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyBonusListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("is_expired"));
    }

    @Test
    public void campaignForAGuestAndItsEnvelopes() {
        JSONObject campaign = server.store.find("activities", "activity_id", "1");
        JSONObject envelope = server.store.find("red_envelopes", "red_envelope_id", "3");
        // The start is moved to a day before now so the campaign is running, and the envelope's
        // send window then opens at the same moment.
        campaign.put("start_time", Store.time(System.currentTimeMillis() - Store.DAY));
        envelope.put("send_start_time", campaign.getString("start_time"));
        MainActivity main = home();
        View overlay = main.findViewById(R.id.now_activity_ll);
        idleUntil(() -> overlay.getVisibility() == View.VISIBLE, 10000);

        main.findViewById(R.id.now_activity_medium_civ).performClick();
        // Tapping the image both hides the overlay and starts the envelope list.
        assertEquals(View.GONE, overlay.getVisibility());
        NewRedEnvelopeListActivity list = launch(NewRedEnvelopeListActivity.class, shadowOf(main).getNextStartedActivity());
        ListView envelopes = list.findViewById(R.id.bonus_listview);
        assertTrue(shown(envelopes, "无门槛券").contains("领取后7天内有效"));
        // Position 0 is passed with whichever row holds the text.
        envelopes.performItemClick(row(envelopes, "无门槛券"), 0, 0);
        assertEquals(MobileLoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // The user logs in midway, and the same list screen is used again.
        login();
        // The toast queue is cleared so that the toast read below is the one this claim produces.
        ShadowToast.reset();
        envelopes.performItemClick(row(envelopes, "无门槛券"), 0, 0);
        idleUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        // One held copy of envelope "3" shows that the guest's earlier tap claimed nothing.
        assertEquals(1, held("3"));
    }
}
