/*
 * Static helpers shared by the Robolectric tests. They press buttons by label, drive picker
 * dialogs, read and set fields, follow the intent a screen just started into a newly built
 * activity, and seed trip rows straight into the database. After each action the main looper is
 * idled, so posted work finishes before the assertions run.
 */
package hr.solmefen.lokovoznja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** Drives the screens as a user does: buttons by their label, the next screen from the started intent. */
class Screens {

    static void click(Activity activity, int labelId) {
        String label = activity.getString(labelId);
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches case-insensitive substrings, so the Button and exact-text
        // checks below pick the button whose label is exactly this string, not a longer label that
        // contains it.
        activity.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
                // performClick returns true only when a click listener ran, so a button without a
                // handler fails here.
                assertTrue(view.performClick());
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Opens the field's picker, sets a date (year, month, day) or a time (hour, minute) and confirms it. */
    static void pick(AppCompatActivity activity, int fieldId, int... value) {
        Dialog dialog = openPicker(activity, fieldId);
        // Date values go to updateDate unchanged, so the month is zero-based, as in Calendar.
        if (dialog instanceof DatePickerDialog) {
            ((DatePickerDialog) dialog).updateDate(value[0], value[1], value[2]);
        } else {
            ((TimePickerDialog) dialog).updateTime(value[0], value[1]);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    static Dialog openPicker(AppCompatActivity activity, int fieldId) {
        activity.findViewById(fieldId).performClick();
        // The picker is shown through a fragment transaction, which must run before its dialog
        // exists.
        activity.getSupportFragmentManager().executePendingTransactions();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Takes the most recently added fragment as the picker just shown; any fragment added
        // after it would be picked instead.
        return ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Clearing the queue keeps a later call from seeing this intent again.
        shadowOf(from).clearNextStartedActivities();
        // The new activity receives the exact started intent, so extras such as the trip id reach
        // it.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /** Stores a trip as the app does, dates as dd.MM.yyyy HH:mm; an open trip has a null end. Returns its id. */
    static String trip(DbTools dbTools, String start, String end, String startKm, String endKm, String vehicle, String relation) {
        ContentValues values = new ContentValues();
        values.put("startDateTime", millis(start));
        // A null end is stored as SQL NULL, which is how an open trip is marked.
        values.put("endDateTime", end == null ? null : millis(end));
        values.put("startKm", startKm);
        values.put("endKm", endKm);
        values.put("vehicleName", vehicle);
        values.put("driverName", "Ivo");
        values.put("relation", relation);
        values.put("purpose", "Servis");
        values.put("dateupdated", millis(start));
        SQLiteDatabase db = dbTools.getWritableDatabase();
        long loccoId = db.insert("locco", null, values);
        db.close();
        return String.valueOf(loccoId);
    }

    static Long millis(String dateTime) {
        try {
            return new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(dateTime).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
