/*
 * Rewarded offer for hints. It asks the user whether to watch a video, then shows the ad if it is
 * loaded, or a wait dialog if it is not. It shows a notice when a video closes without its reward.
 * A hint count is kept in the default shared preferences under "hints_count"; when nothing is
 * stored there, the count is COUNTER_MAX. No per-picture reward state is kept for this type.
 */
package com.dalrelio.coloringbynumbersgirls.rewarded;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dalrelio.coloringbynumbersgirls.R;

public class RewardedHint extends RewardedCore {

    /**
     * The count assumed when none is stored, and the value updateCounterToMax writes.
     */
    private static final int COUNTER_MAX = 3;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    RewardedHint(Context context, RewardedListener rewardedListener) {
        super(context, rewardedListener);

        // The default preferences are app-wide, so "hints_count" is the same value for every
        // RewardedHint instance.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        prefsEditor.apply();

        // Loading starts at construction, so an ad may already be ready when the user answers the
        // first dialog.
        init();
    }


    @Override
    public void offerRewardedVideo() {
        // The listener is attached before the dialog appears, so it is in place before the ad can
        // be shown.
        super.offerRewardedVideo();

        showRewardedDialog();
    }

    @Override
    protected RewardedVideoAdListener getListener() {
        return new RewardedHint.Listener();
    }

    @Override
    protected RewardedType getRewardedType() {
        return RewardedType.HINT;
    }

    @Override
    protected String getAdId() {
        return context.getResources().getString(R.string.rewarded_ad_unit_id);
    }

    @Override
    protected void showRewardedDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setMessage(R.string.rewarded_dialog_text_hint);

        alert.setNegativeButton(R.string.rewarded_dialog_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.setPositiveButton(R.string.rewarded_dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With no ad loaded, the user is told to wait and a load starts. The video does
                // not play on its own once the ad arrives; the user has to accept a new offer.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    showVideoNotReadyDialog();
                    loadRewardedVideoAd();
                }
                dialog.dismiss();
            }
        });

        alert.create().show();
    }

    @Override
    protected void showCanceledRewardedDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setMessage(R.string.cancel_rewarded_dialog_text_hint);

        alert.setPositiveButton(R.string.cancel_rewarded_dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.create().show();
    }

    @Override
    protected void showVideoNotReadyDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setMessage(R.string.wait_reward_video);

        alert.setPositiveButton(R.string.cancel_rewarded_dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.create().show();
    }


    @Override
    public void updateCounterToMax() {
        // Refills the count to 3, replacing whatever value was stored.
        prefsEditor.putInt("hints_count", getCounterMax());
        prefsEditor.apply();
    }

    @Override
    public void updateCounter() {
        // Decrements the stored count, starting from 3 when nothing is stored, so the first call
        // stores 2. The value is not clamped, so a stored 0 becomes -1.
        prefsEditor.putInt("hints_count", prefs.getInt("hints_count", getCounterMax()) - 1);
        prefsEditor.apply();
    }

    @Override
    public int getCounter() {
        // Returns 3 until some count has been written.
        return prefs.getInt("hints_count", getCounterMax());
    }

    @Override
    protected int getCounterMax() {
        return COUNTER_MAX;
    }

    @Override
    public void setPictureName(String name) {
        this.pictureName = name;
    }

    @Override
    boolean isPictureRewarded() {
        return false;
    }

    @Override
    void setPictureRewarded(boolean rewarded) {
    }
}
