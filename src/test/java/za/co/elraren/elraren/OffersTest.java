/*
 * Tests a business's offers, which open a pager of high-resolution images with previous and next
 * buttons that wrap around, plus pinch zoom. It also checks that the latest offers screen lists
 * newest first and that the notifications list stores the newest id and clears the dashboard
 * badge. Static helpers read subjects from bound view holders, tap rows and return the started
 * intent, page a list by scrolling, and build multi-touch events from x coordinates. Opening
 * details, checking posted actions and awaiting requests reuse helpers from BusinessDetailsTest.
 */
package za.co.elraren.elraren;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import za.co.elraren.elraren.activities.DashboardActivity;
import za.co.elraren.elraren.activities.OfferImageViewActivity;
import za.co.elraren.elraren.activities.OffersActivity;
import za.co.elraren.elraren.db.repos.AppSystemSettingsRepo;

/** Offer lists, the offer image viewer, and the notifications list with the dashboard badge. */
public class OffersTest extends AppTest {

    static String subjects(RecyclerView rv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for items that are not laid out, so
            // every item must be on screen. The h2000dp qualifier in one test gives room for five.
            s.append(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.offerSubject)).getText()).append('|');
        }
        return s.toString();
    }

    static Intent tap(RecyclerView rv, int i) {
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        return next();
    }

    /** Scrolls down until the next page of offers has come in, then on to show it. */
    static void nextPage(RecyclerView rv) throws Exception {
        int n = rv.getAdapter().getItemCount();
        rv.scrollBy(0, 5000);
        // Waits for the count to grow, then scrolls again so the new rows are laid out and can be
        // read.
        await(() -> rv.getAdapter().getItemCount() > n);
        rv.scrollBy(0, 5000);
    }

    static ViewPager pager(Intent offer, int images) throws Exception {
        ViewPager p = open(offer).findViewById(R.id.pager);
        await(() -> p.getAdapter().getCount() == images);
        return p;
    }

    static MotionEvent touch(int action, float... xs) {
        // Pointer i gets id i and x from xs[i], all at y 100, so one call describes every finger
        // down at that moment.
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xs[i];
            c[i].y = 100;
        }
        // Down time and event time are both 0, and the pointer count equals the number of x values
        // given.
        return MotionEvent.obtain(0, 0, action, xs.length, p, c, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    static float scale(ImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        // Index 0 of the 3x3 image matrix is the horizontal scale.
        return m[0];
    }

    static String badge(Activity d) {
        View tab = ((AHBottomNavigation) d.findViewById(R.id.bottom_navigation)).getViewAtPosition(2);
        return ((TextView) tab.findViewById(R.id.bottom_navigation_notification)).getText().toString();
    }

    @Test
    public void businessOfferOpensHiResImagesWithWrappingButtonsAndPinchZoom() throws Exception {
        int n = Backend.actions().size();
        RecyclerView rv = BusinessDetailsTest.details("1").findViewById(R.id.rv);
        Intent one = tap(rv, 0);
        assertEquals("2", one.getStringExtra("OFFER_ID"));
        Activity single = (Activity) pager(one, 1).getContext();
        // With a single image, both navigation buttons are hidden.
        assertEquals(View.INVISIBLE, single.findViewById(R.id.previousBtn).getVisibility());
        assertEquals(View.INVISIBLE, single.findViewById(R.id.nextBtn).getVisibility());

        nextPage(rv);
        Intent three = tap(rv, 1);
        assertEquals("1", three.getStringExtra("OFFER_ID"));
        ViewPager pager = pager(three, 3);
        Activity a = (Activity) pager.getContext();
        Field images = a.getClass().getDeclaredField("imageList");
        images.setAccessible(true);
        // The activity's private imageList is read by reflection to confirm that the hi-res paths
        // were chosen.
        assertEquals(Arrays.asList("/images/offers/1a_hi.png", "/images/offers/1b_hi.png", "/images/offers/1c_hi.png"), images.get(a));
        // From page 0, previous wraps to the last page, 2. Next wraps back to 0, and the last next
        // goes to 1.
        int[] buttons = {R.id.previousBtn, R.id.nextBtn, R.id.nextBtn}, pages = {2, 0, 1};
        for (int i = 0; i < 3; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals(pages[i], pager.getCurrentItem());
        }
        await(() -> BusinessDetailsTest.posted(n, "1", "offer viewed"));

        ImageView image = (ImageView) pager.getChildAt(0);
        // A 100x100 bitmap gives the view a known drawable, so the fitted scale can be read before
        // any zoom.
        image.setImageDrawable(new BitmapDrawable(a.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        float fitted = scale(image);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
        // The second finger goes down as pointer index 1, encoded in the action's pointer index
        // bits.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 600));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 750));
        // The fingers start 300 apart and spread to 600 and then 900 apart over the two moves. The
        // assertion expects 1.5 times the fitted scale.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 900));
        assertEquals(1.5f * fitted, scale(image), 0.01f);
    }

    @Test
    public void imagesBeforeAnEntryWithoutHiResShowInThePager() throws Exception {
        // Offer 3 has an entry without a hi-res image, and only the 2 images before it reach the
        // pager.
        ViewPager p = pager(new Intent(RuntimeEnvironment.getApplication(), OfferImageViewActivity.class).putExtra("OFFER_ID", "3"), 2);
        // Measuring at 320x480 makes the pager create its page views, so both children can be
        // counted.
        p.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        assertEquals(2, p.getChildCount());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void latestOffersListedNewestFirstAndRowOpensItsImages() throws Exception {
        RecyclerView rv = open(OffersActivity.class).findViewById(R.id.rv);
        await(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals("Lunch deal|TV sale|Sweet Friday|Cleaning combo|Winter stock-up|", subjects(rv));
        Intent i = tap(rv, 0);
        assertEquals("5", i.getStringExtra("OFFER_ID"));
        pager(i, 2);
    }

    @Test
    public void notificationsListedStoreNewestIdAndClearDashboardBadge() throws Exception {
        Activity d = open(DashboardActivity.class);
        // Before notifications are opened, with no stored id, the badge shows "9+".
        await(() -> badge(d).equals("9+"));
        d.findViewById(R.id.dashNotifications).performClick();
        ListView lv = open(next()).findViewById(R.id.list_view);
        await(() -> lv.getCount() == 12);
        String rows = BusinessDetailsTest.rows(lv);
        assertTrue(rows, rows.startsWith("Spring deals\nSpring offers are live|Share\nShare the app with friends|"));
        // Opening the list stores the newest notification id, 12.
        assertEquals("12", new AppSystemSettingsRepo(d).getSetting("last_notification_id"));
        Activity[] e = {null};
        // The new dashboard is opened inside awaitRequest so its count request is caught. The
        // checked exception is rethrown as AssertionError because Runnable cannot throw it.
        BusinessDetailsTest.awaitRequest("/notifications-new-count/", () -> {
            try {
                e[0] = open(DashboardActivity.class);
            } catch (Exception x) {
                throw new AssertionError(x);
            }
        });
        // With id 12 stored, the badge is empty.
        assertEquals("", badge(e[0]));
    }
}
