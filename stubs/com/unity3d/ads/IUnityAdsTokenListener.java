// Stand-in for Unity Ads (com.unity3d.ads:unity-ads): receives a bidding token.
package com.unity3d.ads;

public interface IUnityAdsTokenListener {
}
