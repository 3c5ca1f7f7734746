/*
 * Lets the user split tags into a chosen list and a remaining list, each shown as clickable chips
 * in its own FlowLayout. The chosen list comes from CacheDataByFile, falling back to six defaults.
 * The rest comes from the built-in tags, joined with MainActivity.Tags when MainActivity.isok is
 * set. A tap on any chip goes to onTagClick, which moves the tag to the other layout and list.
 * cacheData writes the chosen list back on back press and on destroy.
 */
package com.zentafen.girlcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.zentafen.girlcloud.MainActivity;
import com.zentafen.girlcloud.R;
import com.zentafen.girlcloud.ad.mad.MatchAD;
import com.zentafen.girlcloud.ad.mad.TextAdView;
import com.zentafen.girlcloud.layout.FlowLayout;
import com.zentafen.girlcloud.util.ADUtils;
import com.zentafen.girlcloud.util.CacheDataByFile;
import com.zentafen.girlcloud.util.MatchUtils;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

public class EditTagActivity extends AppCompatActivity {

    private FlowLayout mFlowLayoutMine;
    private FlowLayout mFlowLayoutRest;
    /**
     * Tags the user has chosen, in display order. This is null until initViews loads it, and
     * onTagClick and cacheData both read it.
     */
    private List<String> mineTags;
    /**
     * Tags shown in the lower layout. onTagClick keeps this list in step with mFlowLayoutRest.
     */
    private List<String> restTags = new ArrayList<>();

    /**
     * Built-in tags. initViews may replace this with a longer array that includes
     * MainActivity.Tags.
     */
    private String[] allTags = {"女神", "清纯", "唯美", "可爱", "校花", "长发", "小清新", "萝莉", "甜美", "模特", "青春", "礼服", "街拍"};
    private LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tag);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initAD();
        initViews();
    }

    private void initViews() {
        mFlowLayoutMine = findViewById(R.id.id_flowlayout_mine);
        mFlowLayoutRest = findViewById(R.id.id_flowlayout_rest);
        mineTags = CacheDataByFile.getDatas(CacheDataByFile.MineTagsName);
        // A missing or empty cache gives the same six defaults that cacheData writes for an empty
        // list, so the screen never starts with no chosen tags.
        if (mineTags == null || mineTags.size() == 0) {
            mineTags = new ArrayList<>();
            mineTags.add("女神");
            mineTags.add("清纯");
            mineTags.add("校花");
            mineTags.add("甜美");
            mineTags.add("萝莉");
            mineTags.add("小清新");
        }
        if (MainActivity.isok) {
            allTags = MatchUtils.concat(MainActivity.Tags, allTags);
        }
        // The remaining tags are every known tag not already chosen, each once. A chosen tag
        // missing from allTags shows only in the top layout.
        for (int i = 0; i < allTags.length; i++) {
            if ((mineTags == null || !mineTags.contains(allTags[i])) && !restTags.contains(allTags[i]))
                restTags.add(allTags[i]);
        }
        mInflater = LayoutInflater.from(this);
        if (mineTags != null)
            for (String flag : mineTags) {
                // Inflating with attachToRoot false returns the chip itself, with layout params
                // taken from the FlowLayout. That lets it be cast to TextView and added
                // explicitly.
                TextView tv = (TextView) mInflater.inflate(R.layout.flow_item, mFlowLayoutMine, false);
                tv.setText(flag);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView textView = (TextView) view;
                        // Each chip passes its own text, so onTagClick identifies tags by text.
                        // Chips with the same text are handled together.
                        onTagClick(textView.getText().toString());
                    }
                });
                mFlowLayoutMine.addView(tv);
            }
        for (String flag : restTags) {
            TextView tv = (TextView) mInflater.inflate(R.layout.flow_item, mFlowLayoutRest, false);
            tv.setText(flag);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView textView = (TextView) view;
                    onTagClick(textView.getText().toString());
                }
            });
            mFlowLayoutRest.addView(tv);
        }
        // The ad chip is added after all tags and is never put in restTags, so onTagClick never
        // moves it. Its click goes to the ad instead.
        final TextAdView tad = MatchAD.getTextAd();
        if (tad != null) {
            TextView tv = (TextView) mInflater.inflate(R.layout.flow_item, mFlowLayoutRest, false);
            tv.setText(tad.text);
            tv.setBackgroundResource(R.drawable.flow_item_bkg_vip);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tad.onAdClick(getApplicationContext());
                }
            });
            mFlowLayoutRest.addView(tv);
        }
    }

    private void initAD() {
        // No banner is created when MainActivity.checkTime returns false, which leaves
        // bannerContainer empty.
        if (!MainActivity.checkTime()) return;
        ViewGroup bannerContainer = this.findViewById(R.id.bannerContainer);
        UnifiedBannerView bv = ADUtils.newBanner2View(this, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
        bannerContainer.addView(bv);
        bv.loadAD();
    }

    private void onTagClick(String flag) {
        // Membership in mineTags decides the direction: a chosen tag moves down and any other tag
        // moves up. For example, tapping a lower chip whose tag is not in mineTags removes it from
        // mFlowLayoutRest and adds a new chip at the end of mFlowLayoutMine. The string then moves
        // from restTags to mineTags.
        if (mineTags.contains(flag)) {
            for (int i = 0; i < mFlowLayoutMine.getChildCount(); i++) {
                TextView tv = (TextView) mFlowLayoutMine.getChildAt(i);
                if (tv.getText().equals(flag)) {
                    mFlowLayoutMine.removeView(tv);
                }
            }
            // A fresh chip is inflated for the target layout instead of moving the old view. It
            // gets the same listener, so it can be tapped back.
            TextView tv = (TextView) mInflater.inflate(R.layout.flow_item, mFlowLayoutRest, false);
            tv.setText(flag);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView textView = (TextView) view;
                    onTagClick(textView.getText().toString());
                }
            });
            mFlowLayoutRest.addView(tv);
            mineTags.remove(flag);
            restTags.add(flag);
        } else {
            for (int i = 0; i < mFlowLayoutRest.getChildCount(); i++) {
                TextView tv = (TextView) mFlowLayoutRest.getChildAt(i);
                if (tv.getText().equals(flag)) {
                    mFlowLayoutRest.removeView(tv);
                }
            }
            TextView tv = (TextView) mInflater.inflate(R.layout.flow_item, mFlowLayoutMine, false);
            tv.setText(flag);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView textView = (TextView) view;
                    onTagClick(textView.getText().toString());
                }
            });
            mFlowLayoutMine.addView(tv);
            restTags.remove(flag);
            mineTags.add(flag);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Saving here as well as in onBackPressed keeps the selection when the screen closes by a
        // route other than back.
        cacheData();
        super.onDestroy();
    }

    private void cacheData() {
        // Every tag is followed by "#@#", so ["a","b"] becomes "a#@#b#@#".
        String tagsCache = "";
        for (String string : mineTags) {
            tagsCache = tagsCache + string + "#@#";
        }
        if (tagsCache.equals("")) {
            // The default string's single "#" separators become "#@#", matching the format the
            // loop above produces.
            tagsCache = "女神#清纯#校花#甜美#萝莉#小清新".replace("#", "#@#");
        }
        CacheDataByFile.cacheData(CacheDataByFile.MineTagsName, tagsCache);
    }

    @Override
    public void onBackPressed() {
        cacheData();
        // Back starts MainActivity and finishes this screen, rather than only returning to the
        // previous one.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
