/*
 * Runs the main screen: a tab per saved tag, each tab a TagFragment, plus a menu of settings and
 * screens. onCreate prepares the file cache, logging and LeanCloud before anything reads them,
 * then builds the tabs and starts two background loads: the "config" row and MatchAD's ads. When
 * the config row arrives, parseConfig fills the public static fields that other classes read
 * (checkTime, Tags, HotKey, the ad flags), and then an update check runs. Until that row arrives,
 * or if none is found, those fields keep their defaults: isok false, empty arrays and ads off.
 */
package com.zentafen.girlcloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.tencent.stat.StatService;
import com.zentafen.girlcloud.activity.AboutActivity;
import com.zentafen.girlcloud.activity.EditTagActivity;
import com.zentafen.girlcloud.activity.ExitDialog;
import com.zentafen.girlcloud.activity.MyGrilsActivity;
import com.zentafen.girlcloud.activity.SearchActivity;
import com.zentafen.girlcloud.activity.UserPrivacyPolicyActivity;
import com.zentafen.girlcloud.ad.mad.MatchAD;
import com.zentafen.girlcloud.autoupdate.AppInfo;
import com.zentafen.girlcloud.autoupdate.AutoUpdate;
import com.zentafen.girlcloud.fragment.TagFragment;
import com.zentafen.girlcloud.util.CacheDataByFile;
import com.zentafen.girlcloud.util.PreferencesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    // Filled from the backend's config row (platform yyb).
    public static boolean isok = false;
    public static String[] Tags = new String[0];
    public static String[] HotKey = new String[0];
    public static boolean showAD = false;
    public static boolean showEmbedAD = false;
    public static boolean showBarrages = false;
    /**
     * Long.MAX_VALUE keeps checkTime false until an ad_time value parses.
     */
    private static long adTime = Long.MAX_VALUE;

    /**
     * Tag names shown as tabs, in tab order; each getter in the pager adapter indexes this list.
     */
    private List<String> tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        // Must come before initTabs, which reads the saved tags through CacheDataByFile.
        CacheDataByFile.initEnvironment(this);
        Constant.PrintLog = PreferencesUtil.getUserInfoBoolean(this, PreferencesUtil.PrintLog);
        Constant.initLeanCloud(this, Constant.applicationId, Constant.clientKey);

        // The policy screen opens on top of this one, which still builds its tabs and loads its
        // data.
        if (!PreferencesUtil.isUserAgree(this)) {
            startActivity(new Intent(this, UserPrivacyPolicyActivity.class));
        }
        // Tabs come from local files and show at once; config and ads arrive later through
        // callbacks.
        initTabs();
        loadConfig();
        MatchAD.loadData(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // EditTagActivity comes back here after saving tag.dat.
        initTabs();
    }

    private void initTabs() {
        // The saved list is used as read; an empty one is replaced by six built-in tags, so the
        // pager never has zero pages at start.
        tags = CacheDataByFile.getDatas(CacheDataByFile.MineTagsName);
        if (tags.size() == 0) {
            tags = new ArrayList<>(Arrays.asList("女神", "清纯", "校花", "甜美", "萝莉", "小清新"));
        }
        ViewPager viewPager = findViewById(R.id.viewPager);
        // A new adapter is set on each call, so onNewIntent rebuilds the pages from the freshly
        // read list.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return TagFragment.newInstance(tags.get(position), 0);
            }

            @Override
            public long getItemId(int position) {
                // Fragments are kept per tag, so an edited tag list gets the right pages.
                return tags.get(position).hashCode();
            }

            @Override
            public int getCount() {
                return tags.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tags.get(position);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    /**
     * Only rows whose platform is "yyb" match, and only the first one returned is used.
     */
    private void loadConfig() {
        AVQuery<AVObject> query = new AVQuery<AVObject>("config");
        query.whereEqualTo("platform", "yyb");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                // The exception is not checked; an error and an empty result both leave the
                // defaults in place.
                if (avObjects == null || avObjects.size() == 0)
                    return;
                parseConfig(avObjects.get(0));
                // Whatever the check reports, the callback goes on to checkUpdateByUI.
                AutoUpdate.checkUpdate(MainActivity.this, new AutoUpdate.CheckUpdateCallback() {
                    @Override
                    public void onCheckUpdateCallback(boolean hasUpdate, AppInfo appNew, AppInfo appOld) {
                        AutoUpdate.checkUpdateByUI(MainActivity.this);
                    }
                });
            }
        });
    }

    private static void parseConfig(AVObject config) {
        AutoUpdate.config = config;
        // Boolean.TRUE.equals reads a missing or non-boolean value as false, and likewise for the
        // three ad flags below.
        isok = Boolean.TRUE.equals(config.get("isok"));
        Tags = split(config.getString("tags"));
        HotKey = split(config.getString("hotKey"));
        showAD = Boolean.TRUE.equals(config.get("showAD"));
        showEmbedAD = Boolean.TRUE.equals(config.get("showEmbedAD"));
        showBarrages = Boolean.TRUE.equals(config.get("showBarrages"));
        try {
            // ad_time is parsed as yyyy-MM-dd, which gives midnight of that day in the device's
            // time zone; a missing ad_time makes getString return null, parse throws
            // NullPointerException, and the catch keeps adTime at Long.MAX_VALUE.
            adTime = new SimpleDateFormat("yyyy-MM-dd").parse(config.getString("ad_time")).getTime();
        } catch (ParseException | NullPointerException e) {
            adTime = Long.MAX_VALUE;
        }
    }

    /**
     * String.split reads sbreak as a regular expression and drops trailing empty items; a null
     * value gives an empty array rather than a null one.
     */
    private static String[] split(String joined) {
        return joined == null ? new String[0] : joined.split(CacheDataByFile.sbreak);
    }

    // Ads may show only when the config allows them and its ad_time has passed.
    public static boolean checkTime() {
        // While adTime is Long.MAX_VALUE, no current time exceeds it, so this stays false even
        // when showAD is true.
        return showAD && System.currentTimeMillis() > adTime;
    }

    @Override
    public void onBackPressed() {
        // The dialog type is Exit when ads may show and Praise otherwise.
        new ExitDialog(this, checkTime() ? ExitDialog.Exit : ExitDialog.Praise).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        String style = PreferencesUtil.getLookStyle(this);
        // A stored style that is neither group nor single checks look_all; likewise any search key
        // other than tags checks search_title.
        menu.findItem(style.equals(PreferencesUtil.SettingLookStyleGroup) ? R.id.look_group
                : style.equals(PreferencesUtil.SettingLookStyleSingle) ? R.id.look_single : R.id.look_all).setChecked(true);
        menu.findItem(PreferencesUtil.getSearchKey(this).equals(PreferencesUtil.SettingSearchTags)
                ? R.id.search_tags : R.id.search_title).setChecked(true);
        menu.findItem(R.id.action_barrage).setChecked(PreferencesUtil.getUserInfoBoolean(this, PreferencesUtil.ShowBarrage));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
        } else if (id == R.id.action_edit_tag) {
            startActivity(new Intent(this, EditTagActivity.class));
        } else if (id == R.id.action_favorite) {
            startActivity(new Intent(this, MyGrilsActivity.class));
        } else if (id == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.action_update) {
            AutoUpdate.checkUpdateByUI(this);
        } else if (id == R.id.look_all) {
            PreferencesUtil.setLookStyle(this, PreferencesUtil.SettingLookStyleAll);
        } else if (id == R.id.look_group) {
            PreferencesUtil.setLookStyle(this, PreferencesUtil.SettingLookStyleGroup);
        } else if (id == R.id.look_single) {
            PreferencesUtil.setLookStyle(this, PreferencesUtil.SettingLookStyleSingle);
        } else if (id == R.id.search_title) {
            PreferencesUtil.setSearchKey(this, PreferencesUtil.SettingSearchTitle);
        } else if (id == R.id.search_tags) {
            PreferencesUtil.setSearchKey(this, PreferencesUtil.SettingSearchTags);
        } else if (id == R.id.action_barrage) {
            // Checkable menu items do not toggle themselves, so the new state is set here and then
            // saved; the early return skips the radio and reload steps below.
            item.setChecked(!item.isChecked());
            PreferencesUtil.saveBoolean(this, PreferencesUtil.ShowBarrage, item.isChecked());
            return true;
        } else {
            // Any item not handled here goes to the default handling.
            return super.onOptionsItemSelected(item);
        }
        // The look style and search field items are radio items.
        if (item.isCheckable()) {
            item.setChecked(true);
        }
        // The tabs reload at once under a newly chosen look style.
        if (item.getGroupId() == R.id.look_style) {
            // Only TagFragments that the fragment manager holds right now get reload.
            for (Fragment fragment : getSupportFragmentManager().getFragments())
                if (fragment instanceof TagFragment) ((TagFragment) fragment).reload();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both trackers start a session here, and onPause ends both.
        StatService.onResume(this);
        AVAnalytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        AVAnalytics.onPause(this);
    }
}
