package com.selsavex.odometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainMenuTest extends AppTestBase {

    @Test
    public void firstRunStoresDefaultsAsksForGpsAndCreatesTheFirebaseUser() throws Exception {
        // Without the grant, startMain leaves the explanation dialog showing.
        ActivityMain main = startMain(false);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        // The defaults -1 and "" make these checks fail if the first run stored nothing.
        assertEquals(0.0f, settings.getFloat("gOdometerInMeters", -1), 0);
        assertEquals("mile", settings.getString("measurement_unit", ""));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Accepting the dialog leads to the system request with code 123459, the same code
        // startMain passes to onRequestPermissionsResult.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(123459, shadowOf(main).getLastRequestedPermission().requestCode);

        String key = UtilitiesMisc.settingsGetFirebaseUserID(app);
        assertEquals(key, ActivityMain.gFirebaseUserID);
        JSONObject user = firebase().getJSONObject("Users").getJSONObject(key);
        assertEquals(key, user.getString("KnownAs"));
        assertEquals("1.0", user.getString("App Version"));
        assertEquals(1, user.getInt("App Version Integer"));
        assertEquals(android.os.Build.MODEL, user.getString("Model"));

        // A second start, with the static field set back to its placeholder, must read the key
        // back from preferences without adding a user, so the Users count stays the same.
        int users = firebase().getJSONObject("Users").length();
        ActivityMain.gFirebaseUserID = "whatwhat";
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertEquals(key, ActivityMain.gFirebaseUserID);
        assertEquals(users, firebase().getJSONObject("Users").length());
    }

    @Test
    public void withoutThePermissionOnlyAskEmailAndSettingsRespond() {
        ActivityMain main = startMain(false);
        // Without the grant each of these buttons returns null from click, meaning no screen was
        // started, and no GPS service has started either.
        assertNull(click(main, R.id.buttonOdometer));
        assertNull(click(main, R.id.buttonDownload));
        assertNull(click(main, R.id.buttonSettings));
        assertNull(shadowOf(app).getNextStartedService());

        click(main, R.id.bAskGPS);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // bSettings opens the settings switches even without the grant, while buttonSettings opens
        // ActivitySetTracking only once the permission is granted.
        assertEquals(ActivityMenuSettings.class.getName(),
                click(main, R.id.bSettings).getComponent().getClassName());
    }

    @Test
    public void theGrantStartsTheGpsServiceAndEachButtonOpensItsScreen() throws Exception {
        ActivityMain main = startMain(true);
        // The grant is what starts ServiceGpsListener.
        assertEquals(ServiceGpsListener.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // open asserts that each intent targets the named class and runs that screen through its
        // full start.
        open(main, R.id.buttonOdometer, ActivityOdometer.class);
        open(main, R.id.buttonDownload, ActivityDownload.class);
        open(main, R.id.buttonSettings, ActivitySetTracking.class);
        assertNull(click(main, R.id.buttonOdoRoute));   // no tulips stored yet
    }

    @Test
    public void routeRespondsOnlyOnceTulipsAreStored() {
        // The permission is granted before the menu starts, so the only thing keeping the route
        // button inert is the empty tulip table.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertNull(click(main, R.id.buttonOdoRoute));

        DatabaseTulips db = new DatabaseTulips(app);
        db.open();
        // The first menu was built while the table was empty, so a new menu is built after the
        // insert.
        db.insertTulip(1, 0.5f, 0.5f, "T-l", "", 1);
        db.close();
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals(ActivityOdoRoute.class.getName(),
                click(main, R.id.buttonOdoRoute).getComponent().getClassName());
    }

    @Test
    public void emailOffersAChooserOfMailAppsWithAppAndDeviceInfo() {
        ActivityMain main = startMain(false);
        // The button starts a chooser around a mailto SENDTO intent, so only mail apps are
        // offered.
        Intent chooser = click(main, R.id.bEmail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // Each check includes the trailing newline, so every field has to sit on its own line of
        // the body.
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("App Name: Rally Odometer\n"));
        assertTrue(body.contains("App Version Description: 1.0\n"));
        assertTrue(body.contains("App Version Integer: 1\n"));
        assertTrue(body.contains("Model: " + android.os.Build.MODEL + "\n"));
    }

    @Test
    public void settingsSwitchesSetThePreferencesTheRouteScreenReads() throws Exception {
        ActivityMain main = startMain(false);
        // Voice is off until it is ticked; position 0 turns on only voice, and position 1 then
        // turns on tulip notes.
        assertFalse(UtilitiesMisc.getSettingsBoolean(app, "appSettingVoiceEnabled"));
        tickSettings(main, 0);
        assertTrue(UtilitiesMisc.getSettingsBoolean(app, "appSettingVoiceEnabled"));
        assertFalse(UtilitiesMisc.getSettingsBoolean(app, "appSettingTulipNotesEnabled"));
        tickSettings(main, 1);
        assertTrue(UtilitiesMisc.getSettingsBoolean(app, "appSettingTulipNotesEnabled"));
    }
}
