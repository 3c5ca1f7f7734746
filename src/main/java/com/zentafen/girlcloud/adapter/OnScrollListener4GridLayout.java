package com.zentafen.girlcloud.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when a scroll toward the end of the grid stops at its last item.
 */
public class OnScrollListener4GridLayout extends RecyclerView.OnScrollListener {

    public interface AutoLoadCallBack {
        void execute();
    }

    private AutoLoadCallBack callBack;
    private boolean towardEnd;

    public OnScrollListener4GridLayout(AutoLoadCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A layout reports 0; a pull-down on a grid that fits the screen reports nothing.
        if (dy != 0) towardEnd = dy > 0;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
        // GridLayoutManager is a LinearLayoutManager
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        boolean load = towardEnd && manager.getItemCount() > 0
                && manager.findLastVisibleItemPosition() == manager.getItemCount() - 1;
        towardEnd = false;
        if (load) callBack.execute();
    }
}
