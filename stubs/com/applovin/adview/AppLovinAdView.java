// Stand-in for AppLovin SDK (com.applovin:applovin-sdk): a banner view; it shows nothing.
package com.applovin.adview;

import android.content.Context;
import android.widget.RelativeLayout;

public class AppLovinAdView extends RelativeLayout {
    public AppLovinAdView(Context context) {
        super(context);
    }
}
