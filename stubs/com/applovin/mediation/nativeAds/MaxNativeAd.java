// Stand-in for AppLovin MAX (com.applovin:applovin-sdk): a native MAX ad's assets.
package com.applovin.mediation.nativeAds;

public class MaxNativeAd {
}
