/*
 * Robolectric tests of the search screen against table data in Backend: matching by title or tags,
 * search history and hot keys, paging of results 40 rows at a time, and searches started while an
 * earlier one is still loading. setUp turns embedded ads off and empties the ad table, so the
 * grids hold data rows only, which the title counts depend on. find types a key and clicks submit,
 * then hands over to titles, which waits for the swipe-refresh spinner to stop and binds every
 * adapter position to read its title. open builds the screen from an intent; openFromMain reaches
 * it through the main screen's menu.
 */
package com.zentafen.girlcloud;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zentafen.girlcloud.activity.SearchActivity;
import com.zentafen.girlcloud.ad.mad.MatchAD;
import com.zentafen.girlcloud.util.CacheDataByFile;
import com.zentafen.girlcloud.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The screen under test; open sets it, and find, titles and the tests read from it.
     */
    private SearchActivity a;

    @Before
    public void setUp() throws Exception {
        Backend.use();
        MainActivity.isok = MainActivity.showAD = MainActivity.showEmbedAD = false;
        Backend.table("matchad", "[]");
        MatchAD.loadData(app);
        // Waits until the reloaded ad data is empty, so ad state from an earlier test is gone; the
        // result is not asserted.
        Backend.until(() -> MatchAD.getTextAd() == null && MatchAD.bannerAdList.isEmpty(), 5000);
        CacheDataByFile.initEnvironment(app);
    }

    private void open(Intent intent) {
        a = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private void openFromMain() throws Exception {
        // Agreement is stored first so the main screen does not open the privacy screen, and
        // settle lets its loads finish before the menu click.
        PreferencesUtil.setUserAgree(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.settle();
        shadowOf(main).clickMenuItem(R.id.action_search);
        open(shadowOf(main).getNextStartedActivity());
    }

    private List<String> find(String key) throws Exception {
        ((EditText) a.findViewById(R.id.main_search_edit)).setText(key);
        a.findViewById(R.id.main_search_submit).performClick();
        return titles();
    }

    /**
     * Reads titles by creating and binding a holder for every adapter position rather than reading
     * attached children, so rows scrolled out of view are counted too; every position is bound
     * with view type 0.
     */
    private List<String> titles() throws Exception {
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_refresh_widget);
        assertTrue(Backend.until(() -> !swipe.isRefreshing(), 5000));
        RecyclerView grid = a.findViewById(R.id.id_recyclerview);
        RecyclerView.Adapter ad = grid.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ad.getItemCount(); i++) {
            RecyclerView.ViewHolder h = ad.createViewHolder(grid, 0);
            ad.bindViewHolder(h, i);
            titles.add(((TextView) h.itemView.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static String text(ViewGroup group, int i) {
        return ((TextView) group.getChildAt(i)).getText().toString();
    }

    private static String row(String title, String tags, String src, String cover) {
        // The title doubles as objectId, and tags always start with the first two tab names;
        // row("B", "花", "s", "c") gives tags "女神清纯花", src_url "s", cover "c".
        return "{\"objectId\":\"" + title + "\",\"title\":\"" + title + "\",\"tags\":\"女神清纯" + tags + "\",\"src_url\":\""
                + src + "\",\"cover\":\"" + cover + "\",\"count\":1}";
    }

    @Test
    public void search() throws Exception {
        // tags fit the first tabs: their grids show no toast
        Backend.table("GrilsIndex", "[" + row("A花", "", "s", "c") + "," + row("B", "花", "s", "c") + "," + row("C", "", "s花", "c")
                + "," + row("D", "", "s", "c花") + "]");
        openFromMain();
        // The default search key matches titles, so only "A花" is found.
        assertEquals(Arrays.asList("A花"), find("花"));
        PreferencesUtil.setSearchKey(app, PreferencesUtil.SettingSearchTags);
        assertEquals(Arrays.asList("B"), find("花"));
        // With tag search on, a leading "?" matches against src_url and a leading "#" against
        // cover, as rows C and D show.
        assertEquals(Arrays.asList("C"), find("?花"));
        assertEquals(Arrays.asList("D"), find("#花"));
        assertEquals(0, find("无").size());
        assertEquals("启禀公子，查询无果，请换关键词！", ShadowToast.getTextOfLatestToast());
        // With the table deleted the load fails, which gives a different toast from an empty
        // result.
        Backend.table("GrilsIndex").delete();
        find("花");
        assertEquals("启禀公子，加载失败，请检查网络！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyAndHotTags() throws Exception {
        Backend.table("GrilsIndex", "[]");
        File file = new File(CacheDataByFile.CachePath, CacheDataByFile.SearchHistoryName);
        // Ten history entries joined by "#@#", h0 being the oldest.
        Files.write(file.toPath(), "h0#@#h1#@#h2#@#h3#@#h4#@#h5#@#h6#@#h7#@#h8#@#h9".getBytes("UTF-8"));
        MainActivity.isok = true;
        MainActivity.HotKey = new String[]{"热"};
        open(new Intent());
        ViewGroup hot = a.findViewById(R.id.id_flowlayout_hot);
        ViewGroup history = a.findViewById(R.id.id_flowlayout_history);
        // Index 12, the last child, is the one configured hot key "热", as the history asserts
        // after clicking it show.
        assertEquals(13, hot.getChildCount());
        assertEquals(10, history.getChildCount());
        // Clicking a hot key searches it and appends it to the history, which keeps ten entries,
        // so h0 drops off both the views and the file.
        hot.getChildAt(12).performClick();
        assertEquals("h1", text(history, 0));
        assertEquals("热", text(history, 9));
        assertEquals("h1#@#h2#@#h3#@#h4#@#h5#@#h6#@#h7#@#h8#@#h9#@#热", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        a.findViewById(R.id.textViewClear).performClick();
        assertEquals(0, history.getChildCount());
        assertEquals(0, file.length());
    }

    // 95 rows, 40 a page: each result is one whole page of the table order, pages 0-2
    @Test
    public void pages() throws Exception {
        StringBuilder rows = new StringBuilder("[");
        // Rows k0 to k94, in table order.
        for (int i = 0; i < 95; i++) rows.append(i > 0 ? "," : "").append(row("k" + i, "t", "s", "c"));
        Backend.table("GrilsIndex", rows + "]");
        open(new Intent());
        Set<Integer> seen = new HashSet<>();
        List<String> titles = null;
        // The returned page varies between searches, so the loop repeats until pages starting at
        // rows 0, 40 and 80 have each been seen, giving up after 30 searches.
        for (int n = 0; n < 30 && seen.size() < 3; n++) {
            titles = find("k");
            seen.add(firstOfPage(titles, 0));
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 40, 80)), seen);

        RecyclerView grid = a.findViewById(R.id.id_recyclerview);
        int size = titles.size();
        // Scrolling to the bottom asks for the next page; idling 3 s lets that load and the smooth
        // scroll finish, and the part appended after the old size must be one whole page.
        grid.smoothScrollBy(0, 99999);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        firstOfPage(titles(), size);

        // two next pages asked for while loading, then a new search: its rows alone
        for (int n = 0; n < 2; n++) {
            // Moving up and back to the bottom asks for the next page again while a load may still
            // be running.
            grid.scrollBy(0, -10);
            grid.scrollBy(0, 99999);
            grid.smoothScrollBy(0, 1);
            grid.stopScroll();
        }
        // "k1" matches k1 and k10 to k19, 11 rows, so no rows from the earlier next-page loads may
        // remain.
        assertEquals(11, find("k1").size());
    }

    // titles from position from on must be one whole page; returns its first row
    private static int firstOfPage(List<String> titles, int from) {
        // The number after the leading "k"; for "k80" the last page holds 95 - 80 = 15 rows.
        int first = Integer.parseInt(titles.get(from).substring(1));
        assertEquals(0, first % 40);
        assertEquals(first == 80 ? 15 : 40, titles.size() - from);
        for (int i = from; i < titles.size(); i++) assertEquals("k" + (first + i - from), titles.get(i));
        return first;
    }

    // a second search finds fewer rows, also when started while the first loads; after no result
    // a real tap on a history tag searches again
    @Test
    public void searchAgain() throws Exception {
        Backend.table("GrilsIndex", "[" + row("k1", "", "s", "c") + "," + row("k2", "", "s", "c") + ","
                + row("k3", "", "s", "c") + "," + row("k花", "", "s", "c") + "]");
        openFromMain();
        assertEquals(4, find("k").size());
        assertEquals(Arrays.asList("k花"), find("花"));
        // log records what the grid's adapter reports while the next two searches run.
        List<String> log = TagFragmentTest.inserts(a.findViewById(R.id.id_recyclerview));
        ((EditText) a.findViewById(R.id.main_search_edit)).setText("k");
        // Submitted without waiting, so the "花" search below starts while "k" is still loading.
        a.findViewById(R.id.main_search_submit).performClick();
        assertEquals(Arrays.asList("k花"), find("花"));
        assertEquals("[0+1]", log.toString());
        assertEquals(0, find("无").size());
        View tag = ((ViewGroup) a.findViewById(R.id.id_flowlayout_history)).getChildAt(1);
        int[] p = new int[2];
        tag.getLocationInWindow(p);
        // A real down and up are sent through the root view at a point 5 px inside the tag, rather
        // than performClick, so the touch path is exercised; the search it starts must again find
        // only "k花".
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            tag.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[0] + 5, p[1] + 5, 0));
        assertEquals(Arrays.asList("k花"), titles());
    }
}
