/*
 * Shows businesses matching a search query that arrives through a search intent, loading them page
 * by page from a REST endpoint as the user scrolls. onCreate reads the query and calls getResults,
 * which resets the list, requests the first page through initializeData, sets up the RecyclerView
 * with a scroll listener that asks for the next page, and builds the location filter spinner.
 * initializeData posts the query with a start offset and a location constraint, and its response
 * callback appends rows to the shared businessesList that the adapter displays. Picking a spinner
 * entry changes the constraint and reloads from offset zero.
 */
package za.co.elraren.elraren.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

import xdroid.toaster.Toaster;

import za.co.elraren.elraren.MyApplication;
import za.co.elraren.elraren.R;
import za.co.elraren.elraren.adapters.BusinessAdapter;
import za.co.elraren.elraren.datasets.Business;
import za.co.elraren.elraren.db.repos.AppSystemSettingsRepo;
import za.co.elraren.elraren.providers.RestUrls;
import za.co.elraren.elraren.providers.VolleySingleton;

public class SearchResultsActivity extends AppCompatActivity {

    private GifTextView loadingImage;
    private String query;
    private BusinessAdapter businessAdapter;
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Appended to the search URL as a path segment, and never reassigned in this class, so every
     * request uses "0".
     */
    private String town_id = "0";
    private JSONArray businessArray;
    private FloatingActionButton fab;
    private List<Business> businessesList = new ArrayList<>();
    /**
     * Gate for the scroll listener: true allows another page request. A scroll-triggered fetch
     * clears it, and a non-empty response or an error sets it again, so fast scrolling cannot fire
     * duplicate requests.
     */
    private boolean loading = true;
    private boolean allFetched = false;
    private boolean spinnerLoaded = false;
    /**
     * Stops the spinner's first selection callback from clearing the list or changing the
     * constraint, because getResults has already requested the first page with "country".
     */
    private boolean initialLoad = true;
    /**
     * Sent as the constraint query parameter and replaced by the spinner with province, region,
     * town or country.
     */
    private String constraint = "country";
    private String[] arrayFilterSpinner;
    private Spinner filterSpinner;
    private ArrayAdapter<String> SpinnerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialLoad = true;

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), FindBusinessActivity.class);
                startActivity(i);
            }
        });
        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            getResults();

        }
    }

    private void getResults() {
        businessesList = new ArrayList<>();
        loading = true;
        allFetched = false;
        // Must be looked up before initializeData, which sets its visibility straight away.
        loadingImage = (GifTextView) findViewById(R.id.offersLoadingImage);
        // The request runs asynchronously and its callback runs later, so the adapter created on
        // the next line exists by the time rows arrive.
        initializeData(0, constraint);
        businessAdapter = new BusinessAdapter(this, businessesList);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(businessAdapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                //check for scroll down
                if (dy > 0) {
                    totalItemCount = llm.getItemCount();
                    int lastVisibleItem = llm.findLastVisibleItemPosition();
                    if (loading) {
                        // Loads when the last visible row is within five of the end: with 20 rows
                        // and last visible position 15, 20 <= 20 starts a fetch.
                        if ((totalItemCount) <= lastVisibleItem + 5 ) {
                            loadingImage.setVisibility(View.VISIBLE); //SHOW IMAGE
                            loading = false;
                            // The current row count is the next offset, so after 20 rows the
                            // request uses start=20.
                            initializeData(businessesList.size(), constraint);
                        }
                    }
                }
            }

        });
        setSpinner();
    }

    private void setSpinner() {
        AppSystemSettingsRepo db = new AppSystemSettingsRepo(MyApplication.getAppContext());
        filterSpinner = (Spinner) findViewById(R.id.latestOfferFilterSpinner);
        // The label order must match the switch below, where positions 0 to 3 map to province,
        // region, town and country. Position 4, "Change my Location", falls to default and does
        // nothing here.
        arrayFilterSpinner = new String[]{
                db.getSetting("province") + " only",
                db.getSetting("region") + " only",
                db.getTown() + " only",
                "All off " + db.getSetting("country"),
                "Change my Location"
        };
        SpinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown, arrayFilterSpinner);

        filterSpinner.setAdapter(SpinnerAdapter);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                                        // On later selections the old rows are removed and
                                                        // the view refreshed before the new first page is
                                                        // requested.
                                                        if (!initialLoad) {
                                                            businessesList.clear();
                                                            businessAdapter.notifyDataSetChanged();
                                                        }
                                                        switch (filterSpinner.getSelectedItemPosition()) {
                                                            case 0:
                                                                if (!initialLoad) {
                                                                    constraint = "province";
                                                                    initializeData(0, constraint);
                                                                }

                                                                initialLoad = false;

                                                                break;
                                                            case 1:
                                                                constraint = "region";
                                                                initializeData(0, constraint);
                                                                break;
                                                            case 2:
                                                                constraint = "town";
                                                                initializeData(0, constraint);
                                                                break;
                                                            case 3:
                                                                constraint = "country";
                                                                initializeData(0, constraint);
                                                                break;
                                                            default:
                                                                break;
                                                        }


                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> parentView) {
                                                    }

                                                }

        );
    }

    private void initializeData(final int pos, final String constraint) {
        // Shown while the request is in flight and hidden in both callbacks.
        loadingImage.setVisibility(View.VISIBLE);
        allFetched = false;
        JSONObject jsonBody = new JSONObject();
        try {
            // The query goes in the POST body; a JSONException is only printed, and the request
            // still goes out.
            jsonBody.put("queryString", query);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest reqSearchResults = new JsonObjectRequest(Request.Method.POST,
                RestUrls.businessSearch + town_id + "?&start=" + pos + "&constraint=" + constraint, jsonBody, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {


                try {
                    // Shows the query in quotes as a heading; any failure here is ignored so the
                    // rows still load.
                    TextView t = (TextView) findViewById(R.id.textView2);
                    t.setText("\"" + query + "\"");
                } catch (Exception e) {

                }

                try {
                    // Each element must have all six string keys. A missing key throws, control
                    // jumps to the catch, and rows already appended stay in businessesList.
                    businessArray = response.getJSONArray("businesses"); //take list in

                    for (int i = 0; i < businessArray.length(); i++) {

                        JSONObject business = businessArray.getJSONObject(i);
                        businessesList.add(new Business(
                                business.getString("id"),
                                business.getString("name"),
                                business.getString("logo"),
                                business.getString("town"),
                                business.getString("is_highlighted"),
                                business.getString("description")
                        ));
                    }


                    // loading is set again only for a non-empty page, so an empty page stops
                    // further scroll-triggered requests.
                    if (businessArray.length() > 0) {
                        businessAdapter.notifyDataSetChanged();
                        loading = true;
                    } else {

                        allFetched = true;
                    }
                    // A page of fewer than 11 rows, such as 7, is treated as the last one.
                    if (businessArray.length() < 11) { //has not fetched a full amount. no more.
                        allFetched = true;
                    }


                } catch (Exception e) {
                    Log.d("rapid", e.toString());
                    // Re-arms paging so a later scroll can try again after a parse failure.
                    loading = true;
                }

                loadingImage.setVisibility(View.INVISIBLE); //HIDE IMAGE


            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingImage.setVisibility(View.INVISIBLE);
                // Setting the flag again after a network failure lets the next scroll retry.
                loading = true;
                Log.d("rapid", String.valueOf(error.getMessage()));
                Toaster.toast(" Whoops , you require an internet connection." + error.toString());
            }
        });


        // Each attempt waits up to 4 seconds, with up to 3 retries and Volley's default backoff
        // multiplier.
        reqSearchResults.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(4), 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqSearchResults);


    }


}
