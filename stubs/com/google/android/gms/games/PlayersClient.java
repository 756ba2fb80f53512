// Stand-in for Play Games' PlayersClient (sign-in service; plain stand-in): the local player, whose
// ID ("g" and digits) is derived from this device's ANDROID_ID (or its build fingerprint where that
// is unset). Fails while signed out.
package com.google.android.gms.games;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.UUID;

public class PlayersClient {
    private final Context context;

    PlayersClient(Context context) {
        this.context = context;
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.call(() -> {
            if (GamesSignInClient.signedOut) throw new IllegalStateException("Not signed in");
            // In this stub the ID comes from the device and not from a signed-in Play Games
            // account, so it is the same for every account on one device.
            String device = Objects.toString(
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), Build.FINGERPRINT);
            UUID uuid = UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8));
            String id = "g" + Long.toUnsignedString(uuid.getMostSignificantBits());
            return () -> id;
        });
    }
}
