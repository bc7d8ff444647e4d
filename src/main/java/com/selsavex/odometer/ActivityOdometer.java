package com.selsavex.odometer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class ActivityOdometer extends Activity
{
    static final String TAG = "O-Odo";

    static final double MEASURING_CONVERSION_FOR_KILOMETERS = 1.0;

    static final double MEASURING_CONVERSION_FOR_MILES = 0.621371;
    static double measuringConversion = MEASURING_CONVERSION_FOR_KILOMETERS;

    static double odometer1inMetersSplit ;   // Current reading to use when delta is zero
    static double odometer1inMetersDelta;   // Distance from split point
    int flagReverseMode = 0;  // Non-zero means reverse
    int flagParkMode = 0;  // Non-zero means parked (distance is not counted)

    int flagDimThousandthsMode = 1;  // Non-zero means thousandths are dimmed
    int flagDimHundredthsMode = 0;  // Non-zero means hundredths are dimmed

    TextView textViewD1, textViewD2, textViewD3, textViewD4, textViewD5, textViewP,
            textViewDelta,textViewSplit,textViewTest;
    ImageButton ibUp2, ibUp3, ibUp4, ibUp5, ibDn2, ibDn3, ibDn4, ibDn5;
    Button buttonZero, buttonReverse, buttonPark;

    // **** GPS Stuff
    Location locationA = new Location("point A");
    Location locationB = new Location("point B");
    MyReceiver receiver;
    IntentFilter filter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_odometer);
        Log.d(TAG, "Odometer: >>>onCreate");

        //Tell the phone to always keep the screen lit
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        odometer1inMetersSplit = 0;

        // ***** Find the screen's mover view objects
        textViewD1 = findViewById(R.id.d1);
        textViewD2 = findViewById(R.id.d2);
        textViewD3 = findViewById(R.id.d3);
        textViewD4 = findViewById(R.id.d4);
        textViewD5 = findViewById(R.id.d5);
        textViewP = findViewById(R.id.dp);
        textViewDelta = findViewById(R.id.textViewDelta);
        textViewSplit = findViewById(R.id.textViewSplit);
        textViewTest = findViewById(R.id.textViewTest);

        // These are for the user to use to manually dick with the odo reading
        ibUp2 = findViewById(R.id.up2);
        ibUp3 = findViewById(R.id.up3);
        ibUp4 = findViewById(R.id.up4);
        ibUp5 = findViewById(R.id.up5);
        ibDn2 = findViewById(R.id.dn2);
        ibDn3 = findViewById(R.id.dn3);
        ibDn4 = findViewById(R.id.dn4);
        ibDn5 = findViewById(R.id.dn5);

        buttonZero = findViewById(R.id.bZero);
        buttonPark = findViewById(R.id.bPark);
        buttonReverse = findViewById(R.id.bReverse);

        textViewD1.setTextColor(getResources().getColor(R.color.ledgreen));
        textViewD2.setTextColor(getResources().getColor(R.color.ledgreen));
        textViewD3.setTextColor(getResources().getColor(R.color.ledgreen));
        textViewD4.setTextColor(getResources().getColor(R.color.ledgreen));
        textViewD5.setTextColor(getResources().getColor(R.color.ledgreenfaded));   // Left thousandths to Faded (we start in that mode)
        textViewP.setTextColor(getResources().getColor(R.color.ledgreen));

        textViewDelta.setTextColor(getResources().getColor(R.color.ledgreen));
        textViewSplit.setTextColor(getResources().getColor(R.color.ledgreen));

        Typeface font = Typeface.createFromAsset(getAssets(), "lcd2.ttf");

        //Apply the fonts to the Textviews
        textViewD1.setTypeface(font);
        textViewD2.setTypeface(font);
        textViewD3.setTypeface(font);
        textViewD4.setTypeface(font);
        textViewD5.setTypeface(font);
        textViewP.setTypeface(font);

        textViewDelta.setTypeface(font);
        textViewSplit.setTypeface(font);

        UpdateOdoView();

        // **** Show info the first time this screen is created
        if (true == UtilitiesMisc.checkFirstTimeOnThisScreen(ActivityOdometer.this)) {
            UtilitiesMisc.showInstructionalDialog(ActivityOdometer.this,
                "Instructions",
                "<ul><li>Tap the Split numbers to capture the current odo" +
                "<li>Tap the main odo thousandths digit to dim/restore thousandths" +
                "<li>Tap the hundredths digit to dim/restore hundredths" +
                "</ul>");
        }

        // ****** Set up button actions ********** //
        ibUp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdjustOdo(1.0);
                UpdateOdoView();
            }
        });

        ibUp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdjustOdo(0.1);
                UpdateOdoView();
            }
        });

        ibUp4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdjustOdo(0.01);
                UpdateOdoView();
            }
        });

        ibUp5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdjustOdo(0.001);
                UpdateOdoView();
            }
        });

        ibDn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdjustOdo(-1.0);
                UpdateOdoView();
            }
        });

        ibDn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdjustOdo(-0.1);
                UpdateOdoView();
            }
        });

        ibDn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdjustOdo(-0.01);
                UpdateOdoView();
            }
        });

        ibDn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdjustOdo(-0.001);
                UpdateOdoView();
            }
        });

        //  Use this button to capture the data point for the Delta value
        textViewSplit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                odometer1inMetersSplit = ActivityMain.gOdometerInMeters;
                UpdateOdoView();
            }
        });

        //  Use this button to Zero out the odometer reading
        buttonZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.gOdometerInMeters = 0.0f;
                UpdateOdoView();
            }
        });

        //  Use this button to toggle Park mode, where the odo stops counting
        buttonPark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( 0 == flagParkMode ) {
                    buttonPark.setBackgroundColor(getResources().getColor(R.color.ledred));
                    flagParkMode = 1;
                } else {
                    buttonPark.setBackgroundResource(R.drawable.button_blue);
                    flagParkMode = 0;
                }
            }
        });

        //  Use this button to toggle Reverse mode, where the odo counts down
        buttonReverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( 0 == flagReverseMode ) {
                    buttonReverse.setBackgroundColor(getResources().getColor(R.color.ledred));
                    flagReverseMode = 1;
                } else {
                    buttonReverse.setBackgroundResource(R.drawable.button_blue);
                    flagReverseMode = 0;
                }
            }
        });

        // Use this to turn on/off dimming of thousands display
        textViewD5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( 0 == flagDimThousandthsMode ) {  // if string is  .xxx then dim the x to fade it
                    textViewD5.setTextColor(getResources().getColor(R.color.ledgreenfaded));
                    flagDimThousandthsMode =1;
                } else { // else  then brighten up the x
                    textViewD5.setTextColor(getResources().getColor(R.color.ledgreen));
                    flagDimThousandthsMode = 0;
                }

                UpdateOdoView();
            }

        });


        // Use this to turn on/off dimming of hundredths display
        textViewD4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( 0 == flagDimHundredthsMode ) {  // if string is  .xxx then dim the x to fade it
                    textViewD4.setTextColor(getResources().getColor(R.color.ledgreenfaded));
                    textViewD5.setTextColor(getResources().getColor(R.color.ledgreenfaded));
                    flagDimHundredthsMode =1;
                } else { // else  then brighten up the x
                    textViewD4.setTextColor(getResources().getColor(R.color.ledgreen));
                    textViewD5.setTextColor(getResources().getColor(0 == flagDimThousandthsMode ? R.color.ledgreen : R.color.ledgreenfaded));
                    flagDimHundredthsMode = 0;
                }

                UpdateOdoView();
            }

        });



            // ***** Do we have here any location access permissions
        Log.d(TAG, "Check Permissions");
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
        Log.d(TAG, "0");
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                Log.d(TAG, "should show");
                ActivityCompat.requestPermissions
                        (this,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                123459);
            } else {
                // No explanation needed, we can request the permission.
                Log.d(TAG, "no need to show");
                ActivityCompat.requestPermissions
                        (this,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                123459);
            }
        } else {
            Log.d(TAG, "other");
            // Permission has already been granted
        }

        Log.d(TAG, "ODO: set up broadcast filters");
        filter = new IntentFilter("com.selsavex.odometer.NEW_LOCATION");
        receiver = new MyReceiver();

        locationA.setLatitude(0);
        locationA.setLongitude(0);

        Log.d(TAG, "Odometer: <<<onCreate");
    } // end of onCreate

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 123459: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "1");
                } else {
                    Log.d(TAG, "2");
                }
                return;

            }
        }
    }

    // ************ Utility Methods ****************
    void AdjustOdo (double adjustmentAmount) {
        // Caller gives number in "current measure" (mile or km) so we convert to meters for discreet storage here based on the passed in amount
        ActivityMain.gOdometerInMeters = (float)(ActivityMain.gOdometerInMeters + ( 1000.0f * (adjustmentAmount / measuringConversion)));
        if ( ActivityMain.gOdometerInMeters < 0.0f) {  // Do not allow less than zero to prevent weird occurances
            ActivityMain.gOdometerInMeters = 0.0f;
        }
    }


    void UpdateOdoView () {

        // ****** Set main Odo reading

        float meters = ActivityMain.gOdometerInMeters;

        float odoReading  = meters / 1000.0f * (float) measuringConversion;
        String odoString = String.format("%6.03f", odoReading);
        // From 100 up the digits before the last two roll over, as on a two-digit odometer.
        odoString = odoString.substring(odoString.length() - 6);

        Log.d(TAG, odoString);
        textViewD1.setText(odoString.substring(0, 1));
        textViewD2.setText(odoString.substring(1, 2));
        textViewD3.setText(odoString.substring(3, 4));
        textViewD4.setText(odoString.substring(4, 5));
        textViewD5.setText(odoString.substring(5, 6));


        // *********** Set DELTA Reading

        odometer1inMetersDelta = ActivityMain.gOdometerInMeters - odometer1inMetersSplit;

        String stringFormatter;
        if ( 1==flagDimHundredthsMode) {
            stringFormatter = "%4.01f";
        } else if ( 1==flagDimThousandthsMode ) {
            stringFormatter = "%5.02f";
        } else {
            stringFormatter = "%6.03f";
        }


        String newDelta = String.format(stringFormatter, (odometer1inMetersDelta / 1000.0) * measuringConversion);
        textViewDelta.setText(newDelta);

        // *********** Set SPLIT Reading
        String split = String.format(stringFormatter, (odometer1inMetersSplit / 1000.0) * measuringConversion);
        textViewSplit.setText(split);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ScaleClockFonts();

        registerReceiver(receiver, filter);
        ActivityMain.gOdometerInMeters = UtilitiesMisc.settingsGetStoredOdo(this);

        if (UtilitiesMisc.settingsGetMeasurementUnit(this).contentEquals("mile") ) {
            measuringConversion =  MEASURING_CONVERSION_FOR_MILES;
        } else {
            measuringConversion = MEASURING_CONVERSION_FOR_KILOMETERS;
        }
        UpdateOdoView();
    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);

        UtilitiesMisc.settingsRecordOdo(ActivityOdometer.this, ActivityMain.gOdometerInMeters);

    }

    // This procedure will set the size of the clock day/hour/min fields based on the width of the field
    private void ScaleClockFonts() {

        final TextView SingleDigitView = findViewById(R.id.d1); //get a reference to a global View

        ViewTreeObserver vto = SingleDigitView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                Log.d(TAG, "onGlobalLayout>>>");
                int width = SingleDigitView.getWidth();
                int height = SingleDigitView.getHeight();

                Log.d(TAG, "width: " + width);
                Log.d(TAG, "height: " + height);

                int heightToUse = (int) (width * 1.9);
                textViewD1.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightToUse);
                textViewD2.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightToUse);
                textViewD3.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightToUse);
                textViewD4.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightToUse);
                textViewD5.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightToUse);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    SingleDigitView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    SingleDigitView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                Log.d(TAG, "onGlobalLayout<<<");
            }
        });



        final TextView SplitView = findViewById(R.id.textViewSplit); //get a reference to a global View

        // Do the split one
        vto = SingleDigitView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                Log.d(TAG, "onGlobalLayout>>>");
                int width = SplitView.getWidth();
                int height = SplitView.getHeight();

                Log.d(TAG, "width: " + width);
                Log.d(TAG, "height: " + height);

                int heightToUse = (int) ((width / 4) * 1.3);
                SplitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightToUse);
                textViewDelta.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightToUse);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    SplitView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    SplitView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                Log.d(TAG, "onGlobalLayout<<<");
            }
        });


    }


    //***** GPS Stuff ****
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Odo MyReceiver");

            double Lat = intent.getExtras().getDouble("Lat");
            double Lon = intent.getExtras().getDouble("Lon");

            // Hack to make sure A has something legal when started
            if ((0 == locationA.getLatitude()) &&
                    (0 == locationA.getLongitude())) {
                locationA.setLatitude(Lat);
                locationA.setLongitude(Lon);
                locationB.setLatitude(Lat);
                locationB.setLongitude(Lon);
            }
            // Set the new location into B
            locationB.setLatitude(Lat);
            locationB.setLongitude(Lon);

            // Calc Delta
            double newDelta = locationA.distanceTo(locationB);

            // Keep the new location in A for the next delta
            locationA.setLatitude(Lat);
            locationA.setLongitude(Lon);

            // if PARK, ignore new value, else keep track
            if ( 0 == flagParkMode ) {
                if ( 0 == flagReverseMode ) {
                    ActivityMain.gOdometerInMeters += newDelta;
                } else {
                    ActivityMain.gOdometerInMeters -= newDelta;
                    if ( ActivityMain.gOdometerInMeters < 0.0f) {  // as in AdjustOdo, never below zero
                        ActivityMain.gOdometerInMeters = 0.0f;
                    }
                }
            }

            Log.d(TAG,String.format("%.02f",newDelta));
            UpdateOdoView();

        }
    }

} // end of class ActivityOdometer
