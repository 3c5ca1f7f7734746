/*
 * Shows the about screen: the app's version name, a name label whose taps toggle the shared
 * Constant.PrintLog flag and save it through PreferencesUtil, and an underlined link that opens a
 * bundled agreement page in BrowserActivity. Up navigation finishes the screen, and onResume and
 * onPause report the screen to both StatService and AVAnalytics.
 */
package com.zentafen.girlcloud.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.zentafen.girlcloud.Constant;
import com.zentafen.girlcloud.R;
import com.zentafen.girlcloud.ad.mad.BrowserActivity;
import com.zentafen.girlcloud.util.PreferencesUtil;
import com.tencent.stat.StatService;

public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView textView = findViewById(R.id.about_version);
        // getVersion is called only once, here, so the label does not change while the screen
        // stays open.
        textView.setText("版本：" + getVersion());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.printToast(getApplicationContext(), "yyb");
            }
        });
        TextView textName = findViewById(R.id.about_name);
        textName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the name stores the opposite of Constant.PrintLog under
                // PreferencesUtil.PrintLog, and the field follows, so each tap flips it.
                if (Constant.PrintLog) {
                    PreferencesUtil.saveBoolean(getApplicationContext(), PreferencesUtil.PrintLog, false);
                } else
                    PreferencesUtil.saveBoolean(getApplicationContext(), PreferencesUtil.PrintLog, true);
                Constant.PrintLog = !Constant.PrintLog;
            }
        });
        // An elevation of 0 removes the action bar's shadow. The setter is only called on Lollipop
        // (API 21) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getSupportActionBar().setElevation(0);
        TextView textViewUser = findViewById(R.id.about_user_agreement);
        // setFlags replaces every paint flag with the underline flag alone, so anti-aliasing has
        // to be switched back on in the next line.
        textViewUser.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textViewUser.getPaint().setAntiAlias(true);
        textViewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), BrowserActivity.class);
                // BrowserActivity receives the page address and title as the "url" and "title"
                // extras. The address points at an HTML file packed in the app's assets.
                intent.putExtra("url", "file:///android_asset/user_agreement.html");
                intent.putExtra("title", "用户协议和隐私政策");
                startActivity(intent);
            }
        });
    }

    // 当前版本名称
    private String getVersion() {
        // 获取包管理者
        PackageManager pm = getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 asks for the basic PackageInfo of this app's own package, which is enough to
            // read versionName.
            info = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate. Finishing returns to the screen
        // below in the back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
