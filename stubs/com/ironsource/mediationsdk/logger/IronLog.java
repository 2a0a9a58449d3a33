// Stand-in for IronSource (com.ironsource.sdk:mediationsdk): its log channels, written to Logcat.
package com.ironsource.mediationsdk.logger;

import android.util.Log;

public enum IronLog {
    API,
    INTERNAL;

    public void error(String message) {
        Log.e("IronSource", name() + ": " + message);
    }
}
