/*
 * Each test seeds one finished trip and one open trip on the same vehicle, sets a running trip
 * distance, and opens the finished trip by clicking the first row of the main list. It then saves
 * or deletes through the edit screen and checks both the visible list and the stored rows. It also
 * checks that the open trip's distance, null end and service were not touched.
 */
package hr.solmefen.lokovoznja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Correcting and deleting a finished trip from the list, beside an open trip. */
@RunWith(RobolectricTestRunner.class)
public class LoccoEditActivityTest {

    DbTools dbTools = new DbTools(RuntimeEnvironment.getApplication());

    @Before
    public void finishedAndOpenTrip() {
        Screens.trip(dbTools, "04.03.2026 06:50", "04.03.2026 08:20", "12000", "12045", "ZG-123", "Zagreb - Sisak");
        Screens.trip(dbTools, "05.03.2026 09:00", null, "12045", null, "ZG-123", "Sisak - Zagreb");
        // A known nonzero distance lets assertOpenTripUntouched detect any reset; stored as text,
        // it reads back as 3000.0.
        dbTools.AddDistanceToCurrentTripDistance(3000);
    }

    private LoccoEditActivity openFirstFinishedTrip() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.list);
        // Row 0 is the finished trip, because the list shows only finished trips.
        shadowOf(list).performItemClick(0);
        return Screens.next(main, LoccoEditActivity.class);
    }

    private void assertOpenTripUntouched(LoccoEditActivity edit) {
        assertEquals("3000.0", dbTools.getSettingValue("currenttripdistance"));
        // In getLoccoList's order the open trip sits at index 0 and the finished trip at 1, which
        // the km check in the first test also relies on.
        assertNull(dbTools.getLoccoList().get(0).get("endDateTime"));
        assertNull(shadowOf(edit).getNextStoppedService());
    }

    @Test
    public void editShowsTheStoredTripAndSavesOnlyValidKm() {
        LoccoEditActivity edit = openFirstFinishedTrip();
        assertEquals("04.03.2026", Screens.text(edit, R.id.loccoStartDateEditText));
        assertEquals("06:50", Screens.text(edit, R.id.loccoStartTimeEditText));
        assertEquals("04.03.2026", Screens.text(edit, R.id.loccoEndDateEditText));
        assertEquals("08:20", Screens.text(edit, R.id.loccoEndTimeEditText));
        assertEquals("12000", Screens.text(edit, R.id.loccoVehicleStartKmEditText));
        assertEquals("12045", Screens.text(edit, R.id.loccoVehicleEndKmEditText));
        assertEquals("Zagreb - Sisak", Screens.text(edit, R.id.loccoRelationEditText));

        EditText endKm = (EditText) edit.findViewById(R.id.loccoVehicleEndKmEditText);
        endKm.setText("12a");
        Screens.click(edit, R.string.Save);
        // An invalid end km must leave the screen without starting anything and leave the stored
        // km unchanged.
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertEquals("12045", dbTools.getLoccoList().get(1).get("endKm"));

        endKm.setText("12050");
        // Picks a new end time through the real dialog; the list then shows that end and 50 km,
        // which is 12050 minus 12000.
        Screens.pick(edit, R.id.loccoEndTimeEditText, 8, 30);
        Screens.click(edit, R.string.Save);
        MainActivity main = Screens.next(edit, MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.list);
        assertEquals("04.03.2026 06:50 - 04.03.2026 08:30 (50 km)",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.loccoStartEndDateTimeAndTotalTripKmTextView)).getText().toString());
        assertOpenTripUntouched(edit);
    }

    @Test
    public void deleteRemovesTheTripFromTheList() {
        LoccoEditActivity edit = openFirstFinishedTrip();
        Screens.click(edit, R.string.Delete);
        MainActivity main = Screens.next(edit, MainActivity.class);
        // With no finished trips left, the list gets no adapter at all rather than an empty one.
        assertNull(((ListView) main.findViewById(R.id.list)).getAdapter());
        assertEquals(1, dbTools.getLoccoList().size());
        assertOpenTripUntouched(edit);
    }
}
