/*
 * Drives the business details screen against the backend. It checks which fields, badges and
 * buttons show for a business with full data and for one with gaps, and the intents each contact
 * button starts. It also checks that subscribing toggles and that the catalogue list opens a
 * viewer. The helpers details, posted, awaitRequest and rows are reused by the offer tests. A test
 * takes the size of the backend action log first, so that posted only looks at entries logged
 * after that point.
 */
package za.co.elraren.elraren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import za.co.elraren.elraren.activities.BusinessDetailsActivity;
import za.co.elraren.elraren.providers.RestUrls;
import za.co.elraren.elraren.providers.SaveSharedPreference;
import za.co.elraren.elraren.providers.VolleySingleton;

/** A business's details: fields, contact buttons, subscription and catalogues. */
public class BusinessDetailsTest extends AppTest {

    /** Opens a business and waits until its details and offers are loaded. */
    static Activity details(String id) throws Exception {
        // The BUSINESS_ID extra tells the activity which business to load.
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), BusinessDetailsActivity.class).putExtra("BUSINESS_ID", id));
        // The offers loading image turning INVISIBLE is the signal that loading has finished.
        // Tests that read the offer list rely on this wait.
        await(() -> shown(a, R.id.offersLoadingImage) == View.INVISIBLE);
        return a;
    }

    /**
     * True once an entry at index from or later has a matching business_id and action text.
     * Returns false when nothing has been logged since from.
     */
    static boolean posted(int from, String biz, String action) {
        List<JSONObject> l = Backend.actions();
        for (JSONObject a : l.subList(from, l.size())) {
            if (a.optString("business_id").equals(biz) && a.optString("action").equals(action)) return true;
        }
        return false;
    }

    /** Runs the action and waits until the app's request to a URL containing url has finished. */
    static void awaitRequest(String url, Runnable action) throws Exception {
        // A one-element array lets the lambda set the flag, because captured locals must be
        // effectively final.
        boolean[] done = {false};
        RequestQueue q = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        // The flag is combined with |=, so a later request for another URL cannot clear it. Any
        // finished request whose URL contains the fragment counts.
        RequestQueue.RequestFinishedListener<Object> l = r -> done[0] |= r.getUrl().contains(url);
        // The listener is registered before the action runs, so a request that finishes quickly is
        // not missed.
        q.addRequestFinishedListener(l);
        action.run();
        await(() -> done[0]);
        // Removing the listener stops listeners from piling up on the shared singleton queue
        // across calls.
        q.removeRequestFinishedListener(l);
    }

    static String rows(ListView lv) {
        StringBuilder s = new StringBuilder();
        // Each row view is built fresh from the adapter rather than read from laid-out children,
        // so rows that are off screen are included too.
        for (int i = 0; i < lv.getCount(); i++) s.append(((TextView) lv.getAdapter().getView(i, null, lv)).getText()).append('|');
        return s.toString();
    }

    static String text(Activity a, int id) {
        // The trailing bar lets several fields be joined and compared as one string.
        return ((TextView) a.findViewById(id)).getText() + "|";
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static Intent press(Activity a, int id) {
        a.findViewById(id).performClick();
        // Returns the intent the click started, or null if none was started.
        return next();
    }

    static void assertNameColor(Activity a, int color) {
        assertEquals(ContextCompat.getColor(a, color), ((TextView) a.findViewById(R.id.businessDetailsName)).getCurrentTextColor());
    }

    @Test
    public void premiumBusinessShowsFieldsOffersAndContactButtonsStartTheirIntents() throws Exception {
        // The log size before opening becomes the start index passed to posted.
        int n = Backend.actions().size();
        Activity a = details("1");
        assertEquals("Acme Cash & Carry|1 Main St, Johannesburg|011 555 0100|Tel : 011 555 0101|Fax : 011 555 0199|"
                + "sales@acme.example|www.acme.example|Mon-Fri 08:00-17:00\nSat 08:00-13:00|Wholesale groceries, cleaning products and household goods for retailers.|",
                text(a, R.id.businessDetailsName) + text(a, R.id.businessDetailsAddress) + text(a, R.id.businessDetailsTel)
                + text(a, R.id.businessDetailsTel2) + text(a, R.id.businessDetailsFax) + text(a, R.id.businessDetailsEmail)
                + text(a, R.id.businessDetailsWebsite) + text(a, R.id.businessDetailsTradingHours) + text(a, R.id.businessDetailsDescription));
        assertEquals(View.VISIBLE, shown(a, R.id.badge));
        assertNameColor(a, R.color.colorGold);
        assertEquals(View.VISIBLE, shown(a, R.id.catalogueBtn));
        RecyclerView rv = a.findViewById(R.id.rv);
        assertEquals("Cleaning combo|", OffersTest.subjects(rv));
        // The second offer arrives only with the next page, so the list is scrolled to load it and
        // then checked through its last child.
        OffersTest.nextPage(rv);
        assertEquals("Winter stock-up", ((TextView) rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.offerSubject)).getText().toString());
        await(() -> posted(n, "1", "viewed business"));

        // Each press returns the intent its own click started, so the four intents match the order
        // of pressing.
        Intent call = press(a, R.id.callBtn), web = press(a, R.id.websiteBtn), map = press(a, R.id.directionsBtn), mail = press(a, R.id.emailBtn);
        assertEquals(Intent.ACTION_DIAL + " tel:0115550100", call.getAction() + " " + call.getDataString());
        assertEquals(Intent.ACTION_VIEW + " http://www.acme.example", web.getAction() + " " + web.getDataString());
        // Directions use a geo URI whose query repeats the coordinates with the business name as
        // the label.
        assertEquals(Intent.ACTION_VIEW + " geo:-26.2041,28.0473?q=-26.2041,28.0473(Acme Cash & Carry)", map.getAction() + " " + map.getDataString());
        // Email goes through a chooser, so the SENDTO intent is unwrapped from EXTRA_INTENT.
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals(Intent.ACTION_SENDTO + " mailto sales@acme.example", send.getAction() + " " + send.getScheme() + " " + send.getData().getSchemeSpecificPart());
        for (String action : new String[] {"call", "website", "map", "email"}) await(() -> posted(n, "1", "pressed " + action));
    }

    @Test
    public void emptyOrNullFieldsHiddenForPlainBusinessWithoutCatalogues() throws Exception {
        Activity a = details("2");
        assertEquals("Budget Bulk Buys|12 Side Rd|011 555 0102|", text(a, R.id.businessDetailsName) + text(a, R.id.businessDetailsAddress) + text(a, R.id.businessDetailsTel));
        for (int id : new int[] {R.id.businessDetailsTel2, R.id.businessDetailsFax, R.id.businessDetailsEmail, R.id.businessDetailsWebsite, R.id.businessDetailsTradingHours, R.id.badge}) {
            assertEquals(View.INVISIBLE, shown(a, id));
        }
        // Text fields with no data are INVISIBLE and keep their space, while buttons with no data
        // are GONE. The call button stays because a phone number is present.
        for (int id : new int[] {R.id.emailBtn, R.id.websiteBtn, R.id.directionsBtn, R.id.catalogueBtn}) assertEquals(View.GONE, shown(a, id));
        assertEquals(View.VISIBLE, shown(a, R.id.callBtn));
        assertNameColor(a, R.color.colorPrimary);
    }

    @Test
    public void subscribeThenUnsubscribeUpdatesBackendAndPushTopic() throws Exception {
        // A user name made unique by System.nanoTime means the backend sees a name it has not been
        // given before.
        SaveSharedPreference.setUserName(RuntimeEnvironment.getApplication(), "sub" + System.nanoTime() + "@example.com");
        // Each row names the button expected visible and then the one expected gone: unsubscribed,
        // subscribed, unsubscribed.
        int[][] steps = {{R.id.subscribeBtn, R.id.unsubscribeBtn}, {R.id.unsubscribeBtn, R.id.subscribeBtn}, {R.id.subscribeBtn, R.id.unsubscribeBtn}};
        for (int i = 0; i < 3; i++) {
            Activity a = details("1");
            int[] s = steps[i];
            await(() -> shown(a, s[0]) == View.VISIBLE);
            assertEquals(View.GONE, shown(a, s[1]));
            // From the second visit on, topic biz-1 must be present exactly when the user is
            // subscribed, which is on visit 1 only.
            if (i > 0) assertEquals(i == 1, FirebaseMessaging.getInstance().getTopics().contains("biz-1"));
            // The first two visits press the shown button and wait for its request, so the next
            // visit loads the changed state. The last visit only checks.
            if (i < 2) awaitRequest(i == 0 ? "/notification-subscribe/" : "/notification-un-subscribe/", () -> a.findViewById(s[0]).performClick());
        }
    }

    @Test
    public void cataloguesListAndTappedOneOpensInViewer() throws Exception {
        int n = Backend.actions().size();
        Intent i = press(details("1"), R.id.catalogueBtn);
        assertEquals("1", i.getStringExtra("BUSINESS_ID"));
        ListView lv = open(i).findViewById(R.id.list_view);
        await(() -> lv.getCount() == 2);
        assertEquals("Winter specials|Price list|", rows(lv));
        // Position 1 is the second row, "Price list".
        lv.performItemClick(null, 1, 1);
        Intent pdf = next();
        assertEquals("Price list /catalogues/1-prices.pdf", pdf.getStringExtra("NAME") + " " + pdf.getStringExtra("URL"));
        WebView web = open(pdf).findViewById(R.id.webView);
        // The viewer loads the relative URL from the intent under RestUrls.domainImage.
        assertEquals(RestUrls.domainImage + "/catalogues/1-prices.pdf", shadowOf(web).getLastLoadedUrl());
        await(() -> posted(n, "1", "catalogue viewed"));
    }
}
