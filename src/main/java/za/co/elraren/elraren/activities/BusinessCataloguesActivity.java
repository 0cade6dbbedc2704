/*
 * Lists the catalogues of one business, identified by the BUSINESS_ID intent extra, and opens the
 * chosen one in BusinessCataloguePDFActivity. onCreate binds a BusinessCatalogueAdapter over the
 * catalogues list to the ListView, then calls initializeData. That method's Volley GET appends one
 * BusinessCatalogue per returned entry and refreshes the adapter. A tap goes to OpenCatalogue,
 * which posts a "catalogue viewed" action for the business and starts the viewer with the row's
 * name and URL.
 */
package za.co.elraren.elraren.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

import xdroid.toaster.Toaster;

import za.co.elraren.elraren.R;
import za.co.elraren.elraren.adapters.BusinessCatalogueAdapter;
import za.co.elraren.elraren.datasets.BusinessCatalogue;
import za.co.elraren.elraren.providers.RestUrls;
import za.co.elraren.elraren.providers.VolleySingleton;

public class BusinessCataloguesActivity extends AppCompatActivity {
    private GifTextView loadingImage;
    private ListView lv;
    private Context context;
    BusinessCatalogueAdapter adapter;
    /**
     * Shared by the adapter and OpenCatalogue, so a ListView position indexes straight into it.
     */
    private ArrayList<BusinessCatalogue> catalogues = new ArrayList<>();
    private JSONArray cataloguesArray;
    private String businessId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_catalogues);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Catalogues");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadingImage = (GifTextView)findViewById(R.id.offersLoadingImage);
        context = this;
        lv = (ListView)findViewById(R.id.list_view);
        adapter = new BusinessCatalogueAdapter(this, R.layout.shopping_centre_row, catalogues);
        lv.setAdapter(adapter);
        lv.setClickable(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                OpenCatalogue(position);

            }
        });
        Intent intent = getIntent();
        // The starting intent must carry extras with BUSINESS_ID set before initializeData runs.
        // The id forms the catalogue request path and is also the business_id in view reports.
        businessId = intent.getExtras().getString("BUSINESS_ID");
        initializeData();
    }





    /**
     * Reports the view and opens the catalogue without waiting for the report. Both Volley
     * listeners are empty, so the POST's success or failure has no effect on the screen change.
     */
    private void OpenCatalogue(int pos) {
        JSONObject jsonBodyCatalogueViewed = new JSONObject();
        try {
            jsonBodyCatalogueViewed.put("business_id", businessId);
            jsonBodyCatalogueViewed.put("action", "catalogue viewed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest reqCatalogueViewed = new JsonObjectRequest(Request.Method.POST, RestUrls.businessAction, jsonBodyCatalogueViewed,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqCatalogueViewed);

        Intent i = new Intent(this,BusinessCataloguePDFActivity.class);
        // pos comes from the ListView click and lines up with catalogues, because the adapter
        // displays that same list.
        i.putExtra("NAME",catalogues.get(pos).getName());
        i.putExtra("URL", catalogues.get(pos).getUrl());
        startActivity(i);
    }
    @Override
    public void onResume(){
        super.onResume();
    }


    /**
     * Appends to catalogues without clearing it first, so calling it again would list every entry
     * twice.
     */
    public void initializeData(){
        loadingImage.setVisibility(View.VISIBLE);
        JsonObjectRequest reqGetCatalogues = new JsonObjectRequest(Request.Method.GET, RestUrls.businessCatalogues+businessId,null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            cataloguesArray = response.getJSONArray("catalogues");
                            for (int i = 0; i < cataloguesArray.length(); i++) {
                                JSONObject c = cataloguesArray.getJSONObject(i);
                                // Each entry needs url and name strings. A bad entry ends the
                                // loop, but the entries added before it are still shown, because
                                // the adapter refresh runs after the catch.
                                catalogues.add(new BusinessCatalogue(c.getString("url"),c.getString("name")));
                            }

                        }
                        catch (Exception e) {
                            Log.d("rapid", e.getMessage());
                        }
                        adapter.notifyDataSetChanged();
                        loadingImage.setVisibility(View.INVISIBLE);

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingImage.setVisibility(View.INVISIBLE);
                Toaster.toast(" Whoops , you require an internet connection.");
            }
        });
        // Uses the same policy as the category list: a 4 s timeout, 3 retries and the default
        // backoff.
        reqGetCatalogues.setRetryPolicy(new DefaultRetryPolicy((int)TimeUnit.SECONDS.toMillis(4), 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this.getApplication()).addToRequestQueue(reqGetCatalogues);
    }

}
