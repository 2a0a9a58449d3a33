// Stand-in for IronSource (com.ironsource.sdk:mediationsdk): a LevelPlay native ad.
package com.ironsource.mediationsdk.ads.nativead;

public class LevelPlayNativeAd {
}
