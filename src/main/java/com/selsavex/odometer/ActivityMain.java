package com.selsavex.odometer;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

//*****************************************************************************
//   A C T I V I T Y     M A I N
//****************************************************************************/
public class ActivityMain extends Activity{
    static final String TAG = "O-Main";
    /**
     * Static fields are shared with the other screens for the life of the process and reset to
     * these defaults when the process restarts.
     */
    static float gOdometerInMeters = 0.0f;
//
// Tracking identifier; stays "notyetset" until one is stored in the settings.
    static String gTrackingID = "notyetset";        // this will be over written from Settings
    /**
     * This placeholder is replaced by the stored ID on later runs, or by the newly pushed key on
     * the first run.
     */
    static String gFirebaseUserID = "whatwhat";     // this is just a placeholder

    /**
     * Section numbers are 1-based.
     */
    static int gCurrentSectionNumber = 1;           // currently selected section
                                                    // 1 is the first section of all tulips

    static String gTrackingPassword = "789";        // the tracking screen uses this number
                                                    // to prevent non admins

    static boolean gFlagTrackingEnabled = false;    // if true the tracking screen can be accessed

    Button buttonOdometer;
    Button buttonSettings;
    Button buttonOdoRoute;
    Button buttonDownload;
    Button buttonAskGPS;
    Button buttonEmail;
    Button buttonAppSetings;
    Context ctx;

    Intent intentGPS;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    ConstraintLayout backgroundID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(TAG, "\n\n\n==================================================");
        Log.d(TAG, "MAIN: >>>onCreate");
        ctx = this;

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //
        // Check for shared preferences. All the relevant values saved on the "settings" page
        // are stored as shared preferences.   If this is the first time the app is run create
        // default sharedprefs
        //
        if (true == UtilitiesMisc.checkVeryFirstRun(this)) {
            //
            // Create and init SharedPreferences array for the first time
            //
            SharedPreferences settings =
                    PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            editor.putFloat("gOdometerInMeters", 0.0f);
            editor.putString("measurement_unit", "mile");
            editor.commit();
            //
            // Display an informational dialog the very first time the user
            // runs this
            //
            showGPSPleaseDialog();
            //
            // Create a new user ID in Firebase
            //
            CreateFirebaseUser();

        } else {
            //
            // If this is NOT the first run then a bunch of settings are
            // stored with the app's shared preferences.
            // Retrieve these.
            //
            gOdometerInMeters = UtilitiesMisc.settingsGetStoredOdo(this);
            gFirebaseUserID = UtilitiesMisc.settingsGetFirebaseUserID(this);
            gTrackingID = UtilitiesMisc.settingsGetTrackingID(this);
            Log.e(TAG, gFirebaseUserID);
        }
        // Get Firebase additional "Remote Config" parameters
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        //
        // Setup buttons on the Main Menu
        //
        buttonOdometer = findViewById(R.id.buttonOdometer);
        buttonSettings = findViewById(R.id.buttonSettings);
        buttonDownload = findViewById(R.id.buttonDownload);
        buttonOdoRoute = findViewById(R.id.buttonOdoRoute);
        buttonAskGPS = findViewById(R.id.bAskGPS);
        buttonEmail = findViewById(R.id.bEmail);
        buttonAppSetings = findViewById(R.id.bSettings);
        //
        // Setup animation for the backgroundID
        //
        backgroundID = findViewById(R.id.backgroundID);
        // The background fades from white to the given ARGB color over 2000 ms on every creation.
        ObjectAnimator colorFade =
                ObjectAnimator.ofObject(backgroundID, "backgroundColor", new ArgbEvaluator(),
                        Color.WHITE,
                        0xff239ac2);
        colorFade.setDuration(2000);
        colorFade.start();

