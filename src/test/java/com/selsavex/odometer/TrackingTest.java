/*
 * Checks the tracking screen that buttonSettings opens. submit fills in a car tag and code and
 * presses submit, and assertSaved checks that the tag reached the text field, preferences,
 * gTrackingID and the current user's Users and LivePositions records. A '#' in the tag is kept
 * only when the code matches gTrackingPassword, which the Remote Config stub file sets and which
 * keeps AppTestBase's value when that file is missing.
 */
package com.selsavex.odometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;

public class TrackingTest extends AppTestBase {

    private ActivitySetTracking submit(ActivityMain main, String tag, String code) throws Exception {
        ActivitySetTracking tracking = open(main, R.id.buttonSettings, ActivitySetTracking.class);
        ((EditText) tracking.findViewById(R.id.itName)).setText(tag);
        ((EditText) tracking.findViewById(R.id.itPassword)).setText(code);
        tracking.findViewById(R.id.bSubmit).performClick();
        return tracking;
    }

    private void assertSaved(String expected, ActivitySetTracking tracking) throws Exception {
        // The user key is read after the submit, since the tag is saved under it.
        String user = ActivityMain.gFirebaseUserID;
        // The field is rewritten to the saved tag, so a dropped '#' shows there too.
        assertEquals(expected, text(tracking, R.id.itName));
        assertEquals(expected, UtilitiesMisc.settingsGetTrackingID(app));
        assertEquals(expected, ActivityMain.gTrackingID);
        JSONObject tree = firebase();
        assertEquals(expected, tree.getJSONObject("Users").getJSONObject(user).getString("CarNumber"));
        assertEquals(expected, tree.getJSONObject("LivePositions").getJSONObject(user).getString("CarNumber"));
    }

    @Test
    public void anUnofficialTagLosesItsHashAndTheRightCodeKeepsIt() throws Exception {
        // Points Remote Config at a file that does not exist; AppTestBase sets the stub path again
        // before each test.
        System.setProperty("firebase.remoteconfig.file", "target/no-such-remote-config.properties");
        ActivityMain main = startMain(true);
        assertEquals("789", ActivityMain.gTrackingPassword);   // no fetch: the built-in values stay
        assertFalse(ActivityMain.gFlagTrackingEnabled);
        // The wrong code "000" saves "A#12" as "A12".
        assertSaved("A12", submit(main, "A#12", "000"));
        assertSaved("A#12", submit(main, "A#12", "789"));
    }

    @Test
    public void theCodeFromRemoteConfigMakesATagOfficial() throws Exception {
        ActivityMain main = startMain(true);
        assertEquals("4321", ActivityMain.gTrackingPassword);   // from stubs/remote_config.properties
        assertTrue(ActivityMain.gFlagTrackingEnabled);
        // Once Remote Config has replaced the code, "789" no longer keeps the '#'.
        assertSaved("B12", submit(main, "B#12", "789"));
        assertSaved("B#12", submit(main, "B#12", "4321"));
    }
}
