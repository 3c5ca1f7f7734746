package com.zentafen.girlcloud;

import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: points the LeanCloud replacement at a fresh folder, writes its tables and waits for
 * the app's background work.
 */
public class Backend {
    public static File dir;

    public static File use() throws IOException {
        dir = Files.createTempDirectory("avoscloud").toFile();
        System.setProperty("avoscloud.data", dir.getAbsolutePath());
        return dir;
    }

    public static File table(String name) {
        return new File(dir, Constant.applicationId + "/" + name + ".json");
    }

    public static void table(String name, String json) throws IOException {
        File file = table(name);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(json);
        }
    }

    public static String read(String name) throws IOException {
        return new String(Files.readAllBytes(table(name).toPath()), "UTF-8");
    }

    /** Runs the main looper while worker threads finish and post back. */
    public static void settle() throws Exception {
        until(() -> false, 600);
    }

    /** Runs the main looper until done holds or millis have passed; returns done's last answer. */
    public static boolean until(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return true;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.call();
    }
}
