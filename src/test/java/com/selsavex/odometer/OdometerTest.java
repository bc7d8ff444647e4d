package com.selsavex.odometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class OdometerTest extends AppTestBase {

    /** 0.0009 degrees of latitude: about 100 m. */
    static final double STEP = 0.0009;
    /**
     * Each fix moves this on by one second, so every fix is newer than the one before it.
     */
    private long fixTime = 1_000_000;

    /** A GPS fix as the receiver hands it to the running service. */
    void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(4.5f);
        location.setSpeed(12.5f);
        location.setTime(fixTime += 1000);
        // fixTime is in milliseconds, and multiplying by 1,000,000 gives the nanoseconds this
        // field takes.
        location.setElapsedRealtimeNanos(fixTime * 1_000_000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    static String reading(Activity odo) {
        // Two digits before the point and three after, so " 0.062" is built from " ", "0", "0",
        // "6" and "2".
        return text(odo, R.id.d1) + text(odo, R.id.d2) + "." + text(odo, R.id.d3) + text(odo, R.id.d4)
                + text(odo, R.id.d5);
    }

    @Test
    public void theServiceBroadcastsEachFixAndTracksItWhileATrackingIdIsSet() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A fresh user key also means the history checked below holds only this run's single fix.
        String user = "gpsUser" + System.nanoTime();   // the stand-in's tree outlives a test run
        ActivityMain.gFirebaseUserID = user;
        // A tracking id other than "" or "notyetset" turns on the Firebase writes checked below.
        ActivityMain.gTrackingID = "C7";
        // The service is built directly, without the main menu, since the permission is granted
        // here.
        Robolectric.buildService(ServiceGpsListener.class).create().startCommand(0, 1);
        fix(45.5, 7.25);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.selsavex.odometer.NEW_LOCATION", last.getAction());
        assertEquals(app.getPackageName(), last.getPackage());   // no other app receives the fix
        assertEquals(45.5, last.getDoubleExtra("Lat", 0), 0);
        assertEquals(7.25, last.getDoubleExtra("Lon", 0), 0);
        assertEquals(4.5f, last.getFloatExtra("Accuracy", 0), 0);
        assertEquals(12.5f, last.getFloatExtra("Speed", 0), 0);

        JSONObject live = firebase().getJSONObject("LivePositions").getJSONObject(user);
        assertEquals("45.5", live.getString("Lat"));
        assertEquals("7.25", live.getString("Lon"));
        assertEquals("12.5", live.getString("SpeedMPS"));
        // 12.5 m/s × 3.6 = 45 km/h; the value is parsed and compared within 1e-4 rather than as
        // text.
        assertEquals(45.0, Double.parseDouble(live.getString("SpeedKPH")), 1e-4);
        assertEquals("C7", live.getString("CarNumber"));
        JSONObject history = firebase().getJSONObject("OldPositions").getJSONObject(user);
        assertEquals(1, history.length());
        assertEquals("45.5", history.getJSONObject(history.keys().next()).getString("Lat"));

        // Both "" and the placeholder "notyetset" count as no tracking id. A new user key each
        // round proves that nothing at all was written under it.
        for (String untracked : new String[]{"", "notyetset"}) {
            ActivityMain.gFirebaseUserID = "untracked" + untracked;
            ActivityMain.gTrackingID = untracked;
            Robolectric.buildService(ServiceGpsListener.class).create().startCommand(0, 1);
            fix(45.6, 7.25);
            assertFalse(firebase().getJSONObject("LivePositions").has(ActivityMain.gFirebaseUserID));
            assertFalse(firebase().optJSONObject("OldPositions").has(ActivityMain.gFirebaseUserID));
        }
    }

    /** The odometer screen as the main menu opens it, after the grant started the GPS service. */
    ActivityController<ActivityOdometer> openOdometer() {
        // startMain(true) only records the service's start intent; building the service from that
        // intent here makes it receive the fixes.
        ActivityMain main = startMain(true);
        Robolectric.buildService(ServiceGpsListener.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // The odometer screen is built from the intent that the menu button started.
        return Robolectric.buildActivity(ActivityOdometer.class, click(main, R.id.buttonOdometer)).setup();
    }

    @Test
    public void fixesRaiseTheReadingInTheChosenUnitParkStopsAndReverseCountsDown() throws Exception {
        ActivityController<ActivityOdometer> screen = openOdometer();
        ActivityOdometer odo = screen.get();
        // The tens digit shows a space while it is zero.
        assertEquals(" 0.000", reading(odo));
        fix(45.0, 7.0);
        fix(45.0 + STEP, 7.0);
        // About 100 m is 0.100 km × 0.621371 = 0.0621 miles, which shows as 0.062.
        assertEquals(" 0.062", reading(odo));   // about 100 m in miles, the first run's unit

        // While parked, the next 100 m are not counted.
        odo.findViewById(R.id.bPark).performClick();
        fix(45.0 + 2 * STEP, 7.0);
        assertEquals(" 0.062", reading(odo));
        odo.findViewById(R.id.bPark).performClick();
        // Reverse subtracts the half step, about 50 m or 0.031 miles, leaving 0.031. The distance
        // runs from the parked fix, so fixes taken while parked still move the last position.
        odo.findViewById(R.id.bReverse).performClick();
        fix(45.0 + 2.5 * STEP, 7.0);
        assertEquals(" 0.031", reading(odo));

        screen.pause();
        // The unit is changed between screens, and the new screen shows kilometres.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("measurement_unit", "kilometer").commit();
        odo = Robolectric.buildActivity(ActivityOdometer.class).setup().get();
        // Only the 100 m between these two fixes are added, and forward, so the new screen neither
        // counts the gap from the old screen's last fix nor keeps reverse on.
        fix(45.0 + 3.5 * STEP, 7.0);
        fix(45.0 + 4.5 * STEP, 7.0);
        assertEquals(" 0.150", reading(odo));   // the stored 50 m and 100 m more, in km
    }

    @Test
    public void buttonsAdjustZeroSplitAndDimTheReading() throws Exception {
        // The kilometre unit makes up2 to up5 add 1, 0.1, 0.01 and 0.001, which gives 1.111.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("measurement_unit", "kilometer").commit();
        ActivityOdometer odo = openOdometer().get();
        int[] ups = {R.id.up2, R.id.up3, R.id.up4, R.id.up5};
        for (int up : ups) {
            odo.findViewById(up).performClick();
        }
        assertEquals(" 1.111", reading(odo));
        // dn3 and dn5 take off 0.1 and 0.001, which leaves 1.010.
        odo.findViewById(R.id.dn3).performClick();
        odo.findViewById(R.id.dn5).performClick();
        assertEquals(" 1.010", reading(odo));
        // Two dn2 presses would take the reading to −0.990, but it clamps at zero.
        odo.findViewById(R.id.dn2).performClick();
        odo.findViewById(R.id.dn2).performClick();
        assertEquals(" 0.000", reading(odo));   // never below 0

        odo.findViewById(R.id.up3).performClick();
        // Tapping the split view records the current reading, 0.100, and shows it with two
        // decimals. The delta view then shows the reading minus the split: 0.121 − 0.100 = 0.021.
        odo.findViewById(R.id.textViewSplit).performClick();
        assertEquals(" 0.10", text(odo, R.id.textViewSplit));
        odo.findViewById(R.id.up4).performClick();
        odo.findViewById(R.id.up4).performClick();
        odo.findViewById(R.id.up5).performClick();
        assertEquals(" 0.02", text(odo, R.id.textViewDelta));   // thousandths dimmed at the start
        // Tapping d5 un-dims the thousandths in the delta; tapping d4 then dims the hundredths
        // too, leaving one decimal, and d4 takes the faded colour.
        odo.findViewById(R.id.d5).performClick();
        assertEquals(" 0.021", text(odo, R.id.textViewDelta));
        odo.findViewById(R.id.d4).performClick();
        assertEquals(" 0.0", text(odo, R.id.textViewDelta));
        int faded = odo.getResources().getColor(R.color.ledgreenfaded);
        assertEquals(faded, ((android.widget.TextView) odo.findViewById(R.id.d4)).getCurrentTextColor());

        odo.findViewById(R.id.bZero).performClick();
        assertEquals(" 0.000", reading(odo));

        ActivityMain.gOdometerInMeters = 161_000f;   // 100.041 miles
        odo.findViewById(R.id.up2).performClick();
        assertEquals("01.041", reading(odo));   // two digits before the point roll over at 100
    }

    /** Android restores the screen without the main menu when the permission was taken back. */
    @Test
    public void theOdometerAsksAgainForTheLocationPermissionRefusedBefore() {
        // The shadow is told a rationale should be shown, which marks the permission as refused
        // before.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_FINE_LOCATION, true);
        // Built alone, without the main menu, as Android restores it.
        ActivityOdometer odo = Robolectric.buildActivity(ActivityOdometer.class).setup().get();
        assertEquals(123459, shadowOf(odo).getLastRequestedPermission().requestCode);
    }

    @Test
    public void theReadingIsStoredOnPauseAndShownInTheStoredUnitWhenOpenedAgain() throws Exception {
        ActivityController<ActivityOdometer> screen = openOdometer();
        ActivityOdometer odo = screen.get();
        // In miles, the first run's unit, up2 and up4 give 1.010.
        odo.findViewById(R.id.up2).performClick();
        odo.findViewById(R.id.up4).performClick();
        assertEquals(" 1.010", reading(odo));
        screen.pause();
        // On pause the reading is stored in metres: 1010 / 0.621371 ≈ 1625.4.
        assertEquals(1010 / 0.621371f, UtilitiesMisc.settingsGetStoredOdo(app), 0.01);

        // The static reading is cleared and the conversion set to the kilometre value, so the new
        // screen can show 1.010 only by reading back the stored metres and the stored unit. The
        // conversion then ends below 1, like the 0.621371 used for miles above.
        ActivityMain.gOdometerInMeters = 0;
        ActivityOdometer.measuringConversion = ActivityOdometer.MEASURING_CONVERSION_FOR_KILOMETERS;
        odo = Robolectric.buildActivity(ActivityOdometer.class).setup().get();
        assertEquals(" 1.010", reading(odo));
        assertTrue(ActivityOdometer.measuringConversion < 1);
    }
}
