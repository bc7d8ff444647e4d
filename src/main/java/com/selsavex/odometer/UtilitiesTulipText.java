/*
 * Turns a tulip code, a short key such as T-l or C-r3, into the phrase to be spoken for it. Each
 * call builds a fresh HashMap of fixed code and phrase pairs, looks the code up once and discards
 * the map, so no state is kept between calls. Codes that map to an empty string and codes missing
 * from the map both give an empty result; only missing codes are logged as errors.
 */
package com.selsavex.odometer;

import android.util.Log;

import java.util.HashMap;

public class UtilitiesTulipText {

    /**
     * Lookup is exact and case sensitive, so t-l, or T-l with a trailing space, finds nothing. A
     * null code is accepted, since HashMap allows a null key, and is handled like any unknown
     * code.
     */
    public static String GetSpokenTextForTulip(String tulipCode) {
        HashMap<String, String> hashTranslation = new HashMap<>();

        // The suffix after the dash gives the action: l, r and s say left, right or straight, so
        // 4-r is spoken as right at four way.
        hashTranslation.put("T-l", "left at tee");
        hashTranslation.put("T-r", "right at tee");
        hashTranslation.put("4-s", "straight at four way");
        hashTranslation.put("4-l", "left at four way");
        hashTranslation.put("4-r", "right at four way");
        // Distinct codes can share a phrase: 4bld-l and 4blu-l both say left at offset four way,
        // so the spoken text does not tell those layouts apart.
        hashTranslation.put("4bld-l", "left at offset four way");
        hashTranslation.put("4bld-r", "right at offset four way");
        hashTranslation.put("4bld-s", "straight at offset four way");
        hashTranslation.put("4blu-l", "left at offset four way");
        hashTranslation.put("4blu-r", "right at offset four way");
        hashTranslation.put("4blu-s", "straight at offset four way");
        hashTranslation.put("4brd-l", "left at kinked four way");
        hashTranslation.put("4brd-r", "right at kinked four way");
        hashTranslation.put("4brd-s", "straight at kinked four way");
        hashTranslation.put("4bru-l", "left at kinked four way");
        hashTranslation.put("4bru-r", "right at kinked four way");
        hashTranslation.put("4bru-s", "straight at kinked four way");
        hashTranslation.put("4cl-l", "left at four way in curve");
        hashTranslation.put("4cl-r", "right at four way in curve");
        hashTranslation.put("4cl-s", "straight at four way in curve");
        hashTranslation.put("4cr-l", "left at four way in curve");
        hashTranslation.put("4cr-r", "right at four way in curve");
        hashTranslation.put("4cr-s", "straight at four way in curve");
        hashTranslation.put("4jl-l", "left at offset four way");
        hashTranslation.put("4jl-r", "right at offset four way");
        hashTranslation.put("4jl-s", "straight at offset four way");
        hashTranslation.put("4jr-l", "left at offset four way");
        hashTranslation.put("4jr-r", "right at offset four way");
        hashTranslation.put("4jr-s", "straight at offset four way");
        hashTranslation.put("4ol-l", "left at kinked four way");
        hashTranslation.put("4ol-r", "right at kinked four way");
        hashTranslation.put("4ol-s", "straight at kinked four way");
        // The 4olf and 4orf codes speak only the direction, with no junction description.
        hashTranslation.put("4olf-l", "left");
        hashTranslation.put("4olf-r", "right");
        hashTranslation.put("4olf-s", "straight");
        hashTranslation.put("4or-l", "left at kinked four way");
        hashTranslation.put("4or-r", "right at kinked four way");
        hashTranslation.put("4or-s", "straight at kinked four way");
        hashTranslation.put("4orf-l", "left");
        hashTranslation.put("4orf-r", "right");
        hashTranslation.put("4orf-s", "straight");
        hashTranslation.put("4rd-l", "left at offset four way");
        hashTranslation.put("4rd-r", "right at offset four way");
        hashTranslation.put("4rd-s", "straight at offset four way");
        hashTranslation.put("4ru-l", "left at offset four way");
        hashTranslation.put("4ru-r", "right at offset four way");
        hashTranslation.put("4ru-s", "straight at offset four way");
        // Curve codes pair a direction with a number from one to five, so C-l3 is spoken as left
        // three.
        hashTranslation.put("C-l1", "left one");
        hashTranslation.put("C-l2", "left two");
        hashTranslation.put("C-l3", "left three");
        hashTranslation.put("C-l4", "left four");
        hashTranslation.put("C-l5", "left five");
        hashTranslation.put("C-r1", "right one");
        hashTranslation.put("C-r2", "right two");
        hashTranslation.put("C-r3", "right three");
        hashTranslation.put("C-r4", "right four");
        hashTranslation.put("C-r5", "right five");
        // The digit after Chicane selects single, double or triple, and el or er gives the entry
        // side.
        hashTranslation.put("Chicane1-el", "single chicane enter left");
        hashTranslation.put("Chicane1-er", "single chicane enter right");
        hashTranslation.put("Chicane2-el", "double chicane enter left");
        hashTranslation.put("Chicane2-er", "double chicane enter right");
        hashTranslation.put("Chicane3-el", "triple chicane enter left");
        hashTranslation.put("Chicane3-er", "triple chicane enter right");
        // Clsrl and Crsrl give the same phrases, as do Clsrr and Crsrr. A -l or -r suffix means
        // turning onto the side road, and -s means passing it.
        hashTranslation.put("Clsrl-l", "left onto side road in curve");
        hashTranslation.put("Clsrl-s", "past road on left in curve");
        hashTranslation.put("Clsrr-r", "right onto side road in curve");
        hashTranslation.put("Clsrr-s", "past road on right in curve");
        hashTranslation.put("Crsrl-l", "left onto side road in curve");
        hashTranslation.put("Crsrl-s", "past road on left in curve");
        hashTranslation.put("Crsrr-r", "right onto side road in curve");
        hashTranslation.put("Crsrr-s", "past road on right in curve");
        // These Delta codes map to empty strings. They return an empty phrase without the error
        // log that an unknown code triggers.
        hashTranslation.put("Deltasidel-l", "");
        hashTranslation.put("Deltasidel-s", "");
        hashTranslation.put("Deltasidell-l", "");
        hashTranslation.put("Deltasider-r", "");
        hashTranslation.put("Deltasider-s", "");
        hashTranslation.put("Deltasiderl-r", "");
        hashTranslation.put("Deltat-ll", "");
        hashTranslation.put("Deltat-ls", "");
        hashTranslation.put("Deltat-rl", "");
        hashTranslation.put("Deltat-rs", "");
        // In the merge codes, plain M gives a curve, Ma a tight curve and Mt a merge at a tee.
        hashTranslation.put("M-l", "Curve left and merge");
        hashTranslation.put("M-r", "curve right and merge");
        hashTranslation.put("Ma-l", "tight curve left and merge");
        hashTranslation.put("Ma-r", "tight curve right and merge");
        hashTranslation.put("Mt-l", "curve left to merge at tee");
        hashTranslation.put("Mt-r", "curve right to merge at tee");
        // Repeat-n speaks the count in words, from repeat for 1 up to repeat six times for 6.
        hashTranslation.put("Repeat-1", "repeat");
        hashTranslation.put("Repeat-2", "repeat twice");
        hashTranslation.put("Repeat-3", "repeat three times");
        hashTranslation.put("Repeat-4", "repeat four times");
        hashTranslation.put("Repeat-5", "repeat five times");
        hashTranslation.put("Repeat-6", "repeat six times");
        hashTranslation.put("Reset", "reset your odometer");
        // The roundabout codes also return empty phrases without logging.
        hashTranslation.put("Round3l-1", "");
        hashTranslation.put("Round3l-2", "");
        hashTranslation.put("Round3r-1", "");
        hashTranslation.put("Round3r-2", "");
        hashTranslation.put("Round4l-1", "");
        hashTranslation.put("Round4l-2", "");
        hashTranslation.put("Round4l-3", "");
        hashTranslation.put("Round4r-1", "");
        hashTranslation.put("Round4r-2", "");
        hashTranslation.put("Round4r-3", "");
        // The FIA and NRS sign codes give stage and stop announcements, except Sign-NRS-Ahead,
        // which gives an empty phrase.
        hashTranslation.put("Sign-FIA-Arrival", "arrive at stage checking");
        hashTranslation.put("Sign-FIA-Finish", "stage finish");
        hashTranslation.put("Sign-FIA-Start", "stage start");
        hashTranslation.put("Sign-FIA-Stop", "stop stop stop at timing control");
        hashTranslation.put("Sign-NRS-Ahead", "");
        hashTranslation.put("Sign-NRS-Flag", "stage");
        hashTranslation.put("Sign-NRS-Stop", "stop stop stop");
        // For side-road codes, the letter after S gives the road's side. A suffix matching that
        // side means the turn, and s means going straight past. Sl, Slb and Slf all speak the same
        // words, as do Sr, Srb and Srf.
        hashTranslation.put("Sl-l", "left");
        hashTranslation.put("Sl-s", "straight past side road on left");
        hashTranslation.put("Slb-l", "left");
        hashTranslation.put("Slb-s", "straight past side road on left");
        hashTranslation.put("Slf-l", "left");
        hashTranslation.put("Slf-s", "straight past side road on left");
        hashTranslation.put("Sr-r", "right");
        hashTranslation.put("Sr-s", "straight past side road on right");
        hashTranslation.put("Srb-r", "right");
        hashTranslation.put("Srb-s", "straight past side road on right");
        hashTranslation.put("Srf-r", "right");
        hashTranslation.put("Srf-s", "straight past side road on right");
        // Str alone says go straight. Str- codes name landmarks, and the ones mapped to empty
        // strings give no spoken text.
        hashTranslation.put("Str", "go straight");
        hashTranslation.put("Str-angles", "");
        hashTranslation.put("Str-bridge", "bridge");
        hashTranslation.put("Str-bridge-under", "under a bridge");
        hashTranslation.put("Str-circle", "");
        hashTranslation.put("Str-cs", "");
        hashTranslation.put("Str-dips", "");
        hashTranslation.put("Str-dots", "");
        hashTranslation.put("Str-hump", "");
        hashTranslation.put("Str-humps", "");
        hashTranslation.put("Str-sign-l", "sign on left");
        hashTranslation.put("Str-sign-r", "sign on right");
        hashTranslation.put("Str-tracks", "railroad tracks");
        // The offset tee codes Trd and Tru give identical phrases.
        hashTranslation.put("Trd-l", "left at offset tee");
        hashTranslation.put("Trd-r", "right at offset tee");
        hashTranslation.put("Tru-l", "left at offset tee");
        hashTranslation.put("Tru-r", "right at offset tee");
        hashTranslation.put("U-l", "you turn to the left");
        hashTranslation.put("U-r", "you turn to the right");
        hashTranslation.put("Y-l", "left at the why"); // yes, it's "why"
        hashTranslation.put("Y-r", "right at the why");
        // Tape and Block have no dash suffix and are matched as whole codes.
        hashTranslation.put("Tape", "tape this location");
        hashTranslation.put("Block", "block this location");


        // A code missing from the map makes get return null. That case is logged under tag TC and
        // turned into an empty string, so callers never receive null.
        String retVal = hashTranslation.get(tulipCode);
        if (retVal == null) {
            Log.e("TC", "Found no text for " + tulipCode);
            retVal = "";
        }
        return retVal;
    }

}
