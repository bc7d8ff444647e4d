// Stand-in for Firebase's DatabaseReference: a path in the JSON tree of the FirebaseDatabase
// stand-in beside it.
package com.google.firebase.database;

import java.security.SecureRandom;
import java.util.Arrays;

public class DatabaseReference {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;

    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = name;
        return new DatabaseReference(database, childPath);
    }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        long time;
        synchronized (DatabaseReference.class) {
            time = Math.max(System.currentTimeMillis(), lastPushTime + 1);
            lastPushTime = time;
        }
        return child(String.format("-%012x%08x", time, RANDOM.nextInt()));
    }

    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    /** Replaces what is stored at this path. */
    public void setValue(Object value) {
        database.set(path, value);
    }
}
