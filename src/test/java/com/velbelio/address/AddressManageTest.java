/*
 * Runs the address screens against the server data. Each test logs in, opens the list or a form,
 * acts through the views, and checks both what the screens show and the rows in server.store. The
 * static helpers wait for list text, unwrap the list's adapter, confirm the region picker and fill
 * in fields. Forms that the list starts for a result are launched by hand from the recorded
 * intent; their outcome is fed back with receiveResult, and the list is then checked for the new
 * text.
 */
package com.velbelio.address;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.activity.AddressManageActivity;
import com.velbelio.activity.EditAddressActivity;
import com.velbelio.activity.NewAddressActivity;
import com.velbelio.adapter.NewAddressAdapter;
import com.velbelio.model.AddressModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressManageTest extends UserTestBase {

    static JSONObject address(String id) {
        // Reads the server's stored row directly, so assertions see exactly what the requests
        // wrote.
        return server.store.find("addresses", "address_id", id);
    }

    static ListView shown(Activity screen, String text) {
        ListView list = screen.findViewById(R.id.bonus_listview);
        idleUntil(() -> {
            // populateItems lays out the list's rows so that texts can see them; it repeats on
            // every pass because the data arrives later.
            shadowOf(list).populateItems();
            return texts(list).contains(text);
        }, 10000);
        return list;
    }

    static NewAddressAdapter adapter(ListView list) {
        // The cast requires the list's adapter to be a HeaderViewListAdapter; the address adapter
        // is the one it wraps, and its indexes leave out header rows.
        return (NewAddressAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Opens the province-city-district picker of the form and confirms the wheels as they stand. */
    static void pickRegion(Activity form) {
        // Remembering the dialog shown before lets the wait tell when the picker's own dialog
        // appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        form.findViewById(R.id.city_tv).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10000);
        // The positive button accepts the wheels' current selection without turning them.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets the text directly, without key events.
     */
    static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void listSetDefaultAndDelete() {
        login();
        AddressManageActivity manage = (AddressManageActivity) fromSelfTab(R.id.addr_manage_rl);
        ListView list = shown(manage, "李四");
        assertTrue(texts(list).contains("上海市上海市徐汇区漕溪北路100号"));

        // Making the second row the default must move the flag on the server: address 2 becomes 1
        // and address 1 becomes 0.
        row(list, "李四").findViewById(R.id.default_ll).performClick();
        // Index 1 of the wrapped adapter is that same row once the list has reloaded.
        idleUntil(() -> "1".equals(adapter(list).getItem(1).getIsDefault()), 10000);
        assertEquals("1", address("2").getString("is_default"));
        assertEquals("0", address("1").getString("is_default"));

        // Deleting the other row removes address 1 from the store and leaves one row.
        row(list, "测试用户").findViewById(R.id.delete_ll).performClick();
        idleUntil(() -> adapter(list).getCount() == 1, 10000);
        assertNull(address("1"));
        assertEquals("李四", adapter(list).getItem(0).getConsignee());
    }

    @Test
    public void newAddressFromTheList() {
        login();
        AddressManageActivity manage = launch(AddressManageActivity.class, new Intent(app(), AddressManageActivity.class));
        ListView list = shown(manage, "李四");
        manage.findViewById(R.id.new_address_tv).performClick();
        // The list starts the form for a result; the form is launched by hand from that recorded
        // intent.
        Intent next = shadowOf(manage).getNextStartedActivityForResult().intent;
        NewAddressActivity form = launch(NewAddressActivity.class, next);
        type(form, R.id.user_name_et, "王五");
        type(form, R.id.mobile_et, "13700000000");
        type(form, R.id.address_et, "长安街1号");
        pickRegion(form);
        // Untouched wheels give the first region entries, shown as the three names joined without
        // separators.
        assertEquals("北京市北京市东城区", ((TextView) form.findViewById(R.id.city_tv)).getText().toString());

        form.findViewById(R.id.save_tv).performClick();
        // The form finishes once the server has answered the save.
        idleUntil(form::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JSONObject saved = server.store.find("addresses", "consignee", "王五");
        // A single string compares all of the saved fields; the trailing 0 checks that a new
        // address is not made the default.
        assertEquals("北京市/北京市/东城区/长安街1号/13700000000/0", saved.getString("province") + "/" + saved.getString("city") + "/"
                + saved.getString("district") + "/" + saved.getString("address") + "/" + saved.getString("mobile") + "/" + saved.getString("is_default"));

        // Hands RESULT_OK back to the list screen, which must reload to show the new name.
        shadowOf(manage).receiveResult(next, Activity.RESULT_OK, null);
        shown(manage, "王五");
    }

    @Test
    public void editAddressFromTheList() {
        login();
        AddressManageActivity manage = launch(AddressManageActivity.class, new Intent(app(), AddressManageActivity.class));
        ListView list = shown(manage, "李四");
        row(list, "李四").findViewById(R.id.edit_ll).performClick();
        Intent next = shadowOf(manage).getNextStartedActivityForResult().intent;
        EditAddressActivity form = launch(EditAddressActivity.class, next);
        // The form opens already filled from the tapped row.
        assertEquals("浙江省杭州市西湖区", ((TextView) form.findViewById(R.id.city_tv)).getText().toString());
        assertEquals("文三路200号", ((EditText) form.findViewById(R.id.address_et)).getText().toString());
        type(form, R.id.user_name_et, "王五");
        // Confirming the picker unchanged keeps the stored region, so only the name changes.
        pickRegion(form);
        assertEquals("浙江省杭州市西湖区", ((TextView) form.findViewById(R.id.city_tv)).getText().toString());

        form.findViewById(R.id.save_tv).performClick();
        idleUntil(form::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("王五", address("2").getString("consignee"));
        // The district still holds its old value after the save.
        assertEquals("西湖区", address("2").getString("district"));

        shadowOf(manage).receiveResult(next, Activity.RESULT_OK, null);
        shown(manage, "王五");
    }

    @Test
    public void selectModeReturnsTheTappedAddress() {
        login();
        AddressManageActivity manage = launch(AddressManageActivity.class, AddressManageActivity.createIntent(app(), true));
        ListView list = shown(manage, "李四");
        // createIntent with true opens the list in select mode, which the title shows.
        assertEquals("选择地址", ((TextView) manage.findViewById(R.id.tv_title)).getText().toString());

        // In select mode a row tap returns the row instead of opening an editor, and the screen
        // finishes at once with no request to wait for.
        row(list, "李四").performClick();
        assertTrue(manage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        // The picked address travels back as a Serializable extra named AddressModel.
        AddressModel picked = (AddressModel) shadowOf(manage).getResultIntent().getSerializableExtra("AddressModel");
        assertEquals("2", picked.getAddressId());
        assertEquals("文三路200号", picked.getAddress());
    }

    @Test
    public void newAddressChecksEachFieldBeforeSending() {
        login();
        int before = server.store.list("addresses").size();
        NewAddressActivity form = launch(NewAddressActivity.class, new Intent(app(), NewAddressActivity.class));
        View save = form.findViewById(R.id.save_tv);
        // Each click, made with one more field filled, must stop at the next empty field: name,
        // then mobile, then region, then the detailed address.
        save.performClick();
        assertEquals("收货人姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.user_name_et, "王五");
        save.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.mobile_et, "13700000000");
        save.performClick();
        assertEquals("省市区不能为空", ShadowToast.getTextOfLatestToast());
        pickRegion(form);
        save.performClick();
        assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
        // A short idle gives any stray request time to reach the server before the rows are
        // counted.
        idleUntil(() -> false, 300);
        assertEquals(before, server.store.list("addresses").size());
        // The form stays open after every failed save.
        assertTrue(!form.isFinishing());
    }
}
