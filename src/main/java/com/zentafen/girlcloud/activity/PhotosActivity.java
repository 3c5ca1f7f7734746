/*
 * Shows a two-column staggered grid of image URLs for one gallery, identified by the src_url
 * passed in the launching intent. onCreate reads the intent extras, sets up the views, then the ad
 * setup, which always ends by calling refreshData. refreshData empties the lists and starts
 * GetDataTask, whose background step runs getData against the detail table and whose onPostExecute
 * appends the URLs and ends the spinner. Tapping an image opens ShowGrilsActivity with the URL
 * list, barrages, objectId and title, all filled by the last load.
 */
package com.zentafen.girlcloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.zentafen.girlcloud.Constant;
import com.zentafen.girlcloud.MainActivity;
import com.zentafen.girlcloud.R;
import com.zentafen.girlcloud.ad.mad.MatchAD;
import com.zentafen.girlcloud.ad.mad.TextAdView;
import com.zentafen.girlcloud.adapter.PhotosAdapter;
import com.zentafen.girlcloud.util.ADUtils;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

public class PhotosActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private PhotosAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    /**
     * Image URLs for the grid, in the order they are stored in the urls field; it is the list
     * handed to PhotosAdapter and passed whole to the viewer.
     */
    private ArrayList<String> mDatas = new ArrayList<>();
    /**
     * Barrage strings from the same row as the URLs, filled inside getData on the background
     * thread and forwarded to the viewer.
     */
    private ArrayList<String> barrages = new ArrayList<>();
    private int count;
    private String title;
    private String src_url;
    /**
     * Object id of the matched row, set by getData; it stays null until a query finds a row.
     */
    private String objectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        src_url = intent.getStringExtra("src_url");
        count = intent.getIntExtra("count", 0);
        Constant.printLog("src_url=" + src_url);
        // LeanCloud is set up here, before initAD's refreshData starts the first query.
        Constant.initLeanCloud(this, Constant.applicationId, Constant.clientKey);

        initViews();
        // Must run after initViews, because every branch of initAD calls refreshData, which uses
        // mAdapter and mSwipeRefreshWidget.
        initAD();
    }

    public void initViews() {
        setTitle(title);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), MyGrilsActivity.class));
            }
        });
        mSwipeRefreshWidget = findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        mRecyclerView = findViewById(R.id.id_recyclerview);
        // Two columns, scrolling vertically, so the grid fills as a staggered two-column list.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new PhotosAdapter(getApplicationContext(), mDatas);
        mAdapter.setOnItemClickListener(new PhotosAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Ignores taps on positions past the end of the list, such as a tap that lands
                // while a refresh has just cleared it.
                if (pos >= mDatas.size()) {
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), ShowGrilsActivity.class);
                intent.putExtra("index", pos);
                intent.putExtra("grils", mDatas);
                intent.putExtra("title", title);
                intent.putExtra("barrages", barrages);
                intent.putExtra("objectId", objectId);
                intent.putExtra("src_url", src_url);
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        initSlogan();
    }

    private void initAD() {
        // The banner view is added only when MatchAD has no banners of its own and
        // MainActivity.showAD is set; otherwise initMAD fills the same container after data loads.
        if ((MatchAD.bannerAdList == null || MatchAD.bannerAdList.size() <= 0)
                && MainActivity.showAD  ) {
            ViewGroup bannerContainer = this.findViewById(R.id.bannerContainer);
            UnifiedBannerView bv = ADUtils.newBanner2View(this, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
            bannerContainer.addView(bv);
            bv.loadAD();
            refreshData();
        } else {
            refreshData();
        }
    }

    private void initMAD() {
        // Runs after every load, not just the first, so each refresh calls loadBannerData again on
        // bannerContainer.
        if (MatchAD.bannerAdList != null && MatchAD.bannerAdList.size() > 0) {
            ViewGroup platPadContainer = this.findViewById(R.id.bannerContainer);
            MatchAD madPlat = new MatchAD(platPadContainer);
            madPlat.loadBannerData(PhotosActivity.this);
        }
    }

    private void initSlogan() {
        TextView slogan = findViewById(R.id.slogan);
        // If getTextAd returns null, the slogan keeps the text from the layout.
        TextAdView textAdView = MatchAD.getTextAd(false);
        if (textAdView != null) {
            slogan.setText(textAdView.text);
        }
    }

    private void refreshData() {
        // Both lists are cleared and the adapter notified before the task starts, so the grid
        // shows empty while loading and onPostExecute can append from position zero.
        mDatas.clear();
        barrages.clear();
        mAdapter.notifyDataSetChanged();
        mSwipeRefreshWidget.setRefreshing(true);
        new GetDataTask().execute();
    }

    /**
     * Blocking query, so it must run off the main thread, as GetDataTask does. Only the first row
     * matching src_url is used. It returns an empty list when no row matches and null when the
     * query fails or a field is missing, and onPostExecute treats those two cases differently.
     */
    private List<String> getData() {
        List<String> datas = new ArrayList<>();
        AVQuery<AVObject> query = new AVQuery<AVObject>(Constant.TABLE_Detail);
        query.whereEqualTo("src_url", src_url);
        try {
            List<AVObject> avObjects = query.find();
            Constant.printLog("all size = " + avObjects.size());
            if (avObjects.size() > 0) {
                // urls and barrages are stored as single strings joined by "#@#"
                String strs = (String) avObjects.get(0).get("urls");
                String[] urls = strs.split("#@#");
                String strBarrage = avObjects.get(0).getString("barrages");
                // objectId is set only when a row is found, so a search with no results leaves the
                // previous value in place.
                objectId = avObjects.get(0).getObjectId();

                if (strBarrage != null) {
                    String[] bs = strBarrage.split("#@#");
                    for (String barrage : bs) {
                        barrages.add(barrage);
                    }
                }
                for (int i = 0; i < urls.length; i++) {
                    datas.add(urls[i]);
                }
            }
        } catch (AVException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
        return datas;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs getData in the background and applies its result on the main thread.
     */
    private class GetDataTask extends AsyncTask<String, Void, List<String>> {

        @Override
        protected List<String> doInBackground(String... voids) {
            return getData();
        }

        @Override
        protected void onPostExecute(List<String> result) {
            // Called before the result is checked, so ad setup runs on success, empty and failure
            // alike.
            initMAD();
            if (result != null) {
                // No matching row: the spinner stops and the grid stays empty.
                if (result.size() == 0) {
                    mSwipeRefreshWidget.setRefreshing(false);
                    return;
                }
                // The new rows are inserted after the old end: 5 existing items give start 5.
                int start = mDatas.size();
                int len = result.size();
                mDatas.addAll(result);
                mAdapter.notifyItemRangeInserted(start, len);
            } else {
                // A null result means the query or parsing failed, and a toast asks the user to
                // check the network.
                Constant.printToast(getApplicationContext(), "数据查询失败，请检查网络！");
            }
            mSwipeRefreshWidget.setRefreshing(false);
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stats and analytics sessions are started here and closed in onPause.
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
