/*
 * A screen for sending a sync request. The code field is filled from the "syncguid" setting.
 * onStart shows a warning toast whenever the screen becomes visible while company data is missing,
 * but syncing is still allowed. syncLocco puts the code into a SendLoccoParameter with a fixed
 * type and passes it to a new REST client. If the code is empty, it shows a short toast instead.
 * Cancel and the list menu item return to MainActivity, closing the activities above it.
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
import android.widget.Toast;

/**
 * Screen for entering a sync code and sending it with SolmefenRestApi. The code is prefilled from
 * the "syncguid" setting.
 */
public class LoccoSyncActivity extends AppCompatActivity {


    /**
     * Created when the activity is constructed, with this activity as its Context. It reads the
     * settings and company-data state.
     */
    DbTools dbTools = new DbTools(LoccoSyncActivity.this);
    EditText syncguidEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locco_sync);
        CharSequence title = getString(R.string.app_name);
        setTitle(title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_actionbaricon);

        syncguidEditText = (EditText) findViewById(R.id.syncguidEditText);
        // The saved code is shown but not written back. An edited code is used only for this send.
        String strDefaultSyncguid = dbTools.getSettingValue("syncguid");
        syncguidEditText.setText(strDefaultSyncguid);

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

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the warning returns after coming back from another screen,
        // such as settings.
        final boolean isCompanyDataEntered = dbTools.IsCompanyDataEntered();

        // If company data is not entered, warn the user
        if (!isCompanyDataEntered) {

            Toast.makeText(LoccoSyncActivity.this, getString(R.string.ToastWarningCompanyDataIsNotEnteredForSync), Toast.LENGTH_LONG).show();

        }
    }

    public void syncLocco(View view){

        SendLoccoParameter sendLoccoParameter = new SendLoccoParameter();

        String strSyncguid = syncguidEditText.getText().toString();

        // The type string selects the sync request. The parameter object carries it together with
        // the code.
        sendLoccoParameter.type = "SyncToSolmefen";
        sendLoccoParameter.syncguid = strSyncguid;

        boolean syncguidOK;

        // Only null and zero length are rejected. A code made only of spaces counts as entered and
        // is sent.
        syncguidOK = ((null != strSyncguid) && (strSyncguid.length() != 0));

        if (syncguidOK) {

            // A new client is made on each tap, with this activity as its context.
            SolmefenRestApi solmefenRestApi = new SolmefenRestApi(LoccoSyncActivity.this);
            // After the request is handed to SolmefenRestApi, this screen stays open.
            solmefenRestApi.execute(sendLoccoParameter);

        } else {
            int duration = Toast.LENGTH_SHORT;
            String strToastText;


            // The short toast is the only feedback when the code is empty. No request is made.
            strToastText = getString(R.string.ToastWarningSyncCodeNotEntered);

            Toast toast = Toast.makeText(LoccoSyncActivity.this, strToastText, duration);
            toast.show();

        }


    }

    public void cancelSyncLocco(View view) {
        this.callMainActivity(view);
    }

    public void callMainActivity(View view)

    {
        // Unlike the start screen's version, this one always adds NEW_TASK and CLEAR_TOP, so this
        // screen is closed when an existing MainActivity is brought forward.
        Intent intentMainActivity = new Intent(this.getApplication(), MainActivity.class);
        intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intentMainActivity);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_locco_sync, menu);
        return true;
    }

    /**
     * Unlike the start screen, this handler does not call finish(). The sync screen stays in the
     * back stack unless the list item clears it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intentCustomSettingsActivity = new Intent(this.getApplication(), CustomSettingsActivity.class);
            this.startActivity(intentCustomSettingsActivity);
        }

        if (id == R.id.action_loccosend) {
            Intent intentLoccoSendActivity = new Intent(this.getApplication(), LoccoSendActivity.class);
            this.startActivity(intentLoccoSendActivity);
        }
        if (id == R.id.action_loccolist) {
            final Intent intentMainActivity = new Intent(this.getApplication(), MainActivity.class);
            intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intentMainActivity);
        }

        if (id == R.id.action_aboutus) {
            Intent intentAboutUsActivity = new Intent(this.getApplication(), AboutUsActivity.class);
            this.startActivity(intentAboutUsActivity);
        }


        return super.onOptionsItemSelected(item);
    }
}
