/*
 * Shared base for rewarded-video offers. It obtains the rewarded video ad, keeps one loaded, and
 * turns the ad's callbacks into a result for a RewardedListener. Subclasses supply the ad unit id,
 * the callback listener, the dialogs and a counter. The calls run in order: init fetches and loads
 * the ad, offerRewardedVideo attaches the listener, then the ad's callbacks follow.
 * onRewardedVideoStarted clears isRewarded, onRewarded sets it, and onRewardedVideoAdClosed either
 * reports the reward or shows the canceled dialog.
 */
package com.dalrelio.coloringbynumbersgirls.rewarded;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dalrelio.coloringbynumbersgirls.MyApplication;

public abstract class RewardedCore {

    protected Context context;
    RewardedVideoAd mRewardedVideoAd;
    /**
     * Shared with the inner Listener. It is cleared when a video starts and set when the reward
     * arrives, so it describes only the latest video.
     */
    private boolean isRewarded = false;
    String pictureName;
    RewardedListener rewardedListener;

    RewardedCore(Context context, RewardedListener rewardedListener) {
        this.context = context;
        this.rewardedListener = rewardedListener;
    }

    /**
     * Must run before loadRewardedVideoAd or offerRewardedVideo, because both use
     * mRewardedVideoAd.
     */
    void init() {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        loadRewardedVideoAd();
    }

    void loadRewardedVideoAd() {
        // Returns early when an ad is already waiting, so repeated calls never request a second
        // one.
        if (mRewardedVideoAd.isLoaded())
            return;

        mRewardedVideoAd.loadAd(getAdId(), MyApplication.getInstance().getAdRequest());
    }

    public void offerRewardedVideo() {
        // The listener is attached only when an offer is made, so callbacks go to the listener
        // from the latest offer.
        setListener(getListener());
    }

    private void setListener(RewardedVideoAdListener listener) {
        mRewardedVideoAd.setRewardedVideoAdListener(listener);
    }

    protected abstract RewardedVideoAdListener getListener();

    protected abstract RewardedType getRewardedType();

    protected abstract String getAdId();

    public abstract void setPictureName(String name);

    public abstract void updateCounter();

    public abstract void updateCounterToMax();

    public abstract int getCounter();

    protected abstract int getCounterMax();

    protected abstract void showRewardedDialog();

    protected abstract void showVideoNotReadyDialog();

    protected abstract void showCanceledRewardedDialog();

    abstract boolean isPictureRewarded();

    abstract void setPictureRewarded(boolean rewarded);

    protected class Listener implements RewardedVideoAdListener {

        @Override
        public void onRewarded(RewardItem rewardItem) {
            loadRewardedVideoAd();
            isRewarded = true;
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // The next ad is requested whether or not this video earned its reward.
            loadRewardedVideoAd();

            if (isRewarded) {
                // Only HINT reports to the listener, always with true. A video closed before its
                // reward shows the canceled dialog instead.
                switch (getRewardedType()) {
                    case HINT:
                        if (rewardedListener != null)
                            rewardedListener.onRewardedComplete(getRewardedType(), true);
                        break;
                }
            } else {
                showCanceledRewardedDialog();
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
        }

        @Override
        public void onRewardedVideoAdLoaded() {
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoStarted() {
            // Clears the flag left by any earlier video, so closing this one early counts as
            // canceled.
            isRewarded = false;
        }

        @Override
        public void onRewardedVideoCompleted() {
        }
    }
}
