// Stand-in for the LeanCloud SDK entry point: tables are JSON array files <dir>/<appId>/<table>.json.
package com.avos.avoscloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AVOSCloud {

    public static Context applicationContext;
    private static File filesDir;
    private static String appId;

    /**
     * The client key is ignored here, while the LeanCloud SDK authenticates its requests with it.
     */
    public static void initialize(Context context, String appId, String clientKey) {
        if (context != null) {
            applicationContext = context.getApplicationContext();
            filesDir = applicationContext.getFilesDir();
        }
        AVOSCloud.appId = appId;
    }

    // dir = system property avoscloud.data, else <app files dir>/avoscloud
    static File tableFile(String table) {
        String dir = System.getProperty("avoscloud.data");
        File base = dir != null ? new File(dir) : new File(filesDir, "avoscloud");
        return new File(new File(base, appId), table + ".json");
    }

    static JSONArray read(File file) throws AVException {
        synchronized (AVOSCloud.class) {
            try {
                return new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                // the server answers this for an unknown class
                throw new AVException(101, "Class or object doesn't exists: " + file.getName());
            }
        }
    }

    static void write(File file, JSONArray rows) throws IOException {
        synchronized (AVOSCloud.class) {
            Files.write(file.toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
