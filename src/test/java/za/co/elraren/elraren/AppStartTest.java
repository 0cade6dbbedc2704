/*
 * Starts the app from its launcher activity and follows the intent that activity starts to the
 * dashboard. It checks that the bottom bar has three tabs, the drawer has five menu items and a
 * category tile exists, then prints the visible screen text. The recursive print helper walks the
 * view tree depth first and writes each visible text or content description on its own line. The
 * drawer and bar titles are appended afterwards from their menus.
 */
package za.co.elraren.elraren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Test;

import za.co.elraren.elraren.activities.DashboardActivity;
import za.co.elraren.elraren.activities.SplashActivity;

/** The start: the launcher opens the dashboard, which is printed. */
public class AppStartTest extends AppTest {

    @Test
    public void splashOpensDashboardWithTilesDrawerAndBottomBar() throws Exception {
        open(SplashActivity.class);
        // The intent the splash screen started is opened as it is, so the dashboard receives
        // whatever extras the splash put on it.
        DashboardActivity dashboard = open(next());

        AHBottomNavigation bar = dashboard.findViewById(R.id.bottom_navigation);
        assertEquals(3, bar.getItemsCount());
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        assertEquals(5, drawer.getMenu().size());
        assertNotNull(dashboard.findViewById(R.id.dashCat12));

        StringBuilder screen = new StringBuilder("The dashboard shows:\n");
        print(dashboard.findViewById(R.id.drawer_layout), screen, "  ");
        screen.append("  drawer: ");
        for (int i = 0; i < drawer.getMenu().size(); i++) {
            screen.append(drawer.getMenu().getItem(i).getTitle()).append(" | ");
        }
        screen.append("\n  bottom bar: ");
        for (int i = 0; i < bar.getItemsCount(); i++) {
            screen.append(bar.getItem(i).getTitle(dashboard)).append(" | ");
        }
        System.out.println(screen);
    }

    private static void print(View view, StringBuilder out, String indent) {
        // A hidden view prunes its whole subtree. The navigation view is skipped because its menu
        // titles are listed separately below and would otherwise appear twice.
        if (view.getVisibility() != View.VISIBLE || view instanceof NavigationView) return;
        // Views without text fall back to their content description, so image tiles still add a
        // label when one is set.
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (text != null && text.length() > 0) out.append(indent).append(text).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out, indent);
            }
        }
    }
}
