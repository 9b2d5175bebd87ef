/*
 * Tests the goods search screen opened from the home tab. openWithDefault writes the home page's
 * default search text, target type and id into GlobalSettings before launching, since the screen
 * reads them when it starts; search types a word and presses the search button. Tests cover the
 * path from home, dropping an answer that arrives after a newer search, the saved history in
 * global_history_words, and what an empty box does for each default type.
 */
package com.velbelio.search;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import bolts.Task;

import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.SearchShopGoodActivity;
import com.velbelio.activity.ShopNewGoodDetailActivity;
import com.velbelio.activity.ShopNewListActivity;
import com.velbelio.activity.ShopZoneActivity;
import com.velbelio.base.GlobalSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchShopGoodTest extends AppTestBase {

    private static List<String> shown(SearchShopGoodActivity search) {
        return texts(search.getWindow().getDecorView());
    }

    private static void search(SearchShopGoodActivity search, String word) {
        ((EditText) search.findViewById(R.id.search_et)).setText(word);
        search.findViewById(R.id.search_btn).performClick();
    }

    private static SearchShopGoodActivity openWithDefault(String text, String type, String id) {
        GlobalSettings settings = GlobalSettings.getInstance();
        settings.putString("search_text", text);
        settings.putString("search_target_type", type);
        settings.putString("search_target_id", id);
        return launch(SearchShopGoodActivity.class, new Intent(app(), SearchShopGoodActivity.class));
    }

    @Test
    public void searchFromTheHomeTabOpensTheGoodFound() {
        // History is emptied first so the stored value afterward is exactly the one word searched.
        GlobalSettings.getInstance().putString("global_history_words", "");
        MainActivity main = launch(MainActivity.class, new Intent());
        // The home header may not be built yet at launch, so the test waits for it to exist and be
        // shown.
        idleUntil(() -> main.findViewById(R.id.header_search_fl) != null && main.findViewById(R.id.header_search_fl).isShown(), 5000);
        main.findViewById(R.id.header_search_fl).performClick();
        SearchShopGoodActivity search = (SearchShopGoodActivity) follow(main);
        idleUntil(() -> search.findViewById(R.id.word_flow).isShown(), 5000);

        // The hint shows the default search text.
        assertEquals("香薰蜡烛", ((EditText) search.findViewById(R.id.search_et)).getHint().toString());
        assertTrue(shown(search).containsAll(Arrays.asList("香薰", "马克杯", "台灯", "收纳", "围裙")));

        search(search, "马克杯");
        idleUntil(() -> shown(search).contains("陶瓷马克杯"), 5000);
        assertFalse(search.findViewById(R.id.search_overlay).isShown());
        // A search is written to the saved history.
        assertEquals("马克杯", GlobalSettings.getInstance().getString("global_history_words", ""));

        // left_iv is looked up in the result list and so belongs to its first row holding one.
        search.findViewById(R.id.listview).findViewById(R.id.left_iv).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ShopNewGoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("good_id"));
    }

    @Test
    public void aNewSearchDropsTheLateAnswerToTheSearchBefore() {
        SearchShopGoodActivity search = openWithDefault("", "", "");
        ListView list = search.findViewById(R.id.listview);
        // Holding the store's lock while both searches are sent keeps the server from reading the
        // store until both are issued, so the first answer may come back after the second search
        // started.
        synchronized (server.store) {
            search(search, "台灯");
            search(search, "马克杯");
        }
        // Waiting until no background task is active ensures both answers have arrived before
        // judging.
        idleUntil(() -> rowTexts(list).contains("陶瓷马克杯")
                && ((ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR).getActiveCount() == 0, 5000);
        // Runs any result callbacks still queued on the main thread, so a late first answer would
        // show if it were applied.
        ShadowLooper.idleMainLooper();
        assertTrue(rowTexts(list).contains("陶瓷马克杯"));
        assertFalse(rowTexts(list).contains("黄铜台灯"));
    }

    @Test
    public void historyKeepsTheNewestFiveWithoutRepeatsAndClears() {
        GlobalSettings.getInstance().putString("global_history_words", "");
        SearchShopGoodActivity search = openWithDefault("", "", "");
        // Trace: newest first and capped at five, after the sixth word the list is 铸铁, 马克杯, 香薰,
        // 围裙, 收纳 with 台灯 dropped; the repeated 收纳 then moves to the front instead of appearing
        // twice.
        for (String word : new String[]{"台灯", "收纳", "围裙", "香薰", "马克杯", "铸铁", "收纳"}) {
            search(search, word);
        }
        assertEquals(Arrays.asList("收纳", "铸铁", "马克杯", "香薰", "围裙"), texts(search.findViewById(R.id.history_flow)));

        // A new screen reads the same list back from GlobalSettings.
        SearchShopGoodActivity again = openWithDefault("", "", "");
        assertEquals(Arrays.asList("收纳", "铸铁", "马克杯", "香薰", "围裙"), texts(again.findViewById(R.id.history_flow)));
        again.findViewById(R.id.clear_history_iv).performClick();
        assertTrue(texts(again.findViewById(R.id.history_flow)).isEmpty());
        assertEquals(View.GONE, again.findViewById(R.id.clear_history_iv).getVisibility());
        // Clearing stores an empty string rather than removing the key, since the null default
        // would be returned otherwise.
        assertEquals("", GlobalSettings.getInstance().getString("global_history_words", null));
    }

    @Test
    public void anEmptyBoxActsOnTheHomePagesDefault() {
        SearchShopGoodActivity none = openWithDefault("", "", "");
        // With no default text, an empty box is refused with a toast.
        search(none, "");
        assertEquals(none.getString(R.string.search_text_cannot_empty), ShadowToast.getTextOfLatestToast());

        // Type "1" searches the default text and puts it in the box.
        SearchShopGoodActivity keyword = openWithDefault("香薰蜡烛", "1", "");
        search(keyword, "");
        idleUntil(() -> shown(keyword).contains("雪松与无花果"), 5000);
        assertEquals("香薰蜡烛", ((EditText) keyword.findViewById(R.id.search_et)).getText().toString());

        // Type "2" opens ShopZoneActivity, passing the default id as list_id.
        SearchShopGoodActivity zone = openWithDefault("新品上架", "2", "1");
        search(zone, "");
        Intent zoneOpened = shadowOf(zone).getNextStartedActivity();
        assertEquals(ShopZoneActivity.class.getName(), zoneOpened.getComponent().getClassName());
        assertEquals("1", zoneOpened.getStringExtra("list_id"));

        // Type "3" opens ShopNewListActivity, again passing the id as list_id.
        SearchShopGoodActivity list = openWithDefault("厨房好物", "3", "2");
        search(list, "");
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ShopNewListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("list_id"));
    }
}
