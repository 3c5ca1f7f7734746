/*
 * Shows one coupon item at a time from a list fetched from a LeanCloud table, and swaps in a
 * random item every few seconds while the banner is in a window. loadData queries on a worker
 * thread, builds a list of string maps, publishes it to the static urlList shared by all banners,
 * then starts rotation. refreshing starts a thread that posts random indices to imgHandler on the
 * main thread, whose refreshData fills the ViewHolder. The last posted index is kept, so a tap
 * opens that same item in TBBrowserActivity.
 */
package com.zentafen.girlcloud.ad.mad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.zentafen.girlcloud.Constant;
import com.zentafen.girlcloud.R;
import com.zentafen.girlcloud.ad.widget.AutofitTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TaobaoBannerView extends FrameLayout {
    private final ViewHolder holder;
    private Handler imgHandler;
    /**
     * Seconds between item swaps; the loop reads it on each sleep, so a value from setRefresh
     * applies from the next wait.
     */
    private int refresh = 20;
    /**
     * Maximum number of rows the query fetches.
     */
    private int limit = 60;
    /**
     * Position in urlList of the item on screen, set on the main thread by imgHandler and read by
     * onAdClicked; it stays 0 until the first message arrives.
     */
    private int index;
    private Context context;

    private final String applicationId = "YOUR_LEANCLOUD_APP_ID";
    private final String clientKey = "YOUR_LEANCLOUD_CLIENT_KEY";

    private String ADTable="coupon";

    /**
     * Static, so every banner shares one list and the first to load fills it for the rest; the
     * shown code only replaces it whole, and volatile makes the new list visible to rotation
     * threads.
     */
    private static volatile List<Map<String, String>> urlList;
    /**
     * Column and prefix the query matches; the constructor always replaces these defaults.
     */
    private String key = "category";
    private String value = "成人用品/情趣用品";
    // The thread that rotates the items, and whether the banner is out of a window, as it is
    // until first attached.
    private volatile Thread refresher;
    private volatile boolean detached = true;

    /**
     * The rotation started here exits at once, because detached is still true; onAttachedToWindow
     * starts it again once the banner is shown.
     */
    public TaobaoBannerView(Context context, String key, String value) {
        super(context);

        this.context = context;
        this.key = key;
        this.value = value;
        // Inflated with attachToRoot false so the call returns the layout's own root, which the
        // holder binds and addView then places in this frame.
        holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.banner_taobao, this, false));
        addView(holder.getView());

        // 主线程Handler
        // 用于接受子线程消息,更新ImageView
        imgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // Stored before drawing so a tap opens the item just shown.
                    index = ((Integer) msg.obj).intValue();
                    refreshData(index);
                }
            }
        };

        if (urlList == null || urlList.size() < 1) {
            loadData();
        } else {
            refreshing();
        }
    }

    /**
     * Each call starts its own thread; if no row matches, the loop builds an empty list, which
     * still replaces the shared one and lets no rotation run.
     */
    public void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Points the LeanCloud client at this banner's own app for the query. The app's
                // own credentials are set back afterwards, whether the load succeeded or not.
                Constant.initLeanCloud(context, applicationId, clientKey);
                // Matches rows whose key column starts with value and whose reward exceeds 1,
                // best-selling first, at most limit rows.
                AVQuery<AVObject> query = new AVQuery<AVObject>(ADTable);
                try {
                    query.whereStartsWith(key, value);
                    query.setLimit(limit);
                    query.whereGreaterThan("reward", 1); // 筛选佣金>1
                    query.orderByDescending("sales");
                    // find blocks, which is why this runs off the main thread; on an exception the
                    // shared list is left as it was.
                    List<AVObject> avObjects = query.find();
                    if (avObjects == null)
                        return;
                    // Filled aside and then shared, so no banner reads a list being filled.
                    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                    Constant.printLog("get sex data=" + avObjects.size());
                    for (AVObject object : avObjects) {
                        Map<String, String> info = new HashMap<String, String>();
                        info.put("image_item", object.getString("main_pic"));
                        info.put("text_title", object.getString("title"));
                        // Price is split for display: for 12.5, text_price2 gets 12 and
                        // text_price3 gets .5, which onAdClicked joins back into 12.5.
                        info.put("text_price2",
                                "" + Double.valueOf(object.getDouble("price")).intValue());
                        info.put("text_price3",
                                getSmallPrice(double2String(object.getDouble("price"), false)));
                        info.put("text_sales", "" + object.getInt("sales"));
                        info.put("click", object.getString("click"));
                        // Trimmed, so 30.0 shows as 30 while 29.9 stays 29.9.
                        info.put("final_price", double2String(object.getDouble("final_price"), true));
                        info.put("coupon_url", object.getString("coupon_url"));
                        info.put("coupon", Integer.valueOf(object.getInt("coupon")).toString());
                        info.put("platform", object.getString("platform"));
                        list.add(info);
                    }
                    // refreshing only starts a thread that posts through imgHandler, so no view is
                    // touched from this worker.
                    urlList = list;
                    refreshing();
                } catch (AVException e) {
                    e.printStackTrace();
                } finally {
                    AVOSCloud.applicationContext = null;
                    Constant.initLeanCloud(context, Constant.applicationId, Constant.clientKey);
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread; index comes from the rotation loop, which drew it below the list
     * size.
     */
    private void refreshData(int index) {
        Map<String, String> info = urlList.get(index);
        getImageByUIL("" + info.get("image_item"), holder.image);
        holder.title.setText("" + info.get("text_title"));
        holder.price2.setText("" + info.get("text_price2"));
        holder.price3.setText("" + info.get("text_price3"));
        holder.sales.setText("" + info.get("text_sales"));
        holder.coupon2.setText("" + info.get("coupon"));
        holder.finalPrice.setText("" + info.get("final_price"));

        // A missing platform becomes the text null here and gets the red badge, like every value
        // other than the one that gets orange.
        String platform = "" + info.get("platform");
        holder.text_tianmao.setText(platform);
        if (platform.equals("淘宝")) {
            holder.text_tianmao.setBackgroundColor(Color.parseColor("#FA5700"));
        } else {
            holder.text_tianmao.setBackgroundColor(Color.parseColor("#c40000"));
        }
    }

    private void refreshing() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Loops while the list has items and the banner is in its window. Each call starts
                // a new thread, which ends the one before.
                while (!detached && refresher == Thread.currentThread() && urlList.size() > 0) {
                    // A fresh Random each pass picks any item, so the same one can come up twice
                    // in a row.
                    int index = new Random().nextInt(urlList.size());
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = index;
                    imgHandler.sendMessage(msg);
                    try {
                        // An interrupt from onDetachedFromWindow ends this sleep early; the
                        // exception is only printed, and the loop test, now seeing detached, ends
                        // the thread.
                        Thread.sleep(refresh * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Set before start so the new thread passes its own check against refresher and any older
        // thread fails its next one.
        refresher = thread;
        thread.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A banner rotates once it is in a window, and again when it comes back, as a recycled grid
        // row does.
        if (detached) {
            detached = false;
            // With no list yet, loadData starts the rotation when its query finishes.
            if (urlList != null && urlList.size() > 0) refreshing();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the rotation, so a closed screen's banner holds no thread.
        detached = true;
        // Read once into a local, since another thread may replace refresher between the null
        // check and the interrupt.
        Thread thread = refresher;
        if (thread != null) thread.interrupt();
    }

    /**
     * With no list yet, a tap starts a fresh load instead of opening anything; otherwise it opens
     * the item at index, the one last drawn, and then records the click.
     */
    public void onAdClicked() {
        if (urlList == null || urlList.size() < 1) {
            Constant.printToast(context, "重新加载数据！");
            loadData();
            return;
        }

        Map<String, String> info = urlList.get(index);
        String click = info.get("coupon_url") + "";
        Intent intent = new Intent(context, TBBrowserActivity.class);
        intent.putExtra("url", click);
        intent.putExtra("title", "先领券再下单");
        intent.putExtra("couponTitle", info.get("text_title") + "");
        // Joins the whole and fractional parts stored apart, such as 12 and .5 into 12.5.
        intent.putExtra("price", info.get("text_price2").toString() + info.get("text_price3"));
        intent.putExtra("final_price", info.get("final_price") + "");
        intent.putExtra("click", info.get("click").toString());
        intent.putExtra("couponUrl", click);
        context.startActivity(intent);
        MatchAD.trackClick(context,"taobaoBanner");
    }

    // UIL
    private void getImageByUIL(String imgUrl, ImageView imageView) {
        // ImageLoader is a process-wide singleton; it is set up with defaults here only if nothing
        // set it up earlier.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
            ImageLoader.getInstance().init(config);
            Constant.printLog("MyBanner - initUIL - resume");
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.pic_loading) // 设置图片在下载期间显示的图片
                .showImageOnFail(R.mipmap.pic_failed) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
    }

    public void setRefresh(int time) {
        refresh = time;
    }

    /**
     * 获取价格小数部分
     */
    private String getSmallPrice(String price) {
        // Returns the dot and the digits after it, or empty text when price has no dot; for 12.5
        // it yields .5.
        String smallPrice = "";
        String[] str = price.split("\\.");
        if (str.length > 1)
            smallPrice = "." + price.split("\\.")[1];
        return smallPrice;
    }

    /**
     * 双浮点型转字符串方法
     *
     * @param x             : 浮点类型数据
     * @param trimPointZero : 是否去掉末尾的".0"
     * @return String类型
     */
    public static String double2String(double x, boolean trimPointZero) {
        // Double.toString writes values from ten million up in exponent form such as 1.0E7, which
        // does not end with .0 and is kept as it is.
        String show_info = Double.valueOf(x).toString();
        if (trimPointZero && show_info.endsWith(".0")) {
            show_info = show_info.replace(".0", "");
        }
        return show_info;
    }

    /**
     * ViewHolder
     */
    class ViewHolder {
        View root;
        ImageView image;
        ImageView image_coupon;
        TextView title;
        TextView price2;
        TextView price3;
        TextView sales;
        TextView coupon1;
        AutofitTextView coupon2;
        TextView coupon3;
        AutofitTextView finalPrice;
        TextView text_tianmao;

        public ViewHolder(View rootView) {
            root = rootView;
            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClicked();
                }
            });
            image = rootView.findViewById(R.id.image_item);
            image_coupon = rootView.findViewById(R.id.image_coupon);
            title = rootView.findViewById(R.id.text_title);
            price2 = rootView.findViewById(R.id.text_price2);
            price3 = rootView.findViewById(R.id.text_price3);
            sales = rootView.findViewById(R.id.text_sales);
            coupon1 = rootView.findViewById(R.id.text_coupon1);
            coupon2 = rootView.findViewById(R.id.text_coupon2);
            coupon3 = rootView.findViewById(R.id.text_coupon3);
            finalPrice = rootView.findViewById(R.id.text_final_price);
            text_tianmao = rootView.findViewById(R.id.text_tianmao);
        }

        public View getView() {
            return root;
        }
    }

}
