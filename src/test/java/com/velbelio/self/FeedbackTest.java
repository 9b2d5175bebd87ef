/*
 * Robolectric tests of FeedbackActivity, which sends an opinion and a phone number to the test
 * server and reports the outcome in a toast. The send helper fills both fields, clears old toasts,
 * taps send and waits up to 5 seconds for a toast. Each check therefore reads the toast its own
 * call produced. The tests compare that toast, whether the activity is finishing, and the feedback
 * records in the server store.
 */
package com.velbelio.self;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.FeedbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedbackTest extends AppTestBase {
    private FeedbackActivity feedback;

    private void send(String opinion, String phone) {
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText(opinion);
        ((EditText) feedback.findViewById(R.id.phone_et)).setText(phone);
        ShadowToast.reset();
        feedback.findViewById(R.id.send_tv).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);
    }

    @Test
    public void theOpinionReachesTheServer() {
        loginAs("1402");
        feedback = launch(FeedbackActivity.class, new Intent());
        // The opinion is padded with spaces, and the stored record must hold it trimmed.
        send("  希望多上新品  ", "13900001402");
        assertEquals("反馈已经提交", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        // The newest record is read from the end of the server's feedbacks list, since earlier
        // tests may have added records of their own.
        JSONArray all = server.store.list("feedbacks");
        JSONObject sent = all.getJSONObject(all.size() - 1);
        assertEquals("1402", sent.getString("user_id"));
        assertEquals("希望多上新品", sent.getString("opinion"));
        assertEquals("13900001402", sent.getString("mobile"));
    }

    @Test
    public void anAnswerThatArrivesInTheBackgroundIsShown() {
        loginAs("1402");
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class, new Intent()).setup();
        feedback = controller.get();
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("希望多上新品");
        ((EditText) feedback.findViewById(R.id.phone_et)).setText("13900001402");
        ShadowToast.reset();
        feedback.findViewById(R.id.send_tv).performClick();
        // The activity is paused, has its state saved and is stopped before the answer can arrive,
        // so the toast must still appear when the reply lands with the screen in the background.
        controller.pause().saveInstanceState(new Bundle()).stop();
        idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);
        assertEquals("反馈已经提交", ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }

    @Test
    public void emptyFieldsAreNotSent() {
        // No login is done here. Both inputs fail their checks before anything is sent, and the
        // count taken first shows that nothing reached the server.
        feedback = launch(FeedbackActivity.class, new Intent());
        int before = server.store.list("feedbacks").size();
        // An opinion made only of spaces counts as empty.
        send("   ", "13900001402");
        assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());
        send("好用", "");
        assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.store.list("feedbacks").size());
        assertFalse(feedback.isFinishing());
    }
}
