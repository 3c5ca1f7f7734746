/*
 * Robolectric tests drive the main screen against table data held by Backend, covering the startup
 * config load, the privacy-policy screen, the about screen, the leave dialog and the toolbar menu.
 * setUp resets static flags on MainActivity and AutoUpdate.config before every test, because
 * static fields outlive any one activity and a value loaded in one test would otherwise carry into
 * the next. The helpers read the next started activity, click a view in the latest dialog, and
 * flatten a view tree's text into a "|"-joined string that the assertions compare.
 */
package com.zentafen.girlcloud;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;

import com.avos.avoscloud.feedback.ThreadActivity;
import com.zentafen.girlcloud.activity.*;
import com.zentafen.girlcloud.ad.mad.*;
import com.zentafen.girlcloud.autoupdate.AutoUpdate;
import com.zentafen.girlcloud.util.CacheDataByFile;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static com.zentafen.girlcloud.MainActivity.*;
import static com.zentafen.girlcloud.util.PreferencesUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * shadowOf(app) records activity starts made through this application, so next() sees starts
     * made by the activities under test.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.use();
        // The chained assignment sets all four flags to false; start() asserts they all become
        // true, which only proves something if they begin false.
        isok = showAD = showEmbedAD = showBarrages = false;
        // Cleared so the platform assert in start() shows a config row was loaded in this test.
        AutoUpdate.config = null;
    }

    /**
     * getNextStartedActivity removes the start it returns, so two calls read two different starts;
     * when nothing was started it returns null and this throws NullPointerException.
     */
    String next() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Fails with NullPointerException if no dialog has been shown or the dialog has no view with
     * this id.
     */
    static void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * Depth-first walk: a TextView gives its text plus "|", a ViewGroup concatenates its children
     * in order, and any other view gives "". For example, tabs whose text views read "a" and
     * "tagx" give "a|tagx|".
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        String all = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            all += texts(((ViewGroup) view).getChildAt(i));
        return all;
    }

    @Test
    public void start() throws Exception {
        // Only the 'yyb' row carries the flags the asserts below expect to be true; the 'ios' row
        // lets the platform assert show which row was chosen.
        Backend.table("config", "[{'platform':'ios'},{'platform':'yyb','isok':true,'tags':'tagx',"
                + "'hotKey':'hotx','showAD':true,'showEmbedAD':true,'showBarrages':true,'ad_time':'2000-01-01','au_versionCode':1}]");
        // Each row becomes a grid cell whose texts are the title followed by the count with a
        // suffix, as in "sea|3张|".
        Backend.table("GrilsIndex", "[{'title':'sea','count':3,'tags':'女神,清纯'},"
                + "{'title':'yard','count':1,'tags':'清纯,女神'}]");
        Backend.table("matchad", "[{'type':'text','text':'adtext'},{'type':'banner','value':'home'}]");
        MainActivity a = setupActivity(MainActivity.class);
        // The user has not agreed yet, so the first start is the privacy screen.
        assertEquals(UserPrivacyPolicyActivity.class.getName(), next());
        // These six tabs are read right after setup, before any loading; the second pass below
        // shows cached tags replacing them.
        assertEquals("女神|清纯|校花|甜美|萝莉|小清新|", texts(a.findViewById(R.id.tabs)));
        View grid = a.findViewById(R.id.id_recyclerview);
        assertTrue(Backend.until(() -> isok && MatchAD.getTextADListWithNoClick().contains("adtext")
                && texts(grid).contains("sea|3张|") && texts(grid).contains("yard|1张|"), 5000));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(showAD && showEmbedAD && showBarrages && checkTime());
        // Arrays.toString wraps each one-element array in brackets, so each array must hold
        // exactly the single value from config.
        assertEquals("[tagx][hotx]", java.util.Arrays.toString(Tags) + java.util.Arrays.toString(HotKey));
        assertEquals("yyb", AutoUpdate.config.getString("platform"));
        assertEquals("home", MatchAD.bannerAdList.get(0).get("value"));
        assertTrue(texts(setupActivity(SearchActivity.class).findViewById(R.id.id_flowlayout_hot)).contains("hotx|"));
        assertTrue(texts(setupActivity(EditTagActivity.class).findViewById(R.id.id_flowlayout_rest)).contains("tagx|"));

        setUserAgree(app);
        CacheDataByFile.initEnvironment(app);
        // The cached string is split on "#@#" into the tabs "a" and "tagx".
        CacheDataByFile.cacheData(CacheDataByFile.MineTagsName, "a#@#tagx");
        a = setupActivity(MainActivity.class);
        // Now that agreement is stored, no privacy screen is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("a|tagx|", texts(a.findViewById(R.id.tabs)));
    }

    @Test
    public void privacy() {
        setupActivity(MainActivity.class);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Rebuilt from the exact intent MainActivity sent, so the screen gets the same extras.
        UserPrivacyPolicyActivity p = buildActivity(UserPrivacyPolicyActivity.class, intent).setup().get();
        // The back key is handled by the screen itself: onKeyDown returns true.
        assertTrue(p.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        p.findViewById(R.id.upp_txt_user_agreement).performClick();
        BrowserActivity page = buildActivity(BrowserActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("用户协议和隐私政策", page.getTitle());
        assertEquals("file:///android_asset/user_agreement.html", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        p.findViewById(R.id.button_disagree).performClick();
        assertTrue(p.isFinishing() && !isUserAgree(app));
        // A new instance is needed because the previous one is finishing.
        p = buildActivity(UserPrivacyPolicyActivity.class, intent).setup().get();
        p.findViewById(R.id.button_agree).performClick();
        assertTrue(p.isFinishing() && isUserAgree(app));
    }

    @Test
    public void about() {
        AboutActivity a = setupActivity(AboutActivity.class);
        assertEquals("版本：1.0", ((TextView) a.findViewById(R.id.about_version)).getText().toString());
        // The static flag is set to false first because it may hold another test's value; the
        // stored preference must then read true after the first click and false after the second.
        Constant.PrintLog = false;
        a.findViewById(R.id.about_name).performClick();
        assertTrue(getUserInfoBoolean(app, PrintLog));
        a.findViewById(R.id.about_name).performClick();
        assertFalse(getUserInfoBoolean(app, PrintLog));
        a.findViewById(R.id.about_user_agreement).performClick();
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void leave() throws Exception {
        setUserAgree(app);
        MainActivity a = setupActivity(MainActivity.class);
        a.onBackPressed();
        tap(R.id.txt_confirm);
        assertEquals(ThreadActivity.class.getName(), next());
        a.onBackPressed();
        // With checking on, a start that no installed activity resolves fails instead of being
        // recorded, which makes cancel show the not-found toast and then finish.
        shadowOf(app).checkActivities(true);
        tap(R.id.btn_cancel);
        assertEquals("没有发现应用宝APP", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        // With showAD, a 'yyb' platform and checkTime() true, cancel must neither finish the
        // screen nor leave the dialog showing.
        Backend.table("config", "[{'platform':'yyb','showAD':true,'ad_time':'2000-01-01'}]");
        a = setupActivity(MainActivity.class);
        assertTrue(Backend.until(MainActivity::checkTime, 5000));
        a.onBackPressed();
        tap(R.id.btn_cancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || a.isFinishing());
    }

    @Test
    public void settings() {
        setUserAgree(app);
        MainActivity a = setupActivity(MainActivity.class);
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        String got = "";
        // action_barrage appears twice so the record shows the barrage flag turning on and then
        // off again.
        for (int id : new int[]{R.id.look_group, R.id.look_single, R.id.look_all, R.id.search_tags, R.id.search_title, R.id.action_barrage, R.id.action_barrage}) {
            a.onOptionsItemSelected(menu.findItem(id));
            // Each pass records look style, search key and barrage flag; after look_group this
            // reads "grouptitlefalse".
            got += getLookStyle(a) + getSearchKey(a) + getUserInfoBoolean(a, ShowBarrage) + " ";
        }
        assertEquals("grouptitlefalse singletitlefalse alltitlefalse alltagsfalse alltitlefalse alltitletrue alltitlefalse ", got);
        int[] ids = {R.id.action_search, R.id.action_edit_tag, R.id.action_favorite, R.id.action_about};
        Class<?>[] screens = {SearchActivity.class, EditTagActivity.class, MyGrilsActivity.class, AboutActivity.class};
        for (int i = 0; i < ids.length; i++) {
            a.onOptionsItemSelected(menu.findItem(ids[i]));
            assertEquals(screens[i].getName(), next());
        }
    }
}
