// Stand-in for the GDT ad SDK's unified banner: an empty view; there is no ad service, so loadAD answers onNoAD.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null) listener.onNoAD(AdError.noAd());
    }

    public void setRefresh(int seconds) {
    }

    public void destroy() {
    }
}
