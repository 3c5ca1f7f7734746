/*
 * Robolectric checks of the tag editor, which moves tags between a "mine" and a "rest" flow layout
 * and saves the mine list on back. The first case follows the saved tags through a new intent back
 * into the main screen's tabs. The second starts from a single saved tag and checks what is saved
 * when that last tag is removed.
 */
package com.zentafen.girlcloud;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentafen.girlcloud.activity.EditTagActivity;
import com.zentafen.girlcloud.util.CacheDataByFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditTagTest {
    EditTagActivity edit;

    @Before
    public void setUp() throws Exception {
        // Empty ad table so ad rows don't affect the screens.
        TagFragmentTest.reset("[]");
    }

    ViewGroup flow(boolean mine) {
        // Picks the chosen-tags layout when mine is true, otherwise the layout of tags not chosen.
        return edit.findViewById(mine ? R.id.id_flowlayout_mine : R.id.id_flowlayout_rest);
    }

    String chips(boolean mine) {
        String s = "";
        // Chip labels joined by single spaces, in child order.
        for (int i = 0; i < flow(mine).getChildCount(); i++) s += ((TextView) flow(mine).getChildAt(i)).getText() + " ";
        return s.trim();
    }

    String saved() throws Exception {
        return new String(Files.readAllBytes(Paths.get(CacheDataByFile.CachePath, CacheDataByFile.MineTagsName)), "UTF-8");
    }

    @Test
    public void editTagsAndTabsFollow() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TabLayout tabs = c.get().findViewById(R.id.tabs);
        assertEquals("6 小清新", tabs.getTabCount() + " " + tabs.getTabAt(5).getText());
        shadowOf(c.get()).clickMenuItem(R.id.action_edit_tag);
        edit = Robolectric.buildActivity(EditTagActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
        assertEquals("女神 清纯 校花 甜美 萝莉 小清新", chips(true));
        assertEquals("唯美 可爱 长发 模特 青春 礼服 街拍", chips(false));
        // Clicking a chip moves it to the end of the other layout: child 1 of mine and child 6 of
        // rest swap sides.
        flow(true).getChildAt(1).performClick();
        flow(false).getChildAt(6).performClick();
        assertEquals("女神 校花 甜美 萝莉 小清新 街拍", chips(true));
        assertEquals("唯美 可爱 长发 模特 青春 礼服 清纯", chips(false));
        edit.onBackPressed();
        // Saved tags are joined by "#@#" with a trailing separator here.
        assertEquals("女神#@#校花#@#甜美#@#萝莉#@#小清新#@#街拍#@#", saved());
        Intent back = shadowOf(edit).getNextStartedActivity();
        assertEquals(".MainActivity", back.getComponent().getShortClassName());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, c.get().getPackageManager()
                .getActivityInfo(new ComponentName(c.get(), MainActivity.class), 0).launchMode);
        // MainActivity is singleTask, so the back intent reaches the existing instance through
        // onNewIntent, which is expected to rebuild the tabs.
        c.newIntent(back);
        assertEquals("6 街拍", tabs.getTabCount() + " " + tabs.getTabAt(5).getText());
    }

    @Test
    public void emptiedSelectionSavesDefaults() throws Exception {
        CacheDataByFile.initEnvironment(RuntimeEnvironment.getApplication());
        CacheDataByFile.cacheData(CacheDataByFile.MineTagsName, "街拍#@#");
        // MainActivity's static fields are set directly so the editor has tag data without
        // starting the main screen.
        MainActivity.isok = true;
        MainActivity.Tags = new String[]{"女神"};
        edit = Robolectric.buildActivity(EditTagActivity.class).setup().get();
        assertEquals("街拍", chips(true));
        assertEquals("女神 清纯 唯美 可爱 校花 长发 小清新 萝莉 甜美 模特 青春 礼服", chips(false));
        flow(true).getChildAt(0).performClick();
        edit.onBackPressed();
        // Removing the only chosen tag is expected to save six default tags, and this string has
        // no trailing separator.
        assertEquals("女神#@#清纯#@#校花#@#甜美#@#萝莉#@#小清新", saved());
    }
}
