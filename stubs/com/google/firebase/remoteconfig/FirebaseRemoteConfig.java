// Stand-in for Firebase Remote Config (small working replacement): the server's values are what
// the run supplies in serverValues (null: the server cannot be reached, so a fetch fails). A fetch
// completes later on the main looper and activates those values; missing keys read as "".
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    /** Values on the server, set by a test or the example; null means unreachable. */
    public static Map<String, String> serverValues;

    private static FirebaseRemoteConfig instance;
    private final Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** Accepted; every fetch here asks the server (no minimum interval is kept). */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.call(() -> null);
    }

    /** Result true when the activated values differ from the ones active before. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(() -> {
            Map<String, String> fetched = serverValues;
            // The task fails with a plain IOException here; the real client reports a
            // FirebaseRemoteConfigException subclass instead.
            if (fetched == null) throw new IOException("Remote config server unreachable");
            boolean changed = !active.equals(fetched);
            active.clear();
            active.putAll(fetched);
            return changed;
        });
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
