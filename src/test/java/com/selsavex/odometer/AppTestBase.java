package com.selsavex.odometer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Starts the app as Android would: ActivityMain first, then the screens its buttons open. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    Application app;

    @Before
    public void resetProcessState() {
        app = RuntimeEnvironment.getApplication();
        // static fields live as long as the process: each test starts a new one
        ActivityMain.gOdometerInMeters = 0.0f;
        ActivityMain.gTrackingID = "notyetset";
        ActivityMain.gFirebaseUserID = "whatwhat";
        ActivityMain.gCurrentSectionNumber = 1;
        ActivityMain.gTrackingPassword = "789";
        ActivityMain.gFlagTrackingEnabled = false;
        System.setProperty("firebase.remoteconfig.file", "stubs/remote_config.properties");
    }

    /** ActivityMain as the launcher starts it; with a grant it is given through the dialog's result. */
    ActivityMain startMain(boolean grant) {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        if (grant) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            main.onRequestPermissionsResult(123459, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        return main;
    }

    /** Clicks a button and returns the intent it started, or null. */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the screen that a button of the given activity starts, through its whole start. */
    static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        Intent intent = click(from, id);
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Ticks the settings screen's switches as the user would: 0 voice, 1 tulip notes. */
    static void tickSettings(ActivityMain main, int... positions) throws Exception {
        ListView list = open(main, R.id.bSettings, ActivityMenuSettings.class).getListView();
        shadowOf(list).populateItems();
        for (int position : positions) {
            shadowOf(list).performItemClick(position);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The JSON tree that the Firebase Realtime Database stand-in saved. */
    static JSONObject firebase() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(
                Paths.get(System.getProperty("firebase.database.file"))), StandardCharsets.UTF_8));
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
