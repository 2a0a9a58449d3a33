// Stand-in for AppLovin MAX (com.applovin:applovin-sdk): places native MAX ads in a list.
package com.applovin.mediation.nativeAds.adPlacer;

public class MaxAdPlacer {
}
