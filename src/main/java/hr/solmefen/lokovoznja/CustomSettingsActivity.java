/*
 * Lets the user view and edit seven settings values kept through DbTools. onCreate binds each
 * EditText, fills it from the map returned by getSettings and makes a banner image open a web page
 * named in a string resource. saveSettings reads all seven fields back into a map under the same
 * keys and passes it to updateSettings before returning to MainActivity, while cancelSaveSettings
 * returns without writing. Any options menu selection may open another activity and then finishes
 * this one.
 */
package hr.solmefen.lokovoznja;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.HashMap;

public class CustomSettingsActivity extends AppCompatActivity {

    EditText drivernameEditText;
    EditText vehiclenameEditText;
    EditText companynameEditText;
    EditText companyaddressEditText;
    EditText companyuniqueidentifier1EditText;
    EditText syncguidEditText;
    EditText emailEditText;

    /**
     * Created while the activity is being constructed, before onCreate runs, with this activity as
     * its argument; every read and write of the settings goes through this one instance.
     */
    DbTools dbTools = new DbTools(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_settings);

        CharSequence title = getString(R.string.app_name);
        this.setTitle(title);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_actionbaricon);

        drivernameEditText = (EditText) findViewById(R.id.drivernameEditText);
        vehiclenameEditText = (EditText) findViewById(R.id.vehiclenameEditText);
        companynameEditText = (EditText) findViewById(R.id.companynameEditText);
        companyaddressEditText = (EditText) findViewById(R.id.companyaddressEditText);
        companyuniqueidentifier1EditText = (EditText) findViewById(R.id.companyuniqueidentifier1EditText);
        syncguidEditText = (EditText) findViewById(R.id.syncguidEditText);
        emailEditText = (EditText) findViewById(R.id.emailEditText);


        // The seven keys read here must match the keys written in saveSettings, or a saved value
        // would never be shown again; a key absent from the map makes get return null for that
        // field.
        HashMap<String, String> settings = dbTools.getSettings();

        String strDrivername = settings.get("drivername");
        String strVehiclename = settings.get("vehiclename");
        String strCompanyname = settings.get("companyname");
        String strCompanyaddress = settings.get("companyaddress");
        String strCompanyuniqueidentifier1 = settings.get("companyuniqueidentifier1");
        String strSyncguid = settings.get("syncguid");
        String strEmail = settings.get("email");

        drivernameEditText.setText(strDrivername);
        vehiclenameEditText.setText(strVehiclename);
        companynameEditText.setText(strCompanyname);
        companyaddressEditText.setText(strCompanyaddress);
        companyuniqueidentifier1EditText.setText(strCompanyuniqueidentifier1);
        syncguidEditText.setText(strSyncguid);
        emailEditText.setText(strEmail);

        ImageView img = (ImageView) findViewById(R.id.relagoputnibanner);

        // The banner sends a browsable ACTION_VIEW intent, so the landing page URL from resources
        // opens in whatever app handles web links.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setData(Uri.parse(getString(R.string.SolmefenLoccoLandingPage)));
                startActivity(i);
            }
        });
    }

    /**
     * Copies the current text of every field, empty strings included and without trimming or
     * checks, into one map keyed like onCreate's lookups, so a single updateSettings call writes
     * all seven values together.
     */
    public void saveSettings(View view) {

        HashMap<String, String> queryValuesMap = new HashMap<String, String>();

        String strDrivername = drivernameEditText.getText().toString();
        queryValuesMap.put("drivername", strDrivername);

        String strVehiclename = vehiclenameEditText.getText().toString();
        queryValuesMap.put("vehiclename", strVehiclename);

        String strCompanyname = companynameEditText.getText().toString();
        queryValuesMap.put("companyname", strCompanyname);

        String strCompanyaddress = companyaddressEditText.getText().toString();
        queryValuesMap.put("companyaddress", strCompanyaddress);

        String strCompanyuniqueidentifier1 = companyuniqueidentifier1EditText.getText().toString();
        queryValuesMap.put("companyuniqueidentifier1", strCompanyuniqueidentifier1);

        String strSyncguid = syncguidEditText.getText().toString();
        queryValuesMap.put("syncguid", strSyncguid);

        String strEmail = emailEditText.getText().toString();
        queryValuesMap.put("email", strEmail);

        dbTools.updateSettings(queryValuesMap);

        // Navigation happens only after updateSettings has returned, so MainActivity starts after
        // the new values were handed to the database layer.
        callMainActivity(view);

    }

    /**
     * Leaves without touching the database, so any edits in the fields are dropped.
     */
    public void cancelSaveSettings(View view) {

        callMainActivity(view);
    }

    /**
     * Shared exit for both save and cancel, so either button leaves this screen through the same
     * flags and the same MainActivity target.
     */
    public void callMainActivity(View view) {
        // After it, we use STARTACTIVITY to call the next activity.
        Intent intentMainActivity = new Intent(getApplication(), MainActivity.class);

        // Clear the activities above MainActivity
        intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentMainActivity);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_custom_settings, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //If we click some items from the MENU, we will call different Activities
        if (id == R.id.action_loccosend) {
            Intent intentLoccoSendActivity = new Intent(getApplication(), LoccoSendActivity.class);
            startActivity(intentLoccoSendActivity);
        }

        if (id == R.id.action_loccolist) {

            Intent intentMainActivity = new Intent(getApplication(), MainActivity.class);
            // Clear the activities above MainActivity
            intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentMainActivity);
        }

        if (id == R.id.action_loccosync) {
            Intent intentLoccoSyncActivity = new Intent(getApplication(), LoccoSyncActivity.class);
            startActivity(intentLoccoSyncActivity);
        }

        if (id == R.id.action_aboutus) {
            Intent intentAboutUsActivity = new Intent(getApplication(), AboutUsActivity.class);
            startActivity(intentAboutUsActivity);
        }
        // finish runs after every selection, including items that match none of the checks, so
        // this screen closes whenever any menu item is chosen.
        finish();
        // The superclass result is returned whichever branch ran.
        return super.onOptionsItemSelected(item);
    }
}
