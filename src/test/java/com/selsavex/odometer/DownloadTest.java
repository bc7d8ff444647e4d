package com.selsavex.odometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import roadbooks.RoadBookServer;

public class DownloadTest extends AppTestBase {

    /**
     * Set by serve; stopServer stops it and clears the proxy properties, because system properties
     * are shared by the whole JVM.
     */
    private HttpServer server;

    /** The road-book server stand-in on a free loopback port, reached through the HTTP proxy setting. */
    void serve(String dataFile) throws Exception {
        // Port 0 lets the system pick a free port, and the port it actually chose is read back
        // from the bound address below.
        server = RoadBookServer.start(0, dataFile);
        // Java's standard HTTP support honours these properties, so requests for the book server's
        // host go to this loopback port instead.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** AsyncTask works on a real thread: wait for the text it posts to the main looper. */
    static void waitForText(ActivityDownload screen, int id, String expected) throws Exception {
        // Polls up to 200 times at 50 ms, about ten seconds in all. Each round idles the main
        // looper so that posted updates run, and the loop ends as soon as the text matches.
        for (int i = 0; i < 200 && !text(screen, id).equals(expected); i++) {
            Thread.sleep(50);
            idle();
        }
        // If the wait times out, this assertion reports the last text that was shown.
        assertEquals(expected, text(screen, id));
    }

    @Test
    public void listsTheBooksAndStoresTheChosenOne() throws Exception {
        serve("stubs/roadbooks/roadbooks.tsv");
        // The permission is granted before ActivityMain is built, unlike startMain, which grants
        // it afterwards through the dialog result.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        // No tulips are stored yet, so the route button starts nothing; the end of the test shows
        // it working after the download.
        assertNull(click(main.get(), R.id.buttonOdoRoute));

        ActivityDownload download = open(main.get(), R.id.buttonDownload, ActivityDownload.class);
        waitForText(download, R.id.textViewBookName, "Desert Loop (miles)");
        assertEquals("2 routes available. Use arrow buttons to select.", text(download, R.id.tvStatus));
        // Pressing up on the first book leaves it selected, and of the two downs only the first
        // moves, so the list clamps at both ends instead of wrapping.
        download.findViewById(R.id.bUp).performClick();
        assertEquals("Desert Loop (miles)", text(download, R.id.textViewBookName));
        download.findViewById(R.id.bDown).performClick();
        download.findViewById(R.id.bDown).performClick();
        assertEquals("Mountain Pass (kilometers)", text(download, R.id.textViewBookName));

        // Downloading the kilometre book also switches the stored unit away from "mile", the first
        // run's unit.
        download.findViewById(R.id.buttonStart).performClick();
        waitForText(download, R.id.textViewProgress, "Download and storage complete");
        assertEquals("kilometer", UtilitiesMisc.settingsGetMeasurementUnit(app));
        DatabaseTulips db = new DatabaseTulips(app);
        db.open();
        assertEquals(5, db.countTulips());
        assertEquals(3, db.countTulipsInSection(1));
        // getOneSection takes the section's id rather than its number, hence the lookup first.
        Cursor section = db.getOneSection(db.getSectionIdFromSectionNumber(2));
        assertEquals("Summit Stage", section.getString(1));
        assertEquals("Bridge", section.getString(2));
        assertEquals("Summit", section.getString(3));
        // Columns 0 to 4 come back in the order of insertTulip's first five arguments: here tulip
        // 2 at 2.3, then 1.5, its code and its note.
        Cursor tulip = db.getTulipAfterMileage(2.0f, 1);
        assertEquals(2, tulip.getInt(0));
        assertEquals(2.3f, tulip.getFloat(1), 1e-6);
        assertEquals(1.5f, tulip.getFloat(2), 1e-6);
        assertEquals("Str-bridge", tulip.getString(3));
        assertEquals("Narrow !", tulip.getString(4));
        section.close();
        tulip.close();
        db.close();

        // Only after pause and resume does the route button open ActivityOdoRoute, now that tulips
        // are stored.
        main.pause().resume();
        assertEquals(ActivityOdoRoute.class.getName(),
                click(main.get(), R.id.buttonOdoRoute).getComponent().getClassName());
    }

    @Test
    public void reportsAServerThatCannotReadItsBooks() throws Exception {
        serve("target/no-such-roadbooks.tsv");
        ActivityMain main = startMain(true);
        ActivityDownload download = open(main, R.id.buttonDownload, ActivityDownload.class);
        waitForText(download, R.id.tvStatus, "Could not check for books");
        assertEquals("", text(download, R.id.textViewBookName));
        download.findViewById(R.id.buttonStart).performClick();
        // The wait gives any work started by the press time to post a result before the checks
        // confirm that nothing was downloaded and the unit is still "mile".
        Thread.sleep(200);
        idle();
        assertEquals("No route selected", text(download, R.id.textViewProgress));
        assertEquals("mile", UtilitiesMisc.settingsGetMeasurementUnit(app));
    }

    @Test
    public void aListCutOffOnTheWayIsReportedAndNoTulipsAreStored() throws Exception {
        serve("stubs/roadbooks/roadbooks.tsv");
        // A one-element array lets the lambda below see the value that each loop round sets, since
        // a captured local must be effectively final.
        String[] cutOff = {""};
        server.removeContext("/");
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getQuery().contains("mode=" + cutOff[0])) {
                // Closing the exchange without sending a response makes the app's request fail the
                // way a dropped connection would.
                exchange.close();
            } else {
                RoadBookServer.answer(exchange, "stubs/roadbooks/roadbooks.tsv");
            }
        });
        ActivityMain main = startMain(true);
        // Each round cuts off a different list and opens a fresh download screen from the same
        // main menu.
        for (String list : new String[]{"listsections", "listtulips"}) {
            cutOff[0] = list;
            ActivityDownload download = open(main, R.id.buttonDownload, ActivityDownload.class);
            waitForText(download, R.id.textViewBookName, "Desert Loop (miles)");
            // The toast count is taken before the press so that the wait below ends on the toast
            // this press produces.
            int toasts = ShadowToast.shownToastCount();
            download.findViewById(R.id.buttonStart).performClick();
            for (int i = 0; i < 200 && ShadowToast.shownToastCount() == toasts; i++) {
                Thread.sleep(50);
                idle();
            }
            // The list name is the assertion message, so a failure shows which cut-off round
            // broke.
            assertEquals(list, "Total failure: possible router/modem/firewall issue.", ShadowToast.getTextOfLatestToast());
            DatabaseTulips db = new DatabaseTulips(app);
            db.open();
            // In both rounds the tulip count stays 0, so a failed download leaves no partial book
            // behind.
            assertEquals(0, db.countTulips());
            db.close();
        }
    }
}
