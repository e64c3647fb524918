/*
 * Stores trip records and a small key-value settings table in a local SQLite database, and hands
 * them to callers as maps of strings. Each public method opens the database through the helper and
 * runs its query, and most close it before they return. startLocco creates a trip with its start
 * data only, and updateLocco completes it by rewriting every column. getLoccoList, getLocco and
 * getLastEndKmForVehicle read trips back through ConvertLoccoCursorToHashMap. Settings rows are
 * created once in onCreate and are only updated by name afterwards, so every setting name the
 * class writes must exist from that first creation.
 */
package hr.solmefen.lokovoznja;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DbTools extends SQLiteOpenHelper {
    /**
     * Opens or creates the file relagolocco.db at schema version 1. onCreate runs only when the
     * file does not exist yet.
     */
    public DbTools(Context context) {
        super(context, "relagolocco.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Trip table. Times are epoch milliseconds and distances are whole kilometre readings.
        // endDateTime and endKm stay NULL until updateLocco completes the trip.
        String queryCreateTable1 = "CREATE TABLE locco ("
                + "loccoId INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "startDateTime INTEGER,"
                + "endDateTime INTEGER,"
                + "startKm INTEGER,"
                + "endKm INTEGER,"
                + "vehicleName TEXT,"
                + "driverName TEXT,"
                + "purpose TEXT,"
                + "relation TEXT,"
                + "dateupdated INTEGER"
                + ")";
        db.execSQL(queryCreateTable1);

        // Settings table with one row per setting. Rows are looked up by name, not by id, and each
        // value is kept as text in namevalue.
        String queryCreateTable2 = "CREATE TABLE loccodefaultvalue ("
                + "loccodefaultvalueId INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "namevalue TEXT,"
                + "comments TEXT"
                + ")";
        db.execSQL(queryCreateTable2);

        // Seeds the nine settings rows that later updates target by name. db.update on a name with
        // no row changes nothing, so only rows created here can ever be changed.
        ContentValues values1 = new ContentValues();
        values1.put("name", "drivername");
        values1.put("namevalue", "");
        values1.put("comments", "");
        db.insert("loccodefaultvalue", null, values1);
        ContentValues values2 = new ContentValues();
        values2.put("name", "vehiclename");
        values2.put("namevalue", "");
        values2.put("comments", "");
        db.insert("loccodefaultvalue", null, values2);
        ContentValues values3 = new ContentValues();
        values3.put("name", "companyname");
        values3.put("namevalue", "");
        values3.put("comments", "");
        db.insert("loccodefaultvalue", null, values3);
        ContentValues values4 = new ContentValues();
        values4.put("name", "companyaddress");
        values4.put("namevalue", "");
        values4.put("comments", "");
        db.insert("loccodefaultvalue", null, values4);
        ContentValues values5 = new ContentValues();
        values5.put("name", "companyuniqueidentifier1");
        values5.put("namevalue", "");
        values5.put("comments", "");
        db.insert("loccodefaultvalue", null, values5);
        ContentValues values6 = new ContentValues();
        values6.put("name", "syncguid");
        values6.put("namevalue", "");
        values6.put("comments", "");
        db.insert("loccodefaultvalue", null, values6);
        ContentValues values7 = new ContentValues();
        values7.put("name", "email");
        values7.put("namevalue", "");
        values7.put("comments", "");
        db.insert("loccodefaultvalue", null, values7);
        ContentValues values8 = new ContentValues();
        values8.put("name", "lastsyncdate");
        values8.put("namevalue", "");
        values8.put("comments", "");
        db.insert("loccodefaultvalue", null, values8);
        // currenttripdistance starts as "0" rather than empty, so Float.parseFloat in
        // AddDistanceToCurrentTripDistance can read it on the first call.
        ContentValues values9 = new ContentValues();
        values9.put("name", "currenttripdistance");
        values9.put("namevalue", "0");
        values9.put("comments", "");
        db.insert("loccodefaultvalue", null, values9);
    }

    /**
     * Left empty, so raising the version in the constructor would run this and leave both tables
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns every trip, latest start first. Each entry is the trip's column map plus two display
     * strings, startDateTimeAsString and loccoStartEndDateTimeAndTotalTripKm.
     */
    public ArrayList<HashMap<String, String>> getLoccoList() {
        ArrayList<HashMap<String, String>> loccoArrayList = new ArrayList();
        String selectQuery = "SELECT * FROM locco ORDER BY startDateTime DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // If a number in a row fails to parse, the exception is caught here. That trip is
                // left out of the list and the loop goes on with the next row.
                try {
                    HashMap<String, String> loccoMap = ConvertLoccoCursorToHashMap(cursor);
                    // A NULL kilometre column counts as 0. startLocco leaves endKm NULL, so an
                    // unfinished trip has intEndKm 0.
                    int intStartKm = 0;
                    String strStartKm = loccoMap.get("startKm");
                    if(strStartKm != null)
                    {
                        intStartKm = Integer.valueOf(strStartKm);
                    }
                    int intEndKm = 0;
                    String strEndKm = loccoMap.get("endKm");
                    if(strEndKm != null)
                    {
                        intEndKm = Integer.valueOf(strEndKm);
                    }
                    String strStartDateTimeAsString = "";
                    String strStartDateTime = loccoMap.get("startDateTime");
                    if(strStartDateTime != null && strStartDateTime.length() > 0) {
                        long longStartDateTime = Long.valueOf(strStartDateTime);
                        Date dateStartDateTime = new Date(longStartDateTime);
                        // Formats in the device's default time zone, so the same stored
                        // milliseconds can print as a different clock time on another device.
                        SimpleDateFormat format0 = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                        strStartDateTimeAsString = format0.format(dateStartDateTime);
                    }
                    // A trip with no end time shows "..." as its end.
                    String strEndDateTimeAsString = "...";
                    String strEndDateTime = loccoMap.get("endDateTime");
                    if(strEndDateTime != null && strEndDateTime.length() > 0) {
                        long longEndDateTime = Long.valueOf(strEndDateTime);
                        Date dateEndDateTime = new Date(longEndDateTime);
                        SimpleDateFormat format1 = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                        strEndDateTimeAsString = format1.format(dateEndDateTime);
                    }
                    String loccoStartEndDateTimeAndTotalTripKm = strStartDateTimeAsString + " - " + strEndDateTimeAsString;
                    int intTripKm = intEndKm - intStartKm;
                    String strTripKm = String.valueOf(intTripKm);
                    // Example: startKm 1200 and endKm 1350 append " (150 km)". An unfinished trip
                    // gives 0 - 1200 = -1200, so no km part is added.
                    if(intTripKm >= 0) {
                        loccoStartEndDateTimeAndTotalTripKm += " (" + strTripKm + " km)";
                    }
                    loccoMap.put("startDateTimeAsString", strStartDateTimeAsString);
                    loccoMap.put("loccoStartEndDateTimeAndTotalTripKm", loccoStartEndDateTimeAndTotalTripKm);
                    loccoArrayList.add(loccoMap);
                }
                catch (Exception e)
                {
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return loccoArrayList;
    }

    /**
     * Returns the trip's column map, or an empty map when no row has this id. loccoId is the
     * primary key, so the loop runs at most once.
     */
    public HashMap<String, String> getLocco(String loccoId) {
        HashMap<String, String> loccoMap = new HashMap();
        String selectQuery = "SELECT * FROM locco WHERE loccoId = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(loccoId) });

        if (cursor.moveToFirst()) {
            do {
                loccoMap = ConvertLoccoCursorToHashMap(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return loccoMap;
    }

    /**
     * Copies the current cursor row into a map keyed by column name, reading every value as a
     * string. NULL columns map to null and integers become their decimal text. The cursor must sit
     * on a row and include all ten locco columns.
     */
    public HashMap<String, String> ConvertLoccoCursorToHashMap(Cursor cursor)
    {
        HashMap<String, String> loccoMap = new HashMap();
        String strLoccoId = cursor.getString(cursor.getColumnIndex("loccoId"));
        loccoMap.put("loccoId", strLoccoId);

        String strStartDate = cursor.getString(cursor.getColumnIndex("startDateTime"));
        loccoMap.put("startDateTime", strStartDate);

        String strEndDate = cursor.getString(cursor.getColumnIndex("endDateTime"));
        loccoMap.put("endDateTime", strEndDate);

        String strStartKm = cursor.getString(cursor.getColumnIndex("startKm"));
        loccoMap.put("startKm", strStartKm);

        String strEndKm = cursor.getString(cursor.getColumnIndex("endKm"));
        loccoMap.put("endKm", strEndKm);

        loccoMap.put("vehicleName", cursor.getString(cursor.getColumnIndex("vehicleName")));
        loccoMap.put("driverName", cursor.getString(cursor.getColumnIndex("driverName")));

        loccoMap.put("purpose", cursor.getString(cursor.getColumnIndex("purpose")));
        loccoMap.put("relation", cursor.getString(cursor.getColumnIndex("relation")));

        loccoMap.put("dateupdated", cursor.getString(cursor.getColumnIndex("dateupdated")));

        return loccoMap;
    }

    /**
     * Inserts a trip with only its start fields. loccoId comes from AUTOINCREMENT and dateupdated
     * is the current time in milliseconds. Values arrive as strings, and the INTEGER affinity of
     * the columns stores numeric text such as "1200" as an integer.
     */
    public void startLocco(HashMap<String, String> queryValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("startDateTime", queryValues.get("startDateTime"));
        values.put("startKm", queryValues.get("startKm"));
        values.put("vehicleName", queryValues.get("vehicleName"));
        values.put("driverName", queryValues.get("driverName"));
        values.put("purpose", queryValues.get("purpose"));
        values.put("relation", queryValues.get("relation"));

        Date dateDateupdated = new Date();
        values.put("dateupdated", dateDateupdated.getTime());

        db.insert("locco", null, values);
        db.close();
    }

    /**
     * Overwrites every editable column of the row whose id is queryValues' loccoId, and stamps
     * dateupdated. A key missing from the map writes NULL into its column instead of keeping the
     * old value. Returns the number of rows changed, which is 0 when the id matches no row.
     */
    public int updateLocco(HashMap<String, String> queryValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        String strStartDateTime = queryValues.get("startDateTime");
        values.put("startDateTime", strStartDateTime);
        String strEndDateTime = queryValues.get("endDateTime");
        values.put("endDateTime", strEndDateTime);
        String strStartKm = queryValues.get("startKm");
        values.put("startKm", strStartKm);
        String strEndKm = queryValues.get("endKm");
        values.put("endKm", strEndKm);
        String strVehicleName = queryValues.get("vehicleName");
        values.put("vehicleName", strVehicleName);
        String strDriverName = queryValues.get("driverName");
        values.put("driverName", strDriverName);
        String strPurpose = queryValues.get("purpose");
        values.put("purpose", strPurpose);
        String strRelation = queryValues.get("relation");
        values.put("relation", strRelation);
        String loccoId = queryValues.get("loccoId");

        Calendar calendar = Calendar.getInstance();
        Date dateDateupdated = calendar.getTime();
        values.put("dateupdated", dateDateupdated.getTime());

        int result = db.update("locco", values, "loccoId = ?", new String[] { loccoId });
        return result;
    }

    /**
     * Deletes one trip by id. An id with no row deletes nothing, and nothing signals it.
     */
    public void deleteLocco(String loccoId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM locco WHERE loccoId = ?";
        db.execSQL(deleteQuery, new Object[] { loccoId });
        db.close();
    }

    /**
     * Deletes every trip whose loccoId is above endId. With allData true that is every row,
     * because ids start at 1. Otherwise the rows with ids 1 and 2 are kept. Example: ids 1, 2, 5
     * and 7 with allData false leave 1 and 2.
     */
    public void deleteLoccoData(boolean allData) {
        String selectQuery = "SELECT * FROM locco ORDER BY startDateTime DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<Integer> listOfIds = new ArrayList();

        int endId = 2;

        if(allData == true)
        {
            endId = 0;
        }
        else
        {
            endId = 2;
        }


        // All ids are collected and the cursor is closed before the first delete, so no row is
        // removed while the cursor is still reading the table.
        if (cursor.moveToFirst()) {
            do {
                int intLoccoId = cursor.getInt(cursor.getColumnIndex("loccoId"));
                if(intLoccoId > endId) {
                    listOfIds.add(intLoccoId);
                }
            }
            while (cursor.moveToNext());
        }

        cursor.close();

        for(int i = 0; i < listOfIds.size(); i++)
        {
            int intLoccoId = listOfIds.get(i);
            // SQLite applies the column's INTEGER affinity to the quoted literal, so '5' matches
            // the row whose id is the integer 5.
            String deleteQuery = "DELETE FROM locco WHERE loccoId = '" + intLoccoId + "'";
            db.execSQL(deleteQuery);
        }

        db.close();
    }

    /**
     * Walks the vehicle's trips in query order and keeps the endKm of a row whose end time is not
     * earlier than the latest end time seen so far. Rows set the result unconditionally only until
     * a row with an end time is seen, so a trip without one never outranks a trip that ended.
     * Returns 0 when there are no trips or anything throws.
     */
    public int getLastEndKmForVehicle(String vehiclename)
    {
        int result = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            // The column is declared as vehicleName. SQLite matches column names without regard to
            // case, so vehiclename selects it. There is no ORDER BY, so rows arrive in whatever
            // order SQLite returns them.
            String selectQuery = "SELECT * FROM locco WHERE vehiclename = ?";
            db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(vehiclename) });
            Date lastEndDateTime = null;

            if (cursor.moveToFirst()) {
                do
                {
                    HashMap<String, String> loccoMap = ConvertLoccoCursorToHashMap(cursor);

                    // A NULL endKm counts as 0. An unfinished trip read before any finished one
                    // therefore sets the result to 0, until a later row replaces it.
                    int intEndKm = 0;
                    String strEndKm = loccoMap.get("endKm");
                    if(strEndKm != null)
                    {
                        intEndKm = Integer.valueOf(strEndKm);
                    }

                    Date currentLoccoEndDateTime = null;
                    String strEndDateTime = loccoMap.get("endDateTime");
                    if(strEndDateTime != null && strEndDateTime.length() > 0) {
                        long longEndDateTime = Long.valueOf(strEndDateTime);
                        Date dateEndDateTime = new Date(longEndDateTime);

                        currentLoccoEndDateTime = dateEndDateTime;
                    }

                    if(lastEndDateTime == null)
                    {
                        result = intEndKm;
                        lastEndDateTime = currentLoccoEndDateTime;
                    }
                    else
                    {
                        if (currentLoccoEndDateTime != null && lastEndDateTime != null)
                        {
                            // Example: trips ending at times 100 (500 km), 300 (800 km) and 200
                            // (700 km), read in that order, give 500, then 800. The result stays
                            // 800, because 200 is earlier than 300.
                            int compareResult = currentLoccoEndDateTime.compareTo(lastEndDateTime);

                            switch(compareResult)
                            {
                                case 0: // Equal datetime
                                    result = intEndKm;
                                    lastEndDateTime = currentLoccoEndDateTime;
                                    break;
                                case 1: // datetime 1 after datetime 2
                                    result = intEndKm;
                                    lastEndDateTime = currentLoccoEndDateTime;
                                    break;
                                case -1: // datetime 1 before datetime 2
                                    break;
                            }
                        }
                    }

                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }

        // If a row throws, result keeps the value set by the rows read before it. It is 0 only
        // when no row had been processed.
        return result;
    }

    /**
     * Reads every setting into a map from name to value. If two rows had the same name, the one
     * read later would win. Seeded values come back as empty strings, not null.
     */
    public HashMap<String, String> getSettings() {
        HashMap<String, String> result = new HashMap();
        String selectQuery = "SELECT * FROM loccodefaultvalue";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                String strName = cursor.getString(cursor.getColumnIndex("name"));
                String strNamevalue = cursor.getString(cursor.getColumnIndex("namevalue"));

                result.put(strName, strNamevalue);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return result;
    }

    /**
     * Re-reads the whole settings table on each call. Returns null for a name that has no row.
     */
    public String getSettingValue(String name)
    {

        HashMap<String, String> settingsHashmap = getSettings();
        String result  =settingsHashmap.get(name);

        return result;
    }

    /**
     * Writes eight settings by name from queryValues and leaves currenttripdistance untouched. A
     * key absent from the map sets that setting to NULL. Returns 1 when any of the eight updates
     * changed exactly one row and 0 otherwise, so 1 does not mean all eight were written.
     */
    public int updateSettings(HashMap<String, String> queryValues) {
        int result = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values1 = new ContentValues();
        String name1 = "drivername";
        String value1 = queryValues.get(name1);
        values1.put("name", name1);
        values1.put("namevalue", value1);
        values1.put("comments", "");
        // Each step matches its row by name, writes that same name back, and resets comments to an
        // empty string.
        int result1 = db.update("loccodefaultvalue", values1, "name = ?", new String[] { name1 });
        if(result1 == 1)
        {
            result = 1;
        }

        ContentValues values2 = new ContentValues();
        String name2 = "vehiclename";
        String value2 = queryValues.get(name2);
        values2.put("name", name2);
        values2.put("namevalue", value2);
        values2.put("comments", "");
        int result2 = db.update("loccodefaultvalue", values2, "name = ?", new String[] { name2 });
        if(result2 == 1)
        {
            result = 1;
        }

        ContentValues values3 = new ContentValues();
        String name3 = "companyname";
        String value3 = queryValues.get(name3);
        values3.put("name", name3);
        values3.put("namevalue", value3);
        values3.put("comments", "");
        int result3 = db.update("loccodefaultvalue", values3, "name = ?", new String[] { name3 });
        if(result3 == 1)
        {
            result = 1;
        }

        ContentValues values4 = new ContentValues();
        String name4 = "companyaddress";
        String value4 = queryValues.get(name4);
        values4.put("name", name4);
        values4.put("namevalue", value4);
        values4.put("comments", "");
        int result4 = db.update("loccodefaultvalue", values4, "name = ?", new String[] { name4 });
        if(result4 == 1)
        {
            result = 1;
        }

        ContentValues values5 = new ContentValues();
        String name5 = "companyuniqueidentifier1";
        String value5 = queryValues.get(name5);
        values5.put("name", name5);
        values5.put("namevalue", value5);
        values5.put("comments", "");
        int result5 = db.update("loccodefaultvalue", values5, "name = ?", new String[] { name5 });
        if(result5 == 1)
        {
            result = 1;
        }

        ContentValues values6 = new ContentValues();
        String name6 = "syncguid";
        String value6 = queryValues.get(name6);
        values6.put("name", name6);
        values6.put("namevalue", value6);
        values6.put("comments", "");
        int result6 = db.update("loccodefaultvalue", values6, "name = ?", new String[] { name6 });
        if(result6 == 1)
        {
            result = 1;
        }

        ContentValues values7 = new ContentValues();
        String name7 = "email";
        String value7 = queryValues.get(name7);
        values7.put("name", name7);
        values7.put("namevalue", value7);
        values7.put("comments", "");
        int result7 = db.update("loccodefaultvalue", values7, "name = ?", new String[] { name7 });
        if(result7 == 1)
        {
            result = 1;
        }

        ContentValues values8 = new ContentValues();
        String name8 = "lastsyncdate";
        String value8 = queryValues.get(name8);
        values8.put("name", name8);
        values8.put("namevalue", value8);
        values8.put("comments", "");
        int result8 = db.update("loccodefaultvalue", values8, "name = ?", new String[] { name8 });
        if(result8 == 1)
        {
            result = 1;
        }

        db.close();

        return result;
    }

    /**
     * Does the same write as the lastsyncdate step of updateSettings without touching any other
     * setting. Returns 1 when that row was found and changed.
     */
    public int updateLastSyncDateSettings(HashMap<String, String> queryValues) {
        int result = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values8 = new ContentValues();
        String name8 = "lastsyncdate";
        String value8 = queryValues.get(name8);
        values8.put("name", name8);
        values8.put("namevalue", value8);
        values8.put("comments", "");
        int result8 = db.update("loccodefaultvalue", values8, "name = ?", new String[] { name8 });
        if(result8 == 1)
        {
            result = 1;
        }

        db.close();

        return result;
    }


    /**
     * Sets currenttripdistance back to "0". Returns 1 when the seeded row exists and was updated.
     */
    public int resetCurrentTripDistance()
    {
        int result = 0;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values1 = new ContentValues();
        String name1 = "currenttripdistance";
        String value1 = "0";
        values1.put("name", name1);
        values1.put("namevalue", value1);
        values1.put("comments", "");
        int result1 = db.update("loccodefaultvalue", values1, "name = ?", new String[] { name1 });
        if(result1 == 1)
        {
            result = 1;
        }

        getSettingValue("currenttripdistance");

        return result;
    }

    /**
     * Adds fNewDistance to the stored running total. It reads the total as text, parses it, adds,
     * and writes back the text of the sum. Example: a stored "12.5" plus 3.25 writes "15.75". It
     * throws when the stored value is null or not a float, such as an empty string.
     */
    public int AddDistanceToCurrentTripDistance(float fNewDistance)
    {
        int result = 0;

        String strCurrentTripDistance = getSettingValue("currenttripdistance");

        // The sum is rounded to float precision before it is stored, so small additions to a very
        // large total can be lost.
        float fCurrentTripDistance = Float.parseFloat(strCurrentTripDistance);
        float fNewCurrentTripDistance = fCurrentTripDistance + fNewDistance;
        // For totals of 10,000,000 or more, Float.toString writes exponent form such as "1.0E7".
        // parseFloat still reads that back on the next call.
        String strNewCurrentTripDistance = Float.toString(fNewCurrentTripDistance);

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values1 = new ContentValues();
        String name1 = "currenttripdistance";
        String value1 = strNewCurrentTripDistance;
        values1.put("name", name1);
        values1.put("namevalue", value1);
        values1.put("comments", "");
        int result1 = db.update("loccodefaultvalue", values1, "name = ?", new String[] { name1 });
        if(result1 == 1)
        {
            result = 1;
        }

        return result;
    }

    /**
     * Returns true only when the company name, address and companyuniqueidentifier1 all hold
     * non-empty text. A missing row, an empty value or a NULL value makes it false.
     */
    public boolean IsCompanyDataEntered()
    {
        boolean isCompanyDataEntered = true;
        HashMap<String, String> settings = getSettings();
        String settingCompanyname = settings.get("companyname");
        String settingCompanyaddress = settings.get("companyaddress");
        String settingCompanyuniqueidentifier1 = settings.get("companyuniqueidentifier1");
        if(settingCompanyname == null || settingCompanyname.length() == 0)
        {
            isCompanyDataEntered = false;
        }
        if(settingCompanyaddress == null || settingCompanyaddress.length() == 0)
        {
            isCompanyDataEntered = false;
        }
        if(settingCompanyuniqueidentifier1 == null || settingCompanyuniqueidentifier1.length() == 0)
        {
            isCompanyDataEntered = false;
        }
        return isCompanyDataEntered;
    }
}
