/*
 * Loads one trip row from DbTools by the id in the launching intent, splits its stored
 * epoch-millisecond start and end into separate date and time fields, and fills the other fields
 * from the same map. Date and time fields are changed by picker fragments that find their field by
 * view id in this activity. saveLocco rebuilds milliseconds from those fields and checks that both
 * km values parse as integers before it updates the row. Save, delete, cancel and the trip-list
 * menu item all return through callMainActivity.
 */
package hr.solmefen.lokovoznja;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Screen that corrects or deletes a finished trip record named by the "loccoId" extra. It shows
 * the stored values and proposes nothing; the trip distance and the location service belong to
 * the open trip and are left alone.
 */
public class LoccoEditActivity extends AppCompatActivity {

    EditText loccoStartDateEditText;
    EditText loccoStartTimeEditText;
    EditText loccoEndDateEditText;
    EditText loccoEndTimeEditText;
    EditText loccoDriverNameEditText;
    EditText loccoVehicleNameEditText;
    EditText loccoVehicleStartKmEditText;
    EditText loccoVehicleEndKmEditText;
    EditText loccoRelationEditText;
    EditText loccoPurposeEditText;

    /**
     * Row key for both update and delete; it is null when the launching intent has no such extra,
     * because getStringExtra returns null then.
     */
    String loccoId = "";

    DbTools dbTools = new DbTools(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locco_edit);

