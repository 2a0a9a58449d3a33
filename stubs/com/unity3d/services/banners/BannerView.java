// Stand-in for Unity Ads (com.unity3d.ads:unity-ads): a banner view; it shows nothing.
package com.unity3d.services.banners;

import android.content.Context;
import android.widget.RelativeLayout;

public class BannerView extends RelativeLayout {
    public BannerView(Context context) {
        super(context);
    }
}
