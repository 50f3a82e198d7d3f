// Stand-in for Google Mobile Ads, which no registry here serves: an ad service is not rebuilt.
// The reward that a video watched to the end hands to its listener.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
