package com.google.firebase.crashlytics;

import android.util.Log;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Crashlytics, a crash-reporting service of the maker's Firebase project that cannot be
 * had here (the served library runs only inside an initialised Firebase app with the project's keys). It keeps
 * the custom keys, the log and the recorded exceptions in memory, writes them to the Android log, and sends
 * nothing.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private final List<Throwable> unsentReports = new ArrayList<>();
    private boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void log(String message) {
        Log.d(TAG, message);
    }

    public synchronized void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal " + customKeys, throwable);
        if (collectionEnabled) {
            unsentReports.add(throwable);
        }
    }

    public synchronized void deleteUnsentReports() {
        unsentReports.clear();
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