        //
        // Check if this app has GPS permissions.  If it doesn't we cannot do anything so
        // don't activate any buttons but direct user to permissions dialogue
        //
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            //
            // Don't have permissions. Add listener to permission dialogue button
            //
            Log.d(TAG, "No GPS Permissions");
            // Without permission, only this button, Email and Settings respond; the other menu
            // buttons get no listener until a grant arrives.
            buttonAskGPS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCompat.requestPermissions((Activity) ctx,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            123459);
                }
            });
        } else {
            //
            // The app has permissions !!
            // Make sure that we start the GPS service that listens for GPS
            // and updates the odometer
            //
            Log.d(TAG, "GPS Permissions active");
            // The GPS service is started only once permission is held, since it needs location
            // access.
            intentGPS = new Intent(this, ServiceGpsListener.class);
            startService(intentGPS);
            //
            // Setup  menu button listeners
            //
            buttonOdometer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getBaseContext(), ActivityOdometer.class);
                    startActivity(i);
                }
            });
            buttonDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getBaseContext(), ActivityDownload.class);
                    startActivity(i);
                }
            });

            //
            // Setup OdoRoute menu button. This menu item only becomes active
            // when we have a tulip
            //
            DatabaseTulips db = new DatabaseTulips(this);
            db.open();
            long lNumberOfTulips = db.countTulips();
            if (0 != lNumberOfTulips) {
                buttonOdoRoute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getBaseContext(), ActivityOdoRoute.class);
                        startActivity(i);
                    }
                });
            }
            db.close();
            //
            // Setup tracking settings menu button.
            //
            buttonSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getBaseContext(), ActivitySetTracking.class);
                    startActivity(i);
                }
            });
            //
            // If the GPS permissions are active then all menu buttons are active
            // and we remove the on GPS permission button
            //
            buttonAskGPS.setVisibility(View.INVISIBLE);
        } // end section for getting ready for gps ..
        //
        // Instantiate and Setup listener for Email button
        //
        buttonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String myEmailBody = "Add your ideas and comments here at the top:\n\n\n\n";
                myEmailBody = myEmailBody + "--------- App Info ------------\n";
                myEmailBody = myEmailBody + "App Name: " +
                        UtilitiesApkInfo.getApkAppName(getApplicationContext()) +
                        "\n";
                myEmailBody = myEmailBody + "App Package: " +
                        UtilitiesApkInfo.getApkPackageName(getApplicationContext()) +
                        "\n";
                myEmailBody = myEmailBody + "App Version Description: " +
                        UtilitiesApkInfo.getApkVersionName(getApplicationContext()) +
                        "\n";
                myEmailBody = myEmailBody + "App Version Integer: " +
                        String.valueOf(UtilitiesApkInfo.getApkVersionCode(getApplicationContext())) +
                        "\n";
                myEmailBody = myEmailBody + "-------------------------------\n\n\n";
                // Get Phone info
                myEmailBody = myEmailBody + "--------- Device Info ---------\n";
                // If reading a property throws, "Unavailable" is added after whatever lines were
                // already appended.
                try {
                    myEmailBody = myEmailBody + "OS Version: " +
                            System.getProperty("os.version") + "\n";
                    myEmailBody = myEmailBody + "OS API Level: " +
                            String.valueOf(android.os.Build.VERSION.SDK_INT)
                            + "\n";
                    myEmailBody = myEmailBody + "Brand: " +
                            Build.BRAND + "\n";
                    myEmailBody = myEmailBody + "Manufacturer: " +
                            Build.MANUFACTURER + "\n";
                    myEmailBody = myEmailBody + "Model: " +
                            Build.MODEL + "\n";
                    myEmailBody = myEmailBody + "Device: " +
                            Build.DEVICE + "\n";
                    myEmailBody = myEmailBody + "Product: " +
                            Build.PRODUCT + "\n";
                    myEmailBody = myEmailBody + "Hardware: " +
                            Build.HARDWARE + "\n";

                    myEmailBody = myEmailBody + "ROM Build Version: " +
                            Build.DISPLAY + "\n";
                } catch (Exception e) {
                    myEmailBody = myEmailBody + "Unavailable\n";
                }
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
                Intent myIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "feedback@example.com", null));
                myIntent.putExtra(Intent.EXTRA_SUBJECT, "Digital Road Book Feedback");
                myIntent.putExtra(Intent.EXTRA_TEXT, myEmailBody);
                startActivity(Intent.createChooser(myIntent, "Send Email"));
            } // end button listener
        });  // end email button listener

        //
        //  Setup listener for Settings button
        //
        buttonAppSetings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), ActivityMenuSettings.class);
                startActivity(i);
            }
        });

    }   // end onCreate


    //****************************************************************************
