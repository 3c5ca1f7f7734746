/*
 * Robolectric tests of the album grid in MainActivity's first fragment, which is filled from a
 * GrilsIndex table. They cover the error box and retry, paging on scroll, pull-down refresh, the
 * group and single look styles, and what a tap starts. Each test writes its rows with
 * Backend.table, then start builds a new activity and waits for the first load to finish. The
 * static helpers build row JSON, wait for an adapter size, record insert notices, tap a holder and
 * turn intents into strings for assertEquals. setUp runs reset with an empty ad table before every
 * test.
 */
package com.zentafen.girlcloud;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zentafen.girlcloud.ad.mad.MatchAD;
import com.zentafen.girlcloud.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TagFragmentTest {
    Application app = RuntimeEnvironment.getApplication();
    MainActivity main;
    View page;
    RecyclerView grid;

    /**
     * Turns the three MainActivity ad flags off and reloads MatchAD from the given ad table. The
     * wait compares bannerAdList by reference, so it ends once a new list object is assigned, or
     * after 9000 ms, since its result is not checked. The user-agree preference is set last.
     */
    static void reset(String matchad) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.use();
        Backend.table("matchad", matchad);
        MainActivity.isok = MainActivity.showAD = MainActivity.showEmbedAD = false;
        Object old = MatchAD.bannerAdList;
        MatchAD.loadData(app);
        Backend.until(() -> MatchAD.bannerAdList != old, 9000);
        PreferencesUtil.setUserAgree(app);
    }

    // GrilsIndex rows from "title/count/tags"
    static String rows(String... rows) {
        // Each spec becomes one object: "a/3/女神" gives objectId and title a, count 3, tags 女神,
        // cover ca and src_url sa. Parts are split on "/", so none may contain one, and the count
        // is pasted in unquoted, so it must be a number.
        String json = "";
        for (String row : rows) {
            String[] r = row.split("/");
            json += ",{\"objectId\":\"" + r[0] + "\",\"title\":\"" + r[0] + "\",\"count\":" + r[1]
                    + ",\"tags\":\"" + r[2] + "\",\"cover\":\"c" + r[0] + "\",\"src_url\":\"s" + r[0] + "\"}";
        }
        // This drops the leading comma of the first object; with no specs json is empty and
        // substring(1) throws.
        return "[" + json.substring(1) + "]";
    }

    static void until(RecyclerView g, int n) throws Exception {
        assertTrue(Backend.until(() -> g.getAdapter().getItemCount() == n, 9000));
    }

    // the adapter's insert notices, as start+count
    static List<String> inserts(RecyclerView g) {
        // The list is returned at once and fills as later inserts arrive, so "[7+7]" means one
        // insert of 7 items starting at position 7; change notices and full data-set changes are
        // not logged.
        List<String> log = new ArrayList<>();
        g.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                log.add(start + "+" + count);
            }
        });
        return log;
    }

    static Intent tap(Activity a, RecyclerView g, int i) {
        // The holder must already be laid out, or findViewHolderForAdapterPosition gives null and
        // this throws; the returned intent is null if the click started no activity.
        g.findViewHolderForAdapterPosition(i).itemView.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    static String album(Intent i) {
        return i.getComponent().getShortClassName() + " " + i.getStringExtra("title") + " " + i.getIntExtra("count", 0)
                + " " + i.getStringExtra("src_url");
    }

    static String show(Intent i) {
        return i.getComponent().getShortClassName() + " " + i.getStringArrayListExtra("grils") + " "
                + i.getIntExtra("index", -1);
    }

    static void refresh(View swipe) throws Exception {
        // Reads the private listener by reflection and calls onRefresh directly, as the spinner's
        // animation end would; this breaks if the support library renames mListener.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    // a real pull-down; returns whether the spinner took it. Robolectric never ends the spinner's
    // view animation, whose end calls onRefresh: callers then call refresh
    static boolean pull(SwipeRefreshLayout swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Down at y=50, then a move every 50 px and 50 ms down to y=650, and the up 2000 ms after
        // the down; Backend.settle runs before the spinner state is read.
        for (int y = 0; y <= 600; y += 50)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, 50 + y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 650, 0));
        Backend.settle();
        return swipe.isRefreshing();
    }

    @Before
    public void setUp() throws Exception {
        reset("[]");
    }

    void start(String table) throws Exception {
        // A null table leaves GrilsIndex as it is. The page is the view of the activity's first
        // fragment, and a stopped spinner means the first load has answered, with rows or with an
        // error.
        if (table != null) Backend.table("GrilsIndex", table);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = main.getSupportFragmentManager().getFragments().get(0).getView();
        grid = page.findViewById(R.id.id_recyclerview);
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_refresh_widget);
        assertTrue(Backend.until(() -> !swipe.isRefreshing(), 9000));
    }

    String titles() {
        RecyclerView.Adapter a = grid.getAdapter();
        String s = "";
        for (int i = 0; i < a.getItemCount(); i++) {
            // A fresh holder is created and bound for every position, so items off screen are read
            // too; a view without R.id.title, such as the embedded ad, is written as AD.
            RecyclerView.ViewHolder h = a.createViewHolder(grid, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            TextView t = h.itemView.findViewById(R.id.title);
            s += (t == null ? "AD" : t.getText()) + " ";
        }
        return s.trim();
    }

    @Test
    public void browseRetryNextPageAndRefresh() throws Exception {
        // With embedded ads on, one AD item ends the list; with no GrilsIndex rows yet, the first
        // load shows the error box, and the retry button loads again once rows exist.
        MainActivity.showEmbedAD = true;
        start(null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_box).getVisibility());
        Backend.table("GrilsIndex", rows("a/3/女神,清纯", "b/1/清纯", "c/1/女神", "d/2/女神", "e/5/校花,女神",
                "f/1/女神", "g/2/女神"));
        page.findViewById(R.id.try_box).performClick();
        until(grid, 7);
        assertEquals(View.GONE, page.findViewById(R.id.error_box).getVisibility());
        // Only rows whose tags contain 女神 are shown, so b is dropped: six albums plus the ad make
        // 7, over 2 columns, with the ad at position 6 filling a whole row.
        assertEquals("a c d e f g AD", titles());
        GridLayoutManager m = (GridLayoutManager) grid.getLayoutManager();
        assertEquals("2 1 2", m.getSpanCount() + " " + m.getSpanSizeLookup().getSpanSize(5) + " "
                + m.getSpanSizeLookup().getSpanSize(6));

        List<String> log = inserts(grid);
        // Scrolling to the last item loads the next page, which arrives as one insert of 7 items
        // at position 7.
        grid.smoothScrollToPosition(6);
        until(grid, 14);
        assertEquals("[7+7]", log.toString());
        Backend.table("GrilsIndex", rows("a/3/女神", "h/1/女神"));
        // A refresh replaces the list instead of appending to it: the two new rows plus the ad
        // give 3.
        refresh(page.findViewById(R.id.swipe_refresh_widget));
        until(grid, 3);
        assertEquals("a h AD", titles());
    }

    @Test
    public void groupStyleShowsOnePageOfGroups() throws Exception {
        PreferencesUtil.setLookStyle(app, PreferencesUtil.SettingLookStyleGroup);
        // Rows s0..s4 have count 1 and a0..a40 count 2; only a rows are expected in group style.
        String[] r = new String[46];
        for (int i = 0; i < 46; i++) r[i] = i < 5 ? "s" + i + "/1/女神" : "a" + (i - 5) + "/2/女神";
        for (int k = 0; k < 3; k++) {
            start(rows(r));
            // limit L is 26..40 and even: page 1 is a0..a(L-1), page 2 is aL..a40
            int n = grid.getAdapter().getItemCount(), first = titles().startsWith("a0 ") ? 0 : 41 - n;
            String want = "";
            for (int i = first; i < first + n; i++) want += " a" + i;
            assertEquals(want.trim(), titles());
            // Page 2 holds 41 - L rows with L even, so its n is odd. For example, n = 11 gives
            // first = 30 and titles a30..a40, while n = 30 on page 1 gives a0..a29.
            assertTrue(first == 0 ? n % 2 == 0 && n >= 26 && n <= 40 : n % 2 == 1);
        }
    }

    @Test
    public void openAlbumSingleAndSingleStyle() throws Exception {
        String table = rows("a/3/女神", "c/1/女神");
        start(table);
        // In the default style, a (count 3) opens PhotosActivity with its title, count and
        // src_url; c (count 1) opens ShowGrilsActivity on its one cover, with no index extra.
        assertEquals(".activity.PhotosActivity a 3 sa", album(tap(main, grid, 0)));
        assertEquals(".activity.ShowGrilsActivity [cc] -1", show(tap(main, grid, 1)));

        PreferencesUtil.setLookStyle(app, PreferencesUtil.SettingLookStyleSingle);
        start(table);
        // In single style, the tap passes every shown cover, the tapped index and the titles in
        // grid order.
        Intent all = tap(main, grid, 1);
        assertEquals(".activity.ShowGrilsActivity [ca, cc] 1 [a, c]",
                show(all) + " " + all.getStringArrayListExtra("titles"));
    }

    // group style counts its one page afresh: a stale count of 2 pages shows an empty one half the time
    @Test
    public void lookStyleFromMenuReloadsAtOnce() throws Exception {
        String[] r = new String[46];
        // Only a has a count above 1, so group style shows a alone, while the all style shows many
        // rows.
        for (int i = 0; i < 46; i++) r[i] = i == 0 ? "a/3/女神" : "s" + i + "/1/女神";
        start(rows(r));
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        for (int k = 0; k < 3; k++) {
            main.onOptionsItemSelected(menu.findItem(R.id.look_group));
            until(grid, 1);
            assertEquals("a", titles());
            main.onOptionsItemSelected(menu.findItem(R.id.look_all));
            assertTrue(Backend.until(() -> grid.getAdapter().getItemCount() > 5, 9000));
        }
    }

    @Test
    public void pullDownOnShortGridRefreshes() throws Exception {
        start(rows("a/1/女神"));
        Backend.table("GrilsIndex", rows("b/1/女神"));
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_refresh_widget);
        // A one-item grid cannot scroll, so the pull reaches the spinner: it reports refreshing
        // while the old title a still shows.
        assertEquals("true a", pull(swipe) + " " + titles());
        // The animation never ends under Robolectric, so the refresh is called directly before the
        // new rows appear.
        refresh(swipe);
        assertTrue(Backend.until(() -> !swipe.isRefreshing(), 9000));
        assertEquals("b", titles());
    }
}
