/*
 * The home screen. It loads all trip entries from DbTools and takes out the one whose endDateTime
 * is null as the active trip. The rest go into a list that opens LoccoEditActivity when tapped.
 * Either the start-trip row or the two active-trip rows are shown. The active trip's id is kept in
 * a field so the end-trip button can pass it on. All of this is built once in onCreate.
 */
package hr.solmefen.lokovoznja;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {

    /**
     * Created when the activity is constructed, with this activity as its Context. It supplies the
     * trip list.
     */
    DbTools dbTools = new DbTools(MainActivity.this);


    private static boolean startSetting = true;

    private final static int RESULT_SETTINGS = 1;

    Intent intent;

    /**
     * Set by the loop in onCreate. It stays null when no trip is running. If several entries had a
     * null end, the last one in list order would win.
     */
    String activeLoccoId;

    TextView loccoIdTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_actionbaricon);
        CharSequence title = getString(R.string.app_name);
        setTitle(title);

        ArrayList<HashMap<String, String>> loccoList = dbTools.getLoccoList();


        boolean hasActiveLocco = false;
        // The end text stays "...", because an active trip has no end yet.
        String strStartDateTimeAsString = "";
        String strEndDateTimeAsString = "...";


        // Prepare data without locco activ
        ArrayList<HashMap<String, String>> loccoListFinal = new ArrayList<HashMap<String, String>>();
        // Copies every finished entry into loccoListFinal, so the running trip never appears in
        // the list.
        for(int i = 0; i < loccoList.size(); i++){

            HashMap<String, String> element = loccoList.get(i);
            String strEndDateTime = element.get("endDateTime");
            String loccoIdValue = element.get("loccoId");

            // A null endDateTime marks the running trip. insertLocco on the start screen stores it
            // that way.
            if (strEndDateTime == null) {
                hasActiveLocco = true;
                activeLoccoId = loccoIdValue;
                strStartDateTimeAsString = element.get("startDateTimeAsString");
                continue;
            }
            loccoListFinal.add(element);
        }

        // Show layouts for start loco
        boolean showStartLocco;
        // The start row is offered only when no trip is running, so at most one trip is started
        // from here at a time.
        if (hasActiveLocco) {
            showStartLocco = false;
        }  else {
            showStartLocco = true;
        }

        ListView listView = (ListView) findViewById(R.id.list);
        // The listener and adapter are attached only when there are finished entries. Otherwise
        // the ListView stays without an adapter.
        if (loccoListFinal.size() != 0) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Get the selected item text from ListView
                    loccoIdTextView = (TextView) view.findViewById(R.id.loccoIdTextView);
                    // The id is read back from the row's text, so the adapter must keep binding
                    // "loccoId" to loccoIdTextView.
                    String loccoIdValue = loccoIdTextView.getText().toString();

                    Intent intentLoccoEditActivity = new Intent(MainActivity.this.getApplication(), LoccoEditActivity.class);
                    intentLoccoEditActivity.putExtra("loccoId", loccoIdValue);
                    MainActivity.this.startActivity(intentLoccoEditActivity);
                }
            });

            // Keys and view ids pair by position. For example, the second key, the combined date
            // and km text, fills the second view.
            ListAdapter adapter = new SimpleAdapter(MainActivity.this, loccoListFinal,
                    R.layout.activity_locco_list_item,
                    new String[]{"loccoId", "loccoStartEndDateTimeAndTotalTripKm",
                            "vehicleName", "relation"},
                    new int[]{R.id.loccoIdTextView, R.id.loccoStartEndDateTimeAndTotalTripKmTextView,
                            R.id.loccoVehicleNameTextView, R.id.loccoRelationTextView});
            listView.setAdapter(adapter);
            // On ACTION_DOWN it asks the parent not to intercept, so the list can scroll inside a
            // scrolling parent. ACTION_UP gives control back. Every event is then passed to the
            // list itself and marked as consumed.
            listView.setOnTouchListener(new ListView.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // Disallow parent to intercept touch events.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;

                        case MotionEvent.ACTION_UP:
                            // Allow parent to intercept touch events.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }

                    // Handle ListView touch events.
                    v.onTouchEvent(event);
                    return true;
                }
            });

        } else {

            // listView is empty
            if (hasActiveLocco) {
                showStartLocco = false;
            }
            else {
                showStartLocco = true;
            }

        }

        TableRow tableRowStartLocco = (TableRow) MainActivity.this.findViewById(R.id.tableRowStartLocco);
        TableRow tableRowActiveLocco1 = (TableRow) MainActivity.this.findViewById(R.id.tableRowActiveLocco1);
        TableRow tableRowActiveLocco2 = (TableRow) MainActivity.this.findViewById(R.id.tableRowActiveLocco2);

        TextView loccoActiveNameTextView2 = (TextView) MainActivity.this.findViewById(R.id.loccoActiveNameTextView2);

        // The start row and the two active rows are never visible together.
        if (showStartLocco) {
            tableRowStartLocco.setVisibility(View.VISIBLE);
            tableRowActiveLocco1.setVisibility(View.GONE);
            tableRowActiveLocco2.setVisibility(View.GONE);
        }  else {
            tableRowStartLocco.setVisibility(View.GONE);
            tableRowActiveLocco1.setVisibility(View.VISIBLE);
            tableRowActiveLocco2.setVisibility(View.VISIBLE);
            // For example, a start text S shows as "S - ...".
            loccoActiveNameTextView2.setText(strStartDateTimeAsString + " - " + strEndDateTimeAsString);
        }
    }







    public void openStartLoccoActivity(View view) {
        Intent intentStartLoccoActivity = new Intent(MainActivity.this.getApplication(), LoccoStartActivity.class);
        MainActivity.this.startActivity(intentStartLoccoActivity);
    }


    public void openEndLoccoActivity(View view) {
        Intent intentEndLoccoActivity = new Intent(MainActivity.this.getApplication(), LoccoEndActivity.class);
        // Passes the id found in onCreate. It is null if this button is pressed while no trip is
        // running.
        intentEndLoccoActivity.putExtra("loccoId", activeLoccoId);
        MainActivity.this.startActivity(intentEndLoccoActivity);

    }


    public void openSettingsActivity(View view) {
        Intent intentSettingsCustomActivity = new Intent(MainActivity.this.getApplication(), CustomSettingsActivity.class);

        MainActivity.this.startActivity(intentSettingsCustomActivity);
    }

    public void openSendLoccoActivity(View view) {
        Intent intentLoccoSendActivity = new Intent(MainActivity.this.getApplication(), LoccoSendActivity.class);

        MainActivity.this.startActivity(intentLoccoSendActivity);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * This handler does not call finish(), so MainActivity stays below the screen it opens.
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

        if (id == R.id.action_loccosync) {
            final Intent intentLoccoSyncActivity = new Intent(this.getApplication(), LoccoSyncActivity.class);
            this.startActivity(intentLoccoSyncActivity);
        }

        if (id == R.id.action_aboutus) {
            Intent intentAboutUsActivity = new Intent(this.getApplication(), AboutUsActivity.class);
            this.startActivity(intentAboutUsActivity);
        }

        return super.onOptionsItemSelected(item);
    }
}
