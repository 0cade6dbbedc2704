/*
 * Loads the latest offers from RestUrls.latestOffers with town id "0" appended, turns each JSON
 * entry into a LatestOffer through BusinessDetailsActivity.offer, and shows them in a RecyclerView
 * through BusinessOffersAdapter. The adapter holds the same list object the reply handler appends
 * to, so notifyDataSetChanged is all it takes to show new rows. A network error hides the loading
 * GIF and shows a connection toast.
 */
package za.co.elraren.elraren.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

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

import za.co.elraren.elraren.R;
import za.co.elraren.elraren.adapters.BusinessOffersAdapter;
import za.co.elraren.elraren.datasets.LatestOffer;
import za.co.elraren.elraren.providers.RestUrls;
import za.co.elraren.elraren.providers.VolleySingleton;

/**
 * Lists the latest offers of all businesses. Tapping one opens its images.
 */
public class OffersActivity extends AppCompatActivity {

    /**
     * Shared with offersAdapter by reference; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<LatestOffer> latestOffersList = new ArrayList<>();
    private BusinessOffersAdapter offersAdapter;
    private GifTextView loadingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Latest Offers");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingImage = (GifTextView) findViewById(R.id.offersLoadingImage);

        offersAdapter = new BusinessOffersAdapter(this, latestOffersList);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        // Tells the RecyclerView that adapter changes don't alter its own size, so it can skip
        // relaying itself out when rows change.
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(offersAdapter);

        // Runs after the adapter is attached, because the reply handler calls notifyDataSetChanged
        // on it.
        initializeData();
    }

    private void initializeData() {

        loadingImage.setVisibility(View.VISIBLE);

        // "0" is the town id the lists always send.
        JsonObjectRequest reqLatestOffers = new JsonObjectRequest(Request.Method.GET, RestUrls.latestOffers + "0", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply with no "offers" array throws here, so the list stays empty but the
                    // GIF is still hidden below.
                    JSONArray offersArray = response.getJSONArray("offers");
                    for (int i = 0; i < offersArray.length(); i++) {
                        // Entries are added in reply order; a bad entry stops the loop and keeps
                        // only those before it.
                        latestOffersList.add(BusinessDetailsActivity.offer(offersArray.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    Log.d("rapid", e.toString());
                }
                // Outside the try, so offers parsed before a failure still show.
                offersAdapter.notifyDataSetChanged();
                loadingImage.setVisibility(View.INVISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingImage.setVisibility(View.INVISIBLE);
                Toaster.toast(" Whoops , you require an internet connection.");
            }
        });

        // First timeout 4000 ms and up to 3 retries; with the default multiplier of 1 each retry
        // doubles the timeout, so a dead network waits about 4 + 8 + 16 + 32 = 60 seconds before
        // the error toast.
        reqLatestOffers.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(4), 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqLatestOffers);
    }
}
