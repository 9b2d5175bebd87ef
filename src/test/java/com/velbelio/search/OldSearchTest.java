/*
 * Launches four search activities directly by their intents and checks the rows each search
 * produces and the intents those rows start. rows counts items in the ItemListAdapter wrapped by
 * the list's HeaderViewListAdapter, so header views are not counted and a list with no adapter
 * counts zero. word finds the first TextView in a view tree whose text equals a given word, used
 * to tap tags and history words. Searches reach the test server asynchronously, so every check
 * waits with idleUntil first.
 */
package com.velbelio.search;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.SearchActivity;
import com.velbelio.activity.SearchGoodActivity;
import com.velbelio.activity.SearchNewActivity;
import com.velbelio.activity.SearchUserActivity;
import com.velbelio.activity.ShopGoodDetailActivity;
import com.velbelio.activity.ShopNewGoodDetailActivity;
import com.velbelio.activity.UserActivity;
import com.velbelio.adapter.ItemListAdapter;
import com.velbelio.base.GlobalSettings;
import com.velbelio.fragment.SearchResultFragment;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older search screens nothing opens, reached through the host by their intents. */
public class OldSearchTest extends AppTestBase {

    private static int rows(ListView list) {
        // Assumes the adapter is a HeaderViewListAdapter wrapping an ItemListAdapter; any other
        // adapter makes the cast throw.
        return list.getAdapter() == null ? 0 : ((ItemListAdapter<?>) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItems().size();
    }

    @Test
    public void searchActivityFindsGoodsThenUsers() {
        SearchActivity search = launch(SearchActivity.class, new Intent(app(), SearchActivity.class));
        ListView list = search.findViewById(R.id.search_loadMoreListView);
        EditText edit = search.findViewById(R.id.search_Context);
        edit.setText("杯");
        // Firing IME_ACTION_SEARCH stands for the keyboard's search key.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> rows(list) > 0, 5000);
        assertEquals(1, rows(list));
        // An item in the adapter does not mean a row is laid out yet, so the click target is
        // waited for separately.
        idleUntil(() -> list.findViewById(R.id.category_grid_img) != null, 2000);
        list.findViewById(R.id.category_grid_img).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ShopGoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("good_id"));

        edit.setText("小");
        // The user search reuses the same list and text box, replacing the goods rows.
        search.findViewById(R.id.search_User).performClick();
        idleUntil(() -> texts(list).contains("小厨娘"), 5000);
        assertEquals(1, rows(list));
    }

    @Test
    public void searchGoodActivityFindsSharedGoods() {
        SearchGoodActivity search = launch(SearchGoodActivity.class, new Intent(app(), SearchGoodActivity.class));
        ListView list = search.findViewById(R.id.listview);
        ((EditText) search.findViewById(R.id.search_et)).setText("灯");
        search.findViewById(R.id.search_btn).performClick();
        idleUntil(() -> list.findViewById(R.id.category_grid_img) != null, 5000);
        assertEquals(1, rows(list));
        list.findViewById(R.id.category_grid_img).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ShopNewGoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("good_id"));
    }

    @Test
    public void searchUserActivityFindsUsers() {
        SearchUserActivity search = launch(SearchUserActivity.class, new Intent(app(), SearchUserActivity.class));
        ListView list = search.findViewById(R.id.listview);
        EditText edit = search.findViewById(R.id.search_et);
        edit.setText("猫");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> texts(list).contains("森林里的猫"), 5000);
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        Intent user = shadowOf(search).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("2003", user.getStringExtra(UserActivity.USER_ID_EXTRA));
        // The user intent carries both the user id and the IS_DAREN_EXTRA flag.
        assertTrue(user.getBooleanExtra(UserActivity.IS_DAREN_EXTRA, false));
    }

    private static TextView word(View root, String text) {
        // Matches the whole text exactly, not a substring.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // Depth-first in child order; a leaf that does not match returns null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = word(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void searchNewActivityTabsSearchTheirWords() {
        // Two history words joined by the "_____" separator the screen splits on, as the check for
        // both words below shows.
        GlobalSettings.getInstance().putString("global_history_words", "围裙_____台灯");
        SearchNewActivity search = launch(SearchNewActivity.class, new Intent(app(), SearchNewActivity.class));
        View root = search.getWindow().getDecorView();
        idleUntil(() -> texts(root).contains("马克杯"), 5000);
        assertTrue(texts(root).containsAll(Arrays.asList("热门标签", "历史记录", "热门商品", "热门品牌", "香薰", "围裙", "台灯")));

        // Tapping a hot tag fills the box with that word and runs the search.
        word(root, "马克杯").performClick();
        idleUntil(() -> texts(root).contains("陶瓷马克杯"), 5000);
        assertEquals("马克杯", ((EditText) search.findViewById(R.id.search_Context)).getText().toString());

        // Back returns to the tag page, so a history word can then be tapped.
        search.onBackPressed();
        word(root, "台灯").performClick();
        idleUntil(() -> texts(root).contains("黄铜台灯"), 5000);
        // Results are shown by a SearchResultFragment placed in the content view.
        assertTrue(search.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SearchResultFragment);
    }
}
