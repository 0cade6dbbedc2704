/*
 * Lets a logged-in user change the email and name stored for their account. onCreate sends the
 * user to LoginActivity when no user name is saved; otherwise it fills the fields from
 * SaveSharedPreference and wires the two buttons. updateAc validates the input, then POSTs the old
 * email, new email and name. On success it saves the new values and restarts at SplashActivity,
 * while the two known failure statuses only show a message. forgotPassword hands off to
 * ChangePasswordActivity.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

import xdroid.toaster.Toaster;

import za.co.elraren.elraren.R;
import za.co.elraren.elraren.providers.SaveSharedPreference;
import za.co.elraren.elraren.providers.RestUrls;
import za.co.elraren.elraren.providers.VolleySingleton;

public class UpdateAccountActivity extends AppCompatActivity {
    private GifTextView loadingImage;
    Context context;
    EditText email, name;
    Button updateBtn, forgotBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_account);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("My Account");

        // Show up navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // finish() does not return from onCreate, so the view setup below still runs before the
        // activity closes.
        if (SaveSharedPreference.getUserName(this).length() == 0) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);

            finish();
        }
        email = (EditText) findViewById(R.id.emailTxt);
        name = (EditText) findViewById(R.id.nameTxt);

        email.setText(SaveSharedPreference.getUserName(this));
        name.setText(SaveSharedPreference.getName(this));
        updateBtn = (Button) findViewById(R.id.updateBtn);
        forgotBtn = (Button) findViewById(R.id.forgotBtn);
        loadingImage = (GifTextView) findViewById(R.id.offersLoadingImage);
        loadingImage.setVisibility(View.INVISIBLE);

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateAc();
            }
        });
        forgotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                forgotPassword();
            }
        });

        // Kept so the response callback, where this refers to the listener, can reach the activity
        // for preferences and intents.
        context = this;

    }

    public void forgotPassword() {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivity(intent);
        finish();
    }

    public void updateAc() {


        // Checks run in order, so "ab" shows "Enter Email" before the pattern check, and an empty
        // name is reported before an invalid address.
        if (email.getText().length() < 3) {
            Toaster.toastLong("Enter Email");
        } else if (name.getText().length() < 1) {
            Toaster.toastLong("Enter your name");
        } else if (!isValidEmailAddress(email.getText().toString())) {
            Toaster.toastLong("Invalid Email");
        } else {

            loadingImage.setVisibility(View.VISIBLE);
            JSONObject jsonBody = new JSONObject();
            try {

                // The saved email is sent as old_email next to new_email, which is read from the
                // field.
                jsonBody.put("old_email", SaveSharedPreference.getUserName(this));
                jsonBody.put("name", name.getText());
                jsonBody.put("new_email", email.getText());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest reqUpdateAccount = new JsonObjectRequest(Request.Method.POST,
                    RestUrls.updateAccount, jsonBody, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {


                    try {
                        // Only these two status strings count as failures; any other value is
                        // handled as success. A missing status throws and is shown as a toast.
                        String s = response.getString("status");
                        if (s.equals("wrong user")) {
                            Toaster.toastLong("INCORRECT EMAIL");
                        } else if (s.equals("user exists")) {
                            Toaster.toastLong("THAT EMAIL IN USE ALREADY");
                        } else {

                            // Preferences are rewritten from the field contents only after the
                            // server accepted the change.
                            SaveSharedPreference.setUserName(context, email.getText().toString());
                            SaveSharedPreference.setName(context, name.getText().toString());

                            // Restarting at SplashActivity and finishing this screen removes it
                            // from the back stack.
                            Intent intent = new Intent(context, SplashActivity.class);

                            startActivity(intent);

                            finish();
                        }


                    } catch (Exception e) {

                        Log.d("rapid", e.toString());
                        Toaster.toast(e.toString());
                    }

                    loadingImage.setVisibility(View.INVISIBLE); //HIDE IMAGE


                }


            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingImage.setVisibility(View.INVISIBLE);
                    Toaster.toast(error.toString());
                    Log.d("rapid", error.toString());
                }
            });

            VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqUpdateAccount);
        }
    }

    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern p = Pattern.compile(ePattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }

}
