/*
 * Shows a list of row maps as either album covers or ad rows, chosen by each map's "TYPE" value.
 * Cover rows show "title", "count" and a "cover" image; a tap reports the current adapter
 * position. Ad rows get a banner when the holder is created: the app's own coupon banner when
 * MatchAD has banner entries, else an ad network banner once MainActivity.checkTime allows it,
 * else nothing.
 */
package com.zentafen.girlcloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zentafen.girlcloud.MainActivity;
import com.zentafen.girlcloud.R;
import com.zentafen.girlcloud.ad.mad.MatchAD;
import com.zentafen.girlcloud.util.ADUtils;
import com.zentafen.girlcloud.util.MatchUtils;
import com.qq.e.ads.banner2.UnifiedBannerView;

import java.util.List;
import java.util.Map;

/**
 * Grid of album covers (title and count) with an ad row after each page.
 */
public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ordinals serve as RecyclerView view types: 0 for images, 1 for ads.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_IMAGE,
        ITEM_TYPE_AD
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Activity activity;
    private Context context;
    /**
     * Each map holds "TYPE", "title", "count" and "cover"; kept as given, not copied.
     */
    private List<Map<String, Object>> mDatas;
    private OnItemClickListener mOnItemClickListener;
    // shared by the app's image grids
    static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.pic_loading)
            .showImageOnFail(R.mipmap.pic_failed)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public TagAdapter(Activity activity, Context context, List<Map<String, Object>> datas) {
        this.activity = activity;
        this.context = context;
        this.mDatas = datas;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // An identity check against the enum constant; a row without "TYPE", or with any other
        // value, counts as an image row.
        return mDatas.get(position).get("TYPE") == ITEM_TYPE.ITEM_TYPE_AD
                ? ITEM_TYPE.ITEM_TYPE_AD.ordinal() : ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == ITEM_TYPE.ITEM_TYPE_AD.ordinal()) {
            // The banner is added once per holder here, not in onBindViewHolder, so a recycled ad
            // holder keeps the banner it already shows.
            ViewGroup container = (ViewGroup) inflater.inflate(R.layout.item_tag_ad, parent, false);
            loadBanner(container);
            // ViewHolder is abstract, so an empty subclass wraps the ad container.
            return new RecyclerView.ViewHolder(container) {
            };
        }
        return new ImageViewHolder(inflater.inflate(R.layout.item_tag_image, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows have nothing to bind.
        if (!(holder instanceof ImageViewHolder)) return;
        ImageViewHolder h = (ImageViewHolder) holder;
        Map<String, Object> map = mDatas.get(position);
        h.title.setText((String) map.get("title"));
        // The count is joined to "张" as text; for example 12 shows as "12张", and a missing count
        // shows as "null张".
        h.count.setText(map.get("count") + "张");
        MatchUtils.getInitedUIL(context).displayImage((String) map.get("cover"), h.cover, options);
    }

    // The app's own banner when there is one, else the ad network's (only after the ad time).
    private void loadBanner(ViewGroup container) {
        // Own banners win whenever any were loaded, regardless of checkTime.
        if (MatchAD.bannerAdList != null && MatchAD.bannerAdList.size() > 0) {
            new MatchAD(container).loadBannerData(activity);
        } else if (MainActivity.checkTime()) {
            UnifiedBannerView bv = ADUtils.newBanner2View(activity, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
            container.addView(bv);
            // The view is added to the container before its ad is requested.
            bv.loadAD();
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        TextView count;

        ImageViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.cover);
            title = view.findViewById(R.id.title);
            count = view.findViewById(R.id.count);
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
