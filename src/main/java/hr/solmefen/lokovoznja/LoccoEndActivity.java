package hr.solmefen.lokovoznja;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Screen that closes an open trip record. It loads the record named by the "loccoId" extra,
 * proposes end km and end date/time, and writes the edited values back on save.
 */
public class LoccoEndActivity extends AppCompatActivity {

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

    String loccoId = "";

    DbTools dbTools = new DbTools(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locco_end);

        // Set the name of the activity.
        CharSequence title = getString(R.string.app_name);
        this.setTitle(title);

        //Display icon in the toolbar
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

        // Grab the data
        Intent intent = getIntent();
        loccoId = intent.getStringExtra("loccoId");

        // Call the DbTools method to get the record.
        HashMap<String, String> loccoHashMap = dbTools.getLocco(loccoId);

        // Get the value of each field
        String strStartDateTime = loccoHashMap.get("startDateTime");
        String strEndDateTime = loccoHashMap.get("endDateTime");
        String strStartKm = loccoHashMap.get("startKm");
        String strLoccoEndKm = loccoHashMap.get("endKm");
        String strVehicleName = loccoHashMap.get("vehicleName");
        String strDriverName = loccoHashMap.get("driverName");
        String strPurpose = loccoHashMap.get("purpose");
        String strRelation = loccoHashMap.get("relation");

        // Parse the date and put date and time into separate edittext fields.
        String strStartDate = "";
        String strStartTime = "";
        if (strStartDateTime != null) {
            // The stored start is a string of epoch milliseconds. new Long throws if it is not
            // numeric, and a missing value leaves both start fields empty.
            Long longStartDateTime = new Long(strStartDateTime);
            //Convert UNIX timestamp to human readable date
            Date dateStartDateTime = new Date(longStartDateTime);
            //Using SimpleDateFormat convert that object to a String
            strStartDate = new SimpleDateFormat("dd.MM.yyyy").format(dateStartDateTime);
            strStartTime = new SimpleDateFormat("HH:mm").format(dateStartDateTime);
        }

        // Set the field values
        loccoStartDateEditText.setText(strStartDate);
        loccoStartTimeEditText.setText(strStartTime);
        loccoDriverNameEditText.setText(strDriverName);
        loccoVehicleNameEditText.setText(strVehicleName);
        loccoVehicleStartKmEditText.setText(strStartKm);

        // The stored start km must be a whole number within int range, or parseInt throws and the
        // screen cannot open.
        int intStartKm = Integer.parseInt(strStartKm);
        // The setting is treated as metres and turned into km. For example, 12345 / 1000 = 12.345
        // rounds to 12, and 12500 gives 12.5, which Math.round takes up to 13.
        String strCurrentTripDistance = dbTools.getSettingValue("currenttripdistance");
        float fCurrentTripDistanceInKilometers = Float.parseFloat(strCurrentTripDistance) / 1000;
        int intCurrentTripDistanceInKilometers = Math.round(fCurrentTripDistanceInKilometers);

        // The proposed end km is start km plus the rounded trip distance, e.g. 45210 + 13 = 45223.
        // The user can still edit it before saving.
        int intEndKm = intStartKm + intCurrentTripDistanceInKilometers;
        String strEndKm = String.valueOf(intEndKm);
        loccoVehicleEndKmEditText.setText(strEndKm);
        loccoRelationEditText.setText(strRelation);
        loccoPurposeEditText.setText(strPurpose);

        // Get end time
        Calendar myCalendar = Calendar.getInstance();
        Date currentDate = myCalendar.getTime();

        // Set current date into end date edittext
        String dateFormat = "dd.MM.yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        String strFormattedCurrentDate = simpleDateFormat.format(currentDate);
        loccoEndDateEditText.setText(strFormattedCurrentDate);

        // Set current time into end time edittext
        String timeFormat = "HH:mm";
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(timeFormat);
        String strFormattedCurrentTime = simpleTimeFormat.format(currentDate);
        loccoEndTimeEditText.setText(strFormattedCurrentTime);

