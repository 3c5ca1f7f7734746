/*
 * Builds a banner ad view from the com.qq.e ads library. Its listener logs three events under the
 * tag GirlCloud: load failures with error code and message, receipt and clicks. It ignores the
 * other callbacks. The view gets a refresh setting of 30 and is returned; nothing here starts
 * loading it.
 */
package com.zentafen.girlcloud.util;

import android.app.Activity;
import android.util.Log;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class ADUtils {

    public static UnifiedBannerView newBanner2View(Activity activity, String App_ID, String AD_ID) {
        final String APPID = "YOUR_APP_ID";
        String posId = "YOUR_POS_ID";
        UnifiedBannerView unifiedBannerView = new UnifiedBannerView(activity, APPID, posId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                // A failure is only logged; nothing here retries or falls back to other content.
                Log.i("GirlCloud", String.format("LoadBanner2Failed, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
            }

            @Override
            public void onADReceive() {
                Log.i("GirlCloud", "ONBannerReceive");
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClosed() {
            }

            @Override
            public void onADClicked() {
                Log.i("GirlCloud", "ONBannerClicked");
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpenOverlay() {
            }

            @Override
            public void onADCloseOverlay() {
            }
        });
        // The refresh interval is handed to the library, which then reloads the banner by itself.
        unifiedBannerView.setRefresh(30);
        // The view is returned detached from any layout, so adding it to the screen is up to the
        // caller.
        return unifiedBannerView;
    }
}
