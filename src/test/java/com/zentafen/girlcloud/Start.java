/*
 * The sample data tree is copied into target/start-data, and only that copy's path is passed to
 * the app through avoscloud.data, so stubs/data itself is never written. The main screen is then
 * built, the backend settled, and the window laid out at the configured 360x640 dp size. The tabs,
 * config flags and first shown grid are printed, and the screen is drawn into a PNG. printGrid
 * stops at the first shown RecyclerView in a depth-first walk, and texts quotes each TextView's
 * text.
 */
package com.zentafen.girlcloud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: MainActivity under Robolectric against the sample backend in stubs/data.
 * Run with `mvn -q test -Dtest=Start`; prints the tabs and the grid, writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        Path data = Paths.get("target/start-data");
        // Files.walk yields a directory before its contents, so every target directory exists
        // before files are copied into it.
        try (Stream<Path> files = Files.walk(Paths.get("stubs/data"))) {
            // Casting the stream's iterator to Iterable allows a plain for loop, whose body may
            // throw IOException, which a forEach lambda could not.
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(Paths.get("stubs/data").relativize(from));
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Set before the activity is built so that the data copy is the one it reads.
        System.setProperty("avoscloud.data", data.toAbsolutePath().toString());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Prints the first activity the main screen started; this throws NullPointerException if
        // it started none.
        System.out.println("started: " + shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
        Backend.settle();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder line = new StringBuilder("tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) line.append(" [").append(tabs.getTabAt(i).getText()).append("]");
        System.out.println(line);
        System.out.println("config: isok=" + MainActivity.isok + " showEmbedAD=" + MainActivity.showEmbedAD
                + " showBarrages=" + MainActivity.showBarrages + " checkTime=" + MainActivity.checkTime());

        View root = activity.getWindow().getDecorView();
        // Measured and laid out at its current size so the grid's children exist for printing and
        // drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        printGrid(root);

        // The bitmap takes the decor view's own size, so the image matches the configured screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/start.png");
    }

    /**
     * Returns true once a shown RecyclerView has been printed, which stops the search at the first
     * one; it prints the adapter's item count but only the attached children, which can be fewer.
     */
    private static boolean printGrid(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            RecyclerView grid = (RecyclerView) view;
            System.out.println("grid: " + grid.getAdapter().getItemCount() + " items");
            for (int i = 0; i < grid.getChildCount(); i++) {
                System.out.println("  item " + i + ": " + texts(grid.getChildAt(i)));
            }
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (printGrid(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    private static String texts(View view) {
        // Each text is wrapped in single quotes and followed by a space, so empty texts stay
        // visible in the output.
        if (view instanceof TextView) return "'" + ((TextView) view).getText() + "' ";
        String all = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all += texts(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }
}
