// Stand-in for Cloud Firestore's FirebaseFirestoreException (small working replacement): why a
// read or write failed.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    /**
     * Only NOT_FOUND exists in this stub; the real Code enum lists many more failure codes.
     */
    public enum Code { NOT_FOUND }

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage + " (" + code + ")");
    }
}
