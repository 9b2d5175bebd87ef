package com.velbelio.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velbelio.R;
import com.velbelio.activity.ShopNewGoodDetailActivity;
import com.velbelio.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodDetailTest extends ShopTestBase {

    private ShopNewGoodDetailActivity openDetail(String goodsId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.startGoodDetail(host, goodsId, "velbelio", "");
        ShopNewGoodDetailActivity detail = (ShopNewGoodDetailActivity) follow(host);
        idleUntil(() -> texts(detail.getWindow().getDecorView()).contains("猜你喜欢"), 5000);
        return detail;
    }

    @Test
    public void detailShowsTheGoodFromTheServer() {
        login();
        ShopNewGoodDetailActivity detail = openDetail("3");
        List<String> shown = texts(detail.getWindow().getDecorView());
        System.out.println(shown);
        assertTrue(shown.contains("陶瓷马克杯"));
    }
}
