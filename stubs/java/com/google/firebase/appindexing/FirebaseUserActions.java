// Stand-in for Firebase App Indexing (not served by any registry here): only the members this app calls.
// Nothing is recorded or sent.
package com.google.firebase.appindexing;

import android.content.Context;

public class FirebaseUserActions {
    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();

    private FirebaseUserActions() {
    }

    public static FirebaseUserActions getInstance(Context context) {
        return INSTANCE;
    }

    public void start(Action action) {
    }

    public void end(Action action) {
    }
}
