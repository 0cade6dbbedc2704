/*
 * Shows the catalogue named by the "NAME" extra by loading its "URL" extra in a WebView, after
 * turning a host-relative path into a full url on the image host. The toolbar's up arrow only
 * finishes the activity.
 */
package za.co.elraren.elraren.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import za.co.elraren.elraren.R;
import za.co.elraren.elraren.providers.RestUrls;

/**
 * Shows one catalogue (extras "NAME" and "URL") in a WebView.
 */
public class BusinessCataloguePDFActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_catalogue_pdf);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setTitle(getIntent().getStringExtra("NAME"));

        // Catalogue urls are usually paths on the site host.
        String url = getIntent().getStringExtra("URL");
        // A leading slash marks a path, so "/a.pdf" becomes RestUrls.domainImage + "/a.pdf"; full
        // urls pass through unchanged and a missing extra stays null.
        if (url != null && url.startsWith("/")) {
            url = RestUrls.domainImage + url;
        }

        WebView webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app; with no url the view simply stays blank.
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
