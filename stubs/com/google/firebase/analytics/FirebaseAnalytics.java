// Stand-in for Firebase Analytics (analytics service; plain stand-in): events are logged under the
// tag "FirebaseAnalytics" as "<name> {param=value, ...}".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        if (params != null) for (String key : params.keySet()) values.put(key, params.get(key));
        // The event is only logged. It is never uploaded, and names and parameters go unchecked.
        Log.i("FirebaseAnalytics", name + " " + values);
    }
}
