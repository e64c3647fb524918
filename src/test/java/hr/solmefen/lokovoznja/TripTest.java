/*
 * Robolectric tests that drive the app from its main screen into the trip start and end screens,
 * then check what the screens, the trip list and the database hold. Saving a start fires off the
 * location service. The tests build that service and call onLocationChanged on it directly. They
 * read the accumulated metres back from the "currenttripdistance" setting through dbTools. Screens
 * and fixes are built fresh in each test, and the database is the only state the steps share.
 */
package hr.solmefen.lokovoznja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** Starting a trip, its distance from location fixes, and ending it. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {

    /**
     * Opens the database of the Robolectric application, so it reads and writes the same store as
     * the activities and the service under test.
     */
    DbTools dbTools = new DbTools(RuntimeEnvironment.getApplication());

    private LoccoStartActivity openStartScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.click(main, R.string.StartLocco);
        // Takes the activity that the click on the main screen asked to start, so the screen is
        // reached the way a user reaches it.
        return Screens.next(main, LoccoStartActivity.class);
    }

    private LoccoEndActivity openEndScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.click(main, R.string.EndLocco);
        return Screens.next(main, LoccoEndActivity.class);
    }

    private LocationGooglePlayApiService startedService(LoccoStartActivity start) throws Exception {
        Intent intent = shadowOf(start).getNextStartedService();
        // Fails early if saving started some other component, before the service is built from
        // that intent.
        assertEquals(LocationGooglePlayApiService.class.getName(), intent.getComponent().getClassName());
        LocationGooglePlayApiService service = Robolectric.buildService(LocationGooglePlayApiService.class, intent)
                .create().startCommand(0, 1).get();
        // The client's connection attempt ends on the main looper once a Play services thread is done.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            Screens.idle();
        }
        return service;
    }

    /** A fix this many metres north of 45.8 N, 16.0 E. */
    private static Location fix(double metresNorth, float speed, float accuracy) {
        Location location = new Location("fused");
        // One degree of latitude is taken as 111150 m, so 200 m north adds about 0.0018 degrees;
        // the longitude is fixed, so distances run purely north to south.
        location.setLatitude(45.8 + metresNorth / 111150.0);
        location.setLongitude(16.0);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        return location;
    }

    private float tripDistance() {
        // Stored as text, so a missing or non-numeric setting makes parseFloat throw rather than
        // return zero.
        return Float.parseFloat(dbTools.getSettingValue("currenttripdistance"));
    }

    @Test
    public void pickedStartDateAndTimeAreWhatTheListShows() {
        LoccoStartActivity start = openStartScreen();
        // The month argument is zero-based, so 2 means March and the field reads 05.03.2026.
        Screens.pick(start, R.id.loccoStartDateEditText, 2026, 2, 5);
        Screens.pick(start, R.id.loccoStartTimeEditText, 7, 5);
        assertEquals("05.03.2026", Screens.text(start, R.id.loccoStartDateEditText));
        assertEquals("07:05", Screens.text(start, R.id.loccoStartTimeEditText));
        DatePicker reopened = ((DatePickerDialog) Screens.openPicker(start, R.id.loccoStartDateEditText)).getDatePicker();
        // The raw picker values come back as 5, 2 and 2026, which shows the dialog reopens on the
        // date that was picked.
        assertEquals("5.2.2026", reopened.getDayOfMonth() + "." + reopened.getMonth() + "." + reopened.getYear());
        Screens.click(start, R.string.Save);

        MainActivity main = Screens.next(start, MainActivity.class);
        // An open trip has no end yet, so its end half is shown as "...".
        assertEquals("05.03.2026 07:05 - ...", Screens.text(main, R.id.loccoActiveNameTextView2));
    }

    @Test
    public void pickedEndDateAndTimeAreWhatTheSavedTripShows() {
        LoccoStartActivity start = openStartScreen();
        Screens.pick(start, R.id.loccoStartDateEditText, 2026, 2, 5);
        Screens.pick(start, R.id.loccoStartTimeEditText, 7, 5);
        Screens.click(start, R.string.Save);

        LoccoEndActivity end = openEndScreen();
        Screens.pick(end, R.id.loccoEndDateEditText, 2026, 2, 6);
        Screens.pick(end, R.id.loccoEndTimeEditText, 18, 40);
        Screens.click(end, R.string.Save);

        // No fixes were fed during this trip, which is the only source of distance in the test.
        assertEquals("05.03.2026 07:05 - 06.03.2026 18:40 (0 km)",
                dbTools.getLoccoList().get(0).get("loccoStartEndDateTimeAndTotalTripKm"));
    }

    @Test
    public void fixesAlongTheTripProposeTheEndKmAndSavingStopsTheService() throws Exception {
        LoccoStartActivity start = openStartScreen();
        Screens.setText(start, R.id.loccoVehicleStartKmEditText, "12000");
        Screens.click(start, R.string.Save);
        LocationGooglePlayApiService service = startedService(start);

        // 12.6 km north at 20 m/s, a fix every 10 s; a slow and an inaccurate fix far off count nothing.
        for (int i = 0; i <= 63; i++) {
            service.onLocationChanged(fix(200 * i, 20, 10));
            if (i == 30) {
                service.onLocationChanged(fix(50000, 1, 10));
                service.onLocationChanged(fix(50000, 20, 150));
            }
        }
        assertEquals(12600, tripDistance(), 30);

        LoccoEndActivity end = openEndScreen();
        // 12000 km plus 12.6 km gives 12012.6, which is shown rounded as 12013.
        assertEquals("12013", Screens.text(end, R.id.loccoVehicleEndKmEditText));
        Screens.click(end, R.string.Save);

        // Saving the end resets the running distance to zero and stops the service the start
        // screen launched.
        assertEquals(0, tripDistance(), 0);
        assertEquals(LocationGooglePlayApiService.class.getName(),
                shadowOf(end).getNextStoppedService().getComponent().getClassName());
        assertEquals("12013", dbTools.getLoccoList().get(0).get("endKm"));
    }

    @Test
    public void slowOrInaccurateFixesNeitherCountNorMoveTheReferencePoint() throws Exception {
        LoccoStartActivity start = openStartScreen();
        Screens.click(start, R.string.Save);
        LocationGooglePlayApiService service = startedService(start);

        // This first accepted fix only sets the reference point, so the distance stays zero.
        service.onLocationChanged(fix(0, 3, 50));
        assertEquals(0, tripDistance(), 0);
        // A speed of 2.5 m/s and an accuracy of 100 m are both rejected, while 3 m/s and 99 m in
        // the later fixes are accepted, so the test pins these limits.
        service.onLocationChanged(fix(5000, 2.5f, 10));
        service.onLocationChanged(fix(-5000, 30, 100));
        assertEquals(0, tripDistance(), 0);
        service.onLocationChanged(fix(1000, 3, 99));
        // Distance is measured from the fix at 0 m, not from the rejected ±5000 m fixes, which
        // shows they never became the reference.
        assertEquals(1000, tripDistance(), 5);
        // Called on the class, so updates end without going through the service instance.
        LocationGooglePlayApiService.stopReceivingLocationUpdates();
    }

    @Test
    public void badKmOrDateSavesNothing() {
        LoccoStartActivity start = openStartScreen();
        // Not a number, so the save must add no trip, start no service and leave the screen open.
        Screens.setText(start, R.id.loccoVehicleStartKmEditText, "12a");
        Screens.click(start, R.string.Save);
        assertEquals(0, dbTools.getLoccoList().size());
        assertNull(shadowOf(start).getNextStartedService());
        assertNull(shadowOf(start).getNextStartedActivity());

        Screens.setText(start, R.id.loccoVehicleStartKmEditText, "100");
        Screens.click(start, R.string.Save);
        // Adds 4000 m straight to the setting, so the end screen proposes 100 + 4 = 104 km.
        dbTools.AddDistanceToCurrentTripDistance(4000);
        LoccoEndActivity end = openEndScreen();
        assertEquals("104", Screens.text(end, R.id.loccoVehicleEndKmEditText));
        // One pair has a non-numeric km value and the other a time without a colon; each must
        // leave the trip open, the distance at 4000 m, the service running and the screen in
        // place.
        for (String[] bad : new String[][] {{"12a", "10:00"}, {"104", "1000"}}) {
            Screens.setText(end, R.id.loccoVehicleEndKmEditText, bad[0]);
            Screens.setText(end, R.id.loccoEndTimeEditText, bad[1]);
            Screens.click(end, R.string.Save);
            assertNull(dbTools.getLoccoList().get(0).get("endDateTime"));
            assertEquals(4000, tripDistance(), 0);
            assertNull(shadowOf(end).getNextStoppedService());
            assertNull(shadowOf(end).getNextStartedActivity());
        }
    }

    @Test
    public void startKmIsTheEndKmOfTheVehiclesTripThatEndedLast() {
        HashMap<String, String> settings = new HashMap<>();
        settings.put("vehiclename", "ZG-123");
        dbTools.updateSettings(settings);
        // Trip A ends last among the closed ZG-123 trips, although C was inserted after it, so its
        // end km of 200 is the expected start.
        Screens.trip(dbTools, "10.12.2026 08:00", "10.12.2026 12:00", "150", "200", "ZG-123", "A");
        Screens.trip(dbTools, "09.12.2026 09:00", "09.12.2026 11:00", "40", "80", "ZG-123", "B");
        Screens.trip(dbTools, "09.12.2026 13:00", "09.12.2026 15:00", "80", "90", "ZG-123", "C");
        // Ends later than all the others but belongs to another vehicle, so its 900 km must be
        // ignored.
        Screens.trip(dbTools, "11.12.2026 07:00", "11.12.2026 09:00", "500", "900", "ZG-999", "other vehicle");
        Screens.trip(dbTools, "10.12.2026 13:00", null, "200", null, "ZG-123", "open");

        // Built directly rather than through the main screen, so the vehicle name can only come
        // from the stored settings.
        LoccoStartActivity start = Robolectric.buildActivity(LoccoStartActivity.class).setup().get();
        assertEquals("ZG-123", Screens.text(start, R.id.loccoVehicleNameEditText));
        assertEquals("200", Screens.text(start, R.id.loccoVehicleStartKmEditText));
    }

    @Test
    public void gpsOffDialogOffersTheLocationSettings() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is switched off before the start screen opens, so the screen shows its
        // dialog while it starts up.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LoccoStartActivity start = openStartScreen();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(start.getString(R.string.GpsDialogMessage),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click handler run before the test checks which activity was launched.
        Screens.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(start).getNextStartedActivity().getAction());
    }
}
