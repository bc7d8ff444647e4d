/*
 * Runs an odometer screen that turns GPS fixes into distance and shows route instructions
 * ("tulips") against it. Fixes arrive as NEW_LOCATION broadcasts in the inner receiver, which adds
 * the distance between consecutive fixes to the shared meter count in ActivityMain and then calls
 * UpdateOdoView. UpdateOdoView converts meters to kilometers or miles, splits the reading across
 * digit views and a bar for the hundredths, and queries the tulip database for the upcoming,
 * following and prior tulips in the current section, speaking warnings as the upcoming one nears.
 * onResume loads the stored count and unit, measures views before the bar can draw, and registers
 * the receiver; onPause reverses this and stores the count.
 */
package com.selsavex.odometer;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityOdoRoute extends Activity {
    static final String TAG = "O-Odo";
    TextView textViewD1, textViewD2, textViewD3, textViewP, textViewTulipDelta, textViewTulipTarget;
    ImageView imageViewTulipCurrent, imageViewTulipNext, imageViewTulipPrevious;
    Button buttonZero;
    ImageButton ibUp;
    ImageButton ibDn;
    ImageView barView;
    Paint paintForBar;
    /**
     * Pixel size of the bar ImageView, filled in by MeasureBar after layout; prepGraphics sizes
     * its bitmap from these, so it must not run before that layout pass.
     */
    int viewWidth, viewHeight;
    /**
     * When 0, the receiver adds each fix-to-fix distance to the odometer; any other value makes it
     * subtract instead.
     */
    int flagReverseMode = 0;
    /**
     * Any nonzero value stops the receiver from changing the odometer, though the display is still
     * refreshed on each fix.
     */
    int flagParkMode = 0;
    /**
     * Built in InitTextToSpeech, shut down in onPause, and rebuilt whenever a speak call reports
     * ERROR.
     */
    TextToSpeech textToSpeechObject;
    /**
     * Holds the previous fix. A latitude and longitude of exactly 0,0 means no fix has been seen
     * yet, so the first real fix is copied into both points and adds no distance.
     */
    Location locationA = new Location("point A");
    /**
     * Holds the newest fix; the distance from locationA to this point is what gets added per
     * broadcast.
     */
    Location locationB = new Location("point B");
    TextView tvCurrentDescription, tvNextDescription, tvLastDescription, tvLastDelta, tvNextDelta;

    /**
     * Factors that turn kilometers into display units: 1.0 keeps kilometers, 0.621371 gives miles.
     * Meters are divided by 1000 and then multiplied by one of these.
     */
    static final double MEASURING_CONVERSION_FOR_KILOMETERS=1.0;
    static final double MEASURING_CONVERSION_FOR_MILES=0.621371;
    /**
     * Static, so the unit chosen in onResume is shared by every instance and is still in place
     * when a new instance's onCreate first draws.
     */
    static double measuringConversion = MEASURING_CONVERSION_FOR_KILOMETERS;

    /**
     * Name of the tulip the voice warnings were last armed for; a different name re-arms both
     * warnings below.
     */
    String strLastTulip = "";
    /**
     * Set once the far warning (within 0.2 units) has been spoken for the current tulip; the near
     * warning sets it too, so a far warning never follows a near one.
     */
    boolean boolFlagVerbalWarningMileageOneCrossed = true;
    /**
     * Set once the near warning (within 0.06 units) has been spoken for the current tulip.
     */
    boolean boolFlagVerbalWarningMileageTwoCrossed = true;

    TextView tvTulipNumberPrevious, tvTulipNumberCurrent, tvTulipNumberNext;

    IntentFilter filter;
    MyReceiver receiver;

    /**
     * Becomes 1 after prepGraphics has built the bitmap and paint; until then drawPrecisionBar
     * only logs and returns.
     */
    int flagGraphicsPrepped = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_odo_route);

        Log.d(TAG,"Odometer: >>>onCreate");

        // Keeps the display lit for as long as this screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        textViewD1 = findViewById(R.id.d1);
        textViewD2 = findViewById(R.id.d2);
        textViewD3 = findViewById(R.id.d3);
        textViewP  = findViewById(R.id.dp);
        textViewTulipDelta  = findViewById(R.id.textViewTulipDelta);
        textViewTulipTarget  = findViewById(R.id.textViewTulipTarget);
        imageViewTulipCurrent = findViewById(R.id.imageViewTulip);
        imageViewTulipPrevious = findViewById(R.id.imageViewTulipLast);
        imageViewTulipNext = findViewById(R.id.imageViewTulipNext);
        buttonZero = findViewById(R.id.buttonZero);
        tvTulipNumberPrevious = findViewById(R.id.tvTulipNumberPrevious);
        tvTulipNumberCurrent = findViewById(R.id.tvTulipNumberCurrent);
        tvTulipNumberNext = findViewById(R.id.tvTulipNumberNext);
        tvNextDelta = findViewById(R.id.tvNextDelta);
        tvLastDelta = findViewById(R.id.tvLastDelta);
        tvNextDescription = findViewById(R.id.tvNextDescription);
        tvCurrentDescription = findViewById(R.id.tvCurrentDescription);
        tvLastDescription = findViewById(R.id.tvLastDescription);
        ibUp = findViewById(R.id.up);
        ibDn = findViewById(R.id.dn);

        // set colors
        textViewD1.setTextColor(getResources().getColor(R.color.ledgreen));
        textViewD2.setTextColor(getResources().getColor(R.color.ledgreen));
        textViewD3.setTextColor(getResources().getColor(R.color.ledgreen));
        textViewP.setTextColor(getResources().getColor(R.color.ledgreen));
        textViewTulipDelta.setTextColor(getResources().getColor(R.color.ledgreen));
        textViewTulipTarget.setTextColor(getResources().getColor(R.color.ledgreen));
        tvNextDelta.setTextColor(getResources().getColor(R.color.ledgreen));
        tvLastDelta.setTextColor(getResources().getColor(R.color.ledgreen));

        // set font
        Typeface font = Typeface.createFromAsset( getAssets(), "lcd2.ttf" );
        textViewD1.setTypeface(font);
        textViewD2.setTypeface(font);
        textViewD3.setTypeface(font);
        textViewP.setTypeface(font);
        tvNextDelta.setTypeface(font);
        tvLastDelta.setTypeface(font);
        textViewTulipDelta.setTypeface(font);
        textViewTulipTarget.setTypeface(font);

        // This first draw uses whatever unit measuringConversion already holds; the precision bar
        // stays blank here because the graphics are not prepared until MeasureBar's layout
        // callback runs.
        UpdateOdoView();

        // if the user hasn't been advised about the fact this is for navigation only, advise
        if (true ==UtilitiesMisc.checkFirstTimeOnThisScreen(ActivityOdoRoute.this)) {
            UtilitiesMisc.showInstructionalDialog(ActivityOdoRoute.this,"Important!","This screen is meant for navigation and transits and is not for actually racing on stage.");
        }
        // The up and down buttons move the odometer by 0.1 of the displayed unit and redraw at
        // once, without waiting for the next GPS fix.
        ibUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdjustOdo(0.1);
                UpdateOdoView();
            }
        });

        ibDn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdjustOdo(-0.1);
                UpdateOdoView();
            }
        });

        // Opens ActivitySetSection. The odometer here is reset only indirectly, through the stored
        // value that onResume reloads when this screen returns.
        buttonZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), ActivitySetSection.class);
                startActivity(intent);
            }
        });



        // This are used to clock the meter: an intent filter looks for something interesting on the bus
        // and a broadcast receiver does something when the intent event is detected.
        Log.d(TAG, "ODO: set up broadcast filters");
        // Only the filter and receiver are built here; onResume registers them and onPause
        // unregisters them, so fixes are counted only while the screen is in the foreground.
        filter = new IntentFilter("com.selsavex.odometer.NEW_LOCATION");
        receiver = new MyReceiver();

        // Starts locationA at the 0,0 value the receiver reads as "no fix yet".
        locationA.setLatitude(0.0);
        locationA.setLongitude(0.0);

        // An empty string only initialises the engine; onInit speaks nothing when it is given
        // empty text.
        InitTextToSpeech("");

        Log.d(TAG,"Odometer: <<<onCreate");
    }

    // ====================================================================================
    // Init the text to speech stuff
    // ====================================================================================
    private void InitTextToSpeech(final String strSayThis){

        // The engine starts asynchronously, so any text to say is captured and spoken from onInit
        // once the engine reports SUCCESS, with QUEUE_FLUSH dropping anything queued before it.
        Log.d("O-Odo", "Initing TextToSpeech");

        textToSpeechObject = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                if(status == TextToSpeech.SUCCESS) {
                    // Check if text to speech is supported in English
                    int statusOnEnglish = textToSpeechObject.isLanguageAvailable(Locale.US);
                    if ((statusOnEnglish == TextToSpeech.LANG_MISSING_DATA)
                            || (statusOnEnglish == TextToSpeech.LANG_NOT_SUPPORTED)) {
                        FirebaseCrash.log("No English");
                        Log.e("O-Odo", "No english");
                    } else {
                        Log.v("O-Odo", "TTS enabled");
                        // Activate and set English
                        int ttsLanguage = textToSpeechObject.setLanguage(Locale.US);
                        // The result of setLanguage is only logged; the method goes on to speak
                        // regardless.
                        switch (ttsLanguage) {
                            case (TextToSpeech.LANG_MISSING_DATA):
                                Log.d("TTS", "error: LANG_MISSING_DATA");
                                break;
                            case (TextToSpeech.LANG_NOT_SUPPORTED):
                                Log.d("TTS","error: LANG_NOT_SUPPORTED");
                                break;
                        }
                        // to get here is to try it!
                        if (strSayThis.length()>0) {
                            textToSpeechObject.speak(strSayThis, TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                } else {
                    Log.d("O-Odo", "TTS failed");
                }
            }
        });
    }
  

    // ====================================================================================
    // This method provides an utc-formatted datetime timestamp as a string
    // including month, day, year, hour, min, sec, msec, time zone
    // ====================================================================================
    public static String GetUTCdatetimeAsString()
    {
        // Formats the current instant in UTC using DATEFORMAT (year, month, day, 24-hour time,
        // milliseconds) and appends " UTC". The pattern is written without an explicit locale, so
        // the default locale is used.
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTime = sdf.format(new Date())+" UTC";
        return utcTime;
    }

    /**
     * Returns the default zone's short display name, choosing the daylight-saving form when that
     * zone is in daylight time right now.
     */
    public static String GetCurrentTimeZoneAsString()
    {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        String retVal = tz.getDisplayName(tz.inDaylightTime(now), TimeZone.SHORT);
        return retVal;
    }

    /**
     * Same pattern as the UTC version, but in the device's default zone and with no zone suffix.
     */
    public static String GetCurrentLocalTimeAsString()
    {
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
        String retVal = sdf.format(new Date());
        return retVal;
    }
    /**
     * Static field shared by the three formatters above.
     */
    static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Takes an amount in display units and converts it to meters by dividing by the unit factor
     * and multiplying by 1000. For example, 0.1 in miles becomes 0.1 / 0.621371 × 1000 ≈ 160.9 m,
     * while 0.1 in kilometers becomes 100 m.
     */
    void AdjustOdo(double adjustmentAmount){
        ActivityMain.gOdometerInMeters  += (1000 * (adjustmentAmount / measuringConversion));
        // Lowering the count by hand never takes it below zero.
        if (ActivityMain.gOdometerInMeters<0.0F) {
            ActivityMain.gOdometerInMeters = 0.0F;
        }
    }

    /**
     * Redraws the whole screen from ActivityMain's meter count. It runs on each GPS broadcast, on
     * each button press, and in onCreate and onResume. It opens the tulip database, runs up to
     * three queries (current, next and prior tulip), and closes the database again before
     * returning.
     */
    void UpdateOdoView() {

        // Show the overall
        float mileage = ActivityMain.gOdometerInMeters / 1000.0F * (float) measuringConversion;
        // Width 6 with three decimals puts tens at index 0, units at 1, the separator at 2, tenths
        // at 3 and hundredths at 4. For example, 12.345 gives "12.345" and 1.234 gives " 1.234"
        // with a leading space for the tens digit. From 100 up the digits before the last two
        // roll over, so 123.456 shows as "23.456".
        String newOverall = String.format("%6.03f",mileage);
        newOverall = newOverall.substring(newOverall.length() - 6);
        Log.d("O-Odo", newOverall);
        // The tens, units and tenths digits each go to their own view, and the hundredths digit
        // drives the bar. For example, "12.345" shows 1, 2 and 3, and the bar is drawn for 4.
        textViewD1.setText(newOverall.substring(0,1));
        textViewD2.setText(newOverall.substring(1,2));
        textViewD3.setText(newOverall.substring(3,4));
        drawPrecisionBar(Integer.parseInt(newOverall.substring(4,5)));

                /*

         Update the tulip data

         */

        DatabaseTulips myDatabaseTulips = new DatabaseTulips(this);
        myDatabaseTulips.open();
        String strTulipNumber;
        String strTulipTargetMileage;
        String strTulipDelta;
        String strDescription;
        float floatTulipTargetMileage = 0.0F;
        // this matrix makes it easier to see the tulips against a dark background
        float[] NEGATIVE = {
                -1.0f, 0, 0, 0, 255, // red
                0, -1.0f, 0, 0, 255, // green
                0, 0, -1.0f, 0, 255, // blue
                0, 0, 0, 1.0f, 0     // alpha, unchanged
        };
        // Stays 9999 when no tulip lies ahead; getTulipAfterNumber then receives that value.
        int id = 9999;

        // get information about the tulip following the current mileage
        Cursor c = myDatabaseTulips.getTulipAfterMileage(mileage, ActivityMain.gCurrentSectionNumber);
        // The cursor columns this method reads are 0 = tulip number, 1 = target mileage, 3 = tulip
        // name and 4 = description.
        if (c.moveToFirst()) {
            String strNameOfThisTulip = c.getString(3);
            id = c.getInt(0);
            strTulipNumber = String.valueOf(id);
            floatTulipTargetMileage = c.getFloat(1);
            strTulipTargetMileage = String.format("%4.01f",floatTulipTargetMileage);
            // Remaining distance to the upcoming tulip in display units. It goes negative if the
            // query ever returns a tulip behind the current mileage.
            float tulipMileagaDelta = floatTulipTargetMileage - mileage;
            strTulipDelta = String.format("%4.01f",tulipMileagaDelta);
            strDescription = c.getString(4);

            // place the crosshairs for the attention tulip...
            String strTulipImageName = strNameOfThisTulip;
            // Maps the tulip name to a drawable name, since resource names must be lowercase and
            // cannot contain hyphens. For example, "L-90" becomes "imgl_90".
            strTulipImageName = strTulipImageName.replace('-', '_');
            strTulipImageName = "img"+strTulipImageName.toLowerCase();
            Log.v("O-Odo","tulip: " + strTulipImageName);
            Drawable myImage;
            // getIdentifier returns 0 when no drawable has that name, and getDrawable then throws,
            // so each tulip name in the database needs a matching img drawable.
            int drawableResourceId = this.getResources().getIdentifier(strTulipImageName, "drawable", this.getPackageName());
            // use the theme-aware method where available
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                myImage = getResources().getDrawable(drawableResourceId, getApplicationContext().getTheme());
            } else {
                myImage = getResources().getDrawable(drawableResourceId);
            }
            // make white on dark!
            myImage.setColorFilter(new ColorMatrixColorFilter(NEGATIVE));

            // The NEGATIVE matrix applied just before this line computes 255 − value for each of
            // red, green and blue, which turns dark lines on white into light lines on the black
            // background. Alpha is left unchanged.
            imageViewTulipCurrent.setImageDrawable(myImage);

            // update the target value
            textViewTulipTarget.setText(strTulipTargetMileage);

            // update the delta value
            textViewTulipDelta.setText(strTulipDelta);

            // update the THIS tulip number
            tvTulipNumberCurrent.setText(strTulipNumber);

            // update the THIS tulip description
            tvCurrentDescription.setText(strDescription);

            // **************************************************************************
            //
            //   Warn based on overall mileage
            //
            // **************************************************************************
            String strSpokenDescription = strDescription;
            // The longest run of "!" is replaced first so that "!!!" is not split into "!!" plus
            // "!". For example, "Bump !!" becomes "Bump  double caution ".
            strSpokenDescription = strSpokenDescription.replace("!!!", " triple caution ");
            strSpokenDescription = strSpokenDescription.replace("!!", " double caution ");
            strSpokenDescription = strSpokenDescription.replace("!", " caution ");
            Log.v("O-Odo", "voice settings enabled " + String.valueOf(UtilitiesMisc.getSettingsBoolean(this, "appSettingVoiceEnabled")));
            // No tracking of warning state happens while voice is off, so turning voice on partway
            // to a tulip can still trigger a warning that is already due.
            if (true == UtilitiesMisc.getSettingsBoolean(ActivityOdoRoute.this, "appSettingVoiceEnabled")) {
                // A placeholder that is not TextToSpeech.ERROR, so the ERROR check below fires
                // only when a speak call in this pass actually failed.
                int errorCode = -789;
                String strSayThis = "";
                // the tulip has changed
                if (!strNameOfThisTulip.equals(strLastTulip)) {
                    // Tulips are told apart by name, so both warnings re-arm only when the
                    // upcoming tulip's name differs from the last one seen.
                    boolFlagVerbalWarningMileageOneCrossed = false;
                    boolFlagVerbalWarningMileageTwoCrossed = false;
                    strLastTulip = strNameOfThisTulip;
                }
                // say it is coming
                if (((boolFlagVerbalWarningMileageTwoCrossed == false) && (0.0601F > tulipMileagaDelta))) {
                    // The near check runs before the far one and sets both flags, so a jump
                    // straight inside 0.06 produces only the short warning (name and optional
                    // notes) and skips the far one.
                    boolFlagVerbalWarningMileageOneCrossed = true;
                    boolFlagVerbalWarningMileageTwoCrossed = true;
                    if (null != textToSpeechObject) {
                        strSayThis = UtilitiesTulipText.GetSpokenTextForTulip(strNameOfThisTulip);
                        if (true == UtilitiesMisc.getSettingsBoolean(ActivityOdoRoute.this, "appSettingTulipNotesEnabled")) {
                            strSayThis = strSayThis + " " + strSpokenDescription;
                        }
                        // QUEUE_ADD lets this warning play after anything still being spoken
                        // instead of cutting it off.
                        errorCode = textToSpeechObject.speak(strSayThis, TextToSpeech.QUEUE_ADD, null);
                    }
                }
                // if the warning one mark passed, say distance and note
                if ((boolFlagVerbalWarningMileageOneCrossed == false) && (0.2001F > tulipMileagaDelta)) {
                    // The far warning also speaks the remaining distance in its one-decimal form.
                    // For example, a delta of 0.18 is spoken as "… in  0.2".
                    boolFlagVerbalWarningMileageOneCrossed = true;
                    if (null != textToSpeechObject) {
                        strSayThis = UtilitiesTulipText.GetSpokenTextForTulip(strNameOfThisTulip);
                        // speak remaining
                        strSayThis = strSayThis + " in " + strTulipDelta;
                        if (true == UtilitiesMisc.getSettingsBoolean(ActivityOdoRoute.this, "appSettingTulipNotesEnabled")) {
                            strSayThis = strSayThis + " " + strSpokenDescription;
                        }
                        errorCode = textToSpeechObject.speak(strSayThis, TextToSpeech.QUEUE_ADD, null);
                    }

                    Log.e("O-Odo", "fade");
                    ConstraintLayout backgroundID;
                    backgroundID= findViewById(R.id.backgroundID);

                    // Flashes the screen background from opaque red to opaque black over 1500 ms,
                    // together with the far warning.
                    ObjectAnimator colorFade = ObjectAnimator.ofObject(backgroundID, "backgroundColor", new ArgbEvaluator(), 0xFFFF0000,  0xFF000000);
                    colorFade.setDuration(1500);
                    colorFade.start();
                }
                // Only the last speak call in this pass is checked. On ERROR, the engine is
                // rebuilt and asked to say the same text as soon as it initialises.
                if (TextToSpeech.ERROR == errorCode) {
                    Log.d("O-Odo", "TextToSpeech barfed");
                    InitTextToSpeech(strSayThis);
                }
            }
        } // moveToFirst
        else {
            // With no tulip ahead, the current slot is blanked but the target text keeps its last
            // value.
            Log.v("O-Odo", "Erase ");
            Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
            imageViewTulipCurrent.setImageDrawable(transparentDrawable);
            textViewTulipDelta.setText("");
            tvTulipNumberCurrent.setText("");
            tvCurrentDescription.setText("");
        }
        // --------------------------------------------------------------------------------------------------
        // now show the NEXT tulip
        // --------------------------------------------------------------------------------------------------
        c.close();
        // Looks up the tulip that follows the current one by number, in the same section.
        c = myDatabaseTulips.getTulipAfterNumber(id, ActivityMain.gCurrentSectionNumber);
        if (c.moveToFirst()) {
            Log.v("O-Odo","valid");
            // update the number
            strTulipNumber = String.valueOf(c.getInt(0));
            // calculate the delta
            float floatTulipDelta = c.getFloat(1) - floatTulipTargetMileage;
            // The next delta is the gap between the two tulips, not the distance from the vehicle.
            // For example, current 12.3 and next 13.1 show " 0.8". With no current tulip the base
            // stays 0, so the next tulip's own mileage is shown.
            floatTulipTargetMileage = c.getFloat(1);
            strDescription = c.getString(4);
            // update all the variable strings
            strTulipTargetMileage = String.format("%4.01f",floatTulipTargetMileage);
            strTulipDelta = String.format("%4.01f",floatTulipTargetMileage - mileage);
            String strTulipImageName = c.getString(3);
            strTulipImageName = strTulipImageName.replace('-', '_');
            strTulipImageName = "img"+strTulipImageName.toLowerCase();
            Log.v("O-Odo","tulip: " + strTulipImageName);
            // place the crosshairs for the next tulip
            Drawable myImage;
            int drawableResourceId = this.getResources().getIdentifier(strTulipImageName, "drawable", this.getPackageName());
            // use the theme-aware method where available
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                myImage = getResources().getDrawable(drawableResourceId, getApplicationContext().getTheme());
            } else {
                myImage = getResources().getDrawable(drawableResourceId);
            }
            myImage.setColorFilter(new ColorMatrixColorFilter(NEGATIVE));
            imageViewTulipNext.setImageDrawable(myImage);
            tvTulipNumberNext.setText(strTulipNumber);
            // Only the number, image, gap and description of the next tulip are displayed.
            tvNextDelta.setText(String.format("%4.01f",floatTulipDelta));
            tvNextDescription.setText(strDescription);
        } else {
            Log.v("O-Odo","Erase ");
            Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
            imageViewTulipNext.setImageDrawable(transparentDrawable);
            // update the NEXT tulip number
            tvTulipNumberNext.setText("");
            tvNextDelta.setText("");
            tvNextDescription.setText("");
        }

        // --------------------------------------------------------------------------------------------------
        // now show the PRIOR tulip
        // --------------------------------------------------------------------------------------------------
        if (0.0 < mileage) {
            // Each query's cursor is closed before c is reused. At a mileage of zero or below, no
            // prior query is made and the "next" cursor is the one closed at the end.
            c.close();
            // Asks for the closest tulip before the current mileage, and then reads the cursor
            // without calling moveToFirst.
            c = myDatabaseTulips.getTulipPriorToMileage(mileage,ActivityMain.gCurrentSectionNumber);
            if (c.getCount() != 0) {
                // update the target value
                floatTulipTargetMileage = c.getFloat(1);
                // update everything else
                strTulipNumber = String.valueOf(c.getInt(0));
                strDescription = c.getString(4);
                String strTulipImageName = c.getString(3);
                strTulipImageName = strTulipImageName.replace('-', '_');
                strTulipImageName = "img" + strTulipImageName.toLowerCase();
                Log.v("O-Odo", "tulip: " + strTulipImageName);
                // place the crosshairs for the previous tulip
                tvTulipNumberPrevious.setText(strTulipNumber);
                Drawable myImage;
                int drawableResourceId = this.getResources().getIdentifier(strTulipImageName, "drawable", this.getPackageName());
                // use the theme-aware method where available
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    myImage = getResources().getDrawable(drawableResourceId, getApplicationContext().getTheme());
                } else {
                    myImage = getResources().getDrawable(drawableResourceId);
                }
                myImage.setColorFilter(new ColorMatrixColorFilter(NEGATIVE));
                imageViewTulipPrevious.setImageDrawable(myImage);
                // Shows target − mileage, which is negative for a tulip already passed. For
                // example, a tulip at 12.3 seen from 12.5 shows "-0.2".
                tvLastDelta.setText(String.format("%4.01f", -(mileage - floatTulipTargetMileage)));
                tvLastDescription.setText(strDescription);
            } else {
                Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
                imageViewTulipPrevious.setImageDrawable(transparentDrawable);
                // update the THAT tulip number
                tvTulipNumberPrevious.setText("");
                tvLastDelta.setText("");
                tvLastDescription.setText("");
            }
        } else {
            Log.v("O-Odo","Erase ");
            Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
            imageViewTulipPrevious.setImageDrawable(transparentDrawable);
            // update the THAT tulip number
            tvTulipNumberPrevious.setText("");
            tvLastDelta.setText("");
            tvLastDescription.setText("");
        }
        // Closes whichever cursor c holds last, then the database opened at the start of this
        // method.
        c.close();
        myDatabaseTulips.close();
    }
    // --------------------------------------------------------------------------------------------------
    // resume
    // --------------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        // The order here matters: listeners are added first, the stored count and unit are loaded
        // before the redraw that uses them, and only then is the receiver allowed to deliver
        // fixes.
        super.onResume();

        // Each call adds new one-shot layout listeners; they size text after the next layout pass.
        ScaleClockFonts();

        // pull odometer data from shared prefs
        ActivityMain.gOdometerInMeters = UtilitiesMisc.settingsGetStoredOdo(this);

        // get last measuring conversion
        if (UtilitiesMisc.settingsGetMeasurementUnit(this).contentEquals("mile")) {
            // Any stored unit other than "mile" falls back to kilometers.
            measuringConversion = MEASURING_CONVERSION_FOR_MILES;
        }  else {
            measuringConversion = MEASURING_CONVERSION_FOR_KILOMETERS;
        }
        // make sure the display is up to date
        UpdateOdoView();
        // attempt to set drawing context
        MeasureBar();

        // Uses the filter and receiver built in onCreate; onPause unregisters them.
        this.registerReceiver(receiver, filter);
    }

    // --------------------------------------------------------------------------------------------------
    // pause
    // --------------------------------------------------------------------------------------------------

    @Override
    protected void onPause() {
        // Speech stops with the screen. Any later warning that gets an ERROR from speak rebuilds
        // the engine through the ERROR path in UpdateOdoView.
        if (textToSpeechObject != null) {
            textToSpeechObject.stop();
            textToSpeechObject.shutdown();
        }
        // Saving the count here means that onResume, in this instance or a new one, starts from
        // the last value.
        unregisterReceiver(receiver);
        // record the odometer in shared prefs
        UtilitiesMisc.settingsRecordOdo(this,ActivityMain.gOdometerInMeters);

        super.onPause();
    }

    // ====================================================================================
    // adjust the font sizes to the measured view heights
    // ====================================================================================
    private void ScaleClockFonts()
    {
        // scale the clock digits
        final TextView tvScale1 = findViewById(R.id.d1);
        ViewTreeObserver vto1 = tvScale1.getViewTreeObserver();
        vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // Sets the text size in pixels to the view's measured height so the digits fill
                // their boxes. Each listener removes itself after its first callback, so it runs
                // once per registration.
                int height = tvScale1.getHeight();

                textViewD1.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
                textViewD2.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
                textViewD3.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // removeOnGlobalLayoutListener exists from API 16; older devices use the
                    // deprecated removeGlobalOnLayoutListener, which does the same thing.
                    tvScale1.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                } else {
                    tvScale1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            }
        });

        // scale the tulip delta
        final TextView tvScale2 = findViewById(R.id.textViewTulipDelta);
        ViewTreeObserver vto2 = tvScale2.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                int  height = tvScale2.getHeight();
                // The tulip delta gets 80% of its height. For example, a 100 px tall view gets 80
                // px text.
                int  scaledHeight = (int) (height *0.8);
                Log.v("O-Odo","height:" + String.valueOf(height));
                Log.v("O-Odo","scaledHeight:" + String.valueOf(scaledHeight));

                tvScale2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledHeight);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tvScale2.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                } else {
                    tvScale2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            }
        });

        // scale the tulip target
        final TextView tvScale3 = findViewById(R.id.textViewTulipTarget);
        ViewTreeObserver vto3 = tvScale3.getViewTreeObserver();
        vto3.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                int  height = tvScale3.getHeight();

                tvScale3.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tvScale2.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                } else {
                    tvScale2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            }
        });

        // scale the next delta
        final TextView tvScale4 = findViewById(R.id.tvNextDelta);
        ViewTreeObserver vto4 = tvScale4.getViewTreeObserver();
        vto4.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                int  height = tvScale4.getHeight();

                tvScale4.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tvScale4.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                } else {
                    tvScale4.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            }
        });

        // scale the last delta
        final TextView tvScale5 = findViewById(R.id.tvLastDelta);
        ViewTreeObserver vto5 = tvScale5.getViewTreeObserver();
        vto5.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                int  height = tvScale5.getHeight();

                tvScale5.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tvScale5.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                } else {
                    tvScale5.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            }
        });

    }

    // ====================================================================================
    // get the graphical elements ready to go.
    // ====================================================================================
    Bitmap bitmapForBar;
    Canvas canvasForBar;

    /**
     * Builds an off-screen bitmap the exact size of the bar view and a canvas that draws into it.
     * It needs viewWidth and viewHeight from MeasureBar first, because createBitmap rejects a zero
     * size.
     */
    void prepGraphics() {
        barView = findViewById(R.id.ivBar9);
        //  record the graphics rendering context based on the size of the imageview
        bitmapForBar = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        // Starts transparent; the first drawPrecisionBar call paints it black.
        bitmapForBar.eraseColor(Color.TRANSPARENT);
        canvasForBar = new Canvas(bitmapForBar);
        barView.setImageBitmap(bitmapForBar);
        // create brushes
        paintForBar = new Paint();
        paintForBar.setAntiAlias(false);
        paintForBar.setColor(Color.parseColor("#800efb19"));
        paintForBar.setStyle(Paint.Style.FILL);
        paintForBar.setStrokeWidth(4);
        // Lets drawPrecisionBar start drawing. The flag stays 1 from then on, and later calls to
        // prepGraphics replace the bitmap and canvas.
        flagGraphicsPrepped = 1;
    }

    /**
     * Fills the bar from the bottom in proportion to a digit from 0 to 9. The caller passes the
     * hundredths digit of the reading.
     */
    void drawPrecisionBar(int zeroToNine){
        if (1 == flagGraphicsPrepped) {
            // clear the bitmap by drawing a filled black rectangle over it
            paintForBar.setColor(Color.rgb(0, 0, 0));
            // Painting the whole bitmap black first removes the previous bar; 0 leaves only this
            // black.
            canvasForBar.drawRect(0, 0, viewWidth, viewHeight, paintForBar);
            Log.v(TAG,">>>drawPrecisionBars: " + String.valueOf(zeroToNine));
            // 9 fills the whole area, stopping one pixel short of the right and bottom edges.
            if (9 == zeroToNine) {
                paintForBar.setColor(Color.parseColor("#800efb19"));
                canvasForBar.drawRect(0,0, viewWidth-1, viewHeight-1, paintForBar);
                Log.d(TAG,">>>Full bar ");
            } else if (zeroToNine > 0) {
                // For example, 4 gives 4 / 9 ≈ 0.444, so on a 90 px tall view the fill runs from y
                // = 50 down to the bottom.
                float percentage = zeroToNine / 9.0F;
                float pixels = percentage*viewHeight;
                Log.d(TAG,">>>part bar ");
                Log.d(TAG,">>>percentage " + percentage);
                // fill the rectangle with pixel count
                paintForBar.setStyle(Paint.Style.FILL);
                paintForBar.setColor(Color.parseColor("#800efb19"));
                canvasForBar.drawRect(0,viewHeight-pixels, viewWidth, viewHeight, paintForBar);

            }
            // readdress the image view that the bitmap to display
            barView.setImageBitmap(bitmapForBar);
            Log.v(TAG,"<<<drawPrecisionBars");

        } else {
            Log.v(TAG,"<<<drawPrecisionBars not ready yet");
        }
    }

    // ====================================================================================
    // measure the bar to be able to display it
    // ====================================================================================
    private void MeasureBar()
    {
        // intention here is to get the source of the bar in pixels to easy sizing....
        final ImageView TimeWrapperView = findViewById(R.id.ivBar9);
        // Waits for layout so that the bar view's width and height are real values instead of 0,
        // records them, and builds the graphics from them. The listener then removes itself.
        ViewTreeObserver vto = TimeWrapperView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                Log.d("O-Odo","onGlobalLayout>>>---------------------------------------");
                viewWidth  = TimeWrapperView.getWidth();
                viewHeight = TimeWrapperView.getHeight();
                Log.d("O-Odo","Height: " + viewHeight);

                prepGraphics();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    TimeWrapperView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    TimeWrapperView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                Log.d("O-Odo","onGlobalLayout<<<=======================================");
            }
        });
    }

    /**
     * Called for each NEW_LOCATION broadcast while registered. It reads Lat and Lon doubles from
     * the extras, adds or subtracts the distance in meters since the previous fix, and redraws the
     * screen.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG,">>>Odo MyReceiver");
            double Lat = intent.getExtras().getDouble("Lat");
            double Lon = intent.getExtras().getDouble("Lon");

            // For the first fix, both points are set to it, so the distance for that fix is 0 and
            // the odometer does not jump from 0,0.
            if ((0.0 == locationA.getLatitude()) && (0.0 == locationA.getLongitude())) {
                locationA.setLatitude(Lat);
                locationA.setLongitude(Lon);
                locationB.setLatitude(Lat);
                locationB.setLongitude(Lon);
            }
            locationB.setLatitude(Lat);
            locationB.setLongitude(Lon);
            // Location.distanceTo returns meters along the earth's surface, the same unit as the
            // odometer count.
            double newDelta = locationA.distanceTo(locationB);

            // The current fix becomes the base for the next broadcast. This happens even in park
            // mode, so distance covered while parked is never added later.
            locationA.setLatitude(Lat);
            locationA.setLongitude(Lon);

            if (flagParkMode==0) {
                if (0 == flagReverseMode) {
                    ActivityMain.gOdometerInMeters += newDelta;
                } else {
                    ActivityMain.gOdometerInMeters -= newDelta;
                }
            }

            Log.d(TAG,"<<<Odo MyReceiver Odo = " + String.format("%.02f", newDelta));
            // Redraws on every fix, whether or not the count changed.
            UpdateOdoView();
        }
    }

}
