/*
 * Builds the rewarded offer for a type. HINT yields a RewardedHint, whose constructor starts
 * loading its ad; a type matching no case yields null.
 */
package com.dalrelio.coloringbynumbersgirls.rewarded;

import android.content.Context;

public class RewardedFactory {

    public static RewardedCore getRewarded(Context context, RewardedListener rewardedListener, RewardedType rewardedType) {

        switch (rewardedType) {
            case HINT:
                return new RewardedHint(context, rewardedListener);
        }

        return null;
    }
}
