// Stand-in for Firebase Performance's URL instrumentation (served version unusable here): only the members this app calls.
// Returns the connection unchanged; nothing is measured.
package com.google.firebase.perf.network;

import java.io.IOException;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
