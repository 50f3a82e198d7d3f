// Stand-in for Google Mobile Ads' banner, which no registry here serves: an ad service is not
// rebuilt. A plain view that layouts can hold; a loaded banner shows as a grey strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.LTGRAY);
        AdLog.log("banner loaded");
    }
}