        // TYPE_NULL keeps the soft keyboard away, so these four fields change only through the
        // picker dialog opened on click. The tags name each dialog in the fragment manager.
        loccoStartDateEditText.setInputType(InputType.TYPE_NULL);
        loccoStartDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new StartDatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "startdatePicker");
            }
        });

        loccoStartTimeEditText.setInputType(InputType.TYPE_NULL);
        loccoStartTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new StartTimePickerFragment();
                newFragment.show(getSupportFragmentManager(), "starttimePicker");
            }
        });


        loccoEndDateEditText.setInputType(InputType.TYPE_NULL);
        loccoEndDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new EndDatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "enddatePicker");
            }
        });

        loccoEndTimeEditText.setInputType(InputType.TYPE_NULL);
        loccoEndTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new EndTimePickerFragment();
                newFragment.show(getSupportFragmentManager(), "endtimePicker");
            }
        });

        // Open the landing page
        ImageView img = (ImageView) findViewById(R.id.relagoputnibanner);
        // The banner opens the landing-page address from the string resource in whatever app
        // handles browsable VIEW intents.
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
     * Reads every field, checks dates and km, and saves only if every check passed. Otherwise it
     * returns with nothing written and the screen stays open without a message.
     */
    public void saveLocco(View view) {
        // This is a variables for control flow
        // Validation of various fields.
        Boolean dataOk = true;

        // Prepare HashMap with ID's : Values
        // This will be sent to the DbTools.
        HashMap<String, String> queryValuesMap = new HashMap<String, String>();
        queryValuesMap.put("loccoId", loccoId);


        /* Put the start DateTime value into the appropriate key-pair map value */
        String strStartDateTime = null;
        try {
                String strStartDate = loccoStartDateEditText.getText().toString();
                String strStartTime = loccoStartTimeEditText.getText().toString();
                // The ":00" supplies the seconds the pattern requires, e.g. "14:30" becomes
                // "14:30:00".
                String strStartDateAndTime = strStartDate + " " + strStartTime + ":00";

                //Format datetime
                SimpleDateFormat simpleDateAndTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                Date dateStartDateAndTime = simpleDateAndTimeFormat.parse(strStartDateAndTime);
                //Get the date as a millisecond long value.
                long longStartDateAndTime = dateStartDateAndTime.getTime();
                strStartDateTime = String.valueOf(longStartDateAndTime);
        } catch (Exception e) {
            // A parse failure leaves the value null and blocks the save, so a null date is never
            // passed to updateLocco.
            dataOk = false;
        }
        queryValuesMap.put("startDateTime", strStartDateTime);

        /* Put the end DateTime value into the appropriate key-pair map value */
        String strEndDateTime = null;
        try {
            String strEndDate = loccoEndDateEditText.getText().toString();
            String strEndTime = loccoEndTimeEditText.getText().toString();
            String strEndDateAndTime = strEndDate + " " + strEndTime + ":00";

            //Format datetime
            SimpleDateFormat simpleDateAndTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            Date dateEndDateAndTime = simpleDateAndTimeFormat.parse(strEndDateAndTime);
            //Get the date as a millisecond long value.
            long longEndDateAndTime = dateEndDateAndTime.getTime();
            strEndDateTime = String.valueOf(longEndDateAndTime);
        } catch (Exception e) {
            dataOk = false;
        }
        queryValuesMap.put("endDateTime", strEndDateTime);


        /* Put the Start Km value into the appropriate key-pair map value */
        String strStartKm = loccoVehicleStartKmEditText.getText().toString();
        try{
            // The parse only validates. The text itself is stored, so empty input, decimals or
            // values beyond int range block the save.
            int i = Integer.valueOf(strStartKm);
        } catch (Exception e) {
            dataOk = false;
        }
        queryValuesMap.put("startKm", strStartKm);

        /* Put the End Km value into the appropriate key-pair map value */
        String strEndKm = loccoVehicleEndKmEditText.getText().toString();
        try{
            int i = Integer.valueOf(strEndKm);
        } catch (Exception e) {
            dataOk = false;
        }
        queryValuesMap.put("endKm", strEndKm);

        /* Put the vehicle value into the appropriate key-pair map value */
        String strVehicleName = loccoVehicleNameEditText.getText().toString();
        // The free-text fields are stored as typed, and empty text is accepted.
        queryValuesMap.put("vehicleName", strVehicleName);

        /* Put the driver value into the appropriate key-pair map value */
        String strDriverName = loccoDriverNameEditText.getText().toString();
        queryValuesMap.put("driverName", strDriverName);

        /* Put the purpose value into the appropriate key-pair map value */
        String strPurpose = loccoPurposeEditText.getText().toString();
        queryValuesMap.put("purpose", strPurpose);

        /* Put the relation value into the appropriate key-pair map value */
        String strRelation = loccoRelationEditText.getText().toString();
        queryValuesMap.put("relation", strRelation);

        // Call the DbTools method to update the data and return to the MainActivity.
        if (dataOk) {
            dbTools.updateLocco(queryValuesMap);

            //Reset the current trip distance
            dbTools.resetCurrentTripDistance();

            //Stop the location service if still running
            try {
                LocationGooglePlayApiService.stopReceivingLocationUpdates();
                stopService(new Intent(this, LocationGooglePlayApiService.class));
            } catch (Exception ex) {}

            this.callMainActivity(view, true);
        }
    }


    /**
     * Leaves the record, the trip distance and the location service untouched.
     */
    public void cancelSaveLocco(View view) {
        this.callMainActivity(view, true);
    }


    /**
     * With clearTop, an existing MainActivity is brought forward and the activities above it in
     * the task, this one included, are removed. Without it, a new MainActivity is started on top.
     */
    public void callMainActivity(View view, boolean clearTop) {
        Intent intentMainActivity = new Intent(getApplication(), MainActivity.class);
        if (clearTop) {
            intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        this.startActivity(intentMainActivity);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_locco_end, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();  //get the id

        if (id == R.id.action_settings) { //Settings
            Intent intentCustomSettingsActivity = new Intent(getApplication(), CustomSettingsActivity.class);
            this.startActivity(intentCustomSettingsActivity);
        }
        if (id == R.id.action_loccosend) { //LokoVoznja Send
            Intent intentLoccoSendActivity = new Intent(getApplication(), LoccoSendActivity.class);
            this.startActivity(intentLoccoSendActivity);
        }
        if (id == R.id.action_loccolist) { //LokoVoznja List
            Intent intentMainActivity = new Intent(getApplication(), MainActivity.class);
            intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intentMainActivity);
        }
        if (id == R.id.action_loccosync) { //LokoVoznja Sync
            Intent intentLoccoSyncActivity = new Intent(getApplication(), LoccoSyncActivity.class);
            this.startActivity(intentLoccoSyncActivity);
        }
        if (id == R.id.action_aboutus) { //AboutUs
            Intent intentAboutUsActivity = new Intent(getApplication(), AboutUsActivity.class);
            this.startActivity(intentAboutUsActivity);
        }
        // This runs for every selected item, including ones matching none of the ids above, so any
        // menu choice closes this screen and drops unsaved edits.
        finish();
        return super.onOptionsItemSelected(item);
    }

}
