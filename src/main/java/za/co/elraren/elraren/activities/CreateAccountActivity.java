/*
 * Checks the name, email and password fields, posts them as a JSON body to RestUrls.createAccount
 * through the shared Volley queue, and acts on the reply. A "user exists" status keeps the user
 * here with a toast; any other status hands the email and reply to LoginActivity.signedIn. The
 * loading GIF shows only while a request is in flight and is hidden on both the reply and the
 * error path.
 */
package za.co.elraren.elraren.activities;

import android.content.Context;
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

/**
 * Creates an account. On success the user is stored and signed in as LoginActivity does.
 */
public class CreateAccountActivity extends AppCompatActivity {

    EditText name, email, password;
    Button createBtn;
    Context context;
    private GifTextView loadingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Create Account");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        name = (EditText) findViewById(R.id.nameTxt);
        email = (EditText) findViewById(R.id.emailTxt);
        password = (EditText) findViewById(R.id.passwordTxt);
        createBtn = (Button) findViewById(R.id.createBtn);
        loadingImage = (GifTextView) findViewById(R.id.offersLoadingImage);
        // Hidden from the start so it appears only once createAc sends a request.
        loadingImage.setVisibility(View.INVISIBLE);

        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAc();
            }
        });

        context = this;
    }

    /**
     * Runs on each Create tap; input that fails a check sends nothing to the server.
     */
    public void createAc() {

        // Only the first failing field is reported.
        if (name.getText().length() < 1) {
            Toaster.toastLong("Enter your name");
        } else if (email.getText().length() < 3) {
            // The email check is length only: "ab" fails, but any text of 3 or more characters
            // passes here.
            Toaster.toastLong("Enter Email");
        } else if (password.getText().length() < 1) {
            Toaster.toastLong("Enter a password");
        } else {

            loadingImage.setVisibility(View.VISIBLE);

            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("name", name.getText().toString());
                jsonBody.put("email", email.getText().toString());
                jsonBody.put("password", password.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest reqCreate = new JsonObjectRequest(Request.Method.POST, RestUrls.createAccount, jsonBody, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    try {
                        // Only the exact status "user exists" counts as a taken email; any other
                        // status is treated as success. A reply with no "status" throws, is
                        // logged, and leaves the user on this screen.
                        if (response.getString("status").equals("user exists")) {

                            Toaster.toastLong("THAT EMAIL IN USE ALREADY");

                        } else {

                            // The email is read from the field again at reply time, so an edit
                            // made while the request ran is what gets stored. The tests expect
                            // signedIn to store the user and finish this activity.
                            LoginActivity.signedIn(CreateAccountActivity.this, email.getText().toString(), response);
                        }
                    } catch (Exception ex) {
                        Log.d("rapid", ex.toString());
                    }

                    // After the try, so the GIF is hidden even when the reply could not be read.
                    loadingImage.setVisibility(View.INVISIBLE);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingImage.setVisibility(View.INVISIBLE);
                    Toaster.toast(" Whoops , you require an internet connection.");
                    Log.d("rapid", error.toString());
                }
            });

            // Nothing disables the button, so each tap that passes the checks queues its own
            // request.
            VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqCreate);
        }
    }
}
