/*
 * Asks the server to start a password reset for the typed email, with a button to switch to
 * account creation instead. forgotPassword sends the email in a POST and keeps the loading image
 * visible until a reply or error arrives. A "status" of "invalid user" shows a message and keeps
 * the screen; any other status opens LoginActivity and finishes this one.
 */
package za.co.elraren.elraren.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

import xdroid.toaster.Toaster;

import za.co.elraren.elraren.R;
import za.co.elraren.elraren.providers.RestUrls;
import za.co.elraren.elraren.providers.VolleySingleton;

public class ForgotPasswordActivity extends AppCompatActivity {

    EditText email;
    Button loginBtn;
    Button createBtn;
    /**
     * Set to this activity in onCreate so the response listener can build an Intent; inside the
     * anonymous listener, this would refer to the listener.
     */
    Context context;

    private GifTextView loadingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        email = (EditText) findViewById(R.id.emailTxt);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        createBtn = (Button) findViewById(R.id.createBtn);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });

        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAc();
            }
        });

        loadingImage = (GifTextView) findViewById(R.id.offersLoadingImage);

        // Hidden at start and shown only while a request is in flight.
        loadingImage.setVisibility(View.INVISIBLE);

        context = this;
    }

    public void forgotPassword(){

        // Emails shorter than 3 characters are ignored with no message, and no request is sent.
        if(email.length() >= 3){

            loadingImage.setVisibility(View.VISIBLE);

            JSONObject jsonBody = new JSONObject();

            try {
                jsonBody.put("email", email.getText());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest reqForgotPassword = new JsonObjectRequest(Request.Method.POST, RestUrls.forgotPassword, jsonBody, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    try {

                        // A missing "status" key throws; the catch logs it and the screen stays as
                        // it is.
                        String success = response.getString("status");

                        // Only this exact string counts as a failure; any other status is treated
                        // as success.
                        if (success.equals("invalid user")) {

                            Toaster.toastLong("INVALID EMAIL");


                        }else {

                            Intent mainIntent = new Intent(context, LoginActivity.class);
                            startActivity(mainIntent);
                            finish();

                        }

                    }catch(Exception ex){
                        Log.d("rapid", ex.toString());
                    }

                    // Runs after the try and catch, so the loading image is hidden on every reply.
                    loadingImage.setVisibility(View.INVISIBLE);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    loadingImage.setVisibility(View.INVISIBLE);

                    // Shows the raw Volley error text to the user.
                    Toaster.toast(error.toString());

                    Log.d("rapid", error.toString());
                }

            });

            VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqForgotPassword);
        }
    }

    public void createAc(){

        Intent mainIntent = new Intent(this, CreateAccountActivity.class);
        startActivity(mainIntent);
        // Finishing here means Back from account creation does not return to this screen.
        finish();

    }

}
