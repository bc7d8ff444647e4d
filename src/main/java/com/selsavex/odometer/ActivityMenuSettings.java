package com.selsavex.odometer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * App settings: the switches that the route screen reads through UtilitiesMisc.getSettingsBoolean
 * (appSettingVoiceEnabled, appSettingTulipNotesEnabled), kept in the default shared preferences.
 */
public class ActivityMenuSettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.app_settings);
    }
}
