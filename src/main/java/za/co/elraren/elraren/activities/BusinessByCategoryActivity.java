/*
 * Shows a paged, scrollable list of businesses in one category, given by the CATEGORY and
 * CATEGORY_ID intent extras. onCreate calls getResults, which resets the paging state, requests
 * the first page and wires the RecyclerView to an adapter over businessesList. Each page comes
 * from initializeData, a Volley GET whose response appends Business objects to businessesList; the
 * scroll listener asks for the next page, using the current list size as the start offset. The
 * loading and allFetched flags are shared by the scroll listener, the request callbacks and the
 * spinner: they block a second scroll-triggered fetch while one is pending, and they stop paging
 * after a short page. Choosing a spinner entry changes the location constraint and restarts the
 * list from offset zero.
 */
package za.co.elraren.elraren.activities;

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

public class BusinessByCategoryActivity extends AppCompatActivity {
    LinearLayoutManager llm;
    RecyclerView rv;
    private BusinessAdapter businessAdapter;
    /**
     * Sent as the first path segment of every business-list request; nothing shown changes it from
     * "0".
     */
    String town_id ="0";
    private List<Business> businessesList = new ArrayList<>();
    View view;
    /**
     * Scroll metrics, refreshed on each downward scroll and used in the near-end test.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    GifTextView loadingImage;
    JSONArray businessArray;
    Spinner filterSpinner;
    private String[] arrayFilterSpinner;

    /**
     * Location scope sent as the constraint query parameter. It starts as "country" for the first
     * load and is replaced by spinner choices.
     */
    String constraint = "country";
    ArrayAdapter<String> SpinnerAdapter;
    String Category;
   /**
    * True when a scroll may start a fetch. The scroll listener clears it before requesting; a
    * non-empty response, a parse exception or a network error sets it back.
    */
   private boolean loading = true;
    /**
     * Set once a page comes back empty or with fewer than 11 items, which stops scroll paging.
     * Each initializeData call resets it to false.
     */
    private boolean allFetched = false;
    private boolean spinnerLoaded = false;
    String CategoryId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_by_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i= new Intent(getApplicationContext(),FindBusinessActivity.class);
                startActivity(i);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
           Category = extras.getString("CATEGORY");
            CategoryId = extras.getString("CATEGORY_ID");
        }
        setTitle(Category);
        getResults();
    }

   /**
    * Resets the list and both paging flags, then queues the offset-0 fetch and builds the
    * RecyclerView. loadingImage must be looked up before initializeData runs, because that method
    * shows it at once. The adapter is created after the request is queued; Volley delivers the
    * response on the main thread after this method returns, so the adapter exists by the time
    * notifyDataSetChanged runs.
    */
   private void getResults(){
       businessesList = new ArrayList<>();
       loading = true;
       allFetched =false;
       AppSystemSettingsRepo db = new AppSystemSettingsRepo(this);
       loadingImage = (GifTextView) findViewById(R.id.offersLoadingImage);
       initializeData(0, constraint);
       businessAdapter = new BusinessAdapter(this, businessesList);
       rv = (RecyclerView) findViewById(R.id.rv);
       rv.setHasFixedSize(true);
       llm = new LinearLayoutManager(this);
       rv.setLayoutManager(llm);
       rv.setItemAnimator(new DefaultItemAnimator());
       rv.setAdapter(businessAdapter);
       rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
           @Override
           public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

               // Only downward scrolls can trigger a page load.
               if (dy > 0) //check for scroll down
               {
                   visibleItemCount = llm.getChildCount();
                   totalItemCount = llm.getItemCount();
                   pastVisiblesItems = llm.findFirstVisibleItemPosition();

                   if (loading&& !allFetched) {
                       // Loads the next page when the last visible row is within three of the end.
                       // Example: with 11 items loaded, first visible position 4 and 4 rows
                       // visible, 4 + 4 = 8 >= 11 - 3, so a request goes out with start=11.
                       if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 3) {
                           loadingImage.setVisibility(View.VISIBLE);
                           // Cleared before the request so that further scroll events do not queue
                           // duplicate requests for the same offset.
                           loading = false;
                           initializeData(businessesList.size(),constraint);
                       }
                   }
               }
           }
       });
       setSpinner();
   }

       /**
        * Builds the filter labels from stored settings in this order: province, region, town,
        * country, then a location entry. Positions 1, 2 and 3 therefore map to the region, town
        * and country constraints below.
        */
       private void setSpinner(){
           AppSystemSettingsRepo db = new AppSystemSettingsRepo(MyApplication.getAppContext());
           filterSpinner = (Spinner) findViewById(R.id.latestOfferFilterSpinner);
           arrayFilterSpinner = new String[]{db.getSetting("province")+" only" , db.getSetting("region")+" only",db.getTown()+" only","All off "+db.getSetting("country"),"Change my Location"};

           SpinnerAdapter = new ArrayAdapter<String>(this,
                   R.layout.spinner_dropdown, arrayFilterSpinner);
           filterSpinner.setAdapter(SpinnerAdapter);
           filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
               @Override
               public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                   // Position 0 is skipped, so the selection event a Spinner reports for its
                   // initial item does not clear the list loaded by getResults.
                   if(filterSpinner.getSelectedItemPosition() != 0) {
                       // The list is emptied in place and the adapter notified before the new
                       // offset-0 fetch, so later pages append to a fresh list.
                       businessesList.clear();
                       businessAdapter.notifyDataSetChanged();
                       switch (filterSpinner.getSelectedItemPosition()) {
                           case 0:
                               constraint="province";
                               initializeData(0,constraint);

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
                       }
                   }
               }

               @Override
               public void onNothingSelected(AdapterView<?> parentView) {
               }

           });
       }
    /**
     * Queues a GET for one page starting at offset pos under the given constraint. The parameter
     * shadows the field, which is why the spinner sets both. Example: town_id "0", category id 7,
     * pos 11 and constraint "town" give businessList + "0/7?&start=11&constraint=town". Responses
     * append to businessesList rather than replacing it.
     */
    private void initializeData(final int pos, String constraint){
        loadingImage.setVisibility(View.VISIBLE);
        allFetched = false;
        JsonObjectRequest reqbyCategory = new JsonObjectRequest(Request.Method.GET, RestUrls.businessList+town_id+"/"+CategoryId+"?&start=" +pos+"&constraint="+constraint, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            businessArray = response.getJSONArray("businesses");

                            for (int i = 0; i < businessArray.length(); i++) {
                                JSONObject business = businessArray.getJSONObject(i);
                                // Each business object must carry all six string keys. A missing
                                // key throws, and the businesses parsed before it stay in the
                                // list.
                                businessesList.add(new Business(business.getString("id"), business.getString("name"),
                                        business.getString("logo"), business.getString("town"), business.getString("is_highlighted"), business.getString("description")));

                            }
                            if(businessArray.length() > 0) {
                                TextView textView = (TextView)findViewById(R.id.textView2);
                                textView.setVisibility(View.GONE);
                                businessAdapter.notifyDataSetChanged();
                                loading = true;
                            }else{
                                allFetched = true;
                            }


                        // A page shorter than 11 items is treated as the last one: 10 results end
                        // paging, while 11 allow another scroll fetch.
                        if(businessArray.length() < 11){
                            allFetched = true;
                        }

                    } catch (Exception e) {
                            Log.d("rapid", e.toString());
                            Log.d("rapid", "response");
                            // A parse failure re-enables scroll fetching so that a later scroll
                            // can retry.
                            loading = true;
                        }

                    loadingImage.setVisibility(View.INVISIBLE);

                }
            }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingImage.setVisibility(View.INVISIBLE);
                // A network failure also re-enables scroll fetching. allFetched stays false and
                // the list size is unchanged, so the same offset is requested again on the next
                // qualifying scroll.
                loading = true;
                Log.d("rapid", error.toString());
                Toaster.toast(" Whoops , you require an internet connection.");
            }
        });
        // Uses a 4000 ms initial timeout and up to 3 retries, with Volley's default backoff
        // multiplier growing the timeout between tries.
        reqbyCategory.setRetryPolicy(new DefaultRetryPolicy((int)TimeUnit.SECONDS.toMillis(4), 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqbyCategory);
    }
}
