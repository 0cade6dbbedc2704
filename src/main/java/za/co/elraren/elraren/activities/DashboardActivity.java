/*
 * Acts as the home screen, with a drawer menu, a three-tab bottom bar, a search box in the action
 * bar and a grid of image tiles that each open another screen. onCreate wires every view and reads
 * the town id and last notification id from the settings repository. onCreate also calls
 * createBottomBar, which fills the bottomNavigation field that the notification count reply later
 * writes to. On each onResume a background thread queues a GET for the number of notifications
 * newer than the stored id, and the reply sets or clears the badge on the third tab. Drawer items
 * open screens or the store page, or post a share event before showing a share chooser.
 */
package za.co.elraren.elraren.activities;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import org.json.JSONException;
import org.json.JSONObject;

import xdroid.core.Global;
import xdroid.toaster.Toaster;

import za.co.elraren.elraren.R;
import za.co.elraren.elraren.db.repos.AppSystemSettingsRepo;
import za.co.elraren.elraren.providers.SaveSharedPreference;
import za.co.elraren.elraren.providers.RestUrls;
import za.co.elraren.elraren.providers.VolleySingleton;

public class DashboardActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept as a field because onBackPressed and onNavigationItemSelected both open or close this
     * drawer.
     */
    private DrawerLayout drawer;
    private String town_id;
    AppSystemSettingsRepo db;
    /**
     * Filled by createBottomBar and later written by the notification count reply, so
     * createBottomBar has to run before any reply arrives.
     */
    AHBottomNavigation bottomNavigation;
    /**
     * Holds the id of the last notification seen, as read from settings. getNewNotificationCount
     * reloads it and sends it to the server as the lower bound.
     */
    private String last;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // A null tint list leaves the drawer icons in their own colours instead of a single tint.
        navigationView.setItemIconTintList(null);

        // This local repository shadows the db field and is used only for the two reads below.
        AppSystemSettingsRepo db = new AppSystemSettingsRepo(this);
        town_id = db.getTownId();
        last = db.getSetting("last_notification_id");

        createBottomBar();

        // These tiles start their screens without finishing this one, so Back returns to the
        // dashboard.
        ImageView dashOffers = (ImageView)findViewById(R.id.dashOffers);
        dashOffers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), OffersActivity.class);
                startActivity(i);
            }
        });

        ImageView dashTownNotices = (ImageView)findViewById(R.id.dashNotifications);
        dashTownNotices.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), NotificationsActivity.class);
                startActivity(i);
            }
        });

        ImageView dashBusinesses = (ImageView)findViewById(R.id.dashCategories);
        dashBusinesses.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), FindBusinessActivity.class);
                startActivity(i);
            }
        });

        // Each category tile opens the same list screen with a fixed server id and a display
        // label. For example, dashCat1 sends CATEGORY_ID "35" with CATEGORY "Cash & Carry".
        // Changing the server categories means changing these pairs.
        ImageView dashCat1 = (ImageView)findViewById(R.id.dashCat1);
        dashCat1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BusinessByCategoryActivity.class);
                i.putExtra("CATEGORY_ID", "35");
                i.putExtra("CATEGORY", "Cash & Carry");
                startActivity(i);
            }
        });

        ImageView dashCat2 = (ImageView)findViewById(R.id.dashCat2);
        dashCat2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BusinessByCategoryActivity.class);
                i.putExtra("CATEGORY_ID", "36");
                i.putExtra("CATEGORY", "Sweets");
                startActivity(i);
            }
        });

        ImageView dashCat3 = (ImageView)findViewById(R.id.dashCat3);
        dashCat3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BusinessByCategoryActivity.class);
                i.putExtra("CATEGORY_ID", "52");
                i.putExtra("CATEGORY", "Electronics");
                startActivity(i);
            }
        });

        ImageView dashCat4 = (ImageView)findViewById(R.id.dashCat4);
        dashCat4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BusinessByCategoryActivity.class);
                i.putExtra("CATEGORY_ID", "37");
                i.putExtra("CATEGORY", "Furniture");
                startActivity(i);
            }
        });

        ImageView dashCat5 = (ImageView)findViewById(R.id.dashCat5);
        dashCat5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BusinessByCategoryActivity.class);
                i.putExtra("CATEGORY_ID", "46");
                i.putExtra("CATEGORY", "Fashion");
                startActivity(i);
            }
        });

        ImageView dashCat6 = (ImageView)findViewById(R.id.dashCat6);
        dashCat6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BusinessByCategoryActivity.class);
                i.putExtra("CATEGORY_ID", "39");
                i.putExtra("CATEGORY", "Stationery");
                startActivity(i);
            }
        });

        ImageView dashCat7 = (ImageView)findViewById(R.id.dashCat7);
        dashCat7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BusinessByCategoryActivity.class);
                i.putExtra("CATEGORY_ID", "53");
                i.putExtra("CATEGORY", "Automotive");
                startActivity(i);
            }
        });

        ImageView dashCat8 = (ImageView)findViewById(R.id.dashCat8);
        dashCat8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BusinessByCategoryActivity.class);
                i.putExtra("CATEGORY_ID", "38");
                i.putExtra("CATEGORY", "Hardware");
                startActivity(i);
            }
        });

        ImageView dashCat9 = (ImageView)findViewById(R.id.dashCat9);
        dashCat9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BusinessByCategoryActivity.class);
                i.putExtra("CATEGORY_ID", "11");
                i.putExtra("CATEGORY", "Food & Beverage");
                startActivity(i);
            }
        });

        ImageView dashCat10 = (ImageView)findViewById(R.id.dashCat10);
        dashCat10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BusinessByCategoryActivity.class);
                i.putExtra("CATEGORY_ID", "40");
                i.putExtra("CATEGORY", "Packaging");
                startActivity(i);
            }
        });

        ImageView dashCat11 = (ImageView)findViewById(R.id.dashCat11);
        dashCat11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BusinessByCategoryActivity.class);
                i.putExtra("CATEGORY_ID", "41");
                i.putExtra("CATEGORY", "Imports & Exports");
                startActivity(i);
            }
        });

        ImageView dashCat12 = (ImageView)findViewById(R.id.dashCat12);
        dashCat12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BusinessByCategoryActivity.class);
                i.putExtra("CATEGORY_ID", "43");
                i.putExtra("CATEGORY", "Machinery & Equipment");
                startActivity(i);
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // Associate searchable configuration with the SearchView
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Search queries typed here go to SearchResultsActivity through that activity's searchable
        // configuration.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(new ComponentName(this, SearchResultsActivity.class)));
        // With iconified-by-default off, the search field stays open in the toolbar instead of
        // collapsing to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));

        return true;
    }

    private void createBottomBar()
    {
        // The order in which items are added sets their positions, 0 to 2. The tab listener and
        // the badge call in getNewNotificationCount rely on the notifications tab being position
        // 2.
        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

        // Create items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem("dashboard", R.drawable.ic_dashboard, R.color.white);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem("offers", R.drawable.ic_offers, R.color.white);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem("notifications", R.drawable.ic_notification_bell, R.color.white);

        // Add items
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);

        // Set background color
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(Global.getContext(), R.color.colorPrimary));

        // Disable the translation inside the CoordinatorLayout
        bottomNavigation.setBehaviorTranslationEnabled(false);

        // Set colors
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#999999"));

        // Set current item programmatically
        bottomNavigation.setCurrentItem(0);

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Position 0 is this screen, so nothing happens. Positions 1 and 2 finish this
                // activity before opening offers or notifications, so the dashboard is not left
                // underneath them. Returning true lets the bar show the tapped tab as selected.
                switch(position) {
                    case 0 : break;
                    case 1 :
                        finish();
                        Intent i = new Intent(getApplicationContext(), OffersActivity.class);
                        startActivity(i);
                        break;
                    case 2 :
                        finish();
                        Intent j = new Intent(getApplicationContext(), NotificationsActivity.class);
                        startActivity(j);
                        break;
                    default :

                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise the whole task goes to the background
        // instead of finishing this activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            moveTaskToBack(true);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        final int id = item.getItemId();
        Intent i;

        // Finishes and relaunches this activity. This id matches none of the branches below, so
        // control goes straight on to closing the drawer.
        if (id == R.id.nav_dashboard) {
            finish();
            i = new Intent(this, DashboardActivity.class);
            startActivity(i);
        }
        if (id == R.id.nav_offers) {
            i = new Intent(this, OffersActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_businesses) {
            i = new Intent(this, FindBusinessActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_account) {
            i = new Intent(this, UpdateAccountActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_rate) {
            // Tries the store app through a market URI first. If no app can handle that URI,
            // startActivity throws ActivityNotFoundException and the store web page opens instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            // NO_HISTORY keeps the store screen out of the back stack once it is left, and
            // MULTIPLE_TASK lets it open in its own task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);


            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }
        else if (id == R.id.nav_share) {

            // count app share
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("platform", "android");
                jsonBody.put("action", "shared app");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, RestUrls.appAction, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) { }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) { }
            });

            VolleySingleton.getInstance(this).addToRequestQueue(req);

            //share app
            try {
                // Builds a plain-text message with the store link for this package and lets the
                // user pick the target app from a chooser. Any exception only shows a toast.
                Intent i2 = new Intent(Intent.ACTION_SEND);
                i2.setType("text/plain");
                i2.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                String sAux = "\nLet me recommend you this application\n\n";
                sAux = sAux + "http://play.google.com/store/apps/details?id="+getPackageName()+"\n\n";
                i2.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i2, "choose one"));
            } catch(Exception e) {
                Toaster.toast("unable to share");
            }




        } else if (id == R.id.nav_suggest_business) {
            Intent intent = new Intent(this, SuggestBusinessActivity.class);
            startActivity(intent);
        }

        // Every drawer item ends here, so the drawer is always closed after a selection.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Loads the newest stored notification id, asks the server how many newer notifications there
     * are for the saved user name, and shows that number as a badge on tab 2.
     */
    private void getNewNotificationCount(){

        // last notification id
        AppSystemSettingsRepo db = new AppSystemSettingsRepo(this);
        last = db.getSetting("last_notification_id");

        // A missing setting is sent as "0". For example, an empty setting and a user name "ann"
        // give a URL ending in "ann/0".
        if(last.length() ==0){last="0";}

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, RestUrls.notificationsNewCount+SaveSharedPreference.getUserName(this)+"/"+last, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            String count = response.getString("count");

                            // A count of "0" clears the badge. Counts above nine are capped for
                            // display: 7 shows "7", 12 shows "9+". A non-numeric count throws, and
                            // that is only logged.
                            if(!count.equals("0")) {
                                if(Integer.parseInt(count) > 9){ count ="9+"; }
                                // The second argument is the tab position, so this badge goes on
                                // the notifications tab.
                                bottomNavigation.setNotification(count, 2);

                            } else {
                                // An empty string clears the badge.
                                bottomNavigation.setNotification("", 2);
                            }

                        }catch (Exception e){ Log.d("rapid", "no response"+e.toString());}
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Failure Callback
            }
        });

        // The application context keeps the queue from holding on to this activity.
        VolleySingleton.getInstance(getApplication()).addToRequestQueue(request);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The thread only reads settings and queues the request. Volley delivers the reply on the
        // main thread, where the badge can be changed. This runs on every resume, so the badge
        // refreshes whenever the user returns to the dashboard.
        Thread thread = new Thread() {
            @Override
            public void run() {
                getNewNotificationCount();
            }
        };
        thread.start();
    }
}
