// Stand-in for Unity's player (the engine that loads this plug-in): the current activity and the
// message bridge to the game's C#. Messages are logged under the tag "Unity" as
// "<object>.<method>: <text>", so a run shows them and tests read them back.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String message) {
        // This stub only logs; the real call delivers the message to that GameObject's method.
        Log.i("Unity", object + "." + method + ": " + message);
    }
}
