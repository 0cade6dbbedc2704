/*
 * Shows one business's details and a paged list of its offers, with buttons to call, email, open
 * its website, show it on a map, browse its catalogues and switch push subscription on or off.
 * onCreate only wires views and the scroll listener. Each onResume calls getBusiness, whose
 * success handler fills the header views, empties the offer list, requests the first offers page
 * and checks subscription status. Each offers-page response then calls addLog, which fills the
 * remaining contact fields and posts a "viewed business" action. The call, website, map and email
 * handlers read the shared business object, so they depend on getBusiness having succeeded, and
 * each posts an action record before launching its intent.
 */
package za.co.elraren.elraren.activities;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

import xdroid.core.Global;
import xdroid.toaster.Toaster;

import za.co.elraren.elraren.R;
import za.co.elraren.elraren.adapters.BusinessOffersAdapter;
import za.co.elraren.elraren.datasets.LatestOffer;
import za.co.elraren.elraren.db.repos.AppSystemSettingsRepo;
import za.co.elraren.elraren.providers.SaveSharedPreference;
import za.co.elraren.elraren.providers.RestUrls;
import za.co.elraren.elraren.providers.VolleySingleton;

/**
 * Depends on the BUSINESS_ID extra from the launching intent; without it businessId stays null and
 * string concatenation puts the text "null" into every request URL.
 */
public class BusinessDetailsActivity extends AppCompatActivity {

    private Button subscribeBtn;
    private Button unSubscribeBtn;
    /**
     * Assigned only in the getBusiness success handler; until then it is null, and every later
     * reader (addLog and the launch methods) dereferences it.
     */
    private JSONObject business;
    /**
     * Holds only the most recent offers page and is read only inside the response handler that set
     * it.
     */
    private JSONArray offersArray;
    /**
     * Written by the scroll listener on each downward scroll and read only there.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Gate for paging: true means another page may be requested. The scroll listener sets it false
     * before requesting, and the offers callbacks set it back to true after a non-empty page, a
     * parse failure or a network error; an empty page leaves it false.
     */
    private boolean loading = true;

    /**
     * Passed to the BusinessOffersAdapter constructor; the code adds and clears items in this same
     * object and then calls notifyDataSetChanged rather than giving the adapter a new list.
     */
    private List<LatestOffer> latestOffersList = new ArrayList<>();
    private GifTextView loadingImage;

    private String businessId;
    /**
     * Filled by addLog from the business JSON and read by emailLog as the mailto address.
     */
    private String email;

    /**
     * Set true when a page comes back with zero offers, which stops the scroll listener;
     * initializeData resets it to false at the start of every request.
     */
    private boolean allFetched = false;

    private MenuItem note;

    private BusinessOffersAdapter offersAdapter;

    private AppSystemSettingsRepo db;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Business");


        db = new AppSystemSettingsRepo(this);

        loadingImage = (GifTextView) findViewById(R.id.offersLoadingImage);

