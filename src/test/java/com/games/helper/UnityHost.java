/*
 * Gives the tests one place to start a Robolectric activity registered as
 * UnityPlayer.currentActivity, to advance the main looper, and to read back UnitySendMessage
 * output. Messages are read from log lines tagged Unity, written as "object.method: text";
 * messages filters them by that prefix and keeps the text.
 */
package com.games.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Does Unity's part in tests: hosts the activity and reads back what UnitySendMessage sent. */
public final class UnityHost {
    private UnityHost() {
    }

    public static Activity start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Helpers find the activity through this static field, so start must run before any helper
        // call.
        UnityPlayer.currentActivity = activity;
        return activity;
    }

    /** Runs the main looper, delayed posts included, for the given time. */
    public static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Texts sent so far to a method of a Unity object, e.g. messages("MyApp", "nativeOnLogin"). */
    public static List<String> messages(String object, String method) {
        // For example, with "MyApp" and "nativeOnLogin" the prefix is "MyApp.nativeOnLogin: ", and
        // a line "MyApp.nativeOnLogin: {…}" yields "{…}". Lines for other objects or methods are
        // skipped, and if nothing matches the list is empty.
        String prefix = object + "." + method + ": ";
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) texts.add(item.msg.substring(prefix.length()));
        }
        return texts;
    }
}
