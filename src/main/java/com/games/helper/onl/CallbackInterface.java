/*
 * Carries each asynchronous result back as a status and a text payload.
 */
package com.games.helper.onl;

public interface CallbackInterface {
    void onCallback(int statusOut, String message);
}
