// Stand-in for AppLovin MAX (com.applovin:applovin-sdk): why a MAX ad failed to load or show.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
