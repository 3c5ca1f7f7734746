/*
 * Runs a keyword search screen. While the user types, a box of recent and hot tags is shown.
 * Submitting by key, button, tag tap or pull-to-refresh calls search(), which resets the result
 * list and starts a background GetDataTask. Each task queries the index table for the key, picks a
 * page of up to 40 rows, and then appends them on the main thread to mDatas, the list the grid
 * adapter draws from. Scrolling asks for another task and more rows, and search keys are kept as a
 * history of at most ten tags, saved to a file after each change.
 */
package com.zentafen.girlcloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import com.zentafen.girlcloud.adapter.OnScrollListener4GridLayout;
import com.zentafen.girlcloud.adapter.SearchAdapter;
import com.zentafen.girlcloud.layout.FlowLayout;
import com.zentafen.girlcloud.util.ADUtils;
import com.zentafen.girlcloud.util.CacheDataByFile;
import com.zentafen.girlcloud.util.MatchUtils;
import com.zentafen.girlcloud.util.PreferencesUtil;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SearchActivity extends AppCompatActivity {

    private LayoutInflater mInflater;
    private EditText edt;

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private RecyclerView mRecyclerView;
    private SearchAdapter mAdapter;
    private UnifiedBannerView bv;
    /**
     * Holds the oldest search first; search() drops the head when ten are stored, and the list is
     * written to the history file after each change.
     */
    private LinkedList<String> historyTags = new LinkedList<>();
    /**
     * The twelve built-in tags; initHotTag may append more, and tags from index 12 on get the
     * highlighted background.
     */
    private String[] allTags = new String[]{"清纯", "唯美", "可爱", "校花", "长发", "小清新", "萝莉", "甜美", "模特", "青春", "礼服", "街拍"};
    private FlowLayout mFlowLayoutHistory;
    private ScrollView search_box;
    /**
     * Shared with SearchAdapter by reference, so every change here must be followed by an adapter
     * notification; the span lookup also reads it by position.
     */
    private ArrayList<Map<String, Object>> mDatas = new ArrayList<>();
    private int limit = 40;// 每次获取（limit）条
    private int currentPage = 1;// 分页的当前页数
    /**
     * A value of -1 means unknown: getData counts matching rows only when this is negative, and
     * search() resets it for each new key.
     */
    private int pageCount = -1;// 页的总数
    /**
     * The search text captured when search() starts; background tasks read this field, so typing
     * after a search does not change the running query.
     */
    private String key;
    // The loads not yet ended; a new search cancels them so their rows are not added to the new list.
    private final List<AsyncTask<String, Void, List<Map<String, Object>>>> tasks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // Runs after setContentView because it looks up the banner container in the inflated
        // layout.
        initAD();
        initViews();
    }


    public void initViews() {
        mInflater = LayoutInflater.from(getApplicationContext());
        TextView main_search_submit = findViewById(R.id.main_search_submit);
        ImageView main_search_clear = findViewById(R.id.main_search_clear);
        ImageView actionbar_back = findViewById(R.id.actionbar_back);
        edt = findViewById(R.id.main_search_edit);
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An edit that starts at the first character, such as typing into an empty field
                // or clearing it, brings back the tag box and hides the results; edits later in
                // the text leave the results shown.
                if (start == 0) {
                    showUtilBoxOrNot(true);
                    mSwipeRefreshWidget.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });//监听键盘输入

        TextAdView textAd = MatchAD.getTextAd(false);
        // The hint shows a text ad's text when one is available.
        if (textAd != null) edt.setHint(textAd.text);//设置提示信息
        edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                /** 判断是否是搜索键或回车键 */
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search();
                    return true;
                }
                // Other editor actions return false so the editor handles them as usual.
                return false;
            }
        });
        actionbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textViewClear = findViewById(R.id.textViewClear);
        main_search_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        main_search_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt.setText("");
                showUtilBoxOrNot(true);
                mSwipeRefreshWidget.setVisibility(View.GONE);
                closeInputMethod();
            }
        });
        textViewClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });
        search_box = findViewById(R.id.search_box);
        mFlowLayoutHistory = findViewById(R.id.id_flowlayout_history);
        initHistoryTag(mFlowLayoutHistory);
        FlowLayout mFlowLayoutHot = findViewById(R.id.id_flowlayout_hot);
        initHotTag(mFlowLayoutHot);

        mSwipeRefreshWidget = findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.colorPrimary);
        // Pulling down repeats the search with the current field text, starting again from an
        // empty list.
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                search();
            }
        });

        mRecyclerView = findViewById(R.id.id_recyclerview);
        final GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad rows fill both columns of the two-column grid; image rows take one column.
                if (mDatas.get(position).get("TYPE") == SearchAdapter.ITEM_TYPE.ITEM_TYPE_AD)
                    return 2;
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new SearchAdapter(this, getApplicationContext(), mDatas);
        mAdapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Guards against a click reported for a position no longer in the list, for
                // example after search() cleared it.
                if (pos >= mDatas.size()) return;
                int count = (int) mDatas.get(pos).get("count");
                Intent intent;
                // Entries with more than one photo open the album screen with the title, count and
                // source URL; a single photo opens the viewer with a one-item list holding the
                // cover.
                if (count > 1) {
                    intent = new Intent(getApplicationContext(), PhotosActivity.class);
                    intent.putExtra("title", "" + mDatas.get(pos).get("title"));
                    intent.putExtra("count", count);
                    intent.putExtra("src_url", "" + mDatas.get(pos).get("src_url"));
                } else {
                    intent = new Intent(getApplicationContext(), ShowGrilsActivity.class);
                    intent.putExtra("title", "" + mDatas.get(pos).get("title"));
                    ArrayList<String> girls = new ArrayList<>();
                    girls.add((String) mDatas.get(pos).get("cover"));
                    intent.putExtra("grils", girls);
                }
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // callBack is a field initialised with the instance, so it is already set here; the scroll
        // listener calls it to load more rows.
        mRecyclerView.addOnScrollListener(new OnScrollListener4GridLayout(callBack));
    }

    private void initAD() {
        // No banner is created when MainActivity.checkTime() returns false, leaving bv null; every
        // other use of bv checks for null.
        if (!MainActivity.checkTime()) return;
        ViewGroup bannerContainer = this.findViewById(R.id.bannerContainer);
        // Removes and destroys any earlier banner so only one stays in the container.
        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        this.bv = ADUtils.newBanner2View(this, "YOUR_AD_APP_ID", "YOUR_BANNER_POS_ID");
        bannerContainer.addView(bv);
        bv.loadAD();
    }

    private void initHistoryTag(FlowLayout mFlowLayoutHistory) {
        // Cached tags are restored in their saved order, oldest first, so the pop() in search()
        // still drops the oldest one.
        List<String> temp = CacheDataByFile.getDatas(CacheDataByFile.SearchHistoryName);
        if (temp == null || temp.size() <= 0)
            return;
        for (final String tag : temp) {
            historyTags.addLast(tag);
            addHistoryTag(mFlowLayoutHistory, tag);
        }
    }

    private void addHistoryTag(FlowLayout mFlowLayoutHistory, String tag) {
        TextView tv = (TextView) mInflater.inflate(R.layout.flow_item, mFlowLayoutHistory, false);
        tv.setText(tag);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView t = (TextView) v;
                edt.setText(t.getText().toString());
                search();
            }
        });
        mFlowLayoutHistory.addView(tv);
    }

    private void removeHistoryTag(FlowLayout mFlowLayoutHistory, String tag) {
        // Compares each child's text with the tag and removes matching views; history tags are
        // unique because search() adds a key only when absent.
        for (int i = 0; i < mFlowLayoutHistory.getChildCount(); i++) {
            TextView tv = (TextView) mFlowLayoutHistory.getChildAt(i);
            if (tv.getText().equals(tag)) {
                mFlowLayoutHistory.removeView(tv);
            }
        }
    }

    private void clearHistory() {
        historyTags.clear();
        mFlowLayoutHistory.removeAllViews();
        // Saving the now empty list makes the cleared history persist across launches.
        CacheDataByFile.cacheData(CacheDataByFile.SearchHistoryName, historyTags);
    }

    private void search() {
        showUtilBoxOrNot(false);
        mSwipeRefreshWidget.setVisibility(View.VISIBLE);
        // cancel(false) does not interrupt a running query, but a cancelled AsyncTask does not get
        // onPostExecute, so its rows never reach the new list.
        for (AsyncTask<?, ?, ?> task : tasks) task.cancel(false);
        tasks.clear();
        key = edt.getText().toString();
        closeInputMethod();

        // Old rows are removed and the adapter told before the first task starts, so the grid
        // never mixes results of two keys.
        mDatas.clear();
        mAdapter.notifyDataSetChanged();
        mSwipeRefreshWidget.setRefreshing(true);
        // Forces the first getData call for this key to count matching rows again.
        pageCount = -1;
        tasks.add(new GetDataTask().execute());

        //把“搜索记录”缓存到文件中
        if (!historyTags.contains(key)) {
            // A repeated key keeps its place; a new key is appended last, and once ten are stored
            // the oldest at the head is popped and its view removed first, so at most ten remain.
            if (historyTags.size() >= 10) {
                String temp = historyTags.pop();
                removeHistoryTag(mFlowLayoutHistory, temp);
            }
            historyTags.addLast(key);
            addHistoryTag(mFlowLayoutHistory, key);
            CacheDataByFile.cacheData(CacheDataByFile.SearchHistoryName, historyTags);
        }
    }

    public void initHotTag(FlowLayout mFlowLayoutHot) {
        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());

        // Hot keys from MainActivity are appended only when its isok flag is set; this method runs
        // once from initViews, so they are added once.
        if (MainActivity.isok) {
            allTags = MatchUtils.concat(allTags, MainActivity.HotKey);
        }
        final TextAdView tad = MatchAD.getTextAd(true);
        // An available text ad becomes the first hot chip, highlighted, and its click goes to the
        // ad rather than to search().
        if (tad != null) {
            TextView ad = (TextView) mInflater.inflate(R.layout.flow_item, mFlowLayoutHot, false);
            ad.setText(tad.text);
            ad.setBackgroundResource(R.drawable.flow_item_bkg_vip);
            ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tad.onAdClick(getApplicationContext());
                }
            });
            mFlowLayoutHot.addView(ad);
        }
        for (int i = 0; i < allTags.length; i++) {
            TextView tv = (TextView) mInflater.inflate(R.layout.flow_item, mFlowLayoutHot, false);
            tv.setText(allTags[i]);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView t = (TextView) v;
                    edt.setText(t.getText().toString());
                    search();
                }
            });
            // Index 12 is the first appended hot key, since the built-in array has twelve tags.
            if (i >= 12) tv.setBackgroundResource(R.drawable.flow_item_bkg_vip);
            if (tv != null)
                mFlowLayoutHot.addView(tv);
        }
    }

    //加载下一页
    private void loadNextData() {
        // Appends to the current list rather than clearing it; key and pageCount stay as search()
        // left them.
        mSwipeRefreshWidget.setRefreshing(true);
        currentPage++;
        Constant.printLog("加载下一页limit=" + limit + ",currentPage=" + currentPage);
        tasks.add(new GetDataTask().execute());
    }

    /**
     * Given to the grid's scroll listener, which calls execute() to request more rows.
     */
    OnScrollListener4GridLayout.AutoLoadCallBack callBack = new OnScrollListener4GridLayout.AutoLoadCallBack() {
        @Override
        public void execute() {

            loadNextData();

        }
    };



    /**
     * bv is null when initAD created no banner, so it is checked; hiding the box also hides the
     * banner while results are shown.
     */
    private void showUtilBoxOrNot(boolean show) {
        if (show) {
            if (search_box != null) search_box.setVisibility(View.VISIBLE);
            if (bv != null) bv.setVisibility(View.VISIBLE);
        } else {
            if (search_box != null) search_box.setVisibility(View.GONE);
            if (bv != null) bv.setVisibility(View.GONE);
        }
    }

    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
        AVQuery<AVObject> squery = new AVQuery<>(Constant.TABLE_Index);
        // A leading '?' searches the src_url field and '#' the cover field with the rest of the
        // key; any other key is matched against the field named in preferences. For example "?abc"
        // finds rows whose src_url contains "abc".
        if (key.startsWith("?")) squery.whereContains("src_url", key.substring(1));
        else if (key.startsWith("#")) squery.whereContains("cover", key.substring(1));
        else squery.whereContains(PreferencesUtil.getSearchKey(getApplicationContext()), key);

        List<AVObject> avObjects;
        try {
            // The count runs once per key: pageCount becomes the ceiling of count / limit, so 85
            // matches with limit 40 give 2 plus 1 for the 5 left over, that is 3 pages; 0 matches
            // give 0 pages and an empty result.
            if (pageCount < 0) {
                int count = squery.count();
                pageCount = count / limit;
                if (count % limit > 0) pageCount = pageCount + 1;
                Constant.printLog("all " + key + " is about " + pageCount * limit);
            }
            if (pageCount > 0) {
                //随机取一页
                currentPage = new Random().nextInt(pageCount) + 1;
                squery.setLimit(limit);
                squery.setSkip((currentPage - 1) * limit);//跳过当前页之前的数据
                avObjects = squery.find();
                Constant.printLog("all size = " + avObjects.size() + ",limit=" + limit + ",currentPage=" + currentPage);
                for (int i = 0; i < avObjects.size(); i++) {
                    AVObject avObject = avObjects.get(i);
                    Map<String, Object> map = new HashMap<>();
                    map.put("TYPE", SearchAdapter.ITEM_TYPE.ITEM_TYPE_IMAGE);
                    map.put("cover", avObject.getString("cover"));
                    map.put("title", avObject.getString("title"));
                    int count = avObject.getInt("count");
                    map.put("count", count);
                    map.put("src_url", avObject.getString("src_url"));
                    mData.add(map);
                }

                // When embedded ads are on, one ad row is added after each page's images.
                if (MainActivity.showEmbedAD) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("TYPE", SearchAdapter.ITEM_TYPE.ITEM_TYPE_AD);
                    mData.add(map);
                }
            }
        } catch (AVException e) {
            // A failed count or query yields null, which onPostExecute reports as a load failure
            // rather than as an empty search.
            e.printStackTrace();
            mData = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            mData = null;
        }
        return mData;
    }

    /**
     * getData runs on a background thread; the result is handled on the main thread in
     * onPostExecute, the only place rows are added to mDatas.
     */
    private class GetDataTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
        @Override
        protected List<Map<String, Object>> doInBackground(String... params) {
            List<Map<String, Object>> results = getData();
            // Tasks run one at a time: a task cancelled by a new search leaves that search's page
            // count unknown, even if it counted its own key after search() reset it.
            if (isCancelled()) pageCount = -1;
            return results;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> results) {
            // Finished tasks leave the list so search() cancels only those still pending.
            tasks.remove(this);
            if (results != null) {
                // An empty page means nothing matched: the spinner stops, a toast is shown and the
                // tag box returns, while rows already shown stay.
                if (results.size() == 0) {
                    mSwipeRefreshWidget.setRefreshing(false);
                    Constant.printToast(getApplicationContext(), "启禀公子，查询无果，请换关键词！");
                    showUtilBoxOrNot(true);
                    return;
                }
                // The new items are inserted after the last existing one: with 40 items already
                // shown they start at 40.
                int curSize = mDatas.size();
                int addSize = results.size();
                mDatas.addAll(results);
                mAdapter.notifyItemRangeInserted(curSize, addSize);
            } else {
                Constant.printToast(getApplicationContext(), "启禀公子，加载失败，请检查网络！");
                showUtilBoxOrNot(true);
            }
            mSwipeRefreshWidget.setRefreshing(false);
            super.onPostExecute(results);
        }
    }

    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the keyboard needs the focused view's window token, so nothing is done when the
        // input method is inactive or there is no focus or token.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            View view = getCurrentFocus();
            if (view == null) {
                return;
            }
            IBinder token = view.getWindowToken();
            if (token != null)
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner exists only when initAD created it.
        if (bv != null) bv.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button acts as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both analytics services get paired resume and pause calls so their session timing
        // follows the screen's visibility.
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
