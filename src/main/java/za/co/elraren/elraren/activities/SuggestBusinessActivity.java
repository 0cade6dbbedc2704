/*
 * Shows the suggest-business screen, and from onClick opens a fixed web address in whichever app
 * handles ACTION_VIEW.
 */
package za.co.elraren.elraren.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;

import za.co.elraren.elraren.R;

public class SuggestBusinessActivity extends AppCompatActivity {
    private RequestQueue serialRequestQueue;
    private ProgressDialog pDialog;
    private EditText nameField, telField, townField;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_business);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Public, with a single View argument, which is the signature a layout's android:onClick
     * attribute requires.
     */
    public void onClick(View v) {
        Uri uri = Uri.parse("http://www.bizdirectory.example"); // missing 'http://' will cause crashed
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // startActivity throws ActivityNotFoundException if no installed app can handle the view
        // intent.
        startActivity(intent);
    }
}
