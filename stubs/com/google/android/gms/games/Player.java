// Stand-in for Play Games' Player (sign-in service; plain stand-in).
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();
}
