/*
 * Shows a swipeable, zoomable pager of image URLs from the launching intent, starting at a given
 * page, with a page counter and title, an optional banner ad and a scrolling barrage (danmu)
 * layer. onCreate runs initViews, which reads the intent extras and wires the buttons, and then
 * initData, which loads the saved favourites, sets up the barrages and attaches the pager adapter.
 * Each page decodes its image on a worker thread and hands the bitmap back through a Handler on
 * the main looper. The index field, updated on each page selection, drives the counter, the
 * favourite state and the download file name. User-sent barrages are shown locally and saved to a
 * remote AVObject row.
 */
package com.zentafen.girlcloud.activity;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVObject;
import com.zentafen.girlcloud.Constant;
import com.zentafen.girlcloud.MainActivity;
import com.zentafen.girlcloud.R;
import com.zentafen.girlcloud.ad.mad.MatchAD;
import com.zentafen.girlcloud.ad.mad.TextAdView;
import com.zentafen.girlcloud.layout.ZoomImageView;
import com.zentafen.girlcloud.layout.danmu.BarrageView;
import com.zentafen.girlcloud.util.ADUtils;
import com.zentafen.girlcloud.util.CacheDataByFile;
import com.zentafen.girlcloud.util.MatchUtils;
import com.zentafen.girlcloud.util.PreferencesUtil;
import com.zentafen.girlcloud.util.StarBeauty;
import com.zentafen.girlcloud.util.StatusBarUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.StringUtil;
import com.tencent.stat.StatService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class ShowGrilsActivity extends AppCompatActivity {

    /**
     * Created only in initData, and only when the intent carried an image list.
     */
    private MyPagerAdapter pagerAdapter;


    /**
     * Position of the visible page; seeded from the "index" extra and kept current by
     * MyPageChangeListener.onPageSelected.
     */
    private int index;
    /**
     * Image URLs, one per page; null when the intent lacks the "grils" extra, and every use of it
     * is guarded for that.
     */
    private ArrayList<String> grilList;
    /**
     * Favourites loaded from the file cache; onStarClick adds or removes entries and writes the
     * whole list back.
     */
    private List<StarBeauty> myGrils;

    private ViewPager viewPager;
    private RelativeLayout utilBox, search_box_holder;
    private EditText search_box_edt;
    private TextView fab_download, fab_makeBkg, fab_star, fab_barrageOn,fab_sendBarrage, search_box_submit;

    private TextView actionBarTitle;
    private String title;
    /**
     * Optional per-page titles; getTitle uses the entry at the page position when the list is long
     * enough.
     */
    private ArrayList<String> titles;

    private BarrageView barrageView;
    /**
     * The album's barrages from the intent; onSubmitClick appends each new one, so sending the
     * same text twice in a session does not save it again.
     */
    private ArrayList<String> barrages;
    /**
     * Source URL stored with each new favourite.
     */
    private String src_url;

    private UnifiedBannerView bv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_grils);
        utilBox = findViewById(R.id.image_util_box);

        StatusBarUtils.setWindowStatusBarColor(this, R.color.black);

        initAD();

        // initViews must run first, because initData uses barrageView, fab_barrageOn, viewPager
        // and actionBarTitle, which are looked up there.
        initViews();
        initData();
    }

    private void initAD() {
        // When MainActivity.checkTime() is false no banner is created, and bv stays null.
        if(!MainActivity.checkTime()) return;
        ViewGroup bannerContainer = findViewById(R.id.bannerContainer);
        // Removes and destroys any earlier banner, so a repeat call replaces it instead of
        // stacking a second view.
        if(bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        this.bv = ADUtils.newBanner2View(this,
                "YOUR_APP_ID", "YOUR_BANNER_POS_ID");

        bannerContainer.addView(bv);

        /* 发起广告请求，收到广告数据后会展示数据   */
        bv.loadAD();

    }

    private void initViews() {
        Intent intent = getIntent();
        // Falls back to page 0 when no index extra is given.
        index = intent.getIntExtra("index", 0);
        grilList = intent.getStringArrayListExtra("grils");
        title = intent.getStringExtra("title");
        titles = intent.getStringArrayListExtra("titles");
        src_url = intent.getStringExtra("src_url");

        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        actionBarTitle = findViewById(R.id.actionbar_title);

        fab_download = findViewById(R.id.download);
        fab_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick();
            }
        });
        fab_makeBkg = findViewById(R.id.makeBkg);
        fab_makeBkg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMakeBkgClick();
            }
        });
        fab_star = findViewById(R.id.star);
        fab_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStarClick();
            }
        });
        fab_barrageOn = findViewById(R.id.barrageOn);
        fab_barrageOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBarrageOnClick();
            }
        });
        fab_sendBarrage = findViewById(R.id.sendBarrage);
        fab_sendBarrage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendBarrageClick();
            }
        });
        barrageView = findViewById(R.id.bv_text);
        search_box_holder = findViewById(R.id.search_box_holder);
        // The barrage input row starts hidden; onSendBarrageClick toggles it.
        search_box_holder.setVisibility(View.GONE);
        search_box_edt = findViewById(R.id.main_search_edit);
        // When a text ad is available, its text becomes the input hint.
        TextAdView adView = MatchAD.getTextAd(false);
        if(adView != null) {
            search_box_edt.setHint(adView.text);
        }
        search_box_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Accepts either the IME send action or an Enter key; keyEvent is null for plain
                // IME actions, so it is checked before use.
                if(actionId == EditorInfo.IME_ACTION_SEND || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    onSubmitClick();
                    return true;
                }
                return false;
            }
        });
        search_box_submit = findViewById(R.id.main_search_submit);
        search_box_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClick();
            }
        });

        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new MyPageChangeListener());
    }

    private void initData() {
        //是否已收藏了该套图？
        myGrils = CacheDataByFile.getDatasByObject(this, CacheDataByFile.GrilsName);
        // Depends on myGrils loaded above and on grilList and index set in initViews.
        refreshStarStatus();

        // The album's barrages are kept whatever the setting, so a sent one is saved joined to
        // them; only showing them depends on it. onSubmitClick handles barrages being null.
        barrages = getIntent().getStringArrayListExtra("barrages");
        if(barrages != null)
            barrageView.initData(barrages.toArray(new String[0]));
        //是否启用弹幕功能
        if(MainActivity.showBarrages) {
            //是否要开启弹幕？
            if(PreferencesUtil.getUserInfoBoolean(getApplicationContext(), PreferencesUtil.ShowBarrage)) {
                // Barrages appear on open only when the app-wide flag, the user's saved preference
                // and a non-null list all agree; otherwise the toggle keeps its layout default.
                if(barrages != null) {
                    barrageView.show();
                    fab_barrageOn.setText("弹幕开");
                    fab_barrageOn.setTextColor(getResources().getColor(R.color.colorPrimary));

                    //发弹幕广告
                    sendADBarrages();
                }
            }
        }else {
            // With barrages disabled app-wide, the barrage controls are collapsed to zero height.
            LinearLayout linearLayout = findViewById(R.id.barrageBox);
            ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
            lp.height = 0;
            linearLayout.setLayoutParams(lp);
        }

        if(grilList != null) {
            Constant.printLog("onCreate: beauties.size()="+grilList.size());
            pagerAdapter = new MyPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(index);
            // The counter is 1-based, so index 0 of 12 images shows "1/12 " plus the page title.
            actionBarTitle.setText(String.format("%d/%d %s", index + 1, grilList.size(), getTitle(index)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bv is non-null only if initAD passed its time check.
        if(bv != null)
            bv.destroy();
    }

    private void sendADBarrages() {
        if(barrageView == null) return;
        // nextInt(10) yields 0 to 9, and only 0, 1 and 2 go on, so ad barrages are sent on about 3
        // in 10 openings.
        int num = new Random().nextInt(10);
        if(num>2)
            return;
        List<String> texts = MatchAD.getTextADListWithNoClick();
        if(texts != null && texts.size()>0)
            barrageView.sendTempBarrage(texts);
    }

    /**
     * 发送弹幕
     */
    private void onSubmitClick() {
        String text = search_box_edt.getText().toString().trim();
        // Input made only of spaces trims to empty; the field is cleared so the spaces do not
        // linger.
        if(text.isEmpty()) {
            search_box_edt.setText("");
            Constant.printToast(getApplicationContext(), "弹幕不能为空或空格");
            return;
        }

        // Caps a barrage at 20 characters; a 25-character entry keeps its first 20.
        if(text.length()>20)
            text = text.substring(0, 20);

        // The barrage is shown locally before the objectId check, so it appears even when nothing
        // is saved.
        barrageView.sendBarrage(text);
        closeInputMethod();
        search_box_edt.setText("");
        search_box_holder.setVisibility(View.GONE);

        String objectId = getIntent().getStringExtra("objectId");
        // Without an objectId there is no remote row, so the barrage stays local.
        if(StringUtil.isEmpty(objectId)) return;

        boolean contains = false;
        // Builds the stored value as the new text followed by each existing barrage, joined by
        // "#@#"; with barrages [a, b] and text c it becomes "c#@#a#@#b". With a null list it is
        // just the text.
        String barrage_result = text;
        if(barrages != null) {
            if (barrages.contains(text))
                contains = true;
            if (!contains) {
                for (String t : barrages) {
                    barrage_result = barrage_result + "#@#" + t;
                }
                barrages.add(text);
            }
        }

        if(contains) return;
        // Writes the joined string to the "barrages" field of the row with that objectId, without
        // fetching the row first; the save runs asynchronously and its result is not checked.
        AVObject avObject = AVObject.createWithoutData(Constant.TABLE_Detail, objectId);
        avObject.put("barrages", barrage_result);
        avObject.saveInBackground();
    }

    private void onSendBarrageClick() {
        if(search_box_holder.isShown()) {
            search_box_holder.setVisibility(View.GONE);
        }else {
            search_box_holder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 弹幕开关
     */
    private void onBarrageOnClick() {
        if(barrageView == null) return;
        // showOrHide flips the state; the label and colour are then set from isShow, so they
        // always match the view.
        barrageView.showOrHide();
        if(barrageView.isShow()) {
            fab_barrageOn.setText("弹幕开");
            fab_barrageOn.setTextColor(getResources().getColor(R.color.colorPrimary));
        }else {
            fab_barrageOn.setText("弹幕关");
            fab_barrageOn.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 下载图片
     */
    private void onDownloadClick() {
        // getPrimaryItem returns the page view last passed to setPrimaryItem, which is the visible
        // ZoomImageView.
        Bitmap bitmap = ((ZoomImageView)pagerAdapter.getPrimaryItem()).getSourceBitmap();
        if(bitmap == null) {
            Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        String dirPath = Environment.getExternalStorageDirectory().getPath()+"/Download/Pure/";
        // The file name is the current title plus the page index; title "Set" on page index 3
        // gives ".../Download/Pure/Set3.jpg".
        String filePath = dirPath+title+index+".jpg";
        // The title comes from intent data and may contain path parts such as "../", so the save
        // is refused unless the path resolves inside the Pure directory.
        if(!isInsideDir(dirPath, filePath)) {
            Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        CacheDataByFile.bitmapTofile(bitmap, filePath);
        Toast.makeText(getApplicationContext(), "图片已保存至Download/Pure目录", Toast.LENGTH_SHORT).show();
    }

    /**
     * Canonicalises both paths, which resolves ".." and symlinks, and requires the file path to
     * start with the directory plus a separator; the separator keeps a sibling such as "Pure2"
     * from matching. Any IOException counts as outside.
     */
    private boolean isInsideDir(String dirPath, String filePath) {
        try {
            String base = new File(dirPath).getCanonicalPath() + File.separator;
            return new File(filePath).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 设置壁纸
     */
    private void onMakeBkgClick() {
        ZoomImageView zoomImageView = (ZoomImageView)pagerAdapter.getPrimaryItem();
        // Goes through MatchUtils.Bitmap2Drawable and casts the result to BitmapDrawable to get a
        // Bitmap back.
        BitmapDrawable drawable = (BitmapDrawable) MatchUtils.Bitmap2Drawable(zoomImageView.getSourceBitmap());
        Bitmap bitmap = drawable.getBitmap();
        if(bitmap == null) {
            Toast.makeText(getApplicationContext(), "设置失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        WallpaperManager wallpaperManager;
        wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        try {
            // Replaces the system wallpaper; an IOException shows the failure toast instead.
            wallpaperManager.setBitmap(bitmap);
            Toast.makeText(getApplicationContext(), "设置成功！", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "设置失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 收藏图片
     */
    private void onStarClick() {
        if(grilList == null || grilList.size()<0)
            return;
        StarBeauty beauty = null;
        // Scans the whole list, so the last entry whose URL equals the current page's URL is the
        // one found.
        for (StarBeauty grilStar : myGrils) {
            if(Objects.equals(grilStar.getUrl(), grilList.get(index))) {
                beauty = grilStar;
            }
        }
        // Toggles the favourite: a new entry records the image URL, source URL, title and album
        // size, while an existing one is removed; the full list is then saved and the button
        // refreshed.
        if(beauty == null)
            myGrils.add(new StarBeauty(grilList.get(index), src_url,title,grilList.size()));
        else
            myGrils.remove(beauty);
        CacheDataByFile.cacheDataByObject(this, CacheDataByFile.GrilsName, myGrils);
        refreshStarStatus();
    }

    private void refreshStarStatus() {
        // Returns early on a null or empty list, so the get(index) below cannot run on it.
        if(grilList == null || grilList.size() == 0) return;
        if(StarBeauty.contains(myGrils, grilList.get(index))) {
            fab_star.setText("已收藏");
            fab_star.setTextColor(getResources().getColor(R.color.colorPrimary));
        }else {
            fab_star.setText("收藏");
            fab_star.setTextColor(getResources().getColor(R.color.white));
        }
    }

    // Also updates the current title used for saving and starring
    private String getTitle(int position) {
        // When titles is missing or shorter than the position, the last value left in title is
        // returned; with two titles and position 5, the title from the last valid page is kept.
        if(titles != null && titles.size()>0 && position<titles.size()) {
            title = titles.get(position);
            return title;
        }
        return title;
    }


    /**
     * Hides the keyboard only when the input method is active and a focused view with a window
     * token exists; either being absent leaves it as is.
     */
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        boolean isOpen = imm.isActive();
        if(isOpen) {
            View focusView = getCurrentFocus();
            if(null==focusView) return;
            IBinder iBinder = focusView.getWindowToken();
            if(null==iBinder) return;
            imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds one ZoomImageView per page on demand and remembers the visible one for the download
     * and wallpaper actions.
     */
    private class MyPagerAdapter extends PagerAdapter {

        private View currentView;

        @Override
        public int getCount() {
            return grilList.size();
        }

        public View getPrimaryItem() {
            return currentView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View layout = LayoutInflater.from(ShowGrilsActivity.this).inflate(R.layout.zoom_image_layout, null);
            ZoomImageView imageView = layout.findViewById(R.id.zoom_image_view);
            // A loading placeholder is shown until loadImage posts the real bitmap.
            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.pic_loading));
            imageView.setOnClickListener(new ZoomImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A single tap toggles the tool buttons; a double tap zooms in or out around
                    // the touch point.
                    if(utilBox.isShown()) {
                        utilBox.setVisibility(View.GONE);
                    }else {
                        utilBox.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onDoubleClick(View v, MotionEvent event) {
                    ZoomImageView zoomImageView = (ZoomImageView)v;
                    zoomImageView.zoomOutOrIn(event.getX(), event.getY());
                }
            });

            container.addView(imageView);
            if(position<grilList.size())
                loadImage(imageView, position);
            // The returned image view is the page key, which isViewFromObject matches by identity
            // and destroyItem removes.
            return imageView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The ViewPager calls this with the object of the page now in front.
            currentView = (View)object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps index, the counter, the title used for saving and the favourite button in step
            // with the visible page.
            index = position;
            actionBarTitle.setText((index + 1) + "/" + grilList.size() + " " + getTitle(index));
            refreshStarStatus();
            viewPager.setTag(viewPager.getCurrentItem());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * The index parameter here is the page position, not the field. loadImageSync blocks, so it
     * runs on a new thread per page, and the result goes through a Handler on the main looper
     * because views must be changed on the UI thread. Images are cached on disk only and decoded
     * as RGB_565, at 2 bytes per pixel; a null result is replaced by the failure image.
     */
    private void loadImage(final ZoomImageView imageView, final int index) {

        final Handler handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        imageView.setImageBitmap((Bitmap) msg.obj);
                        imageView.postInvalidate();
                        break;
                }
            }
        };


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.pic_loading)
                        .showImageOnFail(R.mipmap.pic_failed)
                        .cacheInMemory(false)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();

                Bitmap bitmap = MatchUtils.getInitedUIL(getApplicationContext()).loadImageSync(grilList.get(index), options);
                if(bitmap == null)
                    bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.pic_failed);
                Message message = new Message();
                message.what = 0;
                message.obj = bitmap;
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics sessions that onPause ends.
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
