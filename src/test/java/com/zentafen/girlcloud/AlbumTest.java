/*
 * Robolectric checks of the album screens, driven by JSON tables written through Backend and by
 * helpers statically imported from TagFragmentTest. albumFromTag goes from a tag on the main
 * screen into an album, then into the viewer and the favourites screen, reloads it after the table
 * changes, and finally expects a failure toast once the table is gone. favourites writes starred
 * photos to the cache file and checks that the favourites grid reads them again on refresh and
 * opens the viewer or the album.
 */
package com.zentafen.girlcloud;

import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.zentafen.girlcloud.activity.MyGrilsActivity;
import com.zentafen.girlcloud.activity.PhotosActivity;
import com.zentafen.girlcloud.util.CacheDataByFile;
import com.zentafen.girlcloud.util.StarBeauty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.zentafen.girlcloud.TagFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    @Test
    public void albumFromTag() throws Exception {
        // Two text ads, one with a click URL; the album's slogan is expected to be the text of the
        // one without.
        reset("[{\"objectId\":\"m\",\"type\":\"text\",\"text\":\"T\"},"
                + "{\"objectId\":\"n\",\"type\":\"text\",\"text\":\"C\",\"click\":\"u\"}]");
        Backend.table("GrilsDetail", "[{\"objectId\":\"x\",\"src_url\":\"sb\",\"urls\":\"v\"},"
                + "{\"objectId\":\"d\",\"src_url\":\"sa\",\"urls\":\"u1#@#u2#@#u3#@#u4#@#u5\",\"barrages\":\"b1#@#b2\"}]");
        Backend.table("GrilsIndex", rows("a/3/女神"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView tags = main.findViewById(R.id.id_recyclerview);
        until(tags, 1);
        Intent intent = tap(main, tags, 0);

        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, intent).setup().get();
        RecyclerView grid = photos.findViewById(R.id.id_recyclerview);
        // Five cells match the five URLs of row d.
        until(grid, 5);
        List<String> log = inserts(grid);
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("a T", photos.getTitle() + " " + ((TextView) photos.findViewById(R.id.slogan)).getText());
        Intent show = tap(photos, grid, 1);
        // The viewer is expected to get all five URLs, the tapped index 1, the split barrages and
        // the row's objectId.
        assertEquals(".activity.ShowGrilsActivity [u1, u2, u3, u4, u5] 1 [b1, b2] d", show(show) + " "
                + show.getStringArrayListExtra("barrages") + " " + show.getStringExtra("objectId"));
        photos.findViewById(R.id.fab).performClick();
        assertEquals(".activity.MyGrilsActivity",
                shadowOf(photos).getNextStartedActivity().getComponent().getShortClassName());
        Backend.table("GrilsDetail", "[{\"objectId\":\"d\",\"src_url\":\"sa\",\"urls\":\"u1#@#u4#@#u5\"}]");
        View swipe = photos.findViewById(R.id.swipe_refresh_widget);
        assertTrue(pull((SwipeRefreshLayout) swipe));
        refresh(swipe);
        until(grid, 3);
        // After the table shrinks to three URLs the refresh is expected to log a single insert
        // entry, "0+3".
        assertEquals("[0+3]", log.toString());
        // Lets background work from the refresh finish before the table file is deleted.
        Backend.settle();

        Backend.table("GrilsDetail").delete();
        Robolectric.buildActivity(PhotosActivity.class, intent).setup();
        String failed = "数据查询失败，请检查网络！";
        // With the table file deleted the query fails, and the failure toast may take several
        // seconds to appear.
        assertTrue(Backend.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 9000));
    }

    @Test
    public void favourites() throws Exception {
        reset("[]");
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<StarBeauty> stars = new ArrayList<>();
        stars.add(new StarBeauty("u1", "sa", "A", 3));
        stars.add(new StarBeauty("u2", "sb", "B", 5));
        // Favourites are read from this cached object file, so writing it is enough to seed the
        // screen.
        CacheDataByFile.cacheDataByObject(app, CacheDataByFile.GrilsName, stars);
        MyGrilsActivity my = Robolectric.buildActivity(MyGrilsActivity.class).setup().get();
        RecyclerView grid = my.findViewById(R.id.id_recyclerview);
        until(grid, 2);
        stars.add(new StarBeauty("u3", "sc", "C", 1));
        CacheDataByFile.cacheDataByObject(app, CacheDataByFile.GrilsName, stars);
        // The third entry appears only after a refresh, which shows the screen reads the file
        // again.
        refresh(my.findViewById(R.id.swipe_refresh_widget));
        until(grid, 3);
        assertEquals(".activity.ShowGrilsActivity [u1, u2, u3] 2", show(tap(my, grid, 2)));
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.go_photos).performClick();
        // Title, count and source URL are expected to come from the tapped StarBeauty's fields.
        assertEquals(".activity.PhotosActivity B 5 sb", album(shadowOf(my).getNextStartedActivity()));
    }
}
