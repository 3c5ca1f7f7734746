package com.zentafen.girlcloud.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when a scroll of the grid stops at its last item.
 */
public class OnScrollListener4GridLayout extends RecyclerView.OnScrollListener {

    public interface AutoLoadCallBack {
        void execute();
    }

    private AutoLoadCallBack callBack;

    public OnScrollListener4GridLayout(AutoLoadCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // GridLayoutManager is a LinearLayoutManager
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && manager.getItemCount() > 0
                && manager.findLastVisibleItemPosition() == manager.getItemCount() - 1) {
            callBack.execute();
        }
    }
}
