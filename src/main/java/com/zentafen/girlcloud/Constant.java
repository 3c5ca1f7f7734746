/*
 * Holds the app's LeanCloud keys, the names of its two data tables and small helpers for logging,
 * toasts and LeanCloud setup. Other classes call these statically; MainActivity sets PrintLog from
 * preferences at start.
 */
package com.zentafen.girlcloud;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.avos.avoscloud.AVOSCloud;

public class Constant {

    // Placeholders: the real LeanCloud keys are not part of the source.
    public static final String applicationId = "YOUR_LEANCLOUD_APP_ID";
    public static final String clientKey = "YOUR_LEANCLOUD_CLIENT_KEY";

    public static final String TABLE_Index = "GrilsIndex";
    public static final String TABLE_Detail = "GrilsDetail";

    /**
     * Off by default; when false, printLog drops every message.
     */
    public static boolean PrintLog = false;

    public static void printLog(String msg) {
        if (PrintLog)
            Log.i("GirlCloud", msg);
    }

    public static void printToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called from MainActivity.onCreate and from MatchAD.loadData, so LeanCloud may be initialized
     * more than once.
     */
    public static void initLeanCloud(Context context, String appId, String clientKey) {
        AVOSCloud.initialize(context, appId, clientKey);
    }
}
