/*
 * Lists the user's saved StarBeauty items in a two-column staggered grid, read from a
 * CacheDataByFile object cache and reloaded on pull-to-refresh. Tapping an image opens
 * ShowGrilsActivity at that position with the URLs of the whole list. The photos action opens
 * PhotosActivity with that item's title, count and source URL. onCreate must call initViews before
 * getDatas, because getDatas uses the refresh widget and adapter that initViews creates.
 */
package com.zentafen.girlcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVAnalytics;
import com.zentafen.girlcloud.MainActivity;
import com.zentafen.girlcloud.R;
import com.zentafen.girlcloud.adapter.FavoriteAdapter;
import com.zentafen.girlcloud.util.ADUtils;
import com.zentafen.girlcloud.util.CacheDataByFile;
import com.zentafen.girlcloud.util.StarBeauty;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

public class MyGrilsActivity extends AppCompatActivity {

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private RecyclerView mRecyclerView;
    /**
     * The adapter holds this same list instance, so getDatas refills it in place and notifies the
     * adapter instead of creating a new one.
     */
    private List<StarBeauty> mDatas = new ArrayList<>();
    private FavoriteAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_grils);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initAD();
        initViews();
        getDatas();
    }

    public void initViews() {
        mSwipeRefreshWidget = findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDatas();
            }
        });
        mRecyclerView = findViewById(R.id.id_recyclerview);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new FavoriteAdapter(getApplicationContext(), mDatas);
        mAdapter.setOnItemClickListener(new FavoriteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions at or past the list size are ignored, so a tap with no matching saved
                // item starts nothing.
                if (position >= mDatas.size()) return;
                Intent intent = new Intent(getApplicationContext(), ShowGrilsActivity.class);
                intent.putExtra("index", position);
                // ShowGrilsActivity receives every saved URL plus the tapped index, so it can page
                // through the whole list starting at the tapped item.
                intent.putExtra("grils", StarBeauty.getUrls(mDatas));
                intent.putExtra("title", "我的妹子");
                startActivity(intent);
            }

            @Override
            public void onItemGoPhotosClick(View view, int position) {
                Intent intent = new Intent(getApplicationContext(), PhotosActivity.class);
                intent.putExtra("title", mDatas.get(position).getTitle());
                intent.putExtra("count", mDatas.get(position).getCount());
                intent.putExtra("src_url", mDatas.get(position).getSrcUrl());
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initAD() {
        // No banner is created when MainActivity.checkTime returns false.
        if (!MainActivity.checkTime()) return;
        ViewGroup bannerContainer = this.findViewById(R.id.bannerContainer);
        UnifiedBannerView bv = ADUtils.newBanner2View(this, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
        bannerContainer.addView(bv);
        bv.loadAD();
    }

    private void getDatas() {
        // The spinner is turned on and off within this one call, because the cache read is
        // synchronous. On pull-to-refresh this clears the spinner that the gesture started.
        mSwipeRefreshWidget.setRefreshing(true);
        mDatas.clear();
        // Each load replaces the whole list with the cache contents. The read must return a list,
        // because addAll throws on null.
        List<StarBeauty> datas = CacheDataByFile.getDatasByObject(this, CacheDataByFile.GrilsName);
        mDatas.addAll(datas);
        mAdapter.notifyDataSetChanged();
        mSwipeRefreshWidget.setRefreshing(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is routed to onBackPressed, so it behaves the same as the system back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
