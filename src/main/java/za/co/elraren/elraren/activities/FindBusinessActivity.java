/*
 * Loads the business categories from the server, shows them in a list, and opens
 * BusinessByCategoryActivity for the category the user taps. onCreate sets up the toolbar and
 * loading image, then starts createGroupList, which fills groupList from a Volley GET. Only when
 * that response arrives does createCollection build the adapter and click handler, so the list has
 * no adapter until then. The options menu adds a search box whose queries go to
 * SearchResultsActivity.
 */
package za.co.elraren.elraren.activities;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

import za.co.elraren.elraren.R;
import za.co.elraren.elraren.adapters.CategoryAdapter;
import za.co.elraren.elraren.datasets.BusinessCategory;
import za.co.elraren.elraren.datasets.BusinessSubCategory;
import za.co.elraren.elraren.providers.RestUrls;
import za.co.elraren.elraren.providers.VolleySingleton;

public class FindBusinessActivity extends AppCompatActivity {

    /**
     * Built over groupList in createCollection; item clicks read the tapped category back from it
     * by position.
     */
    private CategoryAdapter expListAdapter;
    private ListView expListView;
    private GifTextView loadingImage;
    /**
     * Filled only from the categories response; each entry keeps a display name and an id, both
     * read as strings.
     */
    private ArrayList<BusinessCategory> groupList;
    private Map<String, List<BusinessSubCategory>> categoryCollection;
    private JSONArray categoriesArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_business);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        loadingImage = (GifTextView) findViewById(R.id.offersLoadingImage);

        // Called after setSupportActionBar, which makes the toolbar the action bar returned here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Starts the network load; the list view gets its adapter only once the response has been
        // handled.
        createGroupList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Ties the search box to the searchable settings of SearchResultsActivity, so a submitted
        // query is sent there rather than to this screen.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchResultsActivity.class)));

        // Keeps the search field expanded instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);

        searchView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));

        return true;
    }

    private void createGroupList() {
        // New containers are made on each call, so a repeated load does not append to old
        // categories.
        groupList = new ArrayList<BusinessCategory>();
        categoryCollection = new LinkedHashMap<String, List<BusinessSubCategory>>();

        JsonObjectRequest reqCreateGroupList = new JsonObjectRequest(Request.Method.GET, RestUrls.businessCategories, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    // A missing "business_categories" key throws before the loop and leaves
                    // groupList empty; a bad entry stops the loop but keeps the categories added
                    // before it.
                    categoriesArray = response.getJSONArray("business_categories");

                    for (int i=0; i < categoriesArray.length(); i++) {
                        JSONObject category = categoriesArray.getJSONObject(i);
                        groupList.add(new BusinessCategory(category.getString("category"), category.getString("id")));
                    }

                } catch (Exception ex) {
                    Log.d("rapid", "response");
                }

                // Runs even after a parse failure, so the list shows whatever categories were
                // read, possibly none.
                createCollection();


                // Hidden on both the success and the error path.
                loadingImage.setVisibility(View.INVISIBLE);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingImage.setVisibility(View.INVISIBLE);

                // Any Volley error, including a timeout after the retries set below, is reported
                // as a missing connection.
                Toast.makeText(getApplicationContext(), " Whoops , you require an internet connection.", Toast.LENGTH_LONG).show();
            }

        });

        // Each attempt waits 4000 ms and up to 3 retries follow the first try, so at most four
        // attempts are made before the error listener runs.
        reqCreateGroupList.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(4),
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(reqCreateGroupList);

    }

    private void createCollection() {
        expListView = (ListView) findViewById(R.id.categories_list);

        expListAdapter = new CategoryAdapter(FindBusinessActivity.this, R.layout.category_group_item, groupList);

        expListView.setAdapter(expListAdapter);

        expListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                BusinessCategory selected = expListAdapter.getItem(position);

                Intent myIntent = new Intent(getApplicationContext(), BusinessByCategoryActivity.class);
                // The next activity receives the category id and name as strings under these keys;
                // this activity is not finished, so Back returns to the list.
                myIntent.putExtra("CATEGORY_ID", selected.getId());
                myIntent.putExtra("CATEGORY", selected.getName());
                startActivity(myIntent);
            }
        });
    }

}
