// Stand-in for Facebook's Audience Network NativeAdsManager: loads as many plain ads as asked.
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    private final int count;
    private Listener listener;
    private int loaded = 0;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, this loads all count ads at once and never calls onAdError.
     */
    public void loadAds() {
        loaded = count;
        listener.onAdsLoaded();
    }

    public int getUniqueNativeAdCount() {
        return loaded;
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
