/*
 * Callback through which a rewarded offer reports its type and whether the reward was earned.
 */
package com.dalrelio.coloringbynumbersgirls.rewarded;

public interface RewardedListener {

    void onRewardedComplete(RewardedType type, boolean isRewarded);
}
