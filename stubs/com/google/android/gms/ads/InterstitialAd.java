// Stand-in for Google Mobile Ads' interstitial, which no registry here serves: an ad service is
// not rebuilt. loadAd makes an ad ready at once; show() opens and closes it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        AdLog.log("interstitial " + adUnitId + " opened");
        AdLog.log("interstitial " + adUnitId + " closed");
    }
}
