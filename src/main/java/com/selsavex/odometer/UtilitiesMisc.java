/*
 * Static helpers that read and write the app's default SharedPreferences, plus a
 * screen-orientation check, a resource text reader and an instructions dialog. Every preference
 * method opens the same default preferences file, so each record method and its matching get
 * method meet on one shared key, such as gOdometerInMeters or gTrackingID. Writes go through
 * commit, which saves synchronously before the method returns. checkVeryFirstRun and
 * checkFirstTimeOnThisScreen return true once per key, then store a flag so later calls return
 * false.
 */
package com.selsavex.odometer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UtilitiesMisc {

    // Preference key of the flag recorded once the app has started for the first time.
    public static final String APP_FIRST_START_FLAG_KEY_NAME = "appFirstStartFlag";
    static final String TAG = "NRS-UtilMisc";

    /**
     * Works from the current display size rather than the configuration. A 1080 by 1920 display
     * gives portrait, while 1920 by 1080, and also a square 1000 by 1000, gives landscape, because
     * only a strictly smaller width counts as portrait.
     */
    public static int getScreenOrientation(Context mContext){
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int orientation;
        // if the canvas is taller than wide, its orientation should be portrait
        if(metrics.widthPixels < metrics.heightPixels){
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }else {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        return orientation;
    }

    /**
     * Stores the string under gFirebaseUserID, replacing any earlier value;
     * settingsGetFirebaseUserID reads it back.
     */
    public static void settingsRecordFirebaseUserID(Context context, String UuidAsString) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = PreferenceManager.getDefaultSharedPreferences(context);
        editor = settings.edit();
        editor.putString("gFirebaseUserID", UuidAsString);
        editor.commit();
    }

    /**
     * Returns the string stored under measurement_unit, or mile when that key has never been
     * written.
     */
    public static String settingsGetMeasurementUnit(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String defFormat = "mile";
        String format = settings.getString("measurement_unit", defFormat);
        return (format);
    }

    /**
     * Until settingsRecordFirebaseUserID has run, this returns the fixed default 1-2-3-4-5-6
     * rather than null.
     */
    public static String settingsGetFirebaseUserID(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String defUserID = "1-2-3-4-5-6";
        String firebaseUserID = settings.getString("gFirebaseUserID", defUserID);
        return (firebaseUserID);
    }

    /**
     * The setting is stored as a string and parsed here. A missing key yields -9999 and a stored
     * "30" yields 30. A non-numeric string makes Integer.parseInt throw NumberFormatException to
     * the caller.
     */
    public static int getSettingsInteger(Context context, String settingsName) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String defFormat = "-9999";
        int returnValue = Integer.parseInt(settings.getString(settingsName, defFormat));
        return(returnValue);
    }

    /**
     * Returns false both when the setting is false and when it has never been stored.
     */
    public static boolean getSettingsBoolean(Context context, String settingsName) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean returnValue = settings.getBoolean(settingsName, false);
        return(returnValue);
    }

    /**
     * Saves the odometer as a float under gOdometerInMeters, the key settingsGetStoredOdo reads.
     */
    public static void settingsRecordOdo(Context context, float currentOdoValue) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = PreferenceManager.getDefaultSharedPreferences(context);
        editor = settings.edit();
        editor.putFloat("gOdometerInMeters", currentOdoValue);
        editor.commit();
    }
    /**
     * Returns -7.7 when settingsRecordOdo has never stored a value.
     */
    public static float settingsGetStoredOdo(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        float defOdometer = -7.7f;
        float storedOdometerInMeters = settings.getFloat("gOdometerInMeters", defOdometer);
        return (storedOdometerInMeters);
    }

    public static void settingsRecordTrackingID(Context context, String UuidAsString) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = PreferenceManager.getDefaultSharedPreferences(context);
        editor = settings.edit();
        editor.putString("gTrackingID", UuidAsString);
        editor.commit();
    }

    /**
     * The default is an empty string, so callers get a non-null result even before
     * settingsRecordTrackingID has run.
     */
    public static String settingsGetTrackingID(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String defTrackingID = "";
        String storedTrackingID = settings.getString("gTrackingID", defTrackingID);
        return (storedTrackingID);
    }

    /**
     * Appends each line to textDestination in the platform default charset. readLine strips line
     * endings, so text "a\nb" arrives as "ab".
     */
    public static void readTextFileFromResources(InputStream inputStream, StringBuilder textDestination) {
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;

        try {
            while (( line = buffreader.readLine()) != null) {
                textDestination.append(line);
            }
        } catch (IOException e) {
            // stop reading; keep whatever text was read so far
        }
    }

    public static void dumpSqlQuery(String prefix, String strQuery) {
        String reformattedQuery = strQuery.replace(", ", ",\n..  ")
                                .replace("WHERE", "\n..  WHERE")
                                 .replace("SELECT", "\n..  SELECT\n..  ")
                                 .replace("FROM", "\n..  FROM")
                                 .replace("ORDER", "\n..  ORDER")
                                 .replace("LIMIT", "\n..  LIMIT")
                                .replace("SET", "\n..  SET")
                                .replace("UPDATE", "\n..  UPDATE");
    }


    /**
     * Reads appTotalSplitCount, adds one and saves it, so the first call stores 1 and the third
     * stores 3.
     */
    public static void incrementTotalSplits(Context context) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        long currentTotalSplits = settings.getLong("appTotalSplitCount", 0); // if not found, default to zero.
        currentTotalSplits++;
        editor = settings.edit();
        editor.putLong("appTotalSplitCount", currentTotalSplits);
        editor.commit();
    }


    /**
     * Returns true only when the flag key does not hold notTheFirst. In that case it stores the
     * current time under appFirstStartTime and sets the flag, so every later call takes the other
     * branch and returns false.
     */
    public static boolean checkVeryFirstRun(Context context){
        long timeOfFirstRun;
        boolean retVal;
        SharedPreferences.Editor editor;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String firstStartFlag = settings.getString(APP_FIRST_START_FLAG_KEY_NAME, "");
        Log.v(TAG, firstStartFlag);
        if (firstStartFlag.contentEquals("notTheFirst")) {
            Log.v(TAG, "UTIL: non-first start ");
            timeOfFirstRun = settings.getLong("appFirstStartTime", 0);
            // Milliseconds since the recorded first start, used only in the log line below.
            long deltaTime = System.currentTimeMillis() - timeOfFirstRun;
            Log.v(TAG, "UTIL: since first start:  " + String.valueOf(deltaTime));
            retVal = false;
        }
        else {// first start: record it
            long timeOfFirstStart;
            Log.d(TAG, "UTIL: Recording first start ");
            timeOfFirstStart = System.currentTimeMillis();
            editor = settings.edit();
            editor.putLong("appFirstStartTime", timeOfFirstStart);
            editor.putString(APP_FIRST_START_FLAG_KEY_NAME, "notTheFirst");
            // commit writes synchronously, so the flag is saved before true is returned.
            editor.commit();
            retVal = true;
        }
        return retVal;
    }


    /**
     * Keys the flag on the runtime class of the context, so each class passed in gets its own
     * single true. For example, a class named a.b.FooActivity uses key first.run.a.b.FooActivity.
     * A missing key defaults to true and is then stored as false.
     */
    public static boolean checkFirstTimeOnThisScreen(Context context){
        String strCallingActivityName = context.getClass().getName();

        // one preference flag per calling screen class
        String keyName = "first.run."+strCallingActivityName;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean retVal = settings.getBoolean(keyName, true);
        // Only the first call writes, so later calls return false without touching preferences.
        if(true == retVal) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(keyName, false);

            // Apply changes
            editor.commit();
        }
        return retVal;
    }


    /**
     * Renders strInstructionsText as HTML in dialog_main_body and shows it under
     * strInstructionsTitle with one button. show() returns at once, without waiting for the user.
     */
    public static void showInstructionalDialog(Context mContext,
                                               String strInstructionsTitle,
                                               String strInstructionsText) {
        // instantiate the dialog_instructions.xml layout
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_instructions, null);

        TextView textViewForHelpInfo = v.findViewById(R.id.dialog_main_body);
        // the instructions text is HTML
        textViewForHelpInfo.setText(Html.fromHtml(strInstructionsText));

       // build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(v)
                .setTitle(strInstructionsTitle)
                .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The only button just closes the dialog; nothing is recorded.
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
