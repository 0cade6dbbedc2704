/*
 * Reads and writes name/value rows in the settings table, opening the database for each call and
 * closing it before returning. The writers for town, token and notification id first delete every
 * row with a given name and then insert a fresh one, which keeps one row per name. The update
 * method only changes rows that already exist. The readers return the value column of matching
 * rows, or an empty string when no row matches.
 */
package za.co.elraren.elraren.db.repos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import za.co.elraren.elraren.db.DBHandler;
import za.co.elraren.elraren.db.models.AppSystemSettings;

/**
 * Because it extends DBHandler, every repository instance opens elraren.db and can trigger its
 * onCreate the first time it is used.
 */
public class AppSystemSettingsRepo extends DBHandler{
    public AppSystemSettingsRepo(Context context) {
        super(context);
    }

    /**
     * Returns every row in table order, copying column 1 into the name and column 2 into the
     * value; an empty table gives an empty list, and _id is left unset.
     */
    public List<AppSystemSettings> AppSystemSettings() {
        List<AppSystemSettings> settingsList = new ArrayList<AppSystemSettings>();
        String selectQuery = "SELECT  * FROM "+DBHandler.TABLE_SETTINGS;
        // getWritableDatabase runs onCreate when the file does not exist yet, so the first read on
        // a fresh install also creates the table.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                AppSystemSettings appSystemSettings = new AppSystemSettings();
                appSystemSettings.set_setting_name(cursor.getString(1));
                appSystemSettings.set_setting_value(cursor.getString(2));
                settingsList.add(appSystemSettings);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return settingsList;
    }

    /**
     * Both server_ip and device_name must be present with non-null values, since toString on a
     * missing entry throws NullPointerException, either before the first update or between the
     * two.
     */
    public void UpdateAppSystemSetting(HashMap settings) {

        SQLiteDatabase db = this.getWritableDatabase();

        // UPDATE touches only an existing row, so if no server_ip row was inserted earlier this
        // statement changes nothing and adds nothing.
        db.execSQL("UPDATE "+DBHandler.TABLE_SETTINGS+" SET "+ DBHandler.COLUMN_SETTINGS_VALUE+" = " +
                "? WHERE "+DBHandler.COLUMN_SETTINGS_NAME+" = 'server_ip' ",
                new Object[]{settings.get("server_ip").toString()});

        db.execSQL("UPDATE "+DBHandler.TABLE_SETTINGS+" SET "+ DBHandler.COLUMN_SETTINGS_VALUE+" = " +
                "? WHERE "+DBHandler.COLUMN_SETTINGS_NAME+" = 'device_name' ",
                new Object[]{settings.get("device_name").toString()});

        db.close();
    }

