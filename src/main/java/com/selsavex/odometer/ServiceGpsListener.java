/*
 * Runs as a started service that listens for GPS fixes, rebroadcasts each fix inside the app and,
 * when a tracking ID is set, writes it to the Firebase Realtime Database. onStartCommand registers
 * this object as the location listener and builds the live-position reference. onLocationChanged
 * then uses that reference for each fix, so it depends on onStartCommand having run first. Each
 * uploaded fix overwrites this user's node under LivePositions and adds a new timestamped node
 * under OldPositions. onDestroy unregisters the listener.
 */
package com.selsavex.odometer;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class ServiceGpsListener extends Service implements LocationListener {

    static final String TAG = "GOW-SGL";

    /**
     * Set in onStartCommand and cleared in onDestroy. removeUpdates must be called on the same
     * manager that registered this listener.
     */
    private LocationManager locationManager;
    /**
     * Holds the most recent fix passed to onLocationChanged.
     */
    private Location location;

    DatabaseReference firebaseRoot;  // the root of the Firebase database
    /**
     * Points at this user's live node, built from ActivityMain.gFirebaseUserID when onStartCommand
     * runs. A later change to that ID takes effect only when onStartCommand runs again.
     */
    DatabaseReference firebaseMe;
    /**
     * Rebuilt for every uploaded fix so that it points at a new child keyed by the current UTC
     * time.
     */
    DatabaseReference firebaseHistoryMe;

    //================================
    //region onStartCommand method
    //--------------------------------
    @Override
    // OnStartCommand is called when startService is called for this service
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, ">>>onHandleIntent");
        // Get the location manager
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Request GPS updates every 500 ms or 3 metres
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 3, this);
        Log.e(TAG, "Firebase Connection");

        // .getReference() returns a DatabaseReference object that points to the root of the database.
        firebaseRoot = FirebaseDatabase.getInstance().getReference();
        firebaseMe = firebaseRoot.child("LivePositions").child(ActivityMain.gFirebaseUserID);

        Log.i(TAG, "<<<onHandleIntent");

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again, possibly with a null intent. That is harmless here because the
        // intent is never read.
        return START_STICKY;
    }
    //--------------------------------
    //endregion

    //================================
    //region onBind method
    //--------------------------------

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    //--------------------------------
    //endregion

    //================================
    //region onDestroy method
    //--------------------------------
    @Override
    public void onDestroy() {
        Log.d(TAG, ">>>onDestroy");
        // Stop receiving GPS positions
        locationManager.removeUpdates(this);

        // Tidy up the Locating Class
        locationManager = null;

        Log.d(TAG, "<<<onDestroy");

    }
    //--------------------------------
    //endregion

    //================================
    //region 4 required methods of the Listener interface
    //--------------------------------

    // not used
    public void onProviderEnabled(String s) {
    }

    // not used
    public void onProviderDisabled(String s) {
    }

    // not used
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    public void onLocationChanged(Location location) {
        Log.v(TAG, ">>>onLocationChanged");
        this.location = location;
        Intent intent = new Intent();
        // Lets the broadcast reach receivers even while the package is in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Latitude and longitude go in as doubles, accuracy and speed as floats, so receivers must
        // read each one with the matching getter and key.
        intent.putExtra("Lat", location.getLatitude());
        intent.putExtra("Lon", location.getLongitude());
        intent.putExtra("Accuracy", location.getAccuracy());
        intent.putExtra("Speed", location.getSpeed());

        // Receivers pick up the position by matching this action string.
        intent.setAction("com.selsavex.odometer.NEW_LOCATION");
        // Only this app's receivers get the position.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        // upload trackpoints to firebase if
        // the tracking id is not blank
        if(ActivityMain.gTrackingID.length()>0 && !ActivityMain.gTrackingID.equals("notyetset")) {
            Log.v(TAG, "Firebase Storage");

            // The upload runs only when gTrackingID is non-empty and is not the placeholder
            // "notyetset". All values are stored as strings.
            firebaseMe.child("Lat").setValue(String.valueOf(location.getLatitude()));
            firebaseMe.child("Lon").setValue(String.valueOf(location.getLongitude()));
            firebaseMe.child("SpeedMPS").setValue(String.valueOf(location.getSpeed()));
            // Location speed is in metres per second, and multiplying by 2.23694 gives miles per
            // hour. For example, 10 m/s becomes 22.3694.
            firebaseMe.child("SpeedMPH").setValue(String.valueOf(location.getSpeed() * 2.23694));
            // Multiplying metres per second by 3.6 gives kilometres per hour. For example, 10 m/s
            // becomes 36.0.
            firebaseMe.child("SpeedKPH").setValue(String.valueOf(location.getSpeed() * 3.6));
            firebaseMe.child("Accuracy").setValue(String.valueOf(location.getAccuracy()));
            firebaseMe.child("CreatedAtZulu").setValue(ActivityOdoRoute.GetUTCdatetimeAsString());
            firebaseMe.child("CreatedAtTimeZone").setValue(ActivityOdoRoute.GetCurrentTimeZoneAsString());
            firebaseMe.child("CreatedAtLocal").setValue(ActivityOdoRoute.GetCurrentLocalTimeAsString());
            firebaseMe.child("CarNumber").setValue(ActivityMain.gTrackingID);

            firebaseMe.child("App Version").setValue(UtilitiesApkInfo.getApkVersionName(getApplicationContext()));

            // Firebase keys cannot contain '.', so dots in the UTC timestamp become underscores.
            // Each fix gets its own history child, but two fixes with the same timestamp string
            // write into the same node.
            firebaseHistoryMe = firebaseRoot.child("OldPositions").child(ActivityMain.gFirebaseUserID).child(ActivityOdoRoute.GetUTCdatetimeAsString().replace('.', '_'));
            firebaseHistoryMe.child("Lat").setValue(String.valueOf(location.getLatitude()));
            firebaseHistoryMe.child("Lon").setValue(String.valueOf(location.getLongitude()));
            firebaseHistoryMe.child("SpeedMPS").setValue(String.valueOf(location.getSpeed()));
            firebaseHistoryMe.child("SpeedMPH").setValue(String.valueOf(location.getSpeed() * 2.23694));
            firebaseHistoryMe.child("SpeedKPH").setValue(String.valueOf(location.getSpeed() * 3.6));
            firebaseHistoryMe.child("Accuracy").setValue(String.valueOf(location.getAccuracy()));
            firebaseHistoryMe.child("CreatedAtZulu").setValue(ActivityOdoRoute.GetUTCdatetimeAsString());
            firebaseHistoryMe.child("CreatedAtTimeZone").setValue(ActivityOdoRoute.GetCurrentTimeZoneAsString());
            firebaseHistoryMe.child("CreatedAtLocal").setValue(ActivityOdoRoute.GetCurrentLocalTimeAsString());
            firebaseHistoryMe.child("CarNumber").setValue(ActivityMain.gTrackingID);
            firebaseHistoryMe.child("App Version").setValue(UtilitiesApkInfo.getApkVersionName(getApplicationContext()));

        } else {
            Log.v(TAG, "Firebase upload disabled: tracking is off");
        }

        Log.v(TAG, "<<<onLocationChanged");
    }
    //--------------------------------
    //endregion
}
// end of class
