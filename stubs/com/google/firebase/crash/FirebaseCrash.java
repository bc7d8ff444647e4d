// Stand-in for FirebaseCrash (firebase-crash): crash reporting is not rebuilt; messages go to the
// Android log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    public static void log(String message) {
        Log.i("FirebaseCrash", message);
    }
}
