/*
 * Downloads a file from the "appurl" extra into the app's external downloads folder, then opens
 * the result with the package installer. Each start command gets its own worker thread; on
 * IOException a toast is shown on the main thread instead. The service stops for that start id
 * once the thread finishes either way, and it is not restarted if the system kills it.
 */
package com.zentafen.girlcloud.ad.mad;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zentafen.girlcloud.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the app at the "appurl" extra to "appname".apk and hands it to the installer.
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String appname = intent.getStringExtra("appname");
        final String appurl = intent.getStringExtra("appurl");
        // Network access is not allowed on the main thread, so the download and the install
        // request run here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The target is named from the extra, as appname + ".apk"; an earlier file with
                // that name is overwritten by FileOutputStream.
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), appname + ".apk");
                try {
                    download(appurl, file);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    // Starting an activity from a service needs a new task.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Toast must be shown from a thread with a Looper, so it is posted to the main
                    // one.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Constant.printToast(getApplicationContext(), "下载失败：" + appname);
                        }
                    });
                }
                // stopSelf(startId) stops the service only if no later start command has arrived,
                // so parallel downloads keep it alive.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private static void download(String appurl, File file) throws IOException {
        // openStream uses an HttpURLConnection for http(s) URLs.
        try (InputStream in = new URL(appurl).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop; try-with-resources closes
            // both streams on success or failure.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
        }
    }
}