// L I F E - C Y C L E
//****************************************************************************/
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // The odometer is reloaded from the settings each time the screen returns, so a value
        // stored while another screen was open replaces the one held in the static field.
        gOdometerInMeters = UtilitiesMisc.settingsGetStoredOdo(this);

        //
        // Grab a count to see if there exists an OdoRoute
        // to activate
        //
        DatabaseTulips db = new DatabaseTulips(this);
        db.open();
        long lNumberOfTulips = db.countTulips();
        // as in onCreate, only with the GPS permission
        if (0 != lNumberOfTulips && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            buttonOdoRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getBaseContext(), ActivityOdoRoute.class);
                    startActivity(i);
                }
            });
        }
        db.close();
        //
        // Retrieve values from Firebase
        // These include
        //   - boolean to turn on tracking functionality of app
        //   - password so user cannot access that screen without password
        //
        Log.v(TAG, "Firebase fetch init");

        // The argument is the cache expiration in seconds: 15 * 60 = 900, so a fetch within 15
        // minutes of the last one is answered from the cache rather than the server.
        Task<Void> fetch = mFirebaseRemoteConfig.fetch(15 * 60);
        // Passing the activity ties the listener to it, so the callback is dropped once the
        // activity stops. Until a fetch succeeds, the static defaults stay in force.
        fetch.addOnSuccessListener(this, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Fetched values only take effect after activation, so this must run before the
                // getString and getBoolean calls below.
                mFirebaseRemoteConfig.activateFetched();
                gTrackingPassword = mFirebaseRemoteConfig.getString("tracking_password");
                gFlagTrackingEnabled = mFirebaseRemoteConfig.getBoolean("tracking_enabled");
                Log.d(TAG, "Firebase Parameters updated");
            }
        });


        super.onResume();
    }

    @Override
    protected void onPause() {
        // The odometer is written back before super.onPause so the value survives if the process
        // is ended while paused.
        UtilitiesMisc.settingsRecordOdo(this, gOdometerInMeters);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // intentGPS is only set once permission is granted, so it is null if the service was never
        // started from this activity.
        if (null != intentGPS)
            stopService(intentGPS);
        super.onDestroy();
    }

    /****************************************************************************
     * M I S C
     ****************************************************************************/
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // The request code 123459 must match the one passed to requestPermissions in onCreate
            // and in showGPSPleaseDialog; if they differ, a grant is never handled here and the
            // menu stays inactive until the next launch.
            case  123459: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // GPS permission was granted,
                    // create the service to get and update odometer
                    //
                    Log.d(TAG, "1");
                    // This mirrors the granted branch of onCreate, starting the service and wiring
                    // the menu without a restart. When a menu item is added, keep both places in
                    // step.
                    intentGPS = new Intent(this, ServiceGpsListener.class);
                    startService(intentGPS);
                    //
                    // Also install button click listerners
                    //
                    buttonOdometer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getBaseContext(), ActivityOdometer.class);
                            startActivity(i);
                        }
                    });
                    buttonDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getBaseContext(), ActivityDownload.class);
                            startActivity(i);
                        }
                    });
                    // as in onCreate, only when there is a tulip
                    DatabaseTulips db = new DatabaseTulips(this);
                    db.open();
                    if (0 != db.countTulips()) {
                        buttonOdoRoute.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(getBaseContext(), ActivityOdoRoute.class);
                                startActivity(i);
                            }
                        });
                    }
                    db.close();
                    buttonSettings.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getBaseContext(), ActivitySetTracking.class);
                            startActivity(i);
                        }
                    });
                    //
                    // Have the Get Permissions Button go away to the back.
                    //
                    buttonAskGPS.setVisibility(View.INVISIBLE);

                } else {
                    //
                    // Permission request was denied.
                    // We still have the request button displayed and if the user presses
                    // it again we will throw the permission dialogue up.
                    //
                    Log.d(TAG, "2");


                }
                return;
            }
        }
    }

    /**
     * Informational dialog shown on the first run; its OK button leads straight into the
     * permission request.
     */
    private void showGPSPleaseDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        final android.view.View textEntryView = factory.inflate(R.layout.dialog_gps_please, null);

        AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
        alert_box.setView(textEntryView)
                .setTitle("Important Note")
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                ActivityCompat.requestPermissions((Activity) ctx,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        123459);
                            }
                        });
        alert_box.create().show();
    }

    /****************************************************************************
     *
     * Sets up a new user at Firebase and stores its key in the settings,
     * together with some device and app version info.
     *
     ****************************************************************************/
    private void CreateFirebaseUser() {
        //
        // Instantiate the Firebase engine
        //
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference firebaseMe = database.getReference().child("Users");
        // push() makes a unique key on the client, so the ID is available at once, without waiting
        // for the server.
        DatabaseReference mypostref = firebaseMe.push();
        String myUniqueFireBaseID = mypostref.getKey();
        // The key is stored in the settings before any field is written, so a later run reuses
        // this ID even if the writes below fail or never reach the server.
        UtilitiesMisc.settingsRecordFirebaseUserID(this, myUniqueFireBaseID);
        gFirebaseUserID = myUniqueFireBaseID;
        mypostref.child("KnownAs").setValue(myUniqueFireBaseID);

        // If any write throws, the rest are skipped, but the user node and its stored ID are kept.
        try {
            mypostref.child("OS Verison").setValue(System.getProperty("os.version"));
            mypostref.child("OS API Level").setValue(String.valueOf(android.os.Build.VERSION.SDK_INT));
            mypostref.child("Brand").setValue(Build.BRAND);
            mypostref.child("Manufacturer").setValue(Build.MANUFACTURER);
            mypostref.child("Model").setValue(Build.MODEL);
            mypostref.child("Device").setValue(Build.DEVICE);
            mypostref.child("Product").setValue(Build.PRODUCT);
            mypostref.child("Hardware").setValue(Build.HARDWARE);
            mypostref.child("Host").setValue(Build.HOST);
            mypostref.child("Type").setValue(Build.TYPE);
            mypostref.child("ROM Build Version").setValue(Build.DISPLAY);
            mypostref.child("App Version").setValue(UtilitiesApkInfo.getApkVersionName(getApplicationContext()));
            mypostref.child("App Version Integer").setValue(UtilitiesApkInfo.getApkVersionCode(getApplicationContext()));
        } catch (Exception e) {
            Log.e(TAG, "exception");
        }
    }

}