        CharSequence title = getString(R.string.app_name);
        this.setTitle(title);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.mipmap.ic_actionbaricon);

        loccoStartDateEditText = (EditText) findViewById(R.id.loccoStartDateEditText);
        loccoStartTimeEditText = (EditText) findViewById(R.id.loccoStartTimeEditText);
        loccoEndDateEditText = (EditText) findViewById(R.id.loccoEndDateEditText);
        loccoEndTimeEditText = (EditText) findViewById(R.id.loccoEndTimeEditText);
        loccoDriverNameEditText = (EditText) findViewById(R.id.loccoDriverNameEditText);
        loccoVehicleNameEditText = (EditText) findViewById(R.id.loccoVehicleNameEditText);
        loccoVehicleStartKmEditText = (EditText) findViewById(R.id.loccoVehicleStartKmEditText);
        loccoVehicleEndKmEditText = (EditText) findViewById(R.id.loccoVehicleEndKmEditText);
        loccoRelationEditText = (EditText) findViewById(R.id.loccoRelationEditText);
        loccoPurposeEditText = (EditText) findViewById(R.id.loccoPurposeEditText);

        // The map keys are the same column names that saveLocco puts back into its update map, so
        // a renamed key must change in both places.
        loccoId = getIntent().getStringExtra("loccoId");
        HashMap<String, String> loccoHashMap = dbTools.getLocco(loccoId);

        // Seconds are not shown, so any save writes the minute back with :00 seconds; for example,
        // a stored 08:20:45 comes back as 08:20:00 after a save.
        setDateAndTime(loccoHashMap.get("startDateTime"), loccoStartDateEditText, loccoStartTimeEditText);
        setDateAndTime(loccoHashMap.get("endDateTime"), loccoEndDateEditText, loccoEndTimeEditText);
        loccoDriverNameEditText.setText(loccoHashMap.get("driverName"));
        loccoVehicleNameEditText.setText(loccoHashMap.get("vehicleName"));
        // A missing key gives null, and setText(null) shows an empty field.
        loccoVehicleStartKmEditText.setText(loccoHashMap.get("startKm"));
        loccoVehicleEndKmEditText.setText(loccoHashMap.get("endKm"));
        loccoRelationEditText.setText(loccoHashMap.get("relation"));
        loccoPurposeEditText.setText(loccoHashMap.get("purpose"));

        // The four date and time fields change only through their picker dialogs, as on the end
        // screen.
        showPickerOnClick(loccoStartDateEditText, StartDatePickerFragment.class, "startdatePicker");
        showPickerOnClick(loccoStartTimeEditText, StartTimePickerFragment.class, "starttimePicker");
        // The end pickers subclass the start pickers and change only the field id they read and
        // write.
        showPickerOnClick(loccoEndDateEditText, EndDatePickerFragment.class, "enddatePicker");
        showPickerOnClick(loccoEndTimeEditText, EndTimePickerFragment.class, "endtimePicker");

        ImageView img = (ImageView) findViewById(R.id.relagoputnibanner);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(getString(R.string.SolmefenLoccoLandingPage)));
                startActivity(intent);
            }
        });
    }

    /**
     * Splits stored epoch milliseconds into a dd.MM.yyyy and an HH:mm field; a missing value
     * leaves both empty.
     */
    private void setDateAndTime(String strDateTime, EditText dateEditText, EditText timeEditText) {
        if (strDateTime != null) {
            Date date = new Date(Long.valueOf(strDateTime));
            // Both formats use the default time zone, as getDateTime does when it parses, so an
            // unchanged field saves back the same minute.
            dateEditText.setText(new SimpleDateFormat("dd.MM.yyyy").format(date));
            timeEditText.setText(new SimpleDateFormat("HH:mm").format(date));
        }
    }

    private void showPickerOnClick(EditText editText, final Class<? extends DialogFragment> pickerClass, final String tag) {
        editText.setInputType(InputType.TYPE_NULL);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // instantiate builds the picker through its public no-argument constructor, which
                // is where the end subclasses set their field id; each click shows a new instance.
                DialogFragment newFragment = (DialogFragment) Fragment.instantiate(LoccoEditActivity.this, pickerClass.getName());
                newFragment.show(getSupportFragmentManager(), tag);
            }
        });
    }

    /**
     * Returns the fields' date and time as epoch milliseconds text, or null when they don't parse.
     */
    private String getDateTime(EditText dateEditText, EditText timeEditText) {
        try {
            // A time field of 08:30 becomes 08:30:00 here; an empty time field leaves a bare "
            // :00", which fails to parse and gives null.
            String strDateAndTime = dateEditText.getText().toString() + " " + timeEditText.getText().toString() + ":00";
            // SimpleDateFormat is lenient by default, so a value such as 25:00 rolls over into the
            // next day instead of failing.
            return String.valueOf(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(strDateAndTime).getTime());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Checks dates and km as LoccoEndActivity.saveLocco does and writes the trip only if every
     * check passed; otherwise the screen stays open without a message.
     */
    public void saveLocco(View view) {
        HashMap<String, String> queryValuesMap = new HashMap<String, String>();
        queryValuesMap.put("loccoId", loccoId);

        String strStartDateTime = getDateTime(loccoStartDateEditText, loccoStartTimeEditText);
        String strEndDateTime = getDateTime(loccoEndDateEditText, loccoEndTimeEditText);
        // Only parsing is checked; no order between start and end is required.
        Boolean dataOk = strStartDateTime != null && strEndDateTime != null;
        queryValuesMap.put("startDateTime", strStartDateTime);
        queryValuesMap.put("endDateTime", strEndDateTime);

        String strStartKm = loccoVehicleStartKmEditText.getText().toString();
        String strEndKm = loccoVehicleEndKmEditText.getText().toString();
        try {
            // The parsed numbers are thrown away and only success matters; for example, 12a or an
            // empty field makes Integer.valueOf throw and blocks the save.
            Integer.valueOf(strStartKm);
            Integer.valueOf(strEndKm);
        } catch (Exception e) {
            dataOk = false;
        }
        queryValuesMap.put("startKm", strStartKm);
        queryValuesMap.put("endKm", strEndKm);

        queryValuesMap.put("vehicleName", loccoVehicleNameEditText.getText().toString());
        queryValuesMap.put("driverName", loccoDriverNameEditText.getText().toString());
        queryValuesMap.put("purpose", loccoPurposeEditText.getText().toString());
        queryValuesMap.put("relation", loccoRelationEditText.getText().toString());

        // Only a written row leads back to the list, so the list then reads the changed values.
        if (dataOk) {
            dbTools.updateLocco(queryValuesMap);
            this.callMainActivity(view);
        }
    }

    public void deleteLocco(View view) {
        // Deletes the row named by the intent's id without a confirmation step.
        dbTools.deleteLocco(loccoId);
        this.callMainActivity(view);
    }

    public void cancelSaveLocco(View view) {
        this.callMainActivity(view);
    }

    public void callMainActivity(View view) {
        Intent intentMainActivity = new Intent(getApplication(), MainActivity.class);
        // CLEAR_TOP removes the activities above an existing trip list in the task; without
        // SINGLE_TOP that list is itself recreated, which reloads its rows.
        intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intentMainActivity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the end screen's menu resource, so its items are the ones handled below.
        getMenuInflater().inflate(R.menu.menu_locco_end, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            this.startActivity(new Intent(getApplication(), CustomSettingsActivity.class));
        }
        if (id == R.id.action_loccosend) {
            this.startActivity(new Intent(getApplication(), LoccoSendActivity.class));
        }
        if (id == R.id.action_loccolist) {
            // Goes through callMainActivity to get the same back-stack clearing as the buttons;
            // that method does not read its view argument, so null is accepted.
            this.callMainActivity(null);
        }
        if (id == R.id.action_loccosync) {
            this.startActivity(new Intent(getApplication(), LoccoSyncActivity.class));
        }
        if (id == R.id.action_aboutus) {
            this.startActivity(new Intent(getApplication(), AboutUsActivity.class));
        }
        // As on the end screen, any menu choice closes this screen and drops unsaved edits.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
