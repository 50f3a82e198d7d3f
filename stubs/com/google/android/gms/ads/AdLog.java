// Stand-in for Google Mobile Ads: what the stand-in ads do is written to the log under the tag "Ads".
package com.google.android.gms.ads;

import android.util.Log;

public class AdLog {

    public static void log(String event) {
        Log.i("Ads", event);
    }
}
