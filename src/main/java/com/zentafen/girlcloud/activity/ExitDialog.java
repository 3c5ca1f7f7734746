/*
 * Shows a dialog in one of two modes chosen by the type passed to the constructor. In the Exit
 * mode it offers exit or cancel plus a banner ad. In the Praise mode it offers exit, a store
 * rating page, or the feedback thread screen. Showing the dialog and each button tap are reported
 * through trackClick as StatService key-value events, keyed by mode, with the action as the value.
 * Both exit buttons end the process with System.exit.
 */
package com.zentafen.girlcloud.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.feedback.ThreadActivity;
import com.zentafen.girlcloud.Constant;
import com.zentafen.girlcloud.MainActivity;
import com.zentafen.girlcloud.R;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.tencent.stat.StatService;

import java.util.Properties;

public class ExitDialog extends Dialog {

    /**
     * Type values that the constructor and onCreate compare against TYPE.
     */
    public static int Exit = 0;
    public static int Praise = 1;

    private Context mContext;
    private TextView mConfirm;
    private TextView mTxtMsg;
    private TextView mTxtSlogan;
    private Button mCancel;
    private Activity mActivity;
    private int TYPE;

    public ExitDialog(Activity activity, int type) {
        super(activity, R.style.ExitDialog);
        // The application context is kept apart from the activity. Screens and the store intent
        // are started through mActivity.
        mContext = activity.getApplicationContext();
        mActivity = activity;
        TYPE = type;
        if (TYPE == Exit) {
            trackClick(mActivity, "exit_ad", "show");
        } else {
            trackClick(mActivity, "exit_praise", "show");
        }
    }

    /**
     * This constructor sets no activity and leaves TYPE at its default of 0, which equals Exit.
     */
    public ExitDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        setCanceledOnTouchOutside(false); // 点击Dialog外部不消失
        mConfirm = findViewById(R.id.txt_confirm);
        mCancel = findViewById(R.id.btn_cancel);
        mTxtMsg = findViewById(R.id.txt_msg);
        mTxtSlogan = findViewById(R.id.txt_ad);
        // Praise reuses the exit layout's views with new texts: the slogan view becomes the exit
        // button, cancel opens the store and confirm opens feedback.
        if (TYPE == Praise) {
            mTxtMsg.setText("公子，给个好评再走嘛");
            mConfirm.setText("去吐槽");
            mCancel.setText("去好评");
            mTxtSlogan.setText("退  出");
            mTxtSlogan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackClick(mActivity, "exit_praise", "exit");
                    System.exit(0);
                }
            });
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackClick(mActivity, "exit_praise", "praise");
                    // This builds a market: URI with this app's package name, and setPackage
                    // limits it to one store app. If that app is absent, startActivity throws
                    // ActivityNotFoundException. The catch then shows a toast and closes both the
                    // dialog and the activity.
                    Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage("com.tencent.android.qqdownloader"); // 打开应用宝商店
                    try {
                        mActivity.startActivity(intent);
                        dismiss();
                    } catch (ActivityNotFoundException e) {
                        Constant.printToast(mActivity, "没有发现应用宝APP");
                        dismiss();
                        mActivity.finish();
                    }
                }
            });
            mConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackClick(mActivity, "exit_praise", "feedback");
                    mActivity.startActivity(new Intent(mActivity, ThreadActivity.class));
                    dismiss();
                }
            });
        } else {
            mConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackClick(mActivity, "exit_ad", "exit");
                    System.exit(0);
                }
            });
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackClick(mActivity, "exit_ad", "cancel");
                    dismiss();
                }
            });
            // Only the Exit mode loads a banner, and initAD still skips it when
            // MainActivity.checkTime returns false.
            initAD();
        }
    }

    private void initAD() {
        if (!MainActivity.checkTime()) return;
        ViewGroup bannerContainer = this.findViewById(R.id.bannerContainer);
        BannerView bv = new BannerView(mActivity, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_EXIT_BANNER_POS_ID");
        bv.setRefresh(30);
        bv.setShowClose(true);
        bv.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(),
                        error.getErrorMsg()));
            }

            @Override
            public void onADReceiv() {
                Log.i("AD_DEMO", "ONBannerReceive");
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                // An ad click is logged under the exit mode's key and closes the dialog.
                trackClick(mActivity, "exit_ad", "click");
                dismiss();
            }
        });
        bannerContainer.addView(bv);
        bv.loadAD();
    }

    public static void trackClick(Context context, String key, String value) {
        // Each event carries a single "action" property holding the value, sent under the given
        // key.
        Properties prop = new Properties();
        prop.setProperty("action", value);
        StatService.trackCustomKVEvent(context, key, prop);
    }
}
