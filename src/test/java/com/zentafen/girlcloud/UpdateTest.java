/*
 * Robolectric test of the update flow: a config row announcing version 2.0 makes MainActivity
 * start ConfirmDialoigActivity, and its confirm button starts DownloadService. The service fetches
 * the apk from a local HTTP server and starts an install view. setUp clears AutoUpdate's static
 * config and app fields so that no earlier result carries over.
 */
package com.zentafen.girlcloud;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zentafen.girlcloud.ad.mad.DownloadService;
import com.zentafen.girlcloud.autoupdate.*;
import com.zentafen.girlcloud.util.PreferencesUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.use();
        PreferencesUtil.setUserAgree(app);
        AutoUpdate.config = null;
        AutoUpdate.newApp = AutoUpdate.oldApp = null;
    }

    /**
     * Waits up to 5000 ms for an activity start, then takes that intent off the queue; if none
     * arrived, the result is null, because the wait's result is not checked.
     */
    Intent started() throws Exception {
        Backend.until(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void updateAndDownload() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the apk URL;
        // the handler answers every request with the three bytes APK.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", x -> {
            x.sendResponseHeaders(200, 3);
            x.getResponseBody().write("APK".getBytes());
            x.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
        // org.json accepts the single-quoted strings; the dialog shows au_version, au_size and
        // au_changeLog from this row.
        Backend.table("config", "[{'platform':'yyb','au_versionCode':2,'au_version':'2.0','au_name':'app2','au_apkUrl':'" + url
                + "','au_size':'5M','au_changeLog':'fixes'}]");
        MainActivity main = setupActivity(MainActivity.class);
        ConfirmDialoigActivity dialog = buildActivity(ConfirmDialoigActivity.class, started()).setup().get();
        assertEquals("当前版本：1.0\n最新版本：2.0\n安装包大小：5M", ((TextView) dialog.findViewById(R.id.confirm_msg)).getText().toString());
        assertEquals("fixes", ((TextView) dialog.findViewById(R.id.confirm_log)).getText().toString());
        shadowOf(main).clickMenuItem(R.id.action_update);
        assertEquals(ConfirmDialoigActivity.class.getName(), started().getComponent().getClassName());
        // With the cached config and new app cleared, the menu item must still lead to the dialog.
        AutoUpdate.config = null;
        AutoUpdate.newApp = null;
        shadowOf(main).clickMenuItem(R.id.action_update);
        assertEquals(ConfirmDialoigActivity.class.getName(), started().getComponent().getClassName());
        // Confirming finishes the dialog and starts the download service with the name and URL
        // from the config row.
        dialog.findViewById(R.id.confirm_update).performClick();
        assertTrue(dialog.isFinishing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("app2 " + url, service.getStringExtra("appname") + " " + service.getStringExtra("appurl"));

        // startId 1 runs the download; the install intent's data path points at the saved
        // app2.apk, which holds the served bytes.
        buildService(DownloadService.class, service).create().startCommand(0, 1);
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(install.getData().getPath());
        assertEquals("app2.apk", apk.getName());
        assertEquals("APK", new String(Files.readAllBytes(apk.toPath())));
        server.stop(0);
        // With the server stopped, a second start fails: the toast names the app, and no install
        // activity is started.
        buildService(DownloadService.class, service).create().startCommand(0, 2);
        assertTrue(Backend.until(() -> "下载失败：app2".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
