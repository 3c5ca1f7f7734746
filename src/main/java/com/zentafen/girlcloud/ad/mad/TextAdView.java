/*
 * Holds one text ad and, on a tap, records the click, then opens the link in TBBrowserActivity or,
 * when key is set, starts DownloadService to fetch the app it names.
 */
package com.zentafen.girlcloud.ad.mad;

import android.content.Context;
import android.content.Intent;

import com.zentafen.girlcloud.Constant;

public class TextAdView {

    public String key;
    public String text;
    public String click;

    public void onAdClick(Context context) {
        MatchAD.trackClick(context, "text");
        // The click is tracked before this check, so a tap on an ad with no link still counts.
        if (click==null){
            return;
        }
        if (key == null) {
            Intent intent = new Intent(context, TBBrowserActivity.class);
            intent.putExtra("url", click);
            intent.putExtra("title", text);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Constant.printToast(context, "正在下载 " + key);
            Intent intent = new Intent(context, DownloadService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("appname", key);
            intent.putExtra("appurl", click);
            context.startService(intent);
        }
    }

}
