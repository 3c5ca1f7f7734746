/*
 * Shows a two-column grid of image entries for one tag, fetched from a LeanCloud table one random
 * page at a time. newInstance stores the tag and an optional entry count. onCreate derives a
 * random even page size and, from that count, the number of pages. Each load runs getData on a
 * worker thread through GetDataTask; onPostExecute then appends the rows to mDatas, which the
 * adapter and the span lookup share. Pull-to-refresh and the retry box clear the grid and reload,
 * while the scroll callback appends another page. A click opens a gallery for multi-image entries
 * and an image viewer otherwise.
 */
package com.zentafen.girlcloud.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.zentafen.girlcloud.Constant;
import com.zentafen.girlcloud.MainActivity;
import com.zentafen.girlcloud.R;
import com.zentafen.girlcloud.activity.PhotosActivity;
import com.zentafen.girlcloud.activity.ShowGrilsActivity;
import com.zentafen.girlcloud.adapter.OnScrollListener4GridLayout;
import com.zentafen.girlcloud.adapter.TagAdapter;
import com.zentafen.girlcloud.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Use the {@link TagFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TagFragment extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String TagCount = "TagCount";

    /**
     * Every map has a "TYPE". Image rows also carry cover, title, count and src_url, while ad rows
     * carry only TYPE.
     */
    private ArrayList<Map<String,Object>> mDatas = new ArrayList<Map<String,Object>>();
    private RecyclerView mRecyclerView;
    private String mTag;
    private RelativeLayout errorBox;
    /**
     * Written by getData on the worker thread and read by the click handler to decide what the
     * viewer receives.
     */
    private boolean isLookStyleSingle;


    /**
     * Page size; onCreate replaces it with an even value from 26 to 40.
     */
    private int limit = 30;
    /**
     * 1-based index of the page fetched most recently.
     */
    private int currentPage = 1;
    /**
     * -1 means the total is unknown, so getData asks the server for a count before paging.
     */
    private int pageCount = -1;

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private TagAdapter mAdapter;

    /**
     * Executed through the scroll listener attached in onCreateView to append another page.
     */
    OnScrollListener4GridLayout.AutoLoadCallBack callBack = new OnScrollListener4GridLayout.AutoLoadCallBack() {
        @Override
        public void execute() {
            loadNextData();
        }
    };
    private View rootView;

    public static TagFragment newInstance(String tag,int count) {
        Bundle args = new Bundle();
        args.putString(ARG_PAGE, tag);
        args.putInt(TagCount,count);
        TagFragment fragment = new TagFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTag = getArguments().getString(ARG_PAGE);
        int TagCountNum = getArguments().getInt(TagCount);
        Random random = new Random();
        // nextInt(15)+25 gives 25 to 39, and odd values are bumped, so 27 becomes 28 and the limit
        // is always even (26 to 40). A full page then fills whole rows of the two-column grid.
        limit = random.nextInt(15) + 25;
        if((limit % 2) != 0){
            limit++;
        }
        // Ceiling division: 100 entries with a limit of 30 give 3 pages plus a remainder of 10, so
        // 4 pages. A count of 0 or less leaves pageCount at -1, and getData then counts on the
        // server.
        if(TagCountNum > 0){
            pageCount = TagCountNum / limit;
            if ((TagCountNum % limit) > 0){
                pageCount++;
            }

            Constant.printLog(mTag + " get " + TagCountNum);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept across view recreation. On reuse it is detached from its
        // previous parent before being returned, and no new load starts.
        if(rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_tag, container, false);
            errorBox = rootView.findViewById(R.id.error_box);
            errorBox.setVisibility(View.GONE);
            LinearLayout tryBox = rootView.findViewById(R.id.try_box);
            tryBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshData();
                }
            });
            mSwipeRefreshWidget = rootView.findViewById(R.id.swipe_refresh_widget);
            mSwipeRefreshWidget.setColorSchemeResources(
                    R.color.colorPrimary);


            mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshData();
                }
            });

            mRecyclerView = rootView.findViewById(R.id.id_recyclerview);
            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
                @Override
                public int getSpanSize(int position) {
                    // ad items span the full row
                    if(mDatas.get(position).get("TYPE") == TagAdapter.ITEM_TYPE.ITEM_TYPE_AD){
                        return 2;
                    }else{
                        return 1;
                    }
                }
            });
            mRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter = new TagAdapter(getActivity(), getContext(), mDatas);
            mAdapter.setOnItemClickListener(new TagAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Ignores clicks on positions that are no longer in the list.
                    if(position >= mDatas.size())
                        return;

                    int count = (Integer) mDatas.get(position).get("count");

                    // Entries with more than one image open the gallery, which receives the title,
                    // the count and the source URL.
                    if(count > 1)
                    {
                        Intent intent = new Intent(TagFragment.this.getContext(), PhotosActivity.class);
                        intent.putExtra("title","" + mDatas.get(position).get("title"));
                        intent.putExtra("count",count);
                        intent.putExtra("src_url","" + mDatas.get(position).get("src_url"));
                        startActivity(intent);
                    }
                    else{
                        Intent intent = new Intent(TagFragment.this.getContext(), ShowGrilsActivity.class);
                        intent.putExtra("title","" + mDatas.get(position).get("title"));

                        // In single style the viewer gets every cover and title in the list plus
                        // the clicked index, so it can page through them. Otherwise it gets only
                        // the clicked cover.
                        if(isLookStyleSingle){
                            intent.putExtra("index",position);
                            ArrayList<String> grils = new ArrayList<>();
                            ArrayList<String> titles = new ArrayList<>();
                            for (int i = 0; i < mDatas.size(); i++) {
                                String imageURL = (String) mDatas.get(i).get("cover");
                                grils.add(imageURL);
                                titles.add((String)mDatas.get(i).get("title"));
                            }
                            intent.putExtra("grils",grils);
                            intent.putExtra("titles",titles);
                        }else{
                            ArrayList<String> grils = new ArrayList<>();
                            grils.add((String)mDatas.get(position).get("cover"));
                            intent.putExtra("grils",grils);

                        }

                        startActivity(intent);
                    }
                }
            });
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.addOnScrollListener(new OnScrollListener4GridLayout(callBack));
            // First load for a freshly inflated view.
            refreshData();
        }else{
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Keeps pageCount, so a known total is reused, and a new random page is drawn into the emptied
     * grid.
     */
    private  void refreshData(){
        mDatas.clear();
        mAdapter.notifyDataSetChanged();
        mSwipeRefreshWidget.setRefreshing(true);
        errorBox.setVisibility(View.GONE);
        new GetDataTask().execute();

    }

    // Reloads the grid under the look style now stored, its pages counted afresh.
    public void reload(){
        pageCount = -1;
        refreshData();
    }

    /**
     * Unlike refreshData, keeps the current items and appends whatever random page getData draws
     * next.
     */
    private  void loadNextData(){
        mSwipeRefreshWidget.setRefreshing(true);
        errorBox.setVisibility(View.GONE);

        new GetDataTask().execute();

    }


    /**
     * Blocking network calls, so it runs only inside GetDataTask. It returns an empty list when
     * there are no pages and null when LeanCloud throws.
     */
    private List<Map<String, Object>> getData()
    {
        List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
        AVQuery<AVObject> query = new AVQuery<AVObject>(Constant.TABLE_Index);

        isLookStyleSingle = false;

        // Group style keeps only entries with more than one image. Single style adds no filter and
        // forces each count to 1, so every click opens the viewer. Any other stored value applies
        // neither rule.
        if(PreferencesUtil.getLookStyle(this.getContext()).equals(PreferencesUtil.SettingLookStyleGroup)){
            query.whereGreaterThan("count", 1);
        }else if(PreferencesUtil.getLookStyle(this.getContext()).equals(PreferencesUtil.SettingLookStyleSingle)){
            isLookStyleSingle = true;
        }

        // Restricts results to records whose tags field contains mTag.
        query.whereContains("tags", mTag);

        try {
            // The server count runs only while pageCount is negative. It depends on the style
            // filter above, which is why reload resets it.
            if(pageCount < 0) {
                int tagCount = query.count();

                pageCount =  tagCount / limit;
                if ((tagCount % limit) > 0){
                    pageCount++;
                }

                Constant.printLog("all "+mTag + " is about " + tagCount );
            }
            if(pageCount <= 0)
            {
                return  listMap;
            }

            // pick a random page
            Random random = new Random();
            // nextInt(pageCount)+1 yields 1 to pageCount. For example, page 3 with a limit of 30
            // skips 60 records.
            currentPage = random.nextInt(pageCount) + 1;

            query.setLimit(limit);

            query.setSkip((currentPage - 1) * limit);

            List<AVObject> all = query.find();
            Constant.printLog("all size = " + all.size()+",limit="+limit+",currentPage="
                    +currentPage+",pageCount="
                    +pageCount+",table="+Constant.TABLE_Index);
            for (int i = 0; i < all.size(); i++) {
                AVObject avObject = all.get(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("TYPE",TagAdapter.ITEM_TYPE.ITEM_TYPE_IMAGE);
                map.put("cover", avObject.getString("cover"));
                map.put("title", avObject.getString("title"));
                if(isLookStyleSingle){
                    map.put("count", 1);
                }else{
                    map.put("count", avObject.getInt("count"));
                }
                map.put("src_url", avObject.getString("src_url"));



                listMap.add(map);
            }

            // One ad row follows each non-empty page while embedded ads are enabled; the span
            // lookup stretches it across both columns.
            if(all.size() > 0 && MainActivity.showEmbedAD){
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("TYPE",TagAdapter.ITEM_TYPE.ITEM_TYPE_AD);
                listMap.add(map);
            }

        } catch (AVException e) {
            // Null tells onPostExecute that the load failed, as opposed to finding nothing.
            listMap = null;
            e.printStackTrace();
        }

        return listMap;
    }



    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so mDatas and
     * the views change only on the main thread.
     */
    private class GetDataTask extends AsyncTask<String, Void, List<Map<String, Object>>> {

        @Override
        protected List<Map<String, Object>> doInBackground(String... params) {
            return getData();
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> list) {
            if(list != null)
            {
                // An empty result stops the spinner and shows a toast, leaving the existing items
                // untouched.
                if(list.size() == 0)
                {
                    mSwipeRefreshWidget.setRefreshing(false);
                    Constant.printToast(getContext(),"启禀公子，查询无果，请换标签！");

                    return;
                }

                // New rows go at the end, so only their range is announced. For example, with 29
                // rows present, 29 new rows give a start of 29 and a count of 29.
                int positionStart = mDatas.size();

                int itemCount = list.size();
                mDatas.addAll(list);
                mAdapter.notifyItemRangeInserted(positionStart,itemCount);
            }else
            {
                // A failure with an empty grid reveals the retry box; with items present, it only
                // shows a toast and keeps them.
                if(mDatas.size() == 0)
                    errorBox.setVisibility(View.VISIBLE);
                else
                    Constant.printToast(getContext(),"启禀公子，加载失败，请检查网络！");

            }

            mSwipeRefreshWidget.setRefreshing(false);
            super.onPostExecute(list);
        }

    }

}
