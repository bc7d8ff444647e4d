/*
 * Exercises the route screen against a road book written straight into DatabaseTulips: two
 * sections in kilometres, with three tulips in the first and one in the second. The screen is
 * opened from the main menu's route button, and its reading moves either through its up and down
 * buttons or through NEW_LOCATION broadcasts like the ones the GPS service sends. The tests check
 * the current, next and previous tulip panels, the text recorded by the TextToSpeech shadow, and
 * the section screen that restarts the reading at zero, and a last test maps tulip codes to
 * phrases directly.
 */
package com.selsavex.odometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class RouteTest extends AppTestBase {

    /** A road book in kilometres, stored as the download stores it, and the main menu after it. */
    ActivityMain mainWithRoadBook(float storedOdometerMeters) {
        DatabaseTulips db = new DatabaseTulips(app);
        db.open();
        db.insertSection(1, "Morning Transit", "Base Camp", "Dry Lake");
        db.insertSection(2, "Afternoon Stage", "Dry Lake", "Finish Control");
        // The third argument is the distance from the previous tulip in the same section, for
        // example 1.2 − 0.4 = 0.8.
        db.insertTulip(1, 0.4f, 0.4f, "T-l", "Water tower on left", 1);
        db.insertTulip(2, 1.2f, 0.8f, "4-s", "Cattle grid ! slow", 1);
        db.insertTulip(3, 2.1f, 0.9f, "Y-r", "Sand !! stay right", 1);
        db.insertTulip(1, 0.5f, 0.5f, "Repeat-2", "Two gates !!!", 2);
        db.close();
        // The unit and reading are written after startMain, whose first run stores "mile" and 0.
        ActivityMain main = startMain(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("measurement_unit", "kilometer").commit();
        UtilitiesMisc.settingsRecordOdo(app, storedOdometerMeters);
        return main;
    }

    ActivityController<ActivityOdoRoute> openRoute(ActivityMain main) {
        return Robolectric.buildActivity(ActivityOdoRoute.class, click(main, R.id.buttonOdoRoute)).setup();
    }

    /** A fix as ServiceGpsListener broadcasts it. */
    void broadcastFix(double lat) {
        // Only Lat and Lon are set; the screen moves by the distance between two such broadcasts.
        app.sendBroadcast(new Intent("com.selsavex.odometer.NEW_LOCATION").putExtra("Lat", lat).putExtra("Lon", 7.0));
        idle();
    }

    static String reading(ActivityOdoRoute route) {
        return text(route, R.id.d1) + text(route, R.id.d2) + "." + text(route, R.id.d3);
    }

    static int image(ActivityOdoRoute route, int id) {
        // The resource id that the drawable was created from shows which tulip picture is on
        // screen.
        return shadowOf(((ImageView) route.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheTulipAheadTheNextAndThePreviousAsTheReadingMoves() {
        ActivityOdoRoute route = openRoute(mainWithRoadBook(0)).get();
        // At 0.0 the current tulip is the first one ahead, 0.4 away, and the previous panel is
        // empty.
        assertEquals(" 0.0", reading(route));
        assertEquals("1", text(route, R.id.tvTulipNumberCurrent));
        assertEquals(" 0.4", text(route, R.id.textViewTulipTarget));
        assertEquals(" 0.4", text(route, R.id.textViewTulipDelta));
        assertEquals("Water tower on left", text(route, R.id.tvCurrentDescription));
        assertEquals(R.drawable.imgt_l, image(route, R.id.imageViewTulip));
        assertEquals("2", text(route, R.id.tvTulipNumberNext));
        assertEquals(" 0.8", text(route, R.id.tvNextDelta));
        assertEquals(R.drawable.img4_s, image(route, R.id.imageViewTulipNext));
        assertEquals("", text(route, R.id.tvTulipNumberPrevious));

        // Five ups of 0.1 reach 0.5 and pass tulip 1 at 0.4: it becomes the previous tulip at
        // −0.1, and tulip 2 becomes current, 1.2 − 0.5 = 0.7 ahead.
        for (int i = 0; i < 5; i++) {
            route.findViewById(R.id.up).performClick();
        }
        assertEquals(" 0.5", reading(route));
        assertEquals("2", text(route, R.id.tvTulipNumberCurrent));
        assertEquals(" 0.7", text(route, R.id.textViewTulipDelta));
        assertEquals("3", text(route, R.id.tvTulipNumberNext));
        assertEquals("1", text(route, R.id.tvTulipNumberPrevious));
        assertEquals("-0.1", text(route, R.id.tvLastDelta));
        assertEquals("Water tower on left", text(route, R.id.tvLastDescription));
        assertEquals(R.drawable.imgt_l, image(route, R.id.imageViewTulipLast));
        // One down brings the reading back to 0.4, and tulip 1 is current again, so a tulip at
        // exactly the reading still counts as ahead.
        route.findViewById(R.id.dn).performClick();
        assertEquals("1", text(route, R.id.tvTulipNumberCurrent));

        // Two fixes about 100 m apart add 0.1 km, bringing the reading back to 0.5 and tulip 2.
        broadcastFix(45.0);
        broadcastFix(45.0009);   // about 100 m
        assertEquals(" 0.5", reading(route));
        assertEquals("2", text(route, R.id.tvTulipNumberCurrent));
    }

    List<String> spokenApproaching(ActivityMain main) {
        ActivityOdoRoute route = openRoute(main).get();
        route.findViewById(R.id.up).performClick();   // 2.0: 0.1 to go, nothing new to say
        broadcastFix(45.0);
        broadcastFix(45.00045);                        // about 50 m more: within 0.06
        // The shadow keeps every utterance, so the list holds everything spoken since the screen
        // opened.
        return shadowOf(route.textToSpeechObject).getSpokenTextList();
    }

    @Test
    public void withVoiceOnTheTulipIsSpokenAtPoint2AndAgainWithinPoint06() throws Exception {
        ActivityMain main = mainWithRoadBook(1900);
        tickSettings(main, 0);
        List<String> spoken = spokenApproaching(main);
        // The first phrase comes as the screen opens at 1.9, 0.2 before tulip 3 at 2.1; the second
        // comes once the fix brings the reading to about 2.05. The padded " 0.2" leaves a double
        // space after "in".
        assertEquals(2, spoken.size());
        assertEquals("right at the why in  0.2", spoken.get(0));
        assertEquals("right at the why", spoken.get(1));
    }

    @Test
    public void withTulipNotesOnTheNotesFollowWithCautions() throws Exception {
        ActivityMain main = mainWithRoadBook(1900);
        tickSettings(main, 0, 1);
        List<String> spoken = spokenApproaching(main);
        // The tulip's note follows the phrase, with "!!" read as "double caution" and the spaces
        // around it kept.
        assertEquals("right at the why in  0.2 Sand  double caution  stay right", spoken.get(0));
        assertEquals("right at the why Sand  double caution  stay right", spoken.get(1));
    }

    @Test
    public void withVoiceOffNothingIsSpoken() throws Exception {
        // Voice is off by default, so nothing is said.
        assertTrue(spokenApproaching(mainWithRoadBook(1900)).isEmpty());
    }

    @Test
    public void theSectionScreenChoosesASectionAndReturnAndZeroStartsItFromZero() throws Exception {
        ActivityController<ActivityOdoRoute> route = openRoute(mainWithRoadBook(700));
        // buttonZero on the route screen opens the section screen.
        ActivityController<ActivitySetSection> screen =
                Robolectric.buildActivity(ActivitySetSection.class, click(route.get(), R.id.buttonZero)).setup();
        ActivitySetSection section = screen.get();
        assertEquals("1 - Morning Transit\nFrom: Base Camp\nTo: Dry Lake", text(section, R.id.tvSectionInfo));
        // Up at the first section and down at the last leave the number unchanged, so there is no
        // wrap.
        section.findViewById(R.id.bUp).performClick();   // already the first section
        assertEquals(1, ActivityMain.gCurrentSectionNumber);
        section.findViewById(R.id.bDn).performClick();
        assertEquals("2 - Afternoon Stage\nFrom: Dry Lake\nTo: Finish Control", text(section, R.id.tvSectionInfo));
        section.findViewById(R.id.bDn).performClick();   // already the last section
        section.findViewById(R.id.bUp).performClick();
        assertEquals(1, ActivityMain.gCurrentSectionNumber);
        section.findViewById(R.id.bDn).performClick();

        // The route screen is paused first and resumed after the section screen's pause, the same
        // order Android uses when it returns to a screen, so the resume sees the zero already
        // stored.
        route.pause();
        section.findViewById(R.id.bReturnAndZero).performClick();
        assertTrue(section.isFinishing());
        screen.pause();
        assertEquals(0.0f, UtilitiesMisc.settingsGetStoredOdo(app), 0);
        route.resume();
        assertEquals(" 0.0", reading(route.get()));
        assertEquals("1", text(route.get(), R.id.tvTulipNumberCurrent));
        // Section 2's single tulip is now current, so the next panel is empty.
        assertEquals("Two gates !!!", text(route.get(), R.id.tvCurrentDescription));
        assertEquals(R.drawable.imgrepeat_2, image(route.get(), R.id.imageViewTulip));
        assertEquals("", text(route.get(), R.id.tvTulipNumberNext));
    }

    @Test
    public void tulipCodesGiveTheirSpokenPhrases() {
        assertEquals("repeat twice", UtilitiesTulipText.GetSpokenTextForTulip("Repeat-2"));
        assertEquals("straight at kinked four way", UtilitiesTulipText.GetSpokenTextForTulip("4brd-s"));
        assertEquals("repeat six times", UtilitiesTulipText.GetSpokenTextForTulip("Repeat-6"));
        // An unknown code gives an empty phrase.
        assertEquals("", UtilitiesTulipText.GetSpokenTextForTulip("No-such-code"));
    }
}
