/*
 * Checks the user agreement dialog that the main screen shows to a logged-in user who has not
 * accepted it. Its two links open the texts in the web page screen. Agreeing keeps the login and
 * records consent; declining logs out and leaves consent unrecorded. The setup helper also raises
 * the server's latest version so an update is pending while MainActivity starts, and reads the
 * dialog from that activity's fragment manager.
 */
package com.velbelio.login;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.WebPageActivity;
import com.velbelio.base.GlobalSettings;
import com.velbelio.base.LCApplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AgreementTest extends AppTestBase {
    /**
     * Kept from setup so a test can read the activities that main started.
     */
    private MainActivity main;

    /** A login kept from an earlier version, whose user has not seen the agreement yet, and an update out. */
    private Dialog startWithTheAgreementDue() {
        loginAs("1001");
        // False marks the agreement as not yet seen by this user.
        GlobalSettings.getInstance().putBoolean("has_warned_user_deal", false);
        JSONObject update = server.store.data.getJSONObject("app_update");
        int latest = update.getIntValue("latest_version_code");
        // One above the app's own version code, so an update is out while main starts. The finally
        // block puts the old value back in the shared store even if the launch throws.
        update.put("latest_version_code", LCApplication.versionCode + 1);
        try {
            main = launch(MainActivity.class, new Intent());
            // With a condition that never holds, startup gets the full second to run its requests
            // and show its dialogs.
            idleUntil(() -> false, 1000);
        } finally {
            update.put("latest_version_code", latest);
        }
        // Even with an update out, the loading fragment is not shown while the agreement is due.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("custom_loading_fragment1"));
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("custom_user_deal")).getDialog();
    }

    @Test
    public void agreeingKeepsTheUserAndTheLinksOpenTheTexts() {
        Dialog deal = startWithTheAgreementDue();
        TextView content = deal.findViewById(R.id.content_tv);
        Spanned text = (Spanned) content.getText();
        // The spans come in text order: the user agreement first, then the privacy policy.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《优品用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        links[1].onClick(content);
        // The link opened a web page rather than changing the dialog.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.shop.example/i/user_agreement/?act=privacy", page.getStringExtra("target_url"));

        deal.findViewById(R.id.agree_tv).performClick();
        assertFalse(deal.isShowing());
        // Agreeing stores the consent flag, and the login is kept.
        assertTrue(GlobalSettings.getInstance().getBoolean("has_warned_user_deal", false));
        assertTrue(LCApplication.isLoggedIn());
    }

    @Test
    public void decliningLogsOut() {
        Dialog deal = startWithTheAgreementDue();
        deal.findViewById(R.id.not_agree_tv).performClick();
        assertFalse(deal.isShowing());
        assertFalse(LCApplication.isLoggedIn());
        // The flag stays false after declining.
        assertFalse(GlobalSettings.getInstance().getBoolean("has_warned_user_deal", false));
    }
}
