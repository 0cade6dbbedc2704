/*
 * Opens the app's local SQLite file through SQLiteOpenHelper, whose schema is one settings table
 * of name/value text rows keyed by an autoincrement id. The platform calls onCreate the first time
 * the file is opened and onUpgrade when DATABASE_VERSION exceeds the stored version. Each of these
 * builds a serial Volley queue and posts a JSON app action to RestUrls.appAction. Subclasses such
 * as the settings repository inherit this helper, so they share the same file and table names.
 */
package za.co.elraren.elraren.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.elraren.elraren.providers.RestUrls;
import za.co.elraren.elraren.providers.SerialQueue;

public class DBHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "elraren.db";
    /**
     * Raising this number makes the platform run onUpgrade, not onCreate, on devices that already
     * hold version 1.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_SETTINGS = "settings";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SETTINGS_NAME = "setting_name";
    public static final String COLUMN_SETTINGS_VALUE = "setting_value";

    // Database creation sql statement
    private static final String SETTINGS_CREATE = "CREATE TABLE " + TABLE_SETTINGS + "(" + COLUMN_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT ," + COLUMN_SETTINGS_NAME + " TEXT ," + COLUMN_SETTINGS_VALUE + " TEXT );";

    /**
     * A fresh queue replaces this on every onCreate or onUpgrade call, and only those two
     * callbacks use it.
     */
    RequestQueue serialRequestQueue;

    Context context;

    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here is _id, setting_name, setting_value, which is why the repository
        // reads cursor indexes 1 and 2.
        db.execSQL(SETTINGS_CREATE);

        String url = RestUrls.appAction;

        serialRequestQueue = SerialQueue.prepareSerialRequestQueue(this.context);
        // Start the queue
        serialRequestQueue.start();

        // The body sent is {"platform":"android","action":"installed"}; onUpgrade sends the same
        // object with action "updated app".
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("platform","android");
            jsonBody.put("action","installed");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        // The request runs asynchronously on the queue, so table creation finishes without waiting
        // for it, and the empty listeners drop both the reply and any error.
        serialRequestQueue.add(jsObjRequest);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String url = RestUrls.appAction;

        serialRequestQueue = SerialQueue.prepareSerialRequestQueue(this.context);
        // Start the queue
        serialRequestQueue.start();

        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("platform","android");
            jsonBody.put("action","updated app");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        serialRequestQueue.add(jsObjRequest);

    }
}
