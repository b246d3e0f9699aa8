// Stand-in for Google Mobile Ads' InterstitialAd: no ad service is reached and nothing is drawn.
// A load always succeeds; show() opens the ad, and the user closes it later on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The real ad loads over the network and reports later; here onAdLoaded runs inside this call.
     */
    public void loadAd(AdRequest adRequest) {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
            new Handler(Looper.getMainLooper()).post(adListener::onAdClosed);
        }
    }
}
