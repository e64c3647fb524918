/*
 * Seeds trips and settings through DbTools, builds screens directly or through Screens.next, and
 * checks what a user sees. The tests cover the list's order and km totals, saving and cancelling
 * settings, that every screen's options menu starts exactly the screens its items name, and that
 * the banners and the about screen open the landing page.
 */
package hr.solmefen.lokovoznja;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The trip list, settings, every screen's menu and banner, and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    DbTools dbTools = new DbTools(RuntimeEnvironment.getApplication());

    /**
     * Reads text from a view subtree, so it works on list rows made by the adapter as well as on
     * whole windows.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsFinishedTripsNewestFirstAndTheOpenTrip() {
        // Trips are inserted out of date order and one is open, so the assertions test sorting and
        // filtering rather than insertion order.
        Screens.trip(dbTools, "01.03.2026 08:00", "01.03.2026 09:00", "100", "130", "ZG-1", "Zagreb - Karlovac");
        Screens.trip(dbTools, "03.03.2026 07:30", null, "200", null, "ZG-2", "Rijeka - Zagreb");
        Screens.trip(dbTools, "02.03.2026 08:00", "02.03.2026 10:15", "130", "200", "ZG-2", "Karlovac - Rijeka");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.list);
        // Only the two finished trips become rows; the open trip appears in the separate active
        // row instead.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The km total is end minus start: 200 - 130 gives 70 here, and 130 - 100 gives 30 for the
        // older row.
        assertEquals("02.03.2026 08:00 - 02.03.2026 10:15 (70 km)", text(first, R.id.loccoStartEndDateTimeAndTotalTripKmTextView));
        assertEquals("ZG-2", text(first, R.id.loccoVehicleNameTextView));
        assertEquals("Karlovac - Rijeka", text(first, R.id.loccoRelationTextView));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("01.03.2026 08:00 - 01.03.2026 09:00 (30 km)", text(second, R.id.loccoStartEndDateTimeAndTotalTripKmTextView));

        assertEquals(View.GONE, main.findViewById(R.id.tableRowStartLocco).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tableRowActiveLocco1).getVisibility());
        // An open trip shows its start followed by an ellipsis where the end would be.
        assertEquals("03.03.2026 07:30 - ...", text(main.getWindow().getDecorView(), R.id.loccoActiveNameTextView2));
    }

    @Test
    public void savedSettingsLoadAgainAndCancelKeepsThem() {
        // Each field gets a distinct value derived from its id, so swapped columns would fail the
        // reload check.
        int[] fields = {R.id.drivernameEditText, R.id.vehiclenameEditText, R.id.companynameEditText,
                R.id.companyaddressEditText, R.id.companyuniqueidentifier1EditText, R.id.syncguidEditText, R.id.emailEditText};
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.click(main, R.string.Settings);
        CustomSettingsActivity settings = Screens.next(main, CustomSettingsActivity.class);
        for (int id : fields) {
            ((EditText) settings.findViewById(id)).setText("v" + id);
        }
        Screens.click(settings, R.string.Save);
        main = Screens.next(settings, MainActivity.class);

        Screens.click(main, R.string.Settings);
        settings = Screens.next(main, CustomSettingsActivity.class);
        for (int id : fields) {
            assertEquals("v" + id, text(settings.getWindow().getDecorView(), id));
        }
        ((EditText) settings.findViewById(R.id.drivernameEditText)).setText("Novi");
        Screens.click(settings, R.string.Cancel);
        Screens.next(settings, MainActivity.class);
        // Cancel must not write, so the stored driver name stays at the value saved before the
        // edit.
        assertEquals("v" + R.id.drivernameEditText, dbTools.getSettingValue("drivername"));
    }

    @Test
    public void everyScreensMenuItemsAndBannerOpenWhatTheyName() {
        Map<Integer, Class<?>> targets = new HashMap<>();
        targets.put(R.id.action_settings, CustomSettingsActivity.class);
        targets.put(R.id.action_loccolist, MainActivity.class);
        targets.put(R.id.action_loccosend, LoccoSendActivity.class);
        targets.put(R.id.action_loccosync, LoccoSyncActivity.class);
        targets.put(R.id.action_aboutus, AboutUsActivity.class);
        // Every screen gets this trip's id, so screens that load a trip from the extra, such as
        // the edit screen, can start.
        String loccoId = Screens.trip(dbTools, "01.03.2026 08:00", "01.03.2026 09:00", "100", "130", "ZG-1", "");
        Class<?>[] screens = {MainActivity.class, CustomSettingsActivity.class, LoccoStartActivity.class,
                LoccoEndActivity.class, LoccoEditActivity.class, LoccoSendActivity.class, LoccoSyncActivity.class};
        for (Class<?> screen : screens) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("loccoId", loccoId);
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            Screens.idle();
            assertEquals("Loko vožnja", activity.getTitle().toString());

            // The menu holds an item for each screen that the screen's handler can open, and each opens it.
            Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
            activity.onCreateOptionsMenu(menu);
            for (Map.Entry<Integer, Class<?>> target : targets.entrySet()) {
                // The shadow click and the inflated menu must agree: a screen whose menu lacks an
                // item must not start anything for that id.
                shadowOf(activity).clickMenuItem(target.getKey());
                Intent started = shadowOf(activity).getNextStartedActivity();
                MenuItem item = menu.findItem(target.getKey());
                assertEquals(screen.getName(), started != null, item != null);
                if (item != null) {
                    // The item is then selected through the real handler, and the started intent
                    // must name the target class.
                    activity.onOptionsItemSelected(item);
                    assertEquals(target.getValue().getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
                }
            }

            View banner = activity.findViewById(R.id.relagoputnibanner);
            // Not every screen layout has a banner, so screens without one skip this check.
            if (banner != null) {
                banner.performClick();
                assertLandingPageOpened(activity);
            }
        }
    }

    private static void assertLandingPageOpened(Activity activity) {
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(activity.getString(R.string.SolmefenLoccoLandingPage), view.getDataString());
    }

    @Test
    public void aboutUsFromTheTripListShowsItsTextsAndBanner() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle();
        shadowOf(main).clickMenuItem(R.id.action_aboutus);
        AboutUsActivity about = Screens.next(main, AboutUsActivity.class);

        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitive substrings, so a count of exactly one means
        // the about text appears once.
        about.getWindow().getDecorView().findViewsWithText(found, about.getString(R.string.AboutUsText), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        about.findViewById(R.id.relagoputnibanner).performClick();
        assertLandingPageOpened(about);
    }
}
