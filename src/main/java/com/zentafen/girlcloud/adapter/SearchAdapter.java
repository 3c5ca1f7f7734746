package com.zentafen.girlcloud.adapter;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The search results grid: the same rows as a tag's grid.
 */
public class SearchAdapter extends TagAdapter {

    public SearchAdapter(Activity activity, Context context, List<Map<String, Object>> datas) {
        super(activity, context, datas);
    }
}
