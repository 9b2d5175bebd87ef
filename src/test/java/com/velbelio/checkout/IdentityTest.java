/*
 * Drives the identity-card screens under Robolectric against the in-process test server. One is a
 * list screen showing the user's identities plus one trailing row that opens the add form; the
 * other is a form screen for adding or editing one identity. Tests act on the screens through
 * adapter rows and clicks, then read the server's "identities" records for user 1001 to check what
 * was stored. Card photos come back as a gallery result, either as a file URI or as a content URI
 * served by the nested provider, which must hold the photo before it is queried.
 */
package com.velbelio.checkout;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.activity.IdentifyActivity;
import com.velbelio.activity.IdentifyManageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IdentityTest extends OrderTestBase {

    /**
     * The identity list uses the bonus_listview id; the list is looked up afresh on each call, so
     * the helper works on whichever activity is passed.
     */
    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.bonus_listview);
    }

    /**
     * Asks the adapter for the row with no recycled view, so text and click handlers reflect the
     * adapter's current data even before the ListView lays out again.
     */
    private static View row(Activity activity, int position) {
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    private static String rowText(Activity activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    /**
     * Collects the seed user's records under the store lock, in store order, cloning each so later
     * server writes cannot change what an assertion reads; index 0 is the earliest stored record.
     */
    private static JSONArray identities() {
        synchronized (server.store) {
            JSONArray mine = new JSONArray();
            for (Object o : server.store.list("identities")) {
                if ("1001".equals(((JSONObject) o).getString("user_id"))) {
                    mine.add(((JSONObject) o).clone());
                }
            }
            return mine;
        }
    }

    /**
     * The count includes the trailing add row: with one stored identity the list has 2 rows, and
     * seeding a second gives 3.
     */
    private static IdentifyManageActivity openList(int rows) {
        IdentifyManageActivity activity = launch(IdentifyManageActivity.class, IdentifyManageActivity.createIntent(app()));
        idleUntil(() -> list(activity).getAdapter().getCount() == rows, 10000);
        return activity;
    }

    /** A documents picker's provider: it hands the card photo with a name but no file path column. */
    public static class Documents extends PickerProvider {
        /**
         * Set by every pickPhoto call before the provider can be queried; static because
         * Robolectric creates the provider instance itself.
         */
        static File photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the display-name column is offered, so the form has to read the picture through
            // openFile rather than from a file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{photo.getName()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }
    }

    /** Picks a card photo for one side as the gallery would hand it back, or through the documents picker. */
    private static void pickPhoto(IdentifyActivity activity, int side) throws IOException {
        pickPhoto(activity, side, false);
    }

    private static void pickPhoto(IdentifyActivity activity, int side, boolean documents) throws IOException {
        // One file per side id in the cache dir, so the front and back photos do not overwrite
        // each other; the blank 40×25 PNG only has to decode.
        File photo = new File(activity.getCacheDir(), "card-" + side + ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set on the file-URI path too; the provider only reads it once it is registered below.
        Documents.photo = photo;
        if (documents) {
            Robolectric.setupContentProvider(Documents.class, "velbelio.test.documents");
        }
        // Tapping the side first tells the form which preview the result fills; the album option
        // must then start an ACTION_GET_CONTENT request, whose intent is reused so receiveResult
        // matches that request.
        click(activity, side);
        click(activity, R.id.pick_album_tv);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = documents ? Uri.parse("content://velbelio.test.documents/document/1") : Uri.fromFile(photo);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The side's preview turns visible only once the picked image has been loaded, which marks
        // the pick as complete.
        int image = side == R.id.upload_idcard_front_rl ? R.id.civ_front : R.id.civ_back;
        idleUntil(() -> activity.findViewById(image).getVisibility() == View.VISIBLE, 10000);
    }

    @Test
    public void identitiesArePickedMadeDefaultAndDeleted() {
        // A second, non-default identity with id 2 makes the list 3 rows: the seed identity first,
        // this one second, then the add row.
        synchronized (server.store) {
            server.store.list("identities").add(JSONObject.parseObject("{\"id\": 2, \"user_id\": \"1001\", \"real_name\": \"王芳\", \"ID_number\": \"310104198805052345\","
                    + " \"id_fg_url\": \"/img/identity-2-fg.png\", \"id_bg_url\": \"/img/identity-2-bg.png\", \"is_default\": 0}"));
        }
        IdentifyManageActivity activity = openList(3);
        assertEquals("李明", rowText(activity, 0, R.id.user_name_tv));
        assertEquals("默认", rowText(activity, 0, R.id.set_default_tv));
        assertEquals("设为默认", rowText(activity, 1, R.id.set_default_tv));

        // Making row 1 default must also clear the flag on the seed record, so exactly one record
        // stays default.
        row(activity, 1).findViewById(R.id.default_ll).performClick();
        idleUntil(() -> rowText(activity, 1, R.id.set_default_tv).equals("默认"), 10000);
        assertEquals(1, identities().getJSONObject(1).getIntValue("is_default"));
        assertEquals(0, identities().getJSONObject(0).getIntValue("is_default"));

        // Deleting the seed row leaves identity 2 first in the list and one record in the store.
        row(activity, 0).findViewById(R.id.address_delete_iv).performClick();
        idleUntil(() -> list(activity).getAdapter().getCount() == 2, 10000);
        assertEquals("王芳", rowText(activity, 0, R.id.user_name_tv));
        assertEquals(1, identities().size());

        // Tapping a row selects it; confirming ends the screen with RESULT_OK and stores id 2 as
        // the user's identity_id.
        row(activity, 0).performClick();
        click(activity, R.id.confirm_tv);
        idleUntil(activity::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        synchronized (server.store) {
            assertEquals(2, server.store.find("users", "user_id", "1001").getIntValue("identity_id"));
        }
    }

    @Test
    public void anIdentityIsAddedWithBothCardPhotos() throws IOException {
        IdentifyManageActivity list = openList(2);
        // Row 1 is the add row here, since only the seed identity is stored.
        row(list, 1).performClick();
        IdentifyActivity activity = (IdentifyActivity) follow(list);
        ((EditText) activity.findViewById(R.id.real_name_et)).setText("赵雷");
        ((EditText) activity.findViewById(R.id.id_no_et)).setText("44030619950303456X");
        // The front photo arrives as a file URI and the back through the documents provider,
        // covering both ways the form resolves a picked image.
        pickPhoto(activity, R.id.upload_idcard_front_rl);
        pickPhoto(activity, R.id.upload_idcard_back_rl, true);

        click(activity, R.id.confirm_tv);
        idleUntil(activity::isFinishing, 10000);
        JSONObject added = identities().getJSONObject(1);
        assertEquals("赵雷", added.getString("real_name"));
        assertEquals("44030619950303456X", added.getString("ID_number"));
        // The new record gets id 2, and its photo URLs are built from that id plus a further
        // suffix, so only the prefix is checked.
        assertTrue(added.getString("id_fg_url").startsWith("/img/identity-2-fg-"));
        assertTrue(added.getString("id_bg_url").startsWith("/img/identity-2-bg-"));

        // The form's result must make the list reload to 3 rows, with the new identity at position
        // 1, just before the add row.
        returnResult(list, activity);
        idleUntil(() -> list(list).getAdapter().getCount() == 3, 10000);
        assertEquals("赵雷", rowText(list, 1, R.id.user_name_tv));
    }

    @Test
    public void anIdentityIsEditedKeepingItsPhotos() {
        IdentifyManageActivity list = openList(2);
        // The edit icon must open the form prefilled, including the stored front photo's preview.
        row(list, 0).findViewById(R.id.address_edit_iv).performClick();
        IdentifyActivity activity = (IdentifyActivity) follow(list);
        EditText name = activity.findViewById(R.id.real_name_et);
        assertEquals("李明", name.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.civ_front).getVisibility());
        name.setText("李明明");

        click(activity, R.id.confirm_tv);
        idleUntil(activity::isFinishing, 10000);
        assertEquals("李明明", identities().getJSONObject(0).getString("real_name"));
        // Only the name changed; with no new picture picked, the stored front URL stays as it was.
        assertEquals("/img/identity-1-fg.png", identities().getJSONObject(0).getString("id_fg_url"));
    }

    @Test
    public void missingFieldsAndAWrongIdNumberAreRefused() throws IOException {
        // With null as the second argument, the form opens empty, as for a new identity.
        IdentifyActivity activity = launch(IdentifyActivity.class, IdentifyActivity.start(launch(IdentifyManageActivity.class, IdentifyManageActivity.createIntent(app())), null));
        // Checks run in order: an empty name first, then missing photos (the short number is not
        // yet looked at), and only once both photos are present the number's format.
        click(activity, R.id.confirm_tv);
        assertEquals("真实姓名不能为空", toast());
        ((EditText) activity.findViewById(R.id.real_name_et)).setText("赵雷");
        ((EditText) activity.findViewById(R.id.id_no_et)).setText("4403061995");
        click(activity, R.id.confirm_tv);
        assertEquals("需要上传身份证正反面照片", toast());

        pickPhoto(activity, R.id.upload_idcard_front_rl);
        pickPhoto(activity, R.id.upload_idcard_back_rl);
        click(activity, R.id.confirm_tv);
        // The format refusal is waited for rather than asserted at once, and nothing is stored:
        // the user still has one identity.
        idleUntil(() -> "身份证号码格式不正确".equals(toast()), 10000);
        assertEquals("身份证号码格式不正确", toast());
        assertEquals(1, identities().size());
    }
}
