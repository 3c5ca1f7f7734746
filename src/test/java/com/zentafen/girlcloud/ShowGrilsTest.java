/*
 * Robolectric tests, with native graphics, of the photo viewer opened from an album: paging and
 * zoom, saving into Download, starring, setting the wallpaper, and barrages being shown, switched
 * off and sent. setUp clears ads and starts a local HTTP server that serves three 7x5 PNGs of
 * solid red, green and blue, chosen by the digit after the first slash, so a test can tell which
 * photo a view holds from one pixel's colour. open stores a GrilsDetail row whose urls point at
 * that server, builds the album screen and clicks its second photo, and keeps the started intent
 * in the intent field so tests can rebuild the viewer. tearDown stops the server after each test.
 */
package com.zentafen.girlcloud;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zentafen.girlcloud.activity.PhotosActivity;
import com.zentafen.girlcloud.activity.ShowGrilsActivity;
import com.zentafen.girlcloud.ad.mad.MatchAD;
import com.zentafen.girlcloud.layout.ZoomImageView;
import com.zentafen.girlcloud.layout.danmu.BarrageView;
import com.zentafen.girlcloud.util.CacheDataByFile;
import com.zentafen.girlcloud.util.PreferencesUtil;
import com.zentafen.girlcloud.util.StarBeauty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static com.zentafen.girlcloud.TagFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowGrilsTest {
    private HttpServer server;
    private String url;
    /**
     * The intent open() captured; viewer() and starPageWithoutUrl() build further viewer instances
     * from it.
     */
    private Intent intent;

    @Before
    public void setUp() throws Exception {
        Backend.use();
        MainActivity.showAD = MainActivity.showBarrages = false;
        Backend.table("matchad", "[]");
        MatchAD.loadData(RuntimeEnvironment.getApplication());
        // Waits until the reloaded ad data is empty, so ads from an earlier test do not show; the
        // result is not asserted.
        Backend.until(() -> MatchAD.getTextAd() == null && MatchAD.bannerAdList.isEmpty(), 5000);
        byte[][] pngs = new byte[3][];
        for (int i = 0; i < 3; i++) {
            Bitmap b = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
            b.eraseColor(new int[]{Color.RED, Color.GREEN, Color.BLUE}[i]);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            pngs[i] = out.toByteArray();
        }
        // Port 0 makes the system pick a free port, which is read back to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // The digit after the first slash picks the image: "/1" gives pngs[1], the green one.
            byte[] png = pngs[x.getRequestURI().getPath().charAt(1) - '0'];
            x.sendResponseHeaders(200, png.length);
            x.getResponseBody().write(png);
            x.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    // the album screen's tap on its second photo
    private ShowGrilsActivity open() throws Exception {
        // The three urls and the two barrages are joined with "#@#".
        Backend.table("GrilsDetail", "[{\"objectId\":\"d1\",\"src_url\":\"s1\",\"urls\":\"" + url + "0#@#"
                + url + "1#@#" + url + "2\",\"barrages\":\"b1#@#b2\"}]");
        PhotosActivity p = Robolectric.buildActivity(PhotosActivity.class, new Intent().putExtra("title", "Al")
                .putExtra("count", 3).putExtra("src_url", "s1")).setup().get();
        RecyclerView grid = p.findViewById(R.id.id_recyclerview);
        assertTrue(Backend.until(() -> grid.getChildCount() == 3, 5000));
        // The second cell starts the viewer at index 1, hence the "2/3 Al" title.
        grid.getChildAt(1).performClick();
        intent = shadowOf(p).getNextStartedActivity();
        return Robolectric.buildActivity(ShowGrilsActivity.class, intent).setup().get();
    }

    private static void tap(View v, long t) {
        // Down and up 10 ms apart at (50, 60); two such taps 100 ms apart act as a double tap, and
        // taps 2 s apart act as single taps.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 60, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, 60, 0));
    }

    /**
     * Takes the top-left pixel of each page's source bitmap; the pager holds only the pages it has
     * created, so the set shows which photos are loaded around the current page.
     */
    private static Set<Integer> colors(ViewPager pager) {
        Set<Integer> shown = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++)
            shown.add(((ZoomImageView) pager.getChildAt(i)).getSourceBitmap().getPixel(0, 0));
        return shown;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock, so delayed posts and animations run without real
        // waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void viewer() throws Exception {
        ShowGrilsActivity a = open();
        TextView title = a.findViewById(R.id.actionbar_title);
        assertEquals("2/3 Al", title.getText().toString());
        ViewPager pager = a.findViewById(R.id.viewPager);
        ZoomImageView z = (ZoomImageView) pager.getChildAt(0);
        View box = a.findViewById(R.id.image_util_box);
        // Each single tap toggles the tool box, checked after a 1 s idle: the first tap hides it
        // and the second shows it.
        for (boolean shown : new boolean[]{false, true}) {
            tap(z, SystemClock.uptimeMillis());
            idle(1000);
            assertEquals(shown, box.isShown());
        }

        Matrix fitted = new Matrix(z.getImageMatrix()), zoomed = new Matrix(fitted);
        // The expected zoom: the fitted matrix scaled by 2 around the tap point.
        zoomed.postScale(2, 2, 50, 60);
        long t = SystemClock.uptimeMillis();
        tap(z, t);
        tap(z, t + 100);
        assertEquals(zoomed, z.getImageMatrix());
        // Taps 2 s later so they do not chain with the earlier pair; this double tap must restore
        // the fitted matrix.
        tap(z, t + 2000);
        tap(z, t + 2100);
        assertEquals(fitted, z.getImageMatrix());

        pager.setCurrentItem(2, false);
        assertEquals("3/3 Al", title.getText().toString());
        // With page 2 current, the pager keeps pages 1 and 2, so the colours are green and blue.
        assertTrue(Backend.until(() -> colors(pager).equals(new HashSet<>(Arrays.asList(Color.GREEN, Color.BLUE))), 10000));

        a.findViewById(R.id.download).performClick();
        assertEquals("图片已保存至Download/Pure目录", ShadowToast.getTextOfLatestToast());
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        // The file name is the title plus the current page index, so page 2 of "Al" gives Al2.jpg,
        // which holds the blue photo.
        byte[] jpg = Files.readAllBytes(new File(dir, "Pure/Al2.jpg").toPath());
        assertEquals(Color.BLUE, BitmapFactory.decodeByteArray(jpg, 0, jpg.length).getPixel(0, 0));

        TextView star = a.findViewById(R.id.star);
        star.performClick();
        assertEquals("已收藏", star.getText().toString());
        // Starring stores the current page's url, here only url + "2".
        assertEquals(Arrays.asList(url + "2"), StarBeauty.getUrls(CacheDataByFile.getDatasByObject(a, CacheDataByFile.GrilsName)));
        star.performClick();
        assertEquals("收藏", star.getText().toString());
        assertTrue(CacheDataByFile.getDatasByObject(a, CacheDataByFile.GrilsName).isEmpty());

        // Built from the original intent at page 1 with the title "../x", so the name would
        // resolve to Download/x1.jpg; the save must report failure and write nothing there.
        ShowGrilsActivity out = Robolectric.buildActivity(ShowGrilsActivity.class,
                new Intent(intent).putExtra("title", "../x")).setup().get();
        out.findViewById(R.id.download).performClick();
        assertEquals("保存失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dir, "x1.jpg").exists());

        a.findViewById(R.id.makeBkg).performClick();
        assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.BLUE, shadowOf(WallpaperManager.getInstance(a)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
    }

    @Test
    public void barrages() throws Exception {
        // Barrages need both the static flag and the stored preference on.
        MainActivity.showBarrages = true;
        PreferencesUtil.saveBoolean(RuntimeEnvironment.getApplication(), PreferencesUtil.ShowBarrage, true);
        ShowGrilsActivity a = open();
        BarrageView bv = a.findViewById(R.id.bv_text);
        Set<String> seen = new HashSet<>();
        // Forty 100 ms idles, 4 s in all, collecting the text of every barrage view shown
        // meanwhile.
        for (int i = 0; i < 40; i++) {
            idle(100);
            for (int c = 0; c < bv.getChildCount(); c++) seen.add(text(bv, c));
        }
        assertEquals(new HashSet<>(Arrays.asList("b1", "b2")), seen);

        TextView on = a.findViewById(R.id.barrageOn);
        assertEquals("弹幕开", on.getText().toString());
        on.performClick();
        assertFalse(bv.isShow());
        assertEquals("弹幕关", on.getText().toString());
        assertEquals(0, bv.getChildCount());

        // The send box reuses the search edit and submit ids.
        a.findViewById(R.id.sendBarrage).performClick();
        EditText edit = a.findViewById(R.id.main_search_edit);
        View send = a.findViewById(R.id.main_search_submit);
        edit.setText("  ");
        send.performClick();
        assertEquals("弹幕不能为空或空格", ShadowToast.getTextOfLatestToast());
        // 26 letters are cut to the first 20.
        edit.setText("abcdefghijklmnopqrstuvwxyz");
        send.performClick();
        assertEquals("abcdefghijklmnopqrst", text(bv, 0));
        // A sent barrage is put at the front of the stored list.
        assertTrue(Backend.until(() -> Backend.read("GrilsDetail")
                .contains("\"barrages\":\"abcdefghijklmnopqrst#@#b1#@#b2\""), 5000));
        String saved = Backend.read("GrilsDetail");
        // A duplicate is still shown, but the stored row must stay byte-for-byte the same after
        // the backend settles.
        edit.setText("b1");
        send.performClick();
        assertEquals("b1", text(bv, 1));
        Backend.settle();
        assertEquals(saved, Backend.read("GrilsDetail"));

        on.performClick();
        assertTrue(bv.isShow());
    }

    @Test
    public void barrageSentWhileOff() throws Exception {
        // setUp leaves showBarrages false, so this send happens with barrages off.
        ShowGrilsActivity a = open();
        a.findViewById(R.id.sendBarrage).performClick();
        ((EditText) a.findViewById(R.id.main_search_edit)).setText("x");
        a.findViewById(R.id.main_search_submit).performClick();
        assertTrue(Backend.until(() -> Backend.read("GrilsDetail").contains("\"barrages\":\"x#@#b1#@#b2\""), 5000));
        // After switching on and a 600 ms idle, the newest barrage view must hold "b1".
        a.findViewById(R.id.barrageOn).performClick();
        idle(600);
        BarrageView bv = a.findViewById(R.id.bv_text);
        assertEquals("b1", text(bv, bv.getChildCount() - 1));
    }

    // single look style hands the ad row on as a page with no url
    @Test
    public void starPageWithoutUrl() throws Exception {
        MainActivity.showEmbedAD = true;
        PreferencesUtil.setUserAgree(RuntimeEnvironment.getApplication());
        PreferencesUtil.setLookStyle(RuntimeEnvironment.getApplication(), PreferencesUtil.SettingLookStyleSingle);
        // Embedded ads are on, so the grid holds the data row plus an ad row, which is why it
        // waits for 2 items.
        Backend.table("GrilsIndex", rows("a/1/女神"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.id_recyclerview);
        until(grid, 2);
        intent = TagFragmentTest.tap(main, grid, 0);
        // Two viewer instances from one intent: starring page 1 in the first gives "已收藏", and the
        // second instance sees that and toggles back.
        for (String want : new String[]{"已收藏", "收藏"}) {
            ShowGrilsActivity a = Robolectric.buildActivity(ShowGrilsActivity.class, intent).setup().get();
            ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1, false);
            a.findViewById(R.id.star).performClick();
            assertEquals(want, ((TextView) a.findViewById(R.id.star)).getText().toString());
        }
    }

    private static String text(BarrageView bv, int i) {
        return ((TextView) bv.getChildAt(i)).getText().toString();
    }
}
