/*
 * Builds a hint reward object through RewardedFactory on a real MainActivity and drives its
 * video-ad listener and offer dialog by hand. Every reward callback is recorded as a "type
 * isRewarded" string, so the order and count of rewards can be compared as one list.
 */
package com.dalrelio.coloringbynumbersgirls.rewarded;

import static com.dalrelio.coloringbynumbersgirls.Screens.YES;
import static com.dalrelio.coloringbynumbersgirls.Screens.pressDialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.dalrelio.coloringbynumbersgirls.MainActivity;
import com.dalrelio.coloringbynumbersgirls.R;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RewardedHintTest {

    private final ArrayList<String> rewards = new ArrayList<>();
    private MainActivity activity;
    private RewardedCore hint;

    @Before
    public void createHint() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // The callback appends, for example, "HINT true", so rewards.toString() reads "[HINT
        // true]" after one reward.
        hint = RewardedFactory.getRewarded(activity, (type, isRewarded) -> rewards.add(type + " " + isRewarded), RewardedType.HINT);
    }

    private String dialogMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void aVideoWatchedToTheEndRewardsOnce() {
        RewardedVideoAdListener listener = hint.getListener();
        // The calls follow a full video's order of start, reward and close, and the list is
        // checked only after the close.
        listener.onRewardedVideoStarted();
        listener.onRewarded(new RewardItem());
        listener.onRewardedVideoAdClosed();
        assertEquals("[HINT true]", rewards.toString());

        // The next video, closed early: the earlier reward does not count again.
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoAdClosed();
        assertEquals("[HINT true]", rewards.toString());
        assertEquals(activity.getString(R.string.cancel_rewarded_dialog_text_hint), dialogMessage());
    }

    @Test
    public void withNoVideoReadyTheUserIsToldToWait() {
        // A fresh RewardedVideoAd, made here, replaces the ad that the factory gave the object
        // before the offer is made.
        hint.mRewardedVideoAd = new RewardedVideoAd();
        hint.offerRewardedVideo();
        pressDialog(YES);

        assertEquals(activity.getString(R.string.wait_reward_video), dialogMessage());
        assertEquals(true, hint.mRewardedVideoAd.isLoaded());
        assertEquals("[]", rewards.toString());
    }
}
