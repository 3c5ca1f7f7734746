/*
 * Shows a grid of StarBeauty items, each with a title and an image loaded through MatchUtils's
 * image loader. Taps on the item and on its go_photos control are reported to one listener through
 * two methods, with the current adapter position. If no listener is set, taps are ignored.
 */
package com.zentafen.girlcloud.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.girlcloud.R;
import com.zentafen.girlcloud.util.MatchUtils;
import com.zentafen.girlcloud.util.StarBeauty;

import java.util.List;

/**
 * Grid of starred photos, each with a button to its album.
 */
public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {

    /**
     * onItemClick is for a tap on the whole item, onItemGoPhotosClick for the go_photos control.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemGoPhotosClick(View view, int position);
    }

    private Context context;
    /**
     * Kept as given, not copied; RecyclerView shows changes to it only after a notify call.
     */
    private List<StarBeauty> mDatas;
    private OnItemClickListener mOnItemClickListener;

    public FavoriteAdapter(Context context, List<StarBeauty> datas) {
        this.context = context;
        this.mDatas = datas;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FavoriteViewHolder(LayoutInflater.from(context).inflate(R.layout.item_favorite, parent, false));
    }

    @Override
    public void onBindViewHolder(FavoriteViewHolder holder, int position) {
        StarBeauty beauty = mDatas.get(position);
        holder.title.setText(beauty.getTitle());
        // Reuses TagAdapter.options, so loading and failure images and caching match the other
        // grids.
        MatchUtils.getInitedUIL(context).displayImage(beauty.getUrl(), holder.image, TagAdapter.options);
    }

    class FavoriteViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        /**
         * Listeners are set once per holder; getAdapterPosition is read when tapped, so a reused
         * holder reports its current row, or NO_POSITION (-1) while a change is pending.
         */
        FavoriteViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
            // A second target inside the item, so it gets its own callback.
            view.findViewById(R.id.go_photos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemGoPhotosClick(v, getAdapterPosition());
                }
            });
        }
    }
}
