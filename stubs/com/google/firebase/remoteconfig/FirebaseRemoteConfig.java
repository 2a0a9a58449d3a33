// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config): the values are read
// from a local JSON file instead of the Firebase servers. The file is a JSON object of parameter
// names and values, named firebase_remote_config.json, taken from the app's files dir or, when it
// is not there, from the app's assets. It is read again whenever it changes, so values written
// while the app runs are served from then on. A name that the file lacks gives "".
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    /** Name of the file that holds the values. */
    public static final String FILE_NAME = "firebase_remote_config.json";

    private static final String TAG = "FirebaseRemoteConfig";
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private JSONObject values = new JSONObject();
    private String source = null;
    private long sourceModified = -1L;

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The value of the parameter, or "" when the config does not name it. */
    public synchronized String getString(String key) {
        load();
        Object value = values.opt(key);
        return value == null || value == JSONObject.NULL ? DEFAULT_VALUE_FOR_STRING : value.toString();
    }

    /** Reads the file again when it is new or has changed since the last read. */
    private void load() {
        Context context = applicationContext();
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), FILE_NAME);
        try {
            if (file.isFile()) {
                if (!file.getPath().equals(source) || file.lastModified() != sourceModified) {
                    try (InputStream in = new FileInputStream(file)) {
                        values = new JSONObject(read(in));
                    }
                    source = file.getPath();
                    sourceModified = file.lastModified();
                }
            } else if (!"assets".equals(source)) {
                try (InputStream in = context.getAssets().open(FILE_NAME)) {
                    values = new JSONObject(read(in));
                } catch (IOException e) {
                    values = new JSONObject();
                }
                source = "assets";
                sourceModified = -1L;
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Cannot read " + file, e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The real SDK gets the application from its init provider; the stand-in asks the
     * framework for the running application.
     */
    private static Context applicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Application) app;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