    public String getTown() {
        // Stays the empty string when no town row exists, for example before setTown has ever run.
        String town = "";
        String selectQuery = "SELECT  * FROM "+DBHandler.TABLE_SETTINGS+" WHERE " +
                ""+DBHandler.COLUMN_SETTINGS_NAME+" = 'town' ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // the value of the last matching row wins
        if (cursor.moveToFirst()) {
            do {
                town = cursor.getString(2);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return town;
    }

    public String getTownId() {
        // Works the same way as getTown but for the town_id name, and returns "" until setTown has
        // stored one.
        String town_id = "";
        String selectQuery = "SELECT  * FROM "+DBHandler.TABLE_SETTINGS+" WHERE " +
                ""+DBHandler.COLUMN_SETTINGS_NAME+" = 'town_id' ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // the value of the last matching row wins
        if (cursor.moveToFirst()) {
            do {
                town_id = cursor.getString(2);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return town_id;
    }

    /**
     * A general form of the town lookups: the name is bound as a query parameter, so any stored
     * name, such as device_token or last_notification_id, can be read through it.
     */
    public String getSetting(String setting) {
        String val = "";
        String selectQuery = "SELECT  * FROM "+DBHandler.TABLE_SETTINGS+" WHERE " +
                ""+DBHandler.COLUMN_SETTINGS_NAME+" = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf turns a null name into the text "null", so a null argument looks up a row
        // with that name instead of failing.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(setting)});
        // the value of the last matching row wins
        if (cursor.moveToFirst()) {
            do {
                val = cursor.getString(2);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return val;
    }

    /**
     * Stores eight location values under the names town, town_id, region, region_id, province,
     * province_id, country and country_id, replacing any earlier values for those names.
     */
    public void setTown(String town, String town_id, String region, String region_id, String province,
                        String province_id, String country, String country_id) {

        SQLiteDatabase db = this.getWritableDatabase();

        // All eight deletes run before the inserts; running a delete after its insert would erase
        // the value just written.
        db.execSQL("DELETE FROM "+DBHandler.TABLE_SETTINGS+" WHERE "+
                DBHandler.COLUMN_SETTINGS_NAME+" = 'town' ");
        db.execSQL("DELETE FROM "+DBHandler.TABLE_SETTINGS+" WHERE "+
                DBHandler.COLUMN_SETTINGS_NAME+" = 'town_id' ");

        db.execSQL("DELETE FROM "+DBHandler.TABLE_SETTINGS+" WHERE "+
                DBHandler.COLUMN_SETTINGS_NAME+" = 'region' ");
        db.execSQL("DELETE FROM "+DBHandler.TABLE_SETTINGS+" WHERE "+
                DBHandler.COLUMN_SETTINGS_NAME+" = 'region_id' ");

        db.execSQL("DELETE FROM "+DBHandler.TABLE_SETTINGS+" WHERE "+
                DBHandler.COLUMN_SETTINGS_NAME+" = 'province' ");
        db.execSQL("DELETE FROM "+DBHandler.TABLE_SETTINGS+" WHERE "+
                DBHandler.COLUMN_SETTINGS_NAME+" = 'province_id' ");

        db.execSQL("DELETE FROM "+DBHandler.TABLE_SETTINGS+" WHERE "+
                DBHandler.COLUMN_SETTINGS_NAME+" = 'country' ");
        db.execSQL("DELETE FROM "+DBHandler.TABLE_SETTINGS+" WHERE "+
                DBHandler.COLUMN_SETTINGS_NAME+" = 'country_id' ");

        // Each insert gets a new autoincrement _id, and after the call the table holds exactly one
        // row for each of the eight names; a second call with town "B" leaves a single town row
        // reading "B".
        db.execSQL("INSERT INTO "+DBHandler.TABLE_SETTINGS+"("+DBHandler.COLUMN_SETTINGS_NAME+"" +
                ","+DBHandler.COLUMN_SETTINGS_VALUE+") VALUES ('town',?)", new Object[]{town});
        db.execSQL("INSERT INTO "+DBHandler.TABLE_SETTINGS+"("+DBHandler.COLUMN_SETTINGS_NAME+"" +
                ","+DBHandler.COLUMN_SETTINGS_VALUE+") VALUES ('town_id',?)", new Object[]{town_id});

        db.execSQL("INSERT INTO "+DBHandler.TABLE_SETTINGS+"("+DBHandler.COLUMN_SETTINGS_NAME+"" +
                ","+DBHandler.COLUMN_SETTINGS_VALUE+") VALUES ('region',?)", new Object[]{region});
        db.execSQL("INSERT INTO "+DBHandler.TABLE_SETTINGS+"("+DBHandler.COLUMN_SETTINGS_NAME+"" +
                ","+DBHandler.COLUMN_SETTINGS_VALUE+") VALUES ('region_id',?)", new Object[]{region_id});

        db.execSQL("INSERT INTO "+DBHandler.TABLE_SETTINGS+"("+DBHandler.COLUMN_SETTINGS_NAME+"" +
                ","+DBHandler.COLUMN_SETTINGS_VALUE+") VALUES ('province',?)", new Object[]{province});
        db.execSQL("INSERT INTO "+DBHandler.TABLE_SETTINGS+"("+DBHandler.COLUMN_SETTINGS_NAME+"" +
                ","+DBHandler.COLUMN_SETTINGS_VALUE+") VALUES ('province_id',?)", new Object[]{province_id});

        db.execSQL("INSERT INTO "+DBHandler.TABLE_SETTINGS+"("+DBHandler.COLUMN_SETTINGS_NAME+"" +
                ","+DBHandler.COLUMN_SETTINGS_VALUE+") VALUES ('country',?)", new Object[]{country});
        db.execSQL("INSERT INTO "+DBHandler.TABLE_SETTINGS+"("+DBHandler.COLUMN_SETTINGS_NAME+"" +
                ","+DBHandler.COLUMN_SETTINGS_VALUE+") VALUES ('country_id',?)", new Object[]{country_id});

        db.close();
    }

    /**
     * Replaces the device_token row by deleting and then inserting; read it back with
     * getSetting("device_token").
     */
    public void setToken(String token) {

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DELETE FROM "+DBHandler.TABLE_SETTINGS+" WHERE "+
                DBHandler.COLUMN_SETTINGS_NAME+" = 'device_token' ");

        db.execSQL("INSERT INTO "+DBHandler.TABLE_SETTINGS+"("+DBHandler.COLUMN_SETTINGS_NAME+"" +
                ","+DBHandler.COLUMN_SETTINGS_VALUE+") VALUES ('device_token',?)", new Object[]{token});

        db.close();
    }

    /**
     * Uses the same replace pattern for last_notification_id, so repeated calls keep only the
     * latest id.
     */
    public void setLastNotificationId(String notification_id) {

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DELETE FROM "+DBHandler.TABLE_SETTINGS+" WHERE "+
                DBHandler.COLUMN_SETTINGS_NAME+" = 'last_notification_id' ");

        db.execSQL("INSERT INTO "+DBHandler.TABLE_SETTINGS+"("+DBHandler.COLUMN_SETTINGS_NAME+"" +
                ","+DBHandler.COLUMN_SETTINGS_VALUE+") VALUES ('last_notification_id',?)",
                new Object[]{notification_id});

        db.close();
    }

}
