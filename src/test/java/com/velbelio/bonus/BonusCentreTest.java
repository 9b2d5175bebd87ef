/*
 * Checks the envelope centre, GetBonusListActivity, for a logged-in user and for a guest. centre
 * waits until the "家居专享" row has loaded. action reads a row's label, which shows "去使用" for an
 * envelope already held and "领取" for one still to claim. Claiming flips the label and adds one
 * held copy on the server. The same label and the row's images then open the goods screens, while
 * a guest's claim leads to login.
 */
package com.velbelio.bonus;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.activity.GetBonusListActivity;
import com.velbelio.activity.MobileLoginActivity;
import com.velbelio.activity.RedAvailableShopGoodActivity;
import com.velbelio.activity.ShopNewGoodDetailActivity;
import com.velbelio.activity.ShopNewListActivity;
import com.velbelio.address.UserTestBase;

import org.junit.Test;

import static com.velbelio.bonus.MyBonusTest.held;
import static com.velbelio.bonus.MyBonusTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BonusCentreTest extends UserTestBase {

    private static ListView centre(GetBonusListActivity screen) {
        ListView list = screen.findViewById(R.id.bonus_listview);
        shown(list, "家居专享");
        return list;
    }

    private static TextView action(ListView list, String name) {
        return row(list, name).findViewById(R.id.action_tv);
    }

    @Test
    public void claimAnEnvelopeThenUseIt() {
        login();
        GetBonusListActivity screen = launch(GetBonusListActivity.class, GetBonusListActivity.createIntent(app()));
        ListView list = centre(screen);
        assertEquals("去使用", action(list, "新人红包").getText().toString());
        assertEquals("领取", action(list, "店庆红包").getText().toString());

        action(list, "店庆红包").performClick();
        // The row is looked up again on each poll, since the list may rebuild its views after the
        // claim.
        idleUntil(() -> action(list, "店庆红包").getText().toString().equals("去使用"), 10000);
        // Exactly one copy shows that the claim reached the server only once.
        assertEquals(1, held("4"));

        action(list, "店庆红包").performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RedAvailableShopGoodActivity.class.getName(), next.getComponent().getClassName());
        // Once the envelope is held, its label opens that envelope's goods, with the envelope id
        // "4" passed as list_id.
        assertEquals("4", next.getStringExtra("list_id"));

        // The first image opens a goods list and the second opens a single good's detail; each
        // carries its own id extra.
        row(list, "新人红包").findViewById(R.id.iv_0).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShopNewListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("list_id"));

        row(list, "家居专享").findViewById(R.id.iv_1).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShopNewGoodDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("good_id"));
    }

    @Test
    public void aGuestIsSentToLogIn() {
        GetBonusListActivity screen = launch(GetBonusListActivity.class, GetBonusListActivity.createIntent(app()));
        ListView list = centre(screen);
        assertEquals("领取", action(list, "新人红包").getText().toString());
        action(list, "新人红包").performClick();
        // The guest's tap goes straight to login, with no claim made.
        assertEquals(MobileLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
