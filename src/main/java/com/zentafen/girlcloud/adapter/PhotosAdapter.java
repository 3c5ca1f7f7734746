/*
 * Shows a grid of images, one per URL string, loaded with the shared TagAdapter options. A tap on
 * an image is passed to the listener with its current adapter position, or ignored when no
 * listener is set.
 */
package com.zentafen.girlcloud.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zentafen.girlcloud.R;
import com.zentafen.girlcloud.util.MatchUtils;

import java.util.List;

/**
 * Grid of an album's photos.
 */
public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.PhotoViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Context context;
    /**
     * Image URLs in display order; kept as given, not copied.
     */
    private List<String> mDatas;
    private OnItemClickListener mOnItemClickListener;

    public PhotosAdapter(Context context, List<String> datas) {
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
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // Each item is passed straight to displayImage as its URL.
        MatchUtils.getInitedUIL(context).displayImage(mDatas.get(position), holder.image, TagAdapter.options);
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        PhotoViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            // Set once per holder; the position is read when tapped, so reused holders report
            // their current row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
