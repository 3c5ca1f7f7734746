package com.zentafen.girlcloud;

import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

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
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
