/*
 * Builds a JSON summary of the locally stored trips, posts it to a REST endpoint and reports the
 * reply to the user. onPreExecute runs first on the UI thread, shows a progress dialog and clears
 * sendError. doInBackground reads settings and trips through DbTools, filters the trips for the
 * chosen mode, posts them and returns the raw response text. onPostExecute closes the progress
 * dialog and shows an error dialog or the server's message. The fields sendError and type carry
 * state from the background step to onPostExecute. After a sync that the server answers with
 * Status OK, the current time is stored as the new last sync date, which limits what the next sync
 * sends.
 */
package hr.solmefen.lokovoznja;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one of two uploads off the UI thread, chosen by the type of params[0]. "SendToEmail" posts
 * the finished trips of one month. "SyncToSolmefen" posts trips changed since the last sync. Any
 * other type sends nothing and returns an empty result. The server reply is shown in a dialog.
 */
public class SolmefenRestApi extends AsyncTask<SendLoccoParameter, String, String> {

    /**
     * Set in doInBackground when the upload failed and read in onPostExecute to choose the error
     * dialog over parsing the reply; onPreExecute resets it to false before each run.
     */
    private boolean sendError = false;
    private Context context;
    private Activity activity;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so both callbacks must run for the
     * same execution.
     */
    private ProgressDialog progressDialog;
    /**
     * Copied from the parameter in doInBackground so that onPostExecute, which gets only the
     * response string, still knows whether a successful reply must update the last sync date.
     */
    private String type = "";

    /**
     * The activity is kept both as the Context for DbTools and the dialogs and as the source of
     * the localized error string.
     */
    public SolmefenRestApi(Activity activity) {
        this.activity = activity;
        this.context = activity;
    }

