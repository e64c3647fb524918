/*
 * Lets the user choose a month, a year and an email address, then packs them into a
 * SendLoccoParameter of type "SendToEmail" and passes it to SolmefenRestApi. onCreate prefills the
 * address from the stored "email" setting, fills the month spinner with 1 to 12 and the year
 * spinner with the previous and current year, and preselects the current month and year. onStart
 * only warns with a toast when company data is missing; it does not block sending. sendLocco
 * checks the address before starting the request, while cancel and the menu move to other screens.
 */
package hr.solmefen.lokovoznja;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoccoSendActivity extends AppCompatActivity {

    EditText sendEmailEditText;
    Spinner monthSpinner;
    Spinner yearSpinner;

    /**
     * Built when the activity object is constructed, with this activity as context, so it is ready
     * before onCreate reads settings and onStart checks company data.
     */
    DbTools dbTools = new DbTools(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locco_send);

        // Set the title of the activity.
        CharSequence title = getString(R.string.app_name);
        this.setTitle(title);

        // Display icon in the toolbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.mipmap.ic_actionbaricon);

        this.sendEmailEditText = (EditText) findViewById(R.id.sendEmailEditText);
        // The user can overwrite the stored address before sending; sendLocco reads the field as
        // it stands at that moment.
        String strDefaultEmail = dbTools.getSettingValue("email");
        this.sendEmailEditText.setText(strDefaultEmail);


        //Fill the month spinner
        monthSpinner = (Spinner) findViewById(R.id.monthSpinner);
        //Create list of months 1 - 12
        List<String> monthList = new ArrayList<String>();
        // Items are added in order 1 to 12, so each item's index is its month minus one, which the
        // selection below relies on.
        for(int i=1; i<13; i++) {
            monthList.add(String.valueOf(i));
        }
        //Adapter for the month values
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, monthList);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Populate the month spinner
        monthSpinner.setAdapter(dataAdapter1);


        //Fill the year spinner
        yearSpinner = (Spinner) findViewById(R.id.yearSpinner);
        //Create list of years
        List<String> yearList = new ArrayList<String>();
        // Year and month are both formatted from this one Date, so they describe the same moment
        // even if the screen opens as the year changes.
        Date dateNow = new Date();
        //Format datetime
        String strCurrentYear = new SimpleDateFormat("yyyy").format(dateNow);
        int intCurrentYear = Integer.valueOf(strCurrentYear);
        // If the current year is Y, the list becomes [Y-1, Y], so only those two years can be
        // sent.
        int intPreviousYear = intCurrentYear - 1;
        String strPreviousYear = String.valueOf(intPreviousYear);
        yearList.add(strPreviousYear);
        yearList.add(strCurrentYear);
        //Adapter for the year values
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yearList);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Populate the year spinner
        yearSpinner.setAdapter(dataAdapter2);


        String strCurrentMonth = new SimpleDateFormat("MM").format(dateNow);
        int intCurrentMonth = Integer.valueOf(strCurrentMonth);

        // "MM" yields "01" to "12", so March gives "03", then 3, and selects index 2, which holds
        // "3".
        monthSpinner.setSelection(intCurrentMonth-1);
        // Index 1 is the current year because it was added second.
        yearSpinner.setSelection(1);

        // Open the landing page
        ImageView img = (ImageView) findViewById(R.id.relagoputnibanner);
        // Opens the landing page address from a string resource with any app that can browse it.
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


    @Override
    protected void onStart(){
        super.onStart();
        // The toast is only a warning, and the send button stays usable.
        boolean isCompanyDataEntered = dbTools.IsCompanyDataEntered();
        if (!isCompanyDataEntered) {
            Toast.makeText(this, this.getString(R.string.ToastWarningCompanyDataIsNotEnteredForSend), Toast.LENGTH_LONG).show();
        }
    }


    public void sendLocco(View view) {

        // The spinners hold only the Strings added in onCreate, so these casts always succeed.
        String strMonth = (String) monthSpinner.getSelectedItem();
        String strYear = (String) yearSpinner.getSelectedItem();

        SendLoccoParameter sendLoccoParameter = new SendLoccoParameter();

        String strEmail = this.sendEmailEditText.getText().toString();
        sendLoccoParameter.email = strEmail;
        sendLoccoParameter.month = strMonth;
        sendLoccoParameter.year = strYear;
        sendLoccoParameter.type = "SendToEmail";

        boolean emailOK = false;
        // Null or empty text skips the pattern check and leaves emailOK false; otherwise the whole
        // text must match Patterns.EMAIL_ADDRESS.
        if (strEmail != null && strEmail.length() != 0) {
            emailOK = Patterns.EMAIL_ADDRESS.matcher(strEmail).matches();
        }

        if (emailOK) {
            // The request goes to SolmefenRestApi and this screen stays open.
            new SolmefenRestApi(this).execute(sendLoccoParameter);
        } else {
            Toast.makeText(this, this.getString(R.string.ToastWarningEmailNotEntered), Toast.LENGTH_SHORT).show();
        }
    }


    public void cancelSendLocco(View view) {
        this.callMainActivity(view);
    }


    public void callMainActivity(View view) {
        Intent intentMainActivity = new Intent(getApplication(), MainActivity.class);
        // When MainActivity is already in the task, these flags bring it to the front and close
        // the activities above it, including this one.
        intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intentMainActivity);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_locco_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // This handler never calls finish, so Back from Settings, Sync or About returns here.
        if (id == R.id.action_settings) { //Settings
            Intent intentCustomSettingsActivity = new Intent(getApplication(), CustomSettingsActivity.class);
            this.startActivity(intentCustomSettingsActivity);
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
        // Every item, handled or not, returns the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

}
