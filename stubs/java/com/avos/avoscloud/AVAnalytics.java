// Stand-in for the LeanCloud analytics service: each call writes one log line.
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public class AVAnalytics {

    public static void onResume(Context context) {
        Log.i("AVAnalytics", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("AVAnalytics", "onPause " + context.getClass().getSimpleName());
    }
}
