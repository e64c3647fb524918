/*
 * A form for starting a trip record. It fills in the current date and time, the saved driver and
 * vehicle names and the vehicle's last end kilometres, and it asks about GPS when the GPS provider
 * is off. The date and time fields open picker fragments instead of the keyboard. insertLocco
 * checks the form and stores a row through DbTools with its end fields null. It then resets the
 * current trip distance, starts LocationGooglePlayApiService and goes back to MainActivity. Every
 * menu choice opens its screen and then finishes this one.
 */
package hr.solmefen.lokovoznja;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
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

public class LoccoStartActivity extends AppCompatActivity {

    /**
     * Created when the activity is constructed, before onCreate runs, with this activity as its
     * Context. Every settings read and trip write on this screen goes through it.
     */
    DbTools dbTools = new DbTools(this);
    EditText loccoStartDateEditText;
    EditText loccoStartTimeEditText;
    private int mYear, mMonth, mDay, mHour, mMinute;

    EditText loccoDriverNameEditText;
    EditText loccoVehicleNameEditText;
    EditText loccoVehicleStartKmEditText;
    EditText loccoRelationEditText;
    EditText loccoPurposeEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locco_start);

        CharSequence title = getString(R.string.app_name);
        setTitle(title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_actionbaricon);


        loccoStartDateEditText = (EditText) findViewById(R.id.loccoStartDateEditText);
        loccoStartTimeEditText = (EditText) findViewById(R.id.loccoStartTimeEditText);

        loccoDriverNameEditText = (EditText) findViewById(R.id.loccoDriverNameEditText);
        loccoVehicleNameEditText = (EditText) findViewById(R.id.loccoVehicleNameEditText);
        loccoVehicleStartKmEditText = (EditText) findViewById(R.id.loccoVehicleStartKmEditText);
        loccoRelationEditText = (EditText) findViewById(R.id.loccoRelationEditText);
        loccoPurposeEditText = (EditText) findViewById(R.id.loccoPurposeEditText);


       // One instant feeds both the date field and the time field, so they always match.
       Calendar myCalendar = Calendar.getInstance();

        Date currentDate = myCalendar.getTime();

        // Day-first with dots and a four-digit year. insertLocco parses this text back with
        // "dd.MM.yyyy HH:mm:ss", so both patterns must stay in step.
        String dateFormat = "dd.MM.yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        String strFormattedCurrentDate = simpleDateFormat.format(currentDate);

        loccoStartDateEditText.setText(strFormattedCurrentDate);
        // TYPE_NULL keeps the soft keyboard closed, so a tap only opens the picker fragment below.
        loccoStartDateEditText.setInputType(InputType.TYPE_NULL);
        loccoStartDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogFragment newFragment = new StartDatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "startdatePicker");

            }
         });

        // 24-hour hours and minutes, with no seconds. insertLocco adds ":00" before parsing.
        String timeFormat = "HH:mm";
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(timeFormat);
        String strFormattedCurrentTime = simpleTimeFormat.format(currentDate);

        loccoStartTimeEditText.setText(strFormattedCurrentTime);
        // Same keyboard suppression as the date field, here for the time picker.
        loccoStartTimeEditText.setInputType(InputType.TYPE_NULL);
        loccoStartTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogFragment newFragment = new StartTimePickerFragment();
                newFragment.show(getSupportFragmentManager(), "starttimePicker");



            }
        });






        // The driver and vehicle names come from the settings table. The user can still overwrite
        // them for this trip.
        String pref_drivername = dbTools.getSettingValue("drivername");
        loccoDriverNameEditText.setText(pref_drivername);

        String pref_vehiclename = dbTools.getSettingValue("vehiclename");
        loccoVehicleNameEditText.setText(pref_vehiclename);

        // The start kilometres default to the last recorded end kilometres of the vehicle named in
        // settings. The value is shown as plain digits, and insertLocco only checks that it parses
        // as an int.
        int intLastEndKm = dbTools.getLastEndKmForVehicle(pref_vehiclename);
        String lastEndKmAsString = String.valueOf(intLastEndKm);
        loccoVehicleStartKmEditText.setText(lastEndKmAsString);

        loccoRelationEditText.setText("");
        loccoPurposeEditText.setText("");

        // Tapping the banner opens the landing-page string resource in a browser.
        ImageView img = (ImageView) findViewById(R.id.relagoputnibanner);

        img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse (getString(R.string.SolmefenLoccoLandingPage)));
                startActivity(intent);
            }
        });

        // Checked on every onCreate. The dialog appears only while the GPS provider is disabled,
        // and a network provider alone still triggers it.
        final LocationManager locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            buildAlertMessageNoGps();
        }


    }

    // this method provides dialog window with message and given two buttons to user
    private void buildAlertMessageNoGps() {
        String dialogMessage = getString(R.string.GpsDialogMessage);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so Back or an outside tap cannot close it. The positive button opens the
        // system location settings, and the negative button just closes the dialog.
        builder.setMessage(dialogMessage)
                .setCancelable(false)
                .setPositiveButton("Da", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Ne", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Button handler from the layout. It builds a map from column names to values. If any parse
     * below fails, dataOk becomes false and nothing is stored. No message is shown and the form
     * stays open.
     */
    public void insertLocco(View view) {

        HashMap<String, String> queryValuesMap = new HashMap<String, String>();

        Boolean dataOk = true;


        String strStartDateTime = null;

        try {

            String strStartDate = loccoStartDateEditText.getText().toString();
            String strStartTime = loccoStartTimeEditText.getText().toString();
            // Seconds are appended so the text fits the parse pattern: a time field "14:05"
            // becomes "14:05:00". The stored value is the epoch milliseconds for that local date
            // and time, as a decimal string.
            String strStartDateAndTime = strStartDate + " " + strStartTime + ":00";

            SimpleDateFormat simpleDateAndTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            Date dateStartDateAndTime = simpleDateAndTimeFormat.parse(strStartDateAndTime);
            long longStartDateAndTime = dateStartDateAndTime.getTime();
            strStartDateTime = String.valueOf(longStartDateAndTime);

        } catch (Exception e) {
            dataOk = false;
        }


        queryValuesMap.put("startDateTime", strStartDateTime);
        // Null end values mark the trip as running. MainActivity treats the entry whose
        // endDateTime is null as the active trip.
        queryValuesMap.put("endDateTime", null);

        String strStartKm = loccoVehicleStartKmEditText.getText().toString();
        try {
            // Used only as a check; the raw string is what gets stored. "", "12a", " 12" and
            // numbers beyond the int range all throw and set dataOk to false.
            int intLoccoStartKm = Integer.valueOf(strStartKm);
        } catch (Exception e) {

            dataOk = false;
        }
        queryValuesMap.put("startKm", strStartKm);
        queryValuesMap.put("endKm", null);


        // Free-text fields are stored as typed, and empty strings are allowed.
        String strVehicleName = loccoVehicleNameEditText.getText().toString();
        queryValuesMap.put("vehicleName", strVehicleName);
        String strDriverName = loccoDriverNameEditText.getText().toString();
        queryValuesMap.put("driverName", strDriverName);
        String strPurpose = loccoPurposeEditText.getText().toString();
        queryValuesMap.put("purpose", strPurpose);
        String strRelation = loccoRelationEditText.getText().toString();
        queryValuesMap.put("relation", strRelation);



        if (dataOk) {

            // The row is stored and the trip distance reset before the location service starts, so
            // the service begins with a fresh distance.
            dbTools.startLocco(queryValuesMap);
            dbTools.resetCurrentTripDistance();

            // startService is called on every successful insert.
            Intent locationGooglePlayApiServiceIntent = new Intent(this, LocationGooglePlayApiService.class);
            startService(locationGooglePlayApiServiceIntent);


            boolean clearTop = true;
            // Clearing the top removes this form from the back stack, so Back from MainActivity
            // does not return here.
            this.callMainActivity(view, clearTop);
        }
    }

    /**
     * Cancel stores nothing and returns to MainActivity in the same way.
     */
    public void cancelInsertLocco(View view) {

        boolean clearTop = true;
        this.callMainActivity(view, clearTop);
    }

    public void callMainActivity(View view, boolean clearTop)

    {
        // With clearTop it adds NEW_TASK and CLEAR_TOP, which brings forward an existing
        // MainActivity and closes the activities above it. Without it, a MainActivity is started
        // with no flags.
        Intent intentMainActivity = new Intent(this.getApplication(), MainActivity.class);
        if (clearTop)
            intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intentMainActivity);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_locco_start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The checks run one after another, but at most one item id can match.
        if (id == R.id.action_settings) {
            Intent intentCustomSettingsActivity = new Intent(this.getApplication(), CustomSettingsActivity.class);
            this.startActivity(intentCustomSettingsActivity);
        }

        if (id == R.id.action_loccosend) {
            Intent intentLoccoSendActivity = new Intent(this.getApplication(), LoccoSendActivity.class);
            this.startActivity(intentLoccoSendActivity);
        }

        if (id == R.id.action_loccolist) {
            // The list item always clears the top, which also drops this form.
            final Intent intentMainActivity = new Intent(this.getApplication(), MainActivity.class);
            intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intentMainActivity);
        }

        if (id == R.id.action_loccosync) {
            final Intent intentLoccoSyncActivity = new Intent(this.getApplication(), LoccoSyncActivity.class);
            this.startActivity(intentLoccoSyncActivity);
        }

        if (id == R.id.action_aboutus) {
            Intent intentAboutUsActivity = new Intent(this.getApplication(), AboutUsActivity.class);
            this.startActivity(intentAboutUsActivity);
        }

        // finish() runs for every selected item, including one that matches no branch, so this
        // screen closes after any menu choice.
        finish();

        return super.onOptionsItemSelected(item);
    }
}
