/*
 * Edits the tracking tag that identifies this device's car and publishes it. On submit, the
 * entered auth code is compared with ActivityMain.gTrackingPassword. A match keeps the tag as
 * typed; otherwise every '#' is removed and the cleaned tag is shown back in the field. The
 * resulting tag is then stored in settings, copied to ActivityMain.gTrackingID, and written under
 * the current Firebase user ID in both the Users and LivePositions trees.
 */
package com.selsavex.odometer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class ActivitySetTracking extends Activity {
    static final String TAG = "SetTrak";

    TextView itName;
    TextView itPassword;

    Button bSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_tracking);

        if (true == UtilitiesMisc.checkFirstTimeOnThisScreen(ActivitySetTracking.this)) {

            UtilitiesMisc.showInstructionalDialog(ActivitySetTracking.this,
                    "Note:",
                    "If you put any value in the 'track as', you are being tracked. To stop tracking, just make the field empty. Only 'official tags' (actual race cars) need an auth code.");
        } // end of if first time

        itName = findViewById(R.id.itName);
        itPassword = findViewById(R.id.itPassword);

        // Prefills the field with the tag already in use, so an unchanged submit resends it, minus
        // any '#' when the code does not match.
        itName.setText(ActivityMain.gTrackingID);

        bSubmit = findViewById(R.id.bSubmit);
        bSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String nameToSave = itName.getText().toString();

                String thePassword = itPassword.getText().toString();
                if (thePassword.equals(ActivityMain.gTrackingPassword)) {
                    Toast.makeText(getApplicationContext(), "OFFICIAL TAG ENTERED", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Unofficial tag Accepted", Toast.LENGTH_SHORT).show();
                    // Only official tags may contain '#'
                    nameToSave = nameToSave.replace("#", "");
                    itName.setText(nameToSave);
                }

                // An empty tag is stored like any other; per the first-time note, an empty field
                // is what stops tracking.
                UtilitiesMisc.settingsRecordTrackingID(getApplicationContext(), nameToSave);
                ActivityMain.gTrackingID = nameToSave;

                Toast.makeText(getApplicationContext(), "Tracking Identification Saved", Toast.LENGTH_SHORT).show();

                // **** Write the info out to Firebase

                /* First we store it under "Users" */
                DatabaseReference firebaseRoot = FirebaseDatabase.getInstance().getReference();

                // Firebase setValue is asynchronous, so the saved toast above appears without
                // waiting for either write to finish.
                firebaseRoot.child("Users").child(ActivityMain.gFirebaseUserID).child("CarNumber").setValue(nameToSave);

                 /* Second we store it under LivePositions" */
                firebaseRoot.child("LivePositions").child(ActivityMain.gFirebaseUserID).child("CarNumber").setValue(nameToSave);
            }
        });
    }
}