    /**
     * Only params[0] is read. The returned string stays empty when the type matches neither branch
     * or when building, sending or reading the request throws.
     */
    @Override
    protected String doInBackground(SendLoccoParameter... params) {
        SendLoccoParameter sendLoccoParameter = params[0];
		
		DbTools dbTools = new DbTools(context);
        boolean error = false;
        type = sendLoccoParameter.type;
		// Device information is read once and added as DeviceData to whichever payload is built.
		String deviceData = DeviceUtils.GetDeviceDataAsString();
		String result = "";
        HttpURLConnection urlConnection = null;
        if (type == "SendToEmail") {
            String strEmail = sendLoccoParameter.email;
            String strMonth = sendLoccoParameter.month;
            String strYear = sendLoccoParameter.year;
            // Integer.valueOf throws NumberFormatException for a non-numeric month or year; these
            // two lines run before the try block, so such input ends the background task instead
            // of setting error.
            int intMonth = Integer.valueOf(strMonth);
            int intYear = Integer.valueOf(strYear);

            try {
                // Company data and the sync guid come from stored settings; only email, month and
                // year come from the parameter in this branch.
                HashMap<String, String> settings = dbTools.getSettings();
                String strCompanyName = settings.get("companyname");
                String strCompanyAddress = settings.get("companyaddress");
                String strCompanyUniqueIdentifier1 = settings.get("companyuniqueidentifier1");
                String strSyncguid = settings.get("syncguid");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("CompanyName", strCompanyName);
                jsonObject.put("CompanyAddress", strCompanyAddress);
                jsonObject.put("CompanyUniqueIdentifier1", strCompanyUniqueIdentifier1);
                jsonObject.put("Syncguid", strSyncguid);
                jsonObject.put("Month", strMonth);
                jsonObject.put("Year", strYear);
                jsonObject.put("Email", strEmail);

                // Every stored trip is loaded and filtered here; the list sent is a subset chosen
                // per trip below.
                ArrayList<HashMap<String, String>> loccoArrayList = dbTools.getLoccoList();
                LinkedList<JSONObject> list = new LinkedList<JSONObject>();

                for (int i = 0; i < loccoArrayList.size(); i++) {
                    // Any exception for one trip, for example a non-numeric startDateTime, drops
                    // only that trip and the loop moves on to the next one.
                    try {
                        HashMap<String, String> hashmapLocco = loccoArrayList.get(i);

                        JSONObject listJSONObject = new JSONObject();
                        String strLoccoId = hashmapLocco.get("loccoId");
                        listJSONObject.put("LoccoId", strLoccoId);

                        boolean addToList = false;

                        String strStartDateTime = hashmapLocco.get("startDateTime");
                        String strStartDateTimeAsString = "";
                        // A trip with a null startDateTime is never added, because all the field
                        // copying and the final add sit inside this check.
                        if (strStartDateTime != null) {
                            if (strStartDateTime.length() > 0) {
                                long longStartDateTime = Long.valueOf(strStartDateTime);
                                Date dateStartDateTime = new Date(longStartDateTime);

                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                                strStartDateTimeAsString = dateFormat.format(dateStartDateTime);

                                // Month and year are taken by formatting the start time with the
                                // device's default time zone, then compared as numbers. For
                                // example, month "03" becomes 3, and a trip whose start formats to
                                // month 03 of the same year sets addToList.
                                SimpleDateFormat dateMonth = new SimpleDateFormat("MM");
                                String strLoccoMonth = dateMonth.format(dateStartDateTime);
                                int intLoccoMonth = Integer.valueOf(strLoccoMonth);

                                SimpleDateFormat dateYear = new SimpleDateFormat("yyyy");
                                String strLoccoYear = dateYear.format(dateStartDateTime);
                                int intLoccoYear = Integer.valueOf(strLoccoYear);

                                if ((intLoccoMonth == intMonth) && (intLoccoYear == intYear)) {
                                    addToList = true;
                                }
                            }

                            // An empty startDateTime still reaches this line and is sent as an
                            // empty string, but addToList stays false, so such a trip is not added
                            // in this branch.
                            listJSONObject.put("StartDateTime", strStartDateTimeAsString);

                            boolean endDateOk = false;

                            String strEndDateTime = hashmapLocco.get("endDateTime");
                            String strEndDateTimeAsString = "";
                            // Only a non-empty end time counts as finished; a trip still in
                            // progress keeps endDateOk false and is left out of the monthly
                            // report.
                            if ((strEndDateTime != null) && (strEndDateTime.length() > 0)) {
                                long longEndDateTime = Long.valueOf(strEndDateTime);
                                Date dateEndDateTime = new Date(longEndDateTime);

                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                                strEndDateTimeAsString = dateFormat.format(dateEndDateTime);

                                endDateOk = true;
                            }

                            listJSONObject.put("EndDateTime", strEndDateTimeAsString);

                            String strStartKm = hashmapLocco.get("startKm");
                            listJSONObject.put("StartKm", strStartKm);

                            String strEndKm = hashmapLocco.get("endKm");
                            listJSONObject.put("EndKm", strEndKm);

                            String strVehicleName = hashmapLocco.get("vehicleName");
                            listJSONObject.put("VehicleName", strVehicleName);

                            String strDriverName = hashmapLocco.get("driverName");
                            listJSONObject.put("DriverName", strDriverName);

                            String strPurpose = hashmapLocco.get("purpose");
                            listJSONObject.put("Purpose", strPurpose);

                            String strRelation = hashmapLocco.get("relation");
                            listJSONObject.put("Relation", strRelation);

                            // Both conditions must hold: the trip started in the requested month
                            // and year, and it has an end time.
                            if (addToList && endDateOk)
                                list.add(listJSONObject);
                        }

                    } catch (Exception ex2) {
                    }
                }

                // An empty list still produces an empty LoccoTrips array, so a month without
                // matching trips is still posted.
                JSONArray jsonArray = new JSONArray(list);
                jsonObject.put("LoccoTrips", jsonArray);

                jsonObject.put("DeviceData", deviceData);
                jsonObject.put("Platform", "Android");

                String data = jsonObject.toString();

                // The base address can be overridden through the solmefen.api system property; the
                // endpoint name is appended directly, so the base must end with a slash.
                String urlString = System.getProperty("solmefen.api", "https://www.service-host.example/api/") + "LoccoSend";
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                // The User-Agent header is sent as an empty string.
                urlConnection.setRequestProperty("User-Agent", "");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                // The JSON body is written in UTF-8 and both streams are closed before the
                // response is requested.
                urlConnection.connect();

                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(data);
                writer.close();
                outputStream.close();

                // getInputStream throws for an HTTP error status, which lands in the catch block
                // and sets error.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection
                        .getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // readLine strips line breaks, so a multi-line response is joined into one string
                // with no separators.
                while ((line = reader.readLine()) != null)
                    sb.append(line);

                reader.close();

                result = sb.toString();

            } catch (Exception e) {
                // The exception text is read but not kept; the only trace of a failure is the
                // error flag.
                e.getMessage();
                error = true;
            } finally {
                // Closes the socket on every path, also when writing or reading throws.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        else if (type == "SyncToSolmefen") {
            // Month and year are sent as empty strings in sync mode because filtering goes by the
            // last sync date.
            String strMonth = "";
            String strYear = "";
            // Here the sync guid comes from the parameter, while email comes from settings, the
            // reverse of the monthly branch.
            String strSyncguid = sendLoccoParameter.syncguid;

            try {
                HashMap<String, String> settings = dbTools.getSettings();
                String strCompanyName = settings.get("companyname");
                String strEmail = settings.get("email");
                String strCompanyAddress = settings.get("companyaddress");
                String strCompanyUniqueIdentifier1= settings.get("companyuniqueidentifier1");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("CompanyName", strCompanyName);
                jsonObject.put("CompanyAddress", strCompanyAddress);
                jsonObject.put("CompanyUniqueIdentifier1", strCompanyUniqueIdentifier1);
                jsonObject.put("Syncguid", strSyncguid);
                jsonObject.put("Month", strMonth);
                jsonObject.put("Year", strYear);
                jsonObject.put("Email", strEmail);

                // A missing or empty lastsyncdate setting leaves this null, which means every trip
                // with a non-null start time is sent.
                Date dateLastsyncdate = null;
                String strLastsyncdate = settings.get("lastsyncdate");
                if (strLastsyncdate != null) {
                    if (strLastsyncdate.length() > 0) {
                        long longLastsyncdate = Long.valueOf(strLastsyncdate);
                        dateLastsyncdate = new Date(longLastsyncdate);
                    }
                }

                ArrayList<HashMap<String, String>> loccoArrayList = dbTools.getLoccoList();
                LinkedList<JSONObject> list = new LinkedList<JSONObject>();
                for (int i = 0; i < loccoArrayList.size(); i++) {
                    try {
                        HashMap<String, String> hashmapLocco = loccoArrayList.get(i);

                        JSONObject listJSONObject = new JSONObject();
                        String strLoccoId = hashmapLocco.get("loccoId");
                        listJSONObject.put("LoccoId", strLoccoId);

                        boolean addToList = false;

                        String strStartDateTime = hashmapLocco.get("startDateTime");
                        String strStartDateTimeAsString = "";
                        if (strStartDateTime != null) {

                            if (strStartDateTime.length() > 0) {
                                long longStartDateTime = Long.valueOf(strStartDateTime);
                                Date dateStartDateTime = new Date(longStartDateTime);
                                // Unlike the monthly branch, an empty start or end time does not
                                // exclude the trip here; the field is just sent empty.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                                strStartDateTimeAsString = dateFormat.format(dateStartDateTime);
                            }

                            listJSONObject.put("StartDateTime", strStartDateTimeAsString);

                            String strEndDateTime = hashmapLocco.get("endDateTime");
                            String strEndDateTimeAsString = "";
                            if ((strEndDateTime != null) && (strEndDateTime.length() > 0)) {
                                long longEndDateTime = Long.valueOf(strEndDateTime);
                                Date dateEndDateTime = new Date(longEndDateTime);

                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                                strEndDateTimeAsString = dateFormat.format(dateEndDateTime);
                            }

                            listJSONObject.put("EndDateTime", strEndDateTimeAsString);

                            String strStartKm = hashmapLocco.get("startKm");
                            listJSONObject.put("StartKm", strStartKm);

                            String strEndKm = hashmapLocco.get("endKm");
                            listJSONObject.put("EndKm", strEndKm);

                            String strVehicleName = hashmapLocco.get("vehicleName");
                            listJSONObject.put("VehicleName", strVehicleName);

                            String strDriverName = hashmapLocco.get("driverName");
                            listJSONObject.put("DriverName", strDriverName);

                            String strPurpose = hashmapLocco.get("purpose");
                            listJSONObject.put("Purpose", strPurpose);

                            String strRelation = hashmapLocco.get("relation");
                            listJSONObject.put("Relation", strRelation);

                            // With no previous sync every trip is added; otherwise the choice
                            // rests on the trip's dateupdated value.
                            if (dateLastsyncdate == null)
                                addToList = true;
                            else {
                                // A trip whose dateupdated is missing or empty keeps this null and
                                // is not added once a last sync date exists.
                                Date dateLoccoDateupdated = null;
                                String strLoccoDateupdated = hashmapLocco.get("dateupdated");
                                if (strLoccoDateupdated != null) {
                                    if (strLoccoDateupdated.length() > 0) {
                                        long longLoccoDateupdated = Long.valueOf(strLoccoDateupdated);
                                        dateLoccoDateupdated = new Date(longLoccoDateupdated);
                                    }
                                }

                                if (dateLoccoDateupdated != null) {
                                    // Date.compareTo returns -1, 0 or 1. For example, with
                                    // lastsyncdate 1000 ms, a trip updated at 1000 gives 0 and is
                                    // sent, one updated at 1500 gives -1 and is sent, and one
                                    // updated at 999 gives 1 and is skipped.
                                    switch (dateLastsyncdate.compareTo(dateLoccoDateupdated)) {
                                        case -1:
                                            addToList = true;
                                            System.out.println("dateLastsyncdate is sooner than dateLoccoDateupdated");
                                            break;
                                        case 0:
                                            addToList = true;
                                            System.out.println("dateLastsyncdate and dateLoccoDateupdated are equal");
                                            break;
                                        case 1:
                                            System.out.println("dateLastsyncdate is later than dateLoccoDateupdated");
                                            break;
                                        default:
                                            System.out.println("Invalid results from date comparison");
                                    }
                                }
                            }

                            if (addToList)
                                list.add(listJSONObject);
                        }

                    } catch (Exception ex2) {
                    }
                }

                JSONArray jsonArray = new JSONArray(list);
                jsonObject.put("LoccoTrips", jsonArray);

                jsonObject.put("DeviceData", deviceData);
                jsonObject.put("Platform", "Android");

                String data = jsonObject.toString();

                // Same request setup as the monthly branch, but posted to the LoccoSync endpoint.
                String urlString = System.getProperty("solmefen.api", "https://www.service-host.example/api/") + "LoccoSync";
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent", "");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(data);
                writer.close();
                outputStream.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection
                        .getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;

                while ((line = reader.readLine()) != null)
                    sb.append(line);

                reader.close();

                result = sb.toString();

            } catch (Exception e) {
                e.getMessage();
                error = true;
            } finally {
                // Closes the socket on every path, also when writing or reading throws.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }

        // sendError is set only when activity is non-null; the constructor always assigns it, so
        // in practice every caught upload failure sets it.
        try {
            if (error) {
                if (activity != null)
                    sendError = true;
            }
        }
        catch (Exception ex) {
        }
		return result;
    }

    /**
     * Runs on the UI thread before doInBackground, so the progress dialog is visible while the
     * request is made.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Slanje loko vo\u017enje. Molimo pri\u010dekajte...");
        progressDialog.show();
        sendError = false;
    }

    /**
     * Runs on the UI thread with the string returned by doInBackground; the progress dialog is
     * dismissed first on every path.
     */
    @Override
    protected void onPostExecute(String s) {
        progressDialog.dismiss();

        if (sendError) {
            String dialogMessage = "";

            // The localized resource text is used when an activity is available; the hard-coded
            // Croatian text is the other path.
            if (activity != null)
                dialogMessage = activity.getString(R.string.ToastWarningSendOrSyncException);
            else {
                dialogMessage = "Greska u slanju podataka - molimo provjerite Internet vezu";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(dialogMessage)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else if (s != null) {
            // Response is a quoted list of key=value pairs separated by ';'
            String s1 = s.replace('"', ' ').trim();

            String delimiter1 = ";";
            StringTokenizer st1 = new StringTokenizer(s1, delimiter1);
            String strStatus = "";
            String strMessageType = "";
            String strMessage = "";

            try {
                while (st1.hasMoreElements()) {
                    // Each pair is split on '='. StringTokenizer skips empty tokens, so a pair
                    // with no '=' sets only the key.
                    String element1 = (String) st1.nextElement();

                    String delimiter2 = "=";
                    StringTokenizer st2 = new StringTokenizer(element1, delimiter2);
                    String strKey = "";
                    String strValue = "";

                    boolean isFirstElement = true;
                    // The first token becomes the key and each later token overwrites the value,
                    // so "Message=a=b" yields the value "b".
                    while (st2.hasMoreElements()) {
                        String strElement = (String) st2.nextElement();

                        if (isFirstElement)
                            strKey = strElement;
                        else
                            strValue = strElement;

                        isFirstElement = false;
                    }

                    // Keys are matched exactly and case-sensitively; an unknown key is ignored,
                    // and a repeated key keeps its last value.
                    if (strKey.equals("Status"))
                        strStatus = strValue;
                    if (strKey.equals("MessageType"))
                        strMessageType = strValue;
                    if (strKey.equals("Message"))
                        strMessage = strValue;
                }
            }
            catch (Exception ex) {
            }

            // strStatus still holds its initial literal unless a Status key with a value was
            // parsed, so an empty or unrecognized reply shows no dialog.
            if (strStatus != "") {
                // Only a sync answered with exactly "OK" moves the last sync date forward; a
                // monthly email send never changes it.
                if ((type == "SyncToSolmefen") && (strStatus.equals("OK"))) {
                    HashMap<String, String> queryValuesMap = new HashMap<String, String>();
                    Date currentDate = new Date();
                    // The new last sync date is the time the reply is handled on the device,
                    // stored in milliseconds as a decimal string, the same form that
                    // doInBackground parses with Long.valueOf.
                    String strNewLastsyncdate = String.valueOf(currentDate.getTime());
                    queryValuesMap.put("lastsyncdate", strNewLastsyncdate);

                    DbTools dbTools = new DbTools(context);
                    dbTools.updateLastSyncDateSettings(queryValuesMap);
                }

                // Whenever a status was parsed, the server's Message is shown, whatever the status
                // value; it is empty if the reply had no Message key.
                String dialogMessage = strMessage;

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(dialogMessage)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }
}
