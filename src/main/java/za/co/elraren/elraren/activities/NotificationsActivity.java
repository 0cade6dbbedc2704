/*
 * Fetches the signed-in user's notifications from RestUrls.notifications with the stored user name
 * appended, shows each as subject and message in a simple list, and stores the first entry's id
 * through AppSystemSettingsRepo. The ArrayAdapter is bound to the notifications list itself, so
 * the reply handler fills that list and then calls notifyDataSetChanged. The loading GIF covers
 * the request and is hidden on both reply and error.
 */
package za.co.elraren.elraren.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

import xdroid.toaster.Toaster;

import za.co.elraren.elraren.R;
import za.co.elraren.elraren.db.repos.AppSystemSettingsRepo;
import za.co.elraren.elraren.providers.RestUrls;
import za.co.elraren.elraren.providers.SaveSharedPreference;
import za.co.elraren.elraren.providers.VolleySingleton;

/**
 * Lists the user's notifications and marks them seen by storing the highest id, which the
 * dashboard badge counts from.
 */
public class NotificationsActivity extends AppCompatActivity {

    /**
     * Backs the adapter directly; items are only appended, never cleared, and one fetch runs per
     * onCreate.
     */
    private ArrayList<String> notifications = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private GifTextView loadingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Notifications");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingImage = (GifTextView) findViewById(R.id.offersLoadingImage);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, notifications);
        ListView lv = (ListView) findViewById(R.id.list_view);
        lv.setAdapter(adapter);

        // Called after the adapter is attached, because the reply handler notifies it.
        initializeData();
    }

    private void initializeData() {

        loadingImage.setVisibility(View.VISIBLE);

        // With nobody signed in the user name is "", so the request goes to the bare notifications
        // url.
        JsonObjectRequest reqNotifications = new JsonObjectRequest(Request.Method.GET, RestUrls.notifications + SaveSharedPreference.getUserName(this), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray array = response.getJSONArray("notifications");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject n = array.getJSONObject(i);
                        // Each row is two lines: subject "Sale" and message "20% off" show as
                        // "Sale" above "20% off".
                        notifications.add(n.getString("subject") + "\n" + n.getString("message"));
                    }
                    // The newest comes first; the dashboard badge counts from its id.
                    if (array.length() > 0) {
                        // An empty list leaves the stored id as it was. A parse failure on any row
                        // skips this step, since the exception jumps straight to the catch.
                        new AppSystemSettingsRepo(NotificationsActivity.this)
                                .setLastNotificationId(array.getJSONObject(0).getString("id"));
                    }
                } catch (Exception e) {
                    Log.d("rapid", e.toString());
                }
                // Outside the try, so rows added before a parse failure still appear.
                adapter.notifyDataSetChanged();
                loadingImage.setVisibility(View.INVISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingImage.setVisibility(View.INVISIBLE);
                Toaster.toast(" Whoops , you require an internet connection.");
            }
        });

        // First timeout 4000 ms and up to 3 retries; with Volley's default backoff multiplier of 1
        // the timeout doubles on each retry, so 4 + 8 + 16 + 32 gives about 60 seconds before the
        // error toast on a dead network.
        reqNotifications.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(4), 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqNotifications);
    }
}
