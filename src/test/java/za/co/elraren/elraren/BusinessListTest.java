/*
 * Covers the category list, a category's business list with paging on scroll, search results, the
 * area spinner filter and a tapped search row, all loaded from the backend. Helpers open a fixed
 * category, or resolve the app's own search activity from an ACTION_SEARCH intent. The filter
 * helper waits for one item count, selects a spinner row and waits for another count. One test
 * sets Backend.down so a page request fails, then checks that scrolling away and back asks for
 * that page again.
 */
package za.co.elraren.elraren;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import za.co.elraren.elraren.activities.*;

/** Business lists: categories, a category's businesses with paging, search, the area filter, a row tap. */
public class BusinessListTest extends AppTest {

    @Test
    public void findBusinessOpensATappedCategory() throws Exception {
        FindBusinessActivity find = open(FindBusinessActivity.class);
        ListView categories = find.findViewById(R.id.categories_list);
        // The list fills asynchronously, so the test waits until row 4 exists as a child before
        // reading it.
        await(() -> categories.getChildCount() > 4);
        assertEquals(12, categories.getCount());
        View row = categories.getChildAt(4);
        assertEquals("Food & Beverage", ((TextView) row.findViewById(R.id.categoryName)).getText().toString());
        categories.performItemClick(row, 4, 4);
        Intent i = next();
        // The row carries its category id, 11, which differs from its position, 4.
        assertEquals("11", i.getStringExtra("CATEGORY_ID"));
        assertEquals("Food & Beverage", i.getStringExtra("CATEGORY"));
        RecyclerView rv = open(i).findViewById(R.id.rv);
        await(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Bunny Chow Co", name(rv, 0));
    }

    @Test
    public void categoryLoadsTheNextPageOnScrollingDown() throws Exception {
        BusinessByCategoryActivity list = category();
        RecyclerView rv = list.findViewById(R.id.rv);
        // The first page brings 12 businesses. Scrolling far down requests the next page, which
        // adds 3 for 15 in all.
        await(() -> rv.getAdapter().getItemCount() == 12);
        rv.scrollBy(0, 5000);
        await(() -> rv.getAdapter().getItemCount() == 15);
        rv.scrollBy(0, 5000);
        // A further scroll after the last page must leave the loading image hidden.
        assertNotEquals(View.VISIBLE, list.findViewById(R.id.offersLoadingImage).getVisibility());
        assertEquals("Port Natal Bulk", name(rv, rv.getChildCount() - 1));
    }

    @Test
    public void searchShowsTheQueryAndMatchesAndATapOpensDetails() throws Exception {
        Activity results = search("sweet");
        RecyclerView rv = results.findViewById(R.id.rv);
        await(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("\"sweet\"", ((TextView) results.findViewById(R.id.textView2)).getText().toString());
        assertEquals("Sweet Tooth Confectionery", name(rv, 0));
        rv.getChildAt(0).performClick();
        Intent i = next();
        assertEquals(BusinessDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("16", i.getStringExtra("BUSINESS_ID"));
    }

    @Test
    public void categoryAreaFilterReloadsTheList() throws Exception {
        BusinessByCategoryActivity list = category();
        // Each call waits for the count before, picks a row and waits for the filtered count: 12
        // to 8 for row 1, then 8 to 5 for row 2.
        filter(list, 12, 1, 8);
        filter(list, 8, 2, 5);
    }

    @Test
    public void searchResultsPageAndFilterUnderTheAreaShown() throws Exception {
        Activity results = search("cash");
        RecyclerView rv = results.findViewById(R.id.rv);
        await(() -> rv.getAdapter().getItemCount() == 12);
        rv.scrollBy(0, 5000);
        await(() -> rv.getAdapter().getItemCount() == 15);
        filter(results, 15, 2, 5);
    }

    @Test
    public void aPageThatFailedIsRequestedAgainOnTheNextScroll() throws Exception {
        pagesAfterAFailedPage(category());
        pagesAfterAFailedPage(search("cash"));
    }

    private static void pagesAfterAFailedPage(Activity a) throws Exception {
        RecyclerView rv = a.findViewById(R.id.rv);
        View loading = a.findViewById(R.id.offersLoadingImage);
        await(() -> rv.getAdapter().getItemCount() == 12);
        // The finally block resets the flag even if an assertion throws, so later steps and tests
        // reach a working backend.
        Backend.down = true;
        try {
            rv.scrollBy(0, 5000);
            // The loading image is checked right after the scroll, before the failure has been
            // delivered on the main looper.
            assertEquals(View.VISIBLE, loading.getVisibility());
            await(() -> loading.getVisibility() != View.VISIBLE);
        } finally {
            Backend.down = false;
        }
        // Scrolling up and then down again triggers the end-of-list check once more. That check
        // must retry the failed page and reach 15.
        rv.scrollBy(0, -5000);
        rv.scrollBy(0, 5000);
        await(() -> rv.getAdapter().getItemCount() == 15);
    }

    private static void filter(Activity a, int before, int row, int after) throws Exception {
        RecyclerView rv = a.findViewById(R.id.rv);
        await(() -> rv.getAdapter().getItemCount() == before);
        String real = "robolectric.useRealSpinnerSelection"; // else the shadow fires the listener twice
        // The property is set only around setSelection and cleared right after, so other spinners
        // keep the default shadow behaviour.
        System.setProperty(real, "true");
        ((Spinner) a.findViewById(R.id.latestOfferFilterSpinner)).setSelection(row);
        System.clearProperty(real);
        await(() -> rv.getAdapter().getItemCount() == after);
    }

    private static BusinessByCategoryActivity category() throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), BusinessByCategoryActivity.class)
                .putExtra("CATEGORY_ID", "35").putExtra("CATEGORY", "Cash & Carry"));
    }

    private static Activity search(String query) throws Exception {
        // An ACTION_SEARCH intent limited to the app's package resolves to whichever activity
        // declares the search filter. If none matches, resolveActivity returns null and the next
        // line throws.
        Intent i = new Intent(Intent.ACTION_SEARCH).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0);
        return open(i.setClassName(r.activityInfo.packageName, r.activityInfo.name).putExtra(SearchManager.QUERY, query));
    }

    private static String name(RecyclerView rv, int child) {
        return ((TextView) rv.getChildAt(child).findViewById(R.id.businessName)).getText().toString();
    }
}
