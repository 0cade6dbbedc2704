/*
 * Signs a user in with email and password and, on success, stores the account locally and restarts
 * from SplashActivity. login checks the fields, POSTs them and reads the reply's "status". Two
 * known failure strings clear fields and keep the screen; every other status goes to signedIn,
 * which is static and takes the calling Activity so other screens in the package can reuse it. The
 * create-account and forgot-password buttons open those screens and finish this one, so each
 * screen replaces the other instead of stacking.
 */
package za.co.elraren.elraren.activities;

import android.app.Activity;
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
import za.co.elraren.elraren.db.repos.AppSystemSettingsRepo;
import za.co.elraren.elraren.providers.SaveSharedPreference;
import za.co.elraren.elraren.providers.SubscriptionSync;
import za.co.elraren.elraren.providers.RestUrls;
import za.co.elraren.elraren.providers.VolleySingleton;

public class LoginActivity extends AppCompatActivity {

    EditText email;
    EditText password;
    Button loginBtn;
    Button createBtn;
    Button forgotBtn;
    Context context;

    private GifTextView loadingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        email = (EditText) findViewById(R.id.emailTxt);
        password = (EditText) findViewById(R.id.passwordTxt);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        createBtn = (Button) findViewById(R.id.createBtn);
        forgotBtn = (Button) findViewById(R.id.forgotBtn);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAc();
            }
        });

        forgotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });

        loadingImage = (GifTextView) findViewById(R.id.offersLoadingImage);

        loadingImage.setVisibility(View.INVISIBLE);

        context = this;
    }

    public void login(){

        // Checks run in order and stop at the first failure: an email under 3 characters, then an
        // empty password. The loading image is shown and a request sent only when both pass.
        if(email.getText().length() < 3){
            Toaster.toastLong("Enter Email");
        } else if(password.getText().length() < 1){
            Toaster.toastLong("Enter a password");
        } else {

            loadingImage.setVisibility(View.VISIBLE);

            JSONObject jsonBody = new JSONObject();

            try {
                jsonBody.put("email", email.getText());
                jsonBody.put("password", password.getText());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest reqLogin = new JsonObjectRequest(Request.Method.POST, RestUrls.login, jsonBody, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    try {

                        String success = response.getString("status");

                        // A wrong email clears both fields; a wrong password clears only the
                        // password and keeps the email for another try.
                        if (success.equals("incorrect email")) {

                            Toaster.toastLong("INCORRECT EMAIL");

                            email.setText("");
                            password.setText("");

                        }else if (success.equals("incorrect password")) {

                            Toaster.toastLong("INCORRECT PASSWORD");
                            password.setText("");

                        }else{

                            // Any other status, including an unexpected one, is treated as
                            // success; if signedIn throws on a reply missing the expected objects,
                            // the catch below logs it and the user stays on this screen.
                            signedIn(LoginActivity.this, email.getText().toString(), response);
                        }

                    }catch(Exception ex){
                        Log.d("rapid", ex.toString());
                    }

                    // Reached whether parsing succeeded or failed, so the loading image never
                    // stays visible once a reply arrives.
                    loadingImage.setVisibility(View.INVISIBLE);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    loadingImage.setVisibility(View.INVISIBLE);

                    // Network and HTTP errors show the raw Volley error text.
                    Toaster.toast(error.toString());

                    Log.d("rapid", error.toString());
                }

            });

            VolleySingleton.getInstance(getApplication()).addToRequestQueue(reqLogin);
        }
    }

    /**
     * Stores the signed-in user and restarts from SplashActivity. Account creation ends the same
     * way.
     */
    static void signedIn(Activity activity, String email, JSONObject response) throws JSONException {
        // Success requires both "user" and "lastNotification" objects. If either is missing, this
        // throws and the caller only logs it, so the user stays there. Steps already run are not
        // undone; a missing "name" still leaves the email stored.
        JSONObject user = response.getJSONObject("user");

        JSONObject lastNotification = response.getJSONObject("lastNotification");

        // The email passed in, not a value from the reply, becomes the stored user name.
        SaveSharedPreference.setUserName(activity, email);
        SaveSharedPreference.setName(activity, user.getString("name"));

        AppSystemSettingsRepo db = new AppSystemSettingsRepo(activity);

        // Records the id of the last notification the server reported, read as a string.
        db.setLastNotificationId(lastNotification.getString("id"));

        SubscriptionSync.sync();

        // Starting SplashActivity and finishing the caller removes the sign-in screen from the
        // back stack.
        Intent mainIntent = new Intent(activity, SplashActivity.class);
        activity.startActivity(mainIntent);
        activity.finish();
    }

    public void createAc(){

        Intent mainIntent = new Intent(this, CreateAccountActivity.class);
        startActivity(mainIntent);
        finish();

    }

    public void forgotPassword(){

        Intent mainIntent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(mainIntent);
        // The forgot-password screen replaces this one; it comes back by starting LoginActivity
        // anew after a successful request.
        finish();

    }

}