        // Extras can be null when the activity is started without any; businessId then stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            businessId = extras.getString("BUSINESS_ID");
        }

        // The toolbar arrow simply finishes this activity, returning to whatever screen is below
        // it in the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        subscribeBtn = (Button) findViewById(R.id.subscribeBtn);

        unSubscribeBtn = (Button) findViewById(R.id.unsubscribeBtn);
        offersAdapter = new BusinessOffersAdapter(this, latestOffersList);

        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);

        rv.setHasFixedSize(true);
        // Kept final so the anonymous scroll listener can query visible positions from it.
        final LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(llm);

        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(offersAdapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Near the end of the offers on a downward scroll, the next page starts after
                // the offers already shown.
                if (dy > 0) {
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();
                    // Worked example: 5 visible children, first visible position 12, 20 items: 5 +
                    // 12 = 17 >= 20 - 3 = 17, so a page starting at 20 is requested. Clearing
                    // loading first keeps later scroll events from firing a second request for the
                    // same offset before the response arrives.
                    if (loading && !allFetched && (visibleItemCount + pastVisiblesItems) >= totalItemCount - 3) {
                        loading = false;
                        initializeData(latestOffersList.size());
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this,
                SearchResultsActivity.class)));

        return true;

    }


    /**
     * Posts a "pressed call" action, then opens the dialer. The action request is queued and
     * forgotten: both callbacks are empty, and the dial happens whether or not it succeeds.
     */
    private void launchCall() {

        JSONObject jsonBodylaunchCall = new JSONObject();
        try {
            jsonBodylaunchCall.put("business_id", businessId);
            jsonBodylaunchCall.put("action", "pressed call");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest reqlaunchCall = new JsonObjectRequest(
                Request.Method.POST, RestUrls.businessAction, jsonBodylaunchCall,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );

        VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqlaunchCall);


        Intent intent = new Intent(Intent.ACTION_DIAL);

        try {
            // All whitespace is stripped, so "012 345 6789" becomes tel:0123456789. ACTION_DIAL
            // only opens the dialer with the number filled in. A missing tel_1 key, a null
            // business or no dialer app all end in the catch below.
            intent.setData(Uri.parse("tel:" + business.getString("tel_1").replaceAll("\\s", "")));
            startActivity(intent);
        } catch (Exception e) {
            Toaster.toast("cant make call");
        }


    }

    /**
     * Posts a "pressed website" action, then opens the business website in a browser; the action
     * request's outcome is ignored.
     */
    private void launchWebsite() {

        JSONObject jsonBodylaunchWebsite = new JSONObject();
        try {
            jsonBodylaunchWebsite.put("business_id", businessId);
            jsonBodylaunchWebsite.put("action", "pressed website");
        } catch (Exception e) {
            e.printStackTrace();
        }


        JsonObjectRequest reqlaunchWebsite = new JsonObjectRequest(
                Request.Method.POST, RestUrls.businessAction, jsonBodylaunchWebsite,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );

        VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqlaunchWebsite);

        try {
            if (business.getString("website").length() > 1) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + business.getString("website"))));
            } else {
                Toaster.toast("No Website");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a "pressed map" action, then opens a maps app at the business coordinates with the
     * business name as the pin label.
     */
    private void launchMap() {


        JSONObject jsonBodylaunchMap = new JSONObject();
        try {
            jsonBodylaunchMap.put("business_id", businessId);
            jsonBodylaunchMap.put("action", "pressed map");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest reqlaunchMap = new JsonObjectRequest(
                Request.Method.POST, RestUrls.businessAction, jsonBodylaunchMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );

        VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqlaunchMap);


        try {
            //add latitude and longitud
            Double myLatitude = Double.parseDouble(business.getString("latitude"));
            Double myLongitude = Double.parseDouble(business.getString("longitude"));
            String labelLocation = business.getString("name");
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:" + myLatitude + "," + myLongitude + "?q=" + myLatitude
                            + "," + myLongitude + "(" + labelLocation + ")"));

            startActivity(intent);
        } catch (Exception e) {
            Toaster.toast("Please install a maps application");
        }


    }


    /**
     * Posts a "pressed email" action, then offers a chooser of apps that can send mail to the
     * address that addLog stored in email.
     */
    public void emailLog() {


        JSONObject jsonBodyemailLog = new JSONObject();
        try {
            jsonBodyemailLog.put("business_id", businessId);
            jsonBodyemailLog.put("action", "pressed email");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest reqemailLog = new JsonObjectRequest(
                Request.Method.POST, RestUrls.businessAction, jsonBodyemailLog,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );

        VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqemailLog);

        try {
            startActivity(
                    Intent.createChooser(
                            new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", email, null)
                            ), "Send email...")
            );
        } catch (Exception e) {
            Toaster.toast("cant send email");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            getBusiness();
        } catch (Exception e) {
            Intent i = new Intent(this, DashboardActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * Passes the same BUSINESS_ID extra key that this activity itself reads.
     */
    private void OpenCatalogues() {
        Intent i = new Intent(this, BusinessCataloguesActivity.class);
        i.putExtra("BUSINESS_ID", businessId);
        startActivity(i);
    }


    /**
     * Fetches the business record and drives the rest of the screen from its response. The
     * response must contain a "business" object; every field below is read with getString, which
     * throws on a missing key.
     */
    private void getBusiness() {

        JsonObjectRequest reqGetBusiness = new JsonObjectRequest
                (Request.Method.GET, RestUrls.businessDetails + businessId,
                        null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            business = response.getJSONObject("business");
                            Button catButton = (Button) findViewById(R.id.catalogueBtn);

                            // The count arrives as a string. A non-numeric value throws here, so
                            // the catch below skips every remaining step, including the offers
                            // load.
                            if (Integer.parseInt(business.getString("business_catalogues_count")) == 0) {
                                catButton.setVisibility(View.GONE);
                            } else {

                                catButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        OpenCatalogues();
                                    }
                                });


                            }

                            loadingImage.setVisibility(View.INVISIBLE);

                            TextView name = (TextView) findViewById(R.id.businessDetailsName);
                            name.setText(business.getString("name"));

                            TextView address = (TextView) findViewById(R.id.businessDetailsAddress);
                            // Multi-line addresses are flattened, so "1 Main Rd\nTown" shows as "1
                            // Main Rd, Town".
                            String conAddress = business.getString("address").replace("\n", ", ");
                            address.setText(conAddress);

                            // The literal text "null" is checked because org.json's getString
                            // returns "null" for a JSON null value.
                            if (business.getString("address").length() < 1 || business.getString("address").equals("null")) {
                                address.setVisibility(View.INVISIBLE);
                            }

                            Button callBtn = (Button) findViewById(R.id.callBtn);

                            TextView tel1 = (TextView) findViewById(R.id.businessDetailsTel);
                            tel1.setText(business.getString("tel_1"));

                            // The number text becomes INVISIBLE and keeps its space, while the
                            // call button is GONE and frees its space.
                            if (business.getString("tel_1").length() < 1 || business.getString("tel_1").equals("null")) {
                                tel1.setVisibility(View.INVISIBLE);
                                callBtn.setVisibility(View.GONE);
                            } else {
                                callBtn.setVisibility(View.VISIBLE);
                                callBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        launchCall();
                                    }
                                });
                            }

                            Button directionsBtn = (Button) findViewById(R.id.directionsBtn);
                            // A latitude shorter than two characters counts as missing, so a
                            // single "0" hides the directions button too.
                            if (business.getString("latitude").length() < 2 || business.getString("latitude").equals("null")) {
                                directionsBtn.setVisibility(View.GONE);
                            } else {

                                directionsBtn.setVisibility(View.VISIBLE);
                                directionsBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        launchMap();
                                    }
                                });

                            }

                            ImageView badge = (ImageView) findViewById(R.id.badge);

                            // Compared as a string: only "0" counts as a standard listing, and any
                            // other value, such as "1", shows the badge and the gold name.
                            if (business.getString("premium_listing").equals("0")) {
                                badge.setVisibility(View.INVISIBLE);
                                name.setTextColor(ContextCompat.getColor(Global.getContext(), R.color.colorPrimary));
                            } else {
                                badge.setVisibility(View.VISIBLE);
                                name.setTextColor(ContextCompat.getColor(Global.getContext(), R.color.colorGold));
                            }


                            ImageView logo = (ImageView) findViewById(R.id.businessDetailsLogo);
                            // The length test is on logo, but the image loaded is logo_hi_res
                            // appended to RestUrls.domainImage; a short or empty logo value falls
                            // back to the bundled default drawable.
                            if (business.getString("logo").length() > 5) {

                                Picasso.with(getApplicationContext()).load(RestUrls.domainImage + business.getString("logo_hi_res"))
                                        .into(logo);
                            } else {

                                Picasso.with(getApplicationContext()).load(R.drawable.deafault).into(logo);

                            }


                            // Clearing before requesting page 0 keeps a resume from appending a
                            // second copy of the offers already shown.
                            latestOffersList.clear();
                            offersAdapter.notifyDataSetChanged();
                            initializeData(0);
                            // Runs alongside the offers request; neither waits for the other.
                            checkSubscriptionStatus();

                        } catch (Exception e) {
                            // Any failure in the steps above is only logged, and the offers load
                            // and subscription check are then skipped.
                            Log.d("rapid", e.toString());
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingImage.setVisibility(View.INVISIBLE);
                Toaster.toast(" Whoops , you require an internet connection." + error.toString());

            }
        }
                );

        // Four-second initial timeout, up to three retries, with Volley's default backoff
        // multiplier.
        reqGetBusiness.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(4), 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqGetBusiness);
    }


    /**
     * pos is the number of offers already held, so the request asks for the page after them: 0
     * from getBusiness, or 20 when 20 offers are shown. The URL ends in ?&start=<pos>.
     */
    private void initializeData(int pos) {

        loadingImage.setVisibility(View.VISIBLE);
        // Reset so that a reload after the end of the list was reached can page again.
        allFetched = false;

        JsonObjectRequest reqGetBusinessOffers = new JsonObjectRequest
                (Request.Method.GET, RestUrls.businessOffers + businessId + "?" + "&start=" + pos,
                        null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            offersArray = response.getJSONArray("offers");
                            for (int i = 0; i < offersArray.length(); i++) {
                                // A malformed offer makes offer() throw. Offers parsed before it
                                // stay in the list, but the adapter is notified only on the
                                // non-empty success path below.
                                latestOffersList.add(offer(offersArray.getJSONObject(i)));

                            }

                            if (offersArray.length() > 0) {
                                offersAdapter.notifyDataSetChanged();
                                loading = true;
                            } else {
                                // An empty page means the end of the list; loading stays false
                                // here.
                                allFetched = true;
                            }

                        } catch (Exception e) {
                            Log.d("rapid", e.getMessage());
                            loading = true;
                        }
                        loadingImage.setVisibility(View.INVISIBLE);

                        // Runs after every offers response, including pages requested by
                        // scrolling, so the detail fields are refilled and a "viewed business"
                        // action is posted once per page. It is not called from the error
                        // listener.
                        addLog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingImage.setVisibility(View.INVISIBLE);
                loading = true;
                Toaster.toast(" Whoops , you require an internet connection.");
            }
        }
                );

        reqGetBusinessOffers.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(4), 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqGetBusinessOffers);
    }


    /**
     * One offer row. OffersActivity reads the latest offers the same way.
     */
    static LatestOffer offer(JSONObject offer) throws JSONException {
        // Each offer must carry its own "business" object and an "offer_images" array, or
        // parsing stops at that offer.
        JSONObject business = offer.getJSONObject("business");

        // Each image entry must be an object with an "image" string; an empty array gives an empty
        // list.
        JSONArray images = offer.getJSONArray("offer_images");
        ArrayList<String> imagesList = new ArrayList<String>();
        for (int j = 0; j < images.length(); j++) {
            imagesList.add(images.getJSONObject(j).getString("image"));
        }

        // The business name comes from the nested business object, while business_id is read from
        // the offer itself.
        return new LatestOffer(offer.getString("id"), business.getString("name"), offer.getString("business_id"), offer.getString("message"),
                offer.getString("subject"), imagesList, offer.getString("start_date"), offer.getString("expiry_date"));
    }


    /**
     * Asks the server whether the current user is subscribed to this business and shows either the
     * unsubscribe or the subscribe button. The user name from SaveSharedPreference and businessId
     * form the path.
     */
    public void checkSubscriptionStatus() {

        JsonObjectRequest reqSubscriptionStatus = new JsonObjectRequest
                (Request.Method.GET, RestUrls.notificationSubscriptionStatus + SaveSharedPreference.getUserName(this) + "/" + businessId,
                        null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // Compared as text, so a JSON boolean true also matches because
                            // getString turns it into "true". This method makes one button visible
                            // and does not change the other.
                            if (response.getString("status").equals("true")) {
                                unSubscribeBtn = (Button) findViewById(R.id.unsubscribeBtn);
                                unSubscribeBtn.setVisibility(View.VISIBLE);
                                unSubscribeBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        unsubscribe();
                                    }
                                });

                            } else {
                                subscribeBtn = (Button) findViewById(R.id.subscribeBtn);
                                subscribeBtn.setVisibility(View.VISIBLE);

                                subscribeBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        subscribe();
                                    }
                                });
                            }

                        } catch (Exception e) {
                            Log.d("rapid", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("rapid", error.getMessage());
            }
        }
                );

        // Only one retry here, unlike the three used by the other requests.
        reqSubscriptionStatus.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(4), 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqSubscriptionStatus);

    }


    /**
     * Subscribes the device to the FCM topic biz-<businessId> and records the subscription on the
     * server with a GET request.
     */
    public void subscribe() {

        subscribeBtn = (Button) findViewById(R.id.subscribeBtn);
        // The label changes at once, before the server responds, and the button stays visible and
        // clickable.
        subscribeBtn.setText("Done!");

        // The topic subscription is made by the Firebase client and does not depend on the server
        // request below succeeding.
        FirebaseMessaging.getInstance().subscribeToTopic("biz-" + businessId);


        JsonObjectRequest reqSubscribe = new JsonObjectRequest
                (Request.Method.GET, RestUrls.notificationSubscribe + SaveSharedPreference.getUserName(this) + "/" + businessId,
                        null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("rapid", error.getMessage());
            }
        }
                );

        reqSubscribe.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(4), 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqSubscribe);

    }

    /**
     * Reverses subscribe: leaves the biz-<businessId> topic and records the change on the server,
     * with the label changing before any response arrives.
     */
    public void unsubscribe() {

        unSubscribeBtn = (Button) findViewById(R.id.unsubscribeBtn);
        unSubscribeBtn.setText("Done!");


        FirebaseMessaging.getInstance().unsubscribeFromTopic("biz-" + businessId);


        JsonObjectRequest reqUnsubscribe = new JsonObjectRequest
                (Request.Method.GET, RestUrls.notificationUnSubscribe + SaveSharedPreference.getUserName(this) + "/" + businessId,
                        null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("rapid", error.getMessage());
            }
        }
                );

        reqUnsubscribe.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(4), 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqUnsubscribe);

    }


    /**
     * Fills the remaining detail fields from the business object and then posts a "viewed
     * business" action. A JSONException from a missing key stops the field filling at that point
     * but still lets the action post. Other exceptions, such as a null business, reach the outer
     * catch and skip the post as well.
     */
    public void addLog() {

        try {
            try {


                TextView description = (TextView) findViewById(R.id.businessDetailsDescription);

                TextView about = (TextView) findViewById(R.id.textView8);
                description.setText(business.getString("description"));
                // The heading is shown only for descriptions longer than two characters and is
                // never hidden again here.
                if (business.getString("description").length() > 2) {
                    about.setVisibility(View.VISIBLE);
                }

                TextView tradingHours = (TextView) findViewById(R.id.businessDetailsTradingHours);
                tradingHours.setText(business.getString("trading_hours"));
                if (business.getString("trading_hours").length() < 1 || business.getString("trading_hours").equals("null")) {
                    tradingHours.setVisibility(View.INVISIBLE);
                }

                TextView fax = (TextView) findViewById(R.id.businessDetailsFax);
                // The prefix is set before the check, so a missing fax shows nothing rather than
                // "Fax : null".
                fax.setText("Fax : " + business.getString("fax"));
                if (business.getString("fax").length() < 1 || business.getString("fax").equals("null")) {
                    fax.setVisibility(View.INVISIBLE);
                }

                TextView tel2 = (TextView) findViewById(R.id.businessDetailsTel2);
                tel2.setText("Tel : " + business.getString("tel_2"));
                if (business.getString("tel_2").length() < 1 || business.getString("tel_2").equals("null")) {
                    tel2.setVisibility(View.INVISIBLE);
                }

                Button emailBtn = (Button) findViewById(R.id.emailBtn);
                TextView emailTxt = (TextView) findViewById(R.id.businessDetailsEmail);
                emailTxt.setText(business.getString("email"));
                // Stored even when it is the text "null"; the email button is hidden in that case,
                // so emailLog is not reachable with it.
                email = business.getString("email");
                if (business.getString("email").length() < 1 || business.getString("email").equals("null")) {
                    emailTxt.setVisibility(View.INVISIBLE);
                    emailBtn.setVisibility(View.GONE);

                } else {
                    emailBtn.setVisibility(View.VISIBLE);
                    emailBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emailLog();
                        }
                    });
                }

                Button websiteBtn = (Button) findViewById(R.id.websiteBtn);
                TextView website = (TextView) findViewById(R.id.businessDetailsWebsite);
                website.setText(business.getString("website"));
                if (business.getString("website").length() < 1 || business.getString("website").equals("null")) {
                    website.setVisibility(View.INVISIBLE);
                    websiteBtn.setVisibility(View.GONE);
                } else {
                    websiteBtn.setVisibility(View.VISIBLE);
                    websiteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            launchWebsite();
                        }
                    });

                }


            } catch (JSONException e) {
                Log.d("rapid", "cant get description");

            }


            // Built with the same keys as the button actions; a put failure only prints a stack
            // trace, and the request is still sent.
            JSONObject jsonBodyLog = new JSONObject();
            try {
                jsonBodyLog.put("business_id", businessId);
                jsonBodyLog.put("action", "viewed business");
            } catch (JSONException e) {
                e.printStackTrace();
            }


            JsonObjectRequest reqLog = new JsonObjectRequest(
                    Request.Method.POST, RestUrls.businessAction, jsonBodyLog,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
            );

            reqLog.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(4), 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqLog);

        } catch (Exception e) {
            Log.d("rapid", "cant get description");
        }

    }
}
