package com.dalrelio.coloringbynumbersgirls.util;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.dalrelio.coloringbynumbersgirls.MyApplication;
import com.dalrelio.coloringbynumbersgirls.R;

/**
 * One interstitial ad for the whole app, loaded ahead of its showing.
 */
public class InterstitialManager {

    private static InterstitialManager instance;

    private final InterstitialAd interstitialAd;

    private InterstitialManager(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        loadInterstitial();
    }

    public static InterstitialManager getInstance(Context context) {
        if (instance == null)
            instance = new InterstitialManager(context.getApplicationContext());
        return instance;
    }

    /**
     * Shows the loaded ad, if any, and loads the next one.
     */
    public void showInterstitial() {
        if (interstitialAd.isLoaded())
            interstitialAd.show();
        loadInterstitial();
    }

    private void loadInterstitial() {
        interstitialAd.loadAd(MyApplication.getInstance().getAdRequest());
    }
}
