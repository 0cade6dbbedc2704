/*
 * Shows the images of one offer in a swipeable pager with previous and next buttons that wrap
 * around, and reports to the server that the offer was viewed. onCreate reads the offer id from
 * the Intent, builds the pager adapter over imageList while it is still empty, and then calls
 * fetchOffer. fetchOffer GETs the offer, appends each high-resolution image URL to imageList,
 * refreshes the adapter and POSTs an "offer viewed" action for the offer's business. currentImage
 * is the position the buttons move from; only the button handlers and firstImageLoad change it,
 * not swipes.
 */
package za.co.elraren.elraren.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

import xdroid.toaster.Toaster;

import za.co.elraren.elraren.R;
import za.co.elraren.elraren.adapters.ImageGalleryPagerAdapter;
import za.co.elraren.elraren.providers.TouchImageView;
import za.co.elraren.elraren.providers.RestUrls;
import za.co.elraren.elraren.providers.VolleySingleton;

public class OfferImageViewActivity extends AppCompatActivity {

    private JSONArray images;
    private String offerId;
    private JSONObject offer;
    private TouchImageView img;
    /**
     * Created here so the adapter built in onCreate has a list before any images are fetched;
     * fetchOffer only appends to it.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    private Button previousBtn;
    private Button nextBtn;
    /**
     * Starts at 0, the pager's first page.
     */
    private int currentImage;
    ImageGalleryPagerAdapter adapter;
    ViewPager mViewPager;
    private GifTextView loadingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_image_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Pinch To Zoom");

        previousBtn = (Button) findViewById(R.id.previousBtn);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        loadingImage = (GifTextView) findViewById(R.id.offersLoadingImage);

        // getExtras() must return a bundle; the id is appended directly to RestUrls.offer to form
        // the request URL.
        offerId = getIntent().getExtras().getString("OFFER_ID");

        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousImage();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextImage();
            }
        });

        adapter = new ImageGalleryPagerAdapter(this, imageList);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        mViewPager.setAdapter(adapter);

        fetchOffer();
    }

    private void fetchOffer() {
        loadingImage.setVisibility(View.VISIBLE);

        JsonObjectRequest reqOffer = new JsonObjectRequest(Request.Method.GET, RestUrls.offer + offerId, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    offer = response.getJSONObject("offer");
                    images = offer.getJSONArray("offer_images");

                    // Every entry needs "image_hi_res". A failing entry stops the loop and skips
                    // firstImageLoad and the view report, but images already added stay in the
                    // list and the catch below shows them.
                    for (int i=0; i < images.length(); i++) {
                        JSONObject j = images.getJSONObject(i);
                        imageList.add(j.getString("image_hi_res"));
                    }

                    firstImageLoad();

                    JSONObject jsonBodyOfferViewed = new JSONObject();

                    try {
                        // If business_id is missing, the inner catch prints the error and the view
                        // report is still sent, with an empty body since the action is put after
                        // it.
                        jsonBodyOfferViewed.put("business_id", offer.getString("business_id"));
                        jsonBodyOfferViewed.put("action", "offer viewed");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Report the view; the result is ignored
                    JsonObjectRequest reqOfferViewed = new JsonObjectRequest(Request.Method.POST, RestUrls.businessAction, jsonBodyOfferViewed, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });

                    VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqOfferViewed);

                }catch(Exception ex){
                    Log.d("rapid", ex.toString());
                    adapter.notifyDataSetChanged();
                }

                // Hidden whether parsing succeeded or failed.
                loadingImage.setVisibility(View.INVISIBLE);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                loadingImage.setVisibility(View.INVISIBLE);

                Toaster.toast(error.toString());

                Log.d("rapid", error.toString());
            }

        });

        VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqOffer);
    }

    private void nextImage() {

        try{
            // With 3 images, a press at position 2 wraps to 0; at 0 or 1 it moves forward by one.
            if (currentImage == imageList.size()-1) {
                mViewPager.setCurrentItem(0);
                currentImage = 0;
            } else{
                mViewPager.setCurrentItem(currentImage+1);
                currentImage = currentImage + 1;
            }
        } catch (Exception e) {
            adapter.notifyDataSetChanged();
            currentImage = 0;
        }
    }

    private void previousImage() {

        try{
            // With 3 images, a press at position 0 wraps to 2; otherwise it steps back by one.
            if (currentImage == 0) {
                mViewPager.setCurrentItem(imageList.size()-1);
                currentImage = imageList.size()-1;
            } else{
                mViewPager.setCurrentItem(currentImage-1);
                currentImage = currentImage - 1;
            }
        } catch (Exception e) {
            adapter.notifyDataSetChanged();
            currentImage = 0;
        }
    }

    private void firstImageLoad() {

        // With a single image both buttons are hidden, since wrapping would stay on the same page;
        // with more images, or none, they stay visible.
        if (imageList.size() == 1) {
            previousBtn.setVisibility(View.INVISIBLE);
            nextBtn.setVisibility(View.INVISIBLE);
        }

        try{
            // Makes the pager pick up the URLs appended by fetchOffer and resets the button
            // position to the first page.
            adapter.notifyDataSetChanged();
            currentImage = 0;
        } catch (Exception e) {
            adapter.notifyDataSetChanged();
            currentImage = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
