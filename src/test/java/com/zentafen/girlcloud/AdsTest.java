/*
 * Robolectric checks of the ad paths: text ads pulled from the "matchad" table into the hot-search
 * chip, and coupon banners built from the "coupon" table. Each case writes JSON table files
 * through Backend, starts activities, clicks views and reads the started intents, web views,
 * toasts and StatService log lines. couponBanner also checks that a banner's background rotation
 * threads end when the hosting activity is destroyed.
 */
package com.zentafen.girlcloud;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.zentafen.girlcloud.activity.SearchActivity;
import com.zentafen.girlcloud.ad.mad.*;
import com.zentafen.girlcloud.util.PreferencesUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    Application app = RuntimeEnvironment.getApplication();
    Field urlList;

    @Before
    public void setUp() throws Exception {
        // A fresh data folder per case keeps tables written by other cases out of this one.
        Backend.use();
        PreferencesUtil.setUserAgree(app);
        urlList = TaobaoBannerView.class.getDeclaredField("urlList");
        urlList.setAccessible(true);
        // urlList is static and would keep coupons from an earlier case in the same JVM, so it is
        // reset to an empty list.
        urlList.set(null, new ArrayList<>());
    }

    /**
     * Starts the search screen and clicks the first chip in its hot flow layout, which the text
     * ads are expected to fill.
     */
    void clickHotAd() {
        ((ViewGroup) setupActivity(SearchActivity.class).findViewById(R.id.id_flowlayout_hot)).getChildAt(0).performClick();
    }

    @Test
    public void textAds() throws Exception {
        Backend.table("matchad", "[{'type':'text','text':'go','click':'u1'},{'type':'text','text':'plain'}]");
        MainActivity main = setupActivity(MainActivity.class);
        // Only the row without a click URL belongs in the no-click list; waiting on that shows the
        // asynchronous load has finished.
        assertTrue(Backend.until(() -> MatchAD.getTextADListWithNoClick().equals(asList("plain")), 5000));
        for (int i = 0; i < 10; i++)
            assertEquals("go plain", MatchAD.getTextAd(true).text + " " + MatchAD.getTextAd(false).text);
        clickHotAd();
        TBBrowserActivity page = buildActivity(TBBrowserActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("u1", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.tb_coupon_box).getVisibility());

        Backend.table("matchad", "[{'type':'text','text':'play','key':'game','click':'u2'}]");
        MatchAD.loadData(main);
        // A row with a key is expected to start a service named after the key rather than open a
        // page, and both clicks are logged as text-ad clicks.
        assertTrue(Backend.until(() -> "game".equals(MatchAD.getTextAd().key), 5000));
        clickHotAd();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("game u2", service.getStringExtra("appname") + " " + service.getStringExtra("appurl"));
        assertEquals(2, ShadowLog.getLogsForTag("StatService").stream()
                .filter(l -> l.msg.equals("trackCustomKVEvent matchad_click {action=text}")).count());
    }

    /**
     * Builds one coupon row with single-quoted JSON; the click URL is "b" plus the sales count so
     * each row's buy link differs, e.g. sales 99 gives 'b99'.
     */
    static String coupon(String title, String category, double reward, int sales, double price) {
        return "{'title':'" + title + "','category':'" + category + "','reward':" + reward + ",'sales':" + sales
                + ",'price':" + price + ",'final_price':9.0,'click':'b" + sales + "','coupon_url':'c'}";
    }

    @Test
    public void couponBanner() throws Exception {
        Backend.table("matchad", "[{'type':'banner','key':'category','value':'home'}]");
        MatchAD.loadData(app);
        assertTrue(Backend.until(() -> MatchAD.bannerAdList.toString().contains("value=home"), 5000));
        Set<Thread> before = rotations();
        ActivityController<Activity> screen = buildActivity(Activity.class).setup();
        Activity activity = screen.get();
        FrameLayout box = new FrameLayout(activity);
        activity.setContentView(box);
        new MatchAD(box).loadBannerData(activity);
        ((ViewGroup) box.getChildAt(0)).getChildAt(0).performClick();
        // With no coupon table yet the banner is expected to show a reload toast when clicked.
        assertEquals("重新加载数据！", ShadowToast.getTextOfLatestToast());

        Backend.table("coupon", "[" + coupon("pillow", "home1", 2, 10, 12.5) + "," + coupon("slipper", "home", 1.5, 50, 20)
                + "," + coupon("cup", "home", 1, 99, 5) + "," + coupon("bed", "xhome", 5, 70, 30) + "]");
        box.removeAllViews();
        new MatchAD(box).loadBannerData(activity);
        TextView title = box.findViewById(R.id.text_title);
        assertTrue(Backend.until(() -> title.getText().length() > 0, 5000));
        List<String> titles = new ArrayList<>();
        for (Map<String, String> m : (List<Map<String, String>>) urlList.get(null)) titles.add(m.get("text_title"));
        // Of the four rows only slipper and pillow are expected, in that order.
        assertEquals(asList("slipper", "pillow"), titles);
        ((ViewGroup) box.getChildAt(0)).getChildAt(0).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The banner may show either coupon, so the expected price follows the title shown; double
        // concatenation gives "20.0".
        String shown = title.getText().toString(), price = shown.equals("pillow") ? "12.5" : "20.0";
        assertEquals(shown + " " + price, intent.getStringExtra("couponTitle") + " " + intent.getStringExtra("price"));

        TBBrowserActivity page = buildActivity(TBBrowserActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("c", shadowOf(web).getLastLoadedUrl());
        assertEquals(shown, ((TextView) page.findViewById(R.id.tb_coupon_title)).getText().toString());
        assertEquals("原价 ¥" + price + "   券后 ¥9", ((TextView) page.findViewById(R.id.tb_price)).getText().toString());
        page.findViewById(R.id.tb_buy).performClick();
        // Buying loads the shown coupon's click URL, b10 for pillow or b50 for slipper.
        assertEquals(price.equals("12.5") ? "b10" : "b50", shadowOf(web).getLastLoadedUrl());

        // Built but never attached, so only destroying the activity can end its rotation thread.
        new TaobaoBannerView(activity, "category", "home"); // never in a window
        Set<Thread> rotating = rotations();
        rotating.removeAll(before);
        assertFalse(rotating.isEmpty());
        screen.destroy();
        for (Thread t : rotating) t.join(2000);
        rotating.retainAll(rotations());
        // Threads still running after the joins remain in the set, so it must be empty.
        assertEquals(Collections.emptySet(), rotating);
    }

    // threads running the banner's code
    static Set<Thread> rotations() {
        // Name prefix matching also catches nested and anonymous classes of the banner view.
        Set<Thread> threads = new HashSet<>();
        Thread.getAllStackTraces().forEach((t, stack) -> {
            for (StackTraceElement e : stack)
                if (e.getClassName().startsWith(TaobaoBannerView.class.getName())) threads.add(t);
        });
        return threads;
    }
}
