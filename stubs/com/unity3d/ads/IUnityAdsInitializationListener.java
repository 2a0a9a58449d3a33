// Stand-in for Unity Ads (com.unity3d.ads:unity-ads): called when the SDK has initialised.
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();
}
