// Stand-in for Firebase Realtime Database (firebase-database), which is not served here and whose
// servers can't be reached. One JSON tree per process, saved after each write to the file named by
// the system property firebase.database.file (default firebase-database.json in the working
// directory) and loaded from it when the process first asks for the database.
package com.google.firebase.database;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final Path file = Paths.get(System.getProperty("firebase.database.file", "firebase-database.json"));
    JSONObject tree = new JSONObject();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            try {
                instance.tree = new JSONObject(new String(Files.readAllBytes(instance.file), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // no saved tree yet: start empty
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    synchronized void set(String[] path, Object value) {
        JSONObject node = tree;
        try {
            for (int i = 0; i < path.length - 1; i++) {
                JSONObject child = node.optJSONObject(path[i]);
                if (child == null) {
                    child = new JSONObject();
                    node.put(path[i], child);
                }
                node = child;
            }
            node.put(path[path.length - 1], value);   // a null value removes the key
            Files.write(file, tree.toString(2).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("could not write " + file, e);
        }
    }
}
