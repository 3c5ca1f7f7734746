// Stand-in for the Tencent analytics service: each call writes one log line.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {

    public static void onResume(Context context) {
        Log.i("StatService", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("StatService", "onPause " + context.getClass().getSimpleName());
    }

    // e.g. "trackCustomKVEvent exit_ad {action=click}"
    public static void trackCustomKVEvent(Context context, String event, Properties prop) {
        Log.i("StatService", "trackCustomKVEvent " + event + " " + prop);
    }
}
