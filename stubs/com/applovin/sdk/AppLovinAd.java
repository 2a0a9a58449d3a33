// Stand-in for AppLovin SDK (com.applovin:applovin-sdk): an ad served by AppLovin.
package com.applovin.sdk;

public interface AppLovinAd {
}
