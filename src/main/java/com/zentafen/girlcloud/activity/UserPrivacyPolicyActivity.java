/*
 * Shows the user agreement and privacy policy consent screen. Agree records consent through
 * PreferencesUtil and closes; disagree closes without recording anything. The underlined text
 * opens the bundled HTML agreement in BrowserActivity. onKeyDown consumes any Back or Home key
 * event it receives, so a key press does not close the screen.
 */
package com.zentafen.girlcloud.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentafen.girlcloud.R;
import com.zentafen.girlcloud.ad.mad.BrowserActivity;
import com.zentafen.girlcloud.util.PreferencesUtil;

public class UserPrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_privacy_policy);

        Button btnAgree = findViewById(R.id.button_agree);
        Button btnDisagree = findViewById(R.id.button_disagree);
        TextView textUA = findViewById(R.id.upp_txt_user_agreement);
        // setFlags replaces all paint flags with the underline alone, which is why antialiasing is
        // turned back on in the next line.
        textUA.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textUA.getPaint().setAntiAlias(true);

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtil.setUserAgree(UserPrivacyPolicyActivity.this);
                UserPrivacyPolicyActivity.this.finish();
            }
        });
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPrivacyPolicyActivity.this.finish();
            }
        });
        textUA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BrowserActivity.class);
                intent.putExtra("url", "file:///android_asset/user_agreement.html");
                intent.putExtra("title", "用户协议和隐私政策");
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true marks the key as handled, so the default action, such as finishing on
            // Back, does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
