/*
 * Exercises the dashboard: a tile opens its category's business list and the notification badge
 * reflects a stored last-seen id. Drawer items and tabs start their screens, and Back closes an
 * open drawer before it moves the task back. The suggest screen opens a web page. The badge helper
 * stores the last id before the dashboard starts, then waits for the count request whose URL
 * carries that id. Shares are counted from the backend action log before and after the share item
 * is pressed.
 */
package za.co.elraren.elraren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import za.co.elraren.elraren.activities.*;
import za.co.elraren.elraren.db.repos.AppSystemSettingsRepo;
import za.co.elraren.elraren.providers.VolleySingleton;

/** The dashboard: category tiles, notification badge, drawer, bottom bar and Back; suggesting a business. */
public class DashboardTest extends AppTest {

    @Test
    public void categoryTileListsThatCategorysBusinesses() throws Exception {
        // The first tile starts the list for category 35, "Cash & Carry".
        open(DashboardActivity.class).findViewById(R.id.dashCat1).performClick();
        Intent i = next();
        assertEquals("35", i.getStringExtra("CATEGORY_ID"));
        assertEquals("Cash & Carry", i.getStringExtra("CATEGORY"));
        BusinessByCategoryActivity list = open(i);
        RecyclerView rv = list.findViewById(R.id.rv);
        await(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals("Cash & Carry", list.getTitle());
    }

    @Test
    public void badgeCountsNotificationsNewerThanTheLastSeen() throws Exception {
        // No stored id sends 0 and shows "9+". A last id of 5 shows 7, and a last id of 12 leaves
        // the badge empty.
        assertEquals("9+", badge(null));
        assertEquals("7", badge("5"));
        assertEquals("", badge("12"));
    }

    private static String badge(String last) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A null argument stores nothing, so the request sends 0 only while no id has been saved
        // yet.
        if (last != null) new AppSystemSettingsRepo(app).setLastNotificationId(last);
        List<String> done = new ArrayList<>();
        RequestQueue q = VolleySingleton.getInstance(app).getRequestQueue();
        RequestQueue.RequestFinishedListener<Object> l = r -> done.add(r.getUrl());
        q.addRequestFinishedListener(l);
        AHBottomNavigation bar = open(DashboardActivity.class).findViewById(R.id.bottom_navigation);
        // Waits for the count request that carries the id just stored, with the double slash as
        // the app builds the URL.
        await(() -> done.toString().contains("new-count//" + (last == null ? "0" : last)));
        q.removeRequestFinishedListener(l);
        // Tab 2 is the notifications tab, and its badge text view holds the count.
        return ((TextView) bar.getViewAtPosition(2).findViewById(R.id.bottom_navigation_notification)).getText().toString();
    }

    @Test
    public void drawerItemsAndTabsOpenTheirScreens() throws Exception {
        DashboardActivity d = open(DashboardActivity.class);
        assertEquals(OffersActivity.class.getName(), item(d, R.id.nav_offers).getComponent().getClassName());
        assertEquals(FindBusinessActivity.class.getName(), item(d, R.id.nav_businesses).getComponent().getClassName());
        assertEquals(UpdateAccountActivity.class.getName(), item(d, R.id.nav_account).getComponent().getClassName());
        assertEquals(SuggestBusinessActivity.class.getName(), item(d, R.id.nav_suggest_business).getComponent().getClassName());
        Intent rate = item(d, R.id.nav_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + d.getPackageName(), rate.getDataString());
        // The count is read before pressing because the log already holds earlier shares.
        int shares = shares();
        Intent share = item(d, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The share action is posted asynchronously, so the test waits for exactly one more.
        await(() -> shares() == shares + 1);

        // Each tab needs a fresh dashboard, because selecting a tab finishes the current one.
        for (int tab = 1; tab <= 2; tab++) {
            DashboardActivity dash = open(DashboardActivity.class);
            AHBottomNavigation bar = dash.findViewById(R.id.bottom_navigation);
            bar.getViewAtPosition(tab).performClick();
            assertTrue(dash.isFinishing());
            assertEquals((tab == 1 ? OffersActivity.class : NotificationsActivity.class).getName(),
                    next().getComponent().getClassName());
        }
    }

    private static Intent item(DashboardActivity d, int id) {
        NavigationView nav = d.findViewById(R.id.nav_view);
        // performIdentifierAction returns true only when the menu handles the id.
        assertTrue(nav.getMenu().performIdentifierAction(id, 0));
        return next();
    }

    private static int shares() {
        int n = 0;
        for (JSONObject a : Backend.actions()) {
            if (a.optString("platform").equals("android") && a.optString("action").equals("shared app")) n++;
        }
        return n;
    }

    @Test
    public void backClosesTheDrawerElseSendsTheTaskBack() throws Exception {
        DashboardActivity d = open(DashboardActivity.class);
        DrawerLayout drawer = d.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // This first Back only closes the drawer. The loop advances the clock and drives the
        // drawer's scroller until the closing animation ends.
        d.onBackPressed();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(shadowOf(d).isTaskMovedToBack());
        // With the drawer shut, the second Back moves the task to the back rather than finishing
        // the activity.
        d.onBackPressed();
        assertTrue(shadowOf(d).isTaskMovedToBack());
        assertFalse(d.isFinishing());
    }

    @Test
    public void suggestButtonOpensTheSuggestionSite() throws Exception {
        SuggestBusinessActivity s = open(SuggestBusinessActivity.class);
        ArrayList<View> found = new ArrayList<>();
        s.getWindow().getDecorView().findViewsWithText(found, "Suggest a business", View.FIND_VIEWS_WITH_TEXT);
        // The text can match several views, so the last match in tree order is the one clicked.
        found.get(found.size() - 1).performClick();
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://www.bizdirectory.example", i.getDataString());
    }
}
