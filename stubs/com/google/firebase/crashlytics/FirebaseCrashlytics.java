// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): custom keys are
// kept in memory and recorded exceptions are written to Logcat with them under the tag
// "FirebaseCrashlytics"; nothing leaves the device.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new LinkedHashMap<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** Sets a key that is reported along with the next non-fatal exceptions. */
    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    /** Records a non-fatal exception. */
    public synchronized void recordException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception, keys " + customKeys, throwable);
    }
}
