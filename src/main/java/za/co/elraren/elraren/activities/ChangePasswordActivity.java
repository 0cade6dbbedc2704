/*
 * Shows a screen with one email field and a button that asks the server to start a password reset
 * for that address. The button runs forgotPassword, which shows a loading GIF and posts the email
 * through the shared Volley queue. Depending on the reply, it either warns about an unknown email
 * or moves to the login screen. The GIF is hidden again on both reply paths.
 */
package za.co.elraren.elraren.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

public class ChangePasswordActivity extends AppCompatActivity {
    EditText email;
    Button loginBtn;
    Button createBtn;
    /**
     * Set to this activity at the end of onCreate, so the response callback can build its Intent
     * from it.
     */
    Context context;
    private GifTextView loadingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("My Account");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        email = (EditText)findViewById(R.id.emailTxt);

        loginBtn = (Button)findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });

        loadingImage = (GifTextView) findViewById(R.id.offersLoadingImage);
        loadingImage.setVisibility(View.INVISIBLE);

        context = this;
    }

    public void forgotPassword()
    {
        // The check counts characters, so input shorter than three characters sends nothing and
        // shows no message.
        if(email.length() >= 3) {
            loadingImage.setVisibility(View.VISIBLE);

            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("email", email.getText());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest reqForgotPassword = new JsonObjectRequest(Request.Method.POST, RestUrls.forgotPassword, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Only the status "invalid user" keeps the user on this screen.
                                // Any other status opens login and closes this activity. A reply
                                // without a "status" key throws, and that is only logged.
                                if (response.getString("status").equals("invalid user")) {
                                    Toaster.toastLong("INVALID EMAIL");
                                } else {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (Exception e) {
                                Log.d("rapid", e.toString());
                            }

                            // Runs after either branch and after a logged exception, so the
                            // loading GIF is hidden for every successful HTTP reply.
                            loadingImage.setVisibility(View.INVISIBLE);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //hide loading
                    loadingImage.setVisibility(View.INVISIBLE);
                    Toaster.toast(error.toString());
                    Log.d("rapid", error.toString());
                }
            });

            // The request is queued on the application-wide Volley queue, so it is not cancelled
            // if this activity finishes first.
            VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqForgotPassword);
        }
    }

    /**
     * Opens the account creation screen and finishes this one, so Back does not return here.
     */
    public void createAc()
    {
        Intent intent = new Intent(this, CreateAccountActivity.class);
        startActivity(intent);
        finish();
    }

}
