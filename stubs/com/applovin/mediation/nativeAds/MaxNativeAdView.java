// Stand-in for AppLovin MAX (com.applovin:applovin-sdk): the view that shows a native MAX ad.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(Context context) {
        super(context);
    }
}
