/*
 * Shows the "url" page in a WebView and, when a "couponTitle" extra is present, a coupon box with
 * the title, the "price" and "final_price" extras as the original price and the price after the
 * coupon, and a buy control. Without that extra the box is hidden and no buy handler is set.
 */
package com.zentafen.girlcloud.ad.mad;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zentafen.girlcloud.R;

/**
 * Browser for coupon pages. With a "couponTitle" extra it also shows the coupon's title and
 * prices, and a buy control that opens the "click" extra.
 */
public class TBBrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tb_browser);
        setTitle(getIntent().getStringExtra("title"));
        final WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));

        String couponTitle = getIntent().getStringExtra("couponTitle");
        // The return skips filling the box and setting the buy handler.
        if (couponTitle == null) {
            findViewById(R.id.tb_coupon_box).setVisibility(View.GONE);
            return;
        }
        ((TextView) findViewById(R.id.tb_coupon_title)).setText(couponTitle);
        ((TextView) findViewById(R.id.tb_price)).setText("原价 ¥" + getIntent().getStringExtra("price")
                + "   券后 ¥" + getIntent().getStringExtra("final_price"));
        findViewById(R.id.tb_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "click" URL is read when tapped and opens in the same WebView, replacing the
                // current page.
                webView.loadUrl(getIntent().getStringExtra("click"));
            }
        });
    }
}
