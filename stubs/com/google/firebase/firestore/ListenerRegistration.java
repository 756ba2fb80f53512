// Stand-in for Cloud Firestore's ListenerRegistration (small working replacement): stops a listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
