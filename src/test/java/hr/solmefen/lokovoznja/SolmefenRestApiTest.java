/*
 * Runs a local HTTP server on a free loopback port and points the app at it through a system
 * property, then drives the send and sync screens. The tests check both the JSON bodies posted and
 * the reply dialog. The handler records each request's path and body and answers with a quoted
 * status string whose message counts the request's trips, so a test learns how many trips were
 * sent from the dialog text alone. Setup stores company settings and seeds three finished trips
 * and one open trip in the current year.
 */
package hr.solmefen.lokovoznja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

/** Sending a month's report and syncing trips, against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SolmefenRestApiTest {

    DbTools dbTools = new DbTools(RuntimeEnvironment.getApplication());
    HttpServer server;
    final List<String> paths = new ArrayList<>();
    final List<JSONObject> requests = new ArrayList<>();
    /**
     * The current year is used so that the send screen's default year selection matches the seeded
     * trips.
     */
    final String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

    @Before
    public void serverAndData() throws Exception {
        // Port 0 asks the system for a free port, which is read back below to build the service
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", exchange -> {
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            try {
                JSONObject request = new JSONObject(body);
                paths.add(exchange.getRequestURI().getPath());
                requests.add(request);
                // The reply is a JSON string literal of semicolon-separated key=value parts, and
                // the dialog shows only its message part; for example, a request with two trips is
                // answered with a message ending in 2.
                String reply = "\"Status=OK;MessageType=Info;Message=Primljeno " + request.getJSONArray("LoccoTrips").length() + "\"";
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            } catch (Exception e) {
                // Bodies that are not JSON get a 500 response with no body and are not recorded.
                exchange.sendResponseHeaders(500, -1);
            }
        });
        server.start();
        // The property must be set before any screen posts, and it is cleared after each test so
        // that no later test reaches a stopped server.
        System.setProperty("solmefen.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");

        HashMap<String, String> settings = new HashMap<>();
        settings.put("companyname", "Tvrtka d.o.o.");
        settings.put("companyaddress", "Ilica 1, Zagreb");
        settings.put("companyuniqueidentifier1", "12345678901");
        settings.put("email", "voditelj@tvrtka.hr");
        dbTools.updateSettings(settings);
        // Two finished March trips, one finished April trip and one open trip starting in March;
        // only the two finished March trips belong in the March report.
        Screens.trip(dbTools, "02.03." + year + " 08:00", "02.03." + year + " 09:00", "100", "130", "ZG-1", "A");
        Screens.trip(dbTools, "20.03." + year + " 08:00", "20.03." + year + " 10:00", "130", "200", "ZG-1", "B");
        Screens.trip(dbTools, "01.04." + year + " 08:00", "01.04." + year + " 09:00", "200", "220", "ZG-1", "C");
        Screens.trip(dbTools, "25.03." + year + " 08:00", null, "220", null, "ZG-1", "open");
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("solmefen.api");
    }

    /** Waits for the reply dialog that follows the progress dialog. */
    private static String replyDialogText() throws InterruptedException {
        // Idles and sleeps in turn, up to 500 rounds of 10 ms, so that the reply can arrive from
        // the server thread.
        for (int i = 0; i < 500; i++) {
            Screens.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing support AlertDialog counts; the progress dialog shown first is a
            // different type.
            if (dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing()) {
                dialog.dismiss();
                return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no reply dialog");
    }

    private LoccoSendActivity openSendScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.click(main, R.string.LoccoSend);
        LoccoSendActivity send = Screens.next(main, LoccoSendActivity.class);
        ((Spinner) send.findViewById(R.id.monthSpinner)).setSelection(2);
        return send;
    }

    @Test
    public void sendPostsTheMonthsFinishedTripsAndShowsTheReply() throws Exception {
        LoccoSendActivity send = openSendScreen();
        assertEquals("voditelj@tvrtka.hr", Screens.text(send, R.id.sendEmailEditText));
        assertEquals(year, ((Spinner) send.findViewById(R.id.yearSpinner)).getSelectedItem());
        Screens.click(send, R.string.Send);
        // Two trips are sent: the open March trip and the April trip are left out.
        assertEquals("Primljeno 2", replyDialogText());

        assertEquals("/api/LoccoSend", paths.get(0));
        JSONObject request = requests.get(0);
        assertEquals("voditelj@tvrtka.hr", request.getString("Email"));
        assertEquals("3", request.getString("Month"));
        assertEquals(year, request.getString("Year"));
        assertEquals("Tvrtka d.o.o.", request.getString("CompanyName"));
        JSONArray trips = request.getJSONArray("LoccoTrips");
        assertEquals(2, trips.length());
        // Trips arrive newest first, formatted as dd.MM.yyyy HH:mm, so the older trip's start km
        // comes second.
        assertEquals("20.03." + year + " 10:00", trips.getJSONObject(0).getString("EndDateTime"));
        assertEquals("100", trips.getJSONObject(1).getString("StartKm"));
    }

    @Test
    public void sendRefusesABadEmailAndReportsAnUnreachableService() throws Exception {
        LoccoSendActivity send = openSendScreen();
        // Both an empty address and one with no domain are refused with the same toast, before any
        // request is made.
        for (String email : new String[] {"", "voditelj@"}) {
            Screens.setText(send, R.id.sendEmailEditText, email);
            Screens.click(send, R.string.Send);
            assertEquals(send.getString(R.string.ToastWarningEmailNotEntered), ShadowToast.getTextOfLatestToast());
        }
        Thread.sleep(100);
        assertEquals(0, requests.size());

        // Stopping the server makes the next post fail, and that failure must appear as the
        // send-or-sync exception text in the same reply dialog.
        server.stop(0);
        Screens.setText(send, R.id.sendEmailEditText, "voditelj@tvrtka.hr");
        Screens.click(send, R.string.Send);
        assertEquals(send.getString(R.string.ToastWarningSendOrSyncException), replyDialogText());
    }

    @Test
    public void syncPostsTripsChangedSinceTheLastSync() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle();
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_loccosync);
        LoccoSyncActivity sync = Screens.next(main, LoccoSyncActivity.class);
        Screens.click(sync, R.string.LoccoSync);
        assertEquals(sync.getString(R.string.ToastWarningSyncCodeNotEntered), ShadowToast.getTextOfLatestToast());

        Screens.setText(sync, R.id.syncguidEditText, "SYNC-42");
        Screens.click(sync, R.string.LoccoSync);
        // The first sync sends all four seeded rows, the open trip included.
        assertEquals("Primljeno 4", replyDialogText());
        assertEquals("/api/LoccoSync", paths.get(0));
        assertEquals("SYNC-42", requests.get(0).getString("Syncguid"));
        assertEquals("voditelj@tvrtka.hr", requests.get(0).getString("Email"));
        String lastSync = dbTools.getSettingValue("lastsyncdate");
        // A successful sync stores its time, and the next sync sends only rows changed after it.
        assertNotEquals("", lastSync);

        Screens.click(sync, R.string.LoccoSync);
        // Nothing has changed since the last sync, so the second sync posts an empty trip list and
        // the reply counts 0.
        assertEquals("Primljeno 0", replyDialogText());
        assertEquals(2, requests.size());
        assertTrue(Long.parseLong(dbTools.getSettingValue("lastsyncdate")) >= Long.parseLong(lastSync));
    }

    @Test
    public void sendAndSyncScreensWarnWithoutCompanyData() {
        HashMap<String, String> settings = new HashMap<>();
        settings.put("companyname", "Tvrtka d.o.o.");
        settings.put("companyaddress", "Ilica 1, Zagreb");
        dbTools.updateSettings(settings);
        LoccoSendActivity send = Robolectric.buildActivity(LoccoSendActivity.class).setup().get();
        // Each screen shows its company-data warning toast as soon as it is created, before any
        // button is pressed.
        assertEquals(send.getString(R.string.ToastWarningCompanyDataIsNotEnteredForSend), ShadowToast.getTextOfLatestToast());
        LoccoSyncActivity sync = Robolectric.buildActivity(LoccoSyncActivity.class).setup().get();
        assertEquals(sync.getString(R.string.ToastWarningCompanyDataIsNotEnteredForSync), ShadowToast.getTextOfLatestToast());
    }
}
