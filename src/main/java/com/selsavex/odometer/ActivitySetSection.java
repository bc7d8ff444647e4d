/*
 * Lets the user step through the stored sections, see the selected one's details, and leave either
 * as is or with the shared odometer reset to zero. The up and down buttons replace
 * ActivityMain.gCurrentSectionNumber with the neighbour that DatabaseTulips reports and then
 * redraw the info text. Besides the odometer, that shared section number is the only state this
 * screen changes. Each database helper opens its own DatabaseTulips and closes it before
 * returning.
 */
package com.selsavex.odometer;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class ActivitySetSection extends Activity {

    static final String TAG = "O-SET";

    ImageButton bUp;
    ImageButton bDn;
    Button bReturn;
    Button bReturnAndZero;
    TextView tvSectionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_section);

        bUp = findViewById(R.id.bUp);
        bDn = findViewById(R.id.bDn);

        bReturnAndZero = findViewById(R.id.bReturnAndZero);
        bReturn = findViewById(R.id.bReturn);

        tvSectionInfo = findViewById(R.id.tvSectionInfo);

        bReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();   // Close the screen
            }
        });

        bReturnAndZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroed before finish so that the onPause which follows finishing stores the zero
                // through settingsRecordOdo.
                ActivityMain.gOdometerInMeters = 0;
                finish();   // Close the screen
            }
        });

        bUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up moves to the previous section number and down to the next; the database
                // decides what comes back at either end.
                ActivityMain.gCurrentSectionNumber = GetSectionPrevious();
                UpdateSectionView();
            }
        });

        bDn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.gCurrentSectionNumber = GetSectionNext();
                UpdateSectionView();
            }
        });

        UpdateSectionView();

    } // end of onCreate


     @Override
    protected void onPause() {
        super.onPause();
        // Persists the shared odometer whenever the screen leaves the foreground, including after
        // either return button.
        UtilitiesMisc.settingsRecordOdo(ActivitySetSection.this, ActivityMain.gOdometerInMeters);
     }

    int GetSectionNext() {

        DatabaseTulips db = new DatabaseTulips(this);
        db.open();
        int retVal  = db.getNextSectionNumber(ActivityMain.gCurrentSectionNumber);
        db.close();

        return retVal;
    }

    int GetSectionPrevious() {
        DatabaseTulips db = new DatabaseTulips(this);
        db.open();
        int retVal  = db.getPreviousSectionNumber(ActivityMain.gCurrentSectionNumber);
        db.close();
        return retVal;
    }

    void UpdateSectionView() {

        DatabaseTulips db = new DatabaseTulips(this);
        db.open();

        String sectionInfo ="";
        // The section number is first mapped to its row id, and that id selects the row; columns
        // are read by position.
        final long currentSectionID = db.getSectionIdFromSectionNumber(ActivityMain.gCurrentSectionNumber);
        Cursor c = db.getOneSection(currentSectionID);
        // With no matching row the cursor is empty and the info text is cleared.
        if (c.moveToFirst()) {
            sectionInfo = String.valueOf(c.getInt(0))  + " - " + c.getString(1) +
                    "\nFrom: " + c.getString(2) + "\nTo: " + c.getString(3);
        }
        tvSectionInfo.setText(sectionInfo);
        c.close();
        db.close();
    }
}
