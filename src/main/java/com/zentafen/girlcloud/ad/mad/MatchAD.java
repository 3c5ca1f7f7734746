/*
 * Loads the "matchad" table in the background and splits its rows into two static lists: text ads
 * and banner entries. Readers pick from these lists at random; until the load finishes, or if it
 * fails, they see the previous lists, empty at first. Instances wrap a container view that
 * receives one coupon banner.
 */
package com.zentafen.girlcloud.ad.mad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.zentafen.girlcloud.Constant;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * The app's own ads, read at start from the table "matchad": text ads (text, key, click) and
 * banners (key, value: the coupon filter TaobaoBannerView uses).
 */
public class MatchAD {
    private static final String ADTable = "matchad";

    /**
     * Replaced whole by loadData rather than changed in place.
     */
    private static List<TextAdView> textAdList = new ArrayList<>();
    // Each entry holds "key" and "value".
    public static List<Map<String, String>> bannerAdList = new ArrayList<>();

    private ViewGroup container;

    public MatchAD(ViewGroup container) {
        this.container = container;
    }

    /**
     * Initializes LeanCloud itself before querying, so it does not rely on a caller having done
     * so.
     */
    public static void loadData(Context context) {
        Constant.initLeanCloud(context, Constant.applicationId, Constant.clientKey);
        AVQuery<AVObject> query = new AVQuery<AVObject>(ADTable);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                // On failure the lists keep their previous content.
                if (avObjects == null)
                    return;
                // New lists are filled first and swapped in at the end, so readers never see a
                // half-filled list; rows whose type is neither "text" nor "banner" are skipped.
                List<TextAdView> texts = new ArrayList<>();
                List<Map<String, String>> banners = new ArrayList<>();
                for (AVObject object : avObjects) {
                    if ("text".equals(object.getString("type"))) {
                        TextAdView ad = new TextAdView();
                        ad.text = object.getString("text");
                        ad.key = object.getString("key");
                        ad.click = object.getString("click");
                        texts.add(ad);
                    } else if ("banner".equals(object.getString("type"))) {
                        Map<String, String> banner = new HashMap<>();
                        banner.put("key", object.getString("key"));
                        banner.put("value", object.getString("value"));
                        banners.add(banner);
                    }
                }
                Constant.printLog("get matchad text=" + texts.size() + " banner=" + banners.size());
                textAdList = texts;
                bannerAdList = banners;
            }
        });
    }

    // Any text ad, or null when there is none.
    public static TextAdView getTextAd() {
        // For example, with three text ads, nextInt(3) picks index 0, 1 or 2.
        return random(textAdList);
    }

    // A text ad with a click when withClick, else one without; null when there is none.
    public static TextAdView getTextAd(boolean withClick) {
        // A text ad counts as having a click when click is non-null; withClick true keeps those,
        // false keeps the rest.
        List<TextAdView> list = new ArrayList<>();
        for (TextAdView ad : textAdList) {
            if ((ad.click != null) == withClick)
                list.add(ad);
        }
        return random(list);
    }

    /**
     * Texts of the ads without a click, in table order; empty, never null, when there are none.
     */
    public static List<String> getTextADListWithNoClick() {
        List<String> texts = new ArrayList<>();
        for (TextAdView ad : textAdList) {
            if (ad.click == null)
                texts.add(ad.text);
        }
        return texts;
    }

    private static TextAdView random(List<TextAdView> list) {
        if (list.size() == 0)
            return null;
        return list.get(new Random().nextInt(list.size()));
    }

    public static void trackClick(Context context, String key) {
        // Sends a "matchad_click" event whose "action" property is the given key.
        Properties prop = new Properties();
        prop.setProperty("action", key);
        StatService.trackCustomKVEvent(context, "matchad_click", prop);
    }

    // Adds a coupon banner for a random banner entry to the container.
    public void loadBannerData(Activity activity) {
        // bannerAdList must be non-empty, since nextInt(0) throws IllegalArgumentException;
        // TagAdapter.loadBanner checks its size before calling this.
        Map<String, String> banner = bannerAdList.get(new Random().nextInt(bannerAdList.size()));
        container.addView(new TaobaoBannerView(activity, banner.get("key"), banner.get("value")));
    }
}
