/*
 * Exercises evaluating a received good from the order detail: star scores, tags, text, a photo and
 * a video. The test then reads the stored evaluation back from the server store and reopens it as
 * a read-only screen. Media goes in through the picker's result path: a file URI for the photo,
 * and a content URI served by Videos for the clip. A second test checks the order of the form's
 * validation messages and that nothing is stored.
 */
package com.velbelio.orders;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.activity.EvaluateGoodActivity;
import com.velbelio.activity.OrderDetailActivity;
import com.velbelio.checkout.OrderTestBase;
import com.velbelio.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EvaluateTest extends OrderTestBase {

    /** The phone's media store as the video picker answers it: one short clip. */
    public static class Videos extends PickerProvider {
        /**
         * Set by the test before the provider is registered; query reads it on every call.
         */
        static File clip;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Answers every query with the single MediaStore-style row the picker reads: file
            // path, size in bytes and a duration of 8000 ms.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_size", "duration"});
            cursor.addRow(new Object[]{clip.getAbsolutePath(), (int) clip.length(), 8000});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports as MP4 video, so the picked item is handled as a clip.
            return "video/mp4";
        }
    }

    private static View evaluateButton(Activity detail) {
        // The evaluate button of the first good in the detail's shipment list.
        return OrderDetailTest.shipmentGoods(detail).getChildAt(0).findViewById(R.id.goto_evaluate_tv);
    }

    private static EvaluateGoodActivity openEvaluate(Activity detail) {
        evaluateButton(detail).performClick();
        EvaluateGoodActivity activity = (EvaluateGoodActivity) follow(detail);
        // Returns only after tag_5 is hidden, so the tag views are settled before the caller
        // clicks or reads them.
        idleUntil(() -> activity.findViewById(R.id.tag_5).getVisibility() == View.GONE, 10000);
        return activity;
    }

    private static void pickMedia(EvaluateGoodActivity activity, int button, Uri picked) {
        // The album option must stay hidden until a media button opens it.
        assertFalse(activity.findViewById(R.id.pick_album_tv).isShown());
        ((ViewGroup) activity.findViewById(R.id.pick_img_ll)).getChildAt(button).performClick();
        click(activity, R.id.pick_album_tv);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // Returns the picked URI with RESULT_OK, as the system picker would.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void aReceivedGoodIsEvaluatedWithStarsTagsTextPhotoAndVideo() throws IOException {
        OrderDetailActivity detail = OrderDetailTest.openDetail("5003", false);
        assertEquals("去评价", ((TextView) evaluateButton(detail)).getText().toString());
        EvaluateGoodActivity activity = openEvaluate(detail);

        // A star's index maps to a score of (index + 1) * 20: good_star_3 gives 80 and ship_star_4
        // gives 100, as asserted below.
        click(activity, R.id.good_star_3);
        // The tags shown depend on the goods score; with star 3 chosen, tag_2 carries this label.
        assertEquals("做工精细", OrderDetailTest.text(activity, R.id.tag_2));
        click(activity, R.id.ship_star_4);
        click(activity, R.id.tag_0);
        click(activity, R.id.tag_2);
        ((TextView) activity.findViewById(R.id.comment_et)).setText("很暖和，颜色也好看");

        // A real 30 x 30 PNG file for the photo picker to return.
        File photo = new File(activity.getCacheDir(), "blanket.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickMedia(activity, 1, Uri.fromFile(photo));
        idleUntil(() -> ((ViewGroup) activity.findViewById(R.id.first_img_ll)).getChildCount() == 1, 10000);
        Videos.clip = new File(activity.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(Videos.clip)) {
            // 2048 zero bytes; the provider reports this file's length as the clip size.
            out.write(new byte[2048]);
        }
        // Registers Videos under the authority used in the content URI below.
        Robolectric.setupContentProvider(Videos.class, "velbelio.test.videos");
        pickMedia(activity, 0, Uri.parse("content://velbelio.test.videos/video/1"));
        // The photo and the clip now both sit in first_img_ll.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.first_img_ll)).getChildCount());

        click(activity, R.id.submit_tv);
        idleUntil(activity::isFinishing, 10000);
        // Opens the detail of good 2 to check that the new tag appears there.
        AppUtils.startGoodDetail(detail, "2", "velbelio", "");
        Activity good = follow(detail);
        idleUntil(() -> texts(good.getWindow().getDecorView()).contains("做工精细"), 10000);
        assertTrue(texts(good.getWindow().getDecorView()).contains("做工精细"));
        JSONObject evaluation;
        // Locks the store and clones the record, so the assertions read a snapshot while requests
        // may still be handled.
        synchronized (server.store) {
            evaluation = server.store.find("goods_evaluations", "order_id", "5003").clone();
        }
        assertEquals("80", evaluation.getString("goods_score"));
        assertEquals("100", evaluation.getString("logistics_score"));
        assertEquals("[\"质量好\",\"做工精细\"]", evaluation.getJSONArray("tags").toJSONString());
        assertEquals("很暖和，颜色也好看", evaluation.getString("content"));
        assertEquals(1, evaluation.getJSONArray("imgs").size());
        assertTrue(evaluation.containsKey("video"));

        // After submitting, the detail's button switches to the view-evaluation label, and the
        // reopened screen is read-only.
        idleUntil(() -> ((TextView) evaluateButton(detail)).getText().toString().equals("查看评价"), 10000);
        EvaluateGoodActivity shown = openEvaluate(detail);
        assertEquals("很暖和，颜色也好看", OrderDetailTest.text(shown, R.id.comment_tv));
        assertEquals(View.GONE, shown.findViewById(R.id.submit_tv).getVisibility());
        // The selected markers appear on tags 0 and 2 only, the two tags chosen above.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.tag_selected_0).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.tag_selected_1).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.tag_selected_2).getVisibility());
    }

    @Test
    public void anEvaluationNeedsBothScoresAndATag() {
        synchronized (server.store) {
            // Replaces tag set 1 with two tags. Choosing good_star_1 then shows that set, so tag_2
            // is hidden.
            server.store.data.getJSONArray("evaluate_tags").set(1, JSONArray.parseArray("[\"质量一般\", \"有色差\"]"));
        }
        EvaluateGoodActivity activity = openEvaluate(OrderDetailTest.openDetail("5003", false));
        // The messages come in order: goods score, then logistics score, then at least one tag.
        click(activity, R.id.submit_tv);
        assertEquals("请选择商品评分", toast());
        click(activity, R.id.good_star_1);
        assertEquals(View.GONE, activity.findViewById(R.id.tag_2).getVisibility());
        click(activity, R.id.submit_tv);
        assertEquals("请选择物流评分", toast());
        click(activity, R.id.ship_star_2);
        click(activity, R.id.submit_tv);
        assertEquals("请选择至少一个评价标签", toast());
        // No evaluation was stored for the order.
        assertNull(server.store.find("goods_evaluations", "order_id", "5003"));
    }
}
