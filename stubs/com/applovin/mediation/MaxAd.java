// Stand-in for AppLovin MAX (com.applovin:applovin-sdk): a loaded MAX ad.
package com.applovin.mediation;

public interface MaxAd {
}
