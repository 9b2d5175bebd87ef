/*
 * Robolectric tests of the account settings screen. They cover what it shows from the server,
 * editing the nickname and profile, and replacing the avatar with a picked photo. openSettings
 * logs in, keeps the user's record from the server store and launches MySelfSettingActivity. It
 * then waits until the qq row has text, the sign that the account has loaded. edit drives one
 * editor screen through to its save and a settings reload. The tests then compare the user record,
 * the shown text and the current user held by LCApplication.
 */
package com.velbelio.self;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.MySelfSettingActivity;
import com.velbelio.activity.NickNameSettingActivity;
import com.velbelio.activity.ProfileSettingActivity;
import com.velbelio.base.LCApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileSettingTest extends AppTestBase {
    private JSONObject user;
    private MySelfSettingActivity settings;

    private void openSettings(String userId) {
        loginAs(userId);
        // The assertions read this record again after each save and expect the saved value, so it
        // must reflect later changes in the store.
        user = server.store.find("users", "user_id", userId);
        settings = launch(MySelfSettingActivity.class, new Intent());
        idleUntil(() -> text(R.id.qq_tv).length() > 0, 5000);
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /** Opens the editor from its row, types and saves, and waits for the settings to reload. */
    private Activity edit(int row, String value) {
        settings.findViewById(row).performClick();
        // follow returns the editor activity started by the row tap, whose type the tests then
        // check.
        Activity editor = follow(settings);
        ((EditText) editor.findViewById(R.id.profile_et)).setText(value);
        ShadowToast.reset();
        editor.findViewById(R.id.btn_right).performClick();
        // The wait ends when the editor finishes after a successful save, or when a toast appears,
        // as it does when the input is rejected and the editor stays open.
        idleUntil(() -> editor.isFinishing() || ShadowToast.getLatestToast() != null, 5000);
        // A condition that never holds makes this wait run its full 300 ms, giving the settings
        // screen time to reload after the editor closes.
        idleUntil(() -> false, 300);
        return editor;
    }

    @Test
    public void settingsShowTheAccountFromTheServer() {
        openSettings("1401");
        assertEquals(user.getString("nickname"), text(R.id.avatar_nickname_tv));
        // An account without a mobile number shows the unbound text instead.
        assertEquals(user.containsKey("mobile") ? user.getString("mobile") : "未绑定", text(R.id.phone_tv));
        assertEquals("已绑定", text(R.id.wechat_tv));
        assertEquals("未绑定", text(R.id.qq_tv));
        assertEquals("未绑定", text(R.id.sinaweibo_tv));
        assertEquals("未绑定", text(R.id.douban_tv));
    }

    @Test
    public void nicknameAndProfileAreSaved() {
        openSettings("1402");
        Activity nickname = edit(R.id.nickname_rl, "新昵称");
        assertTrue(nickname instanceof NickNameSettingActivity);
        assertEquals("新昵称", user.getString("nickname"));
        assertEquals("新昵称", text(R.id.avatar_nickname_tv));

        Activity profile = edit(R.id.desc_rl, "爱生活");
        assertTrue(profile instanceof ProfileSettingActivity);
        assertEquals("爱生活", user.getString("profile"));
        assertEquals("爱生活", text(R.id.avatar_desc_tv));
        assertEquals("爱生活", LCApplication.getCurrentUser().getProfile());

        // A nickname of one space is rejected: the server keeps the earlier nickname and the
        // editor is not finishing.
        Activity empty = edit(R.id.nickname_rl, " ");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("新昵称", user.getString("nickname"));
        assertFalse(empty.isFinishing());
    }

    @Test
    public void aPickedPhotoBecomesTheAvatar() throws Exception {
        openSettings("1402");
        String before = user.getString("avatar");
        // The album choice stays hidden until tapping the avatar shows the camera dialog.
        assertFalse(settings.findViewById(R.id.pick_album_tv).isShown());
        settings.findViewById(R.id.image_user).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.camera_dialog_fl).getVisibility());
        settings.findViewById(R.id.pick_album_tv).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A 400 by 300 red PNG is written to the cache directory to serve as the picked photo.
        File photo = new File(app().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowToast.reset();
        // The file's URI is handed back as an OK result to the pick request, the way a chooser
        // would return it.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);

        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        assertNotEquals(before, user.getString("avatar"));
        // The current user's original image address must end with the avatar value now stored on
        // the server.
        assertTrue(LCApplication.getCurrentUser().getUserImages().getOrig().endsWith(user.getString("avatar")));
    }
}
