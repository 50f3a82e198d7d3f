/*
 * Kinds of rewarded offer. The factory and the close handler switch on this type, and HINT is its
 * only value.
 */
package com.dalrelio.coloringbynumbersgirls.rewarded;

public enum RewardedType {
    HINT
}
