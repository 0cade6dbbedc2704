/*
 * Checks, under Robolectric, that opening the settings repository reports an install to the
 * backend once, and that writing a setting again replaces its row instead of adding one.
 */
package za.co.elraren.elraren;

import static org.junit.Assert.*;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import za.co.elraren.elraren.db.repos.AppSystemSettingsRepo;
import za.co.elraren.elraren.providers.RestUrls;
import za.co.elraren.elraren.providers.SerialQueue;

/** The settings database: its install report and the repository's reads and writes. */
public class SettingsTest extends AppTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Counts the backend's recorded actions with this action name that come from platform android.
     */
    private static long count(String action) {
        return Backend.actions().stream().filter(a -> a.optString("action").equals(action)
                && a.optString("platform").equals("android")).count();
    }

    @Test
    public void firstOpenReportsInstallOnce() throws Exception {
        // Taken before the opens, so that reports from earlier in the run are not counted as
        // theirs.
        long before = count("installed");
        new AppSystemSettingsRepo(ctx).getTown();
        new AppSystemSettingsRepo(ctx).getTown();
        // marker posted after both opens
        String mark = UUID.randomUUID().toString();
        RequestQueue q = SerialQueue.prepareSerialRequestQueue(ctx);
        q.start();
        q.add(new JsonObjectRequest(Request.Method.POST, RestUrls.appAction,
                new JSONObject().put("platform", "android").put("action", mark), null, null));
        // Waits for the marker and a new install report, so the count below is taken after the
        // request posted last has arrived.
        await(() -> count(mark) == 1 && count("installed") > before);
        // One report, not two: the second open must not send another.
        assertEquals(before + 1, count("installed"));
    }

    @Test
    public void repoKeepsOneRowPerSetting() throws Exception {
        AppSystemSettingsRepo r = new AppSystemSettingsRepo(ctx);
        // An unset setting reads as an empty string.
        assertEquals("", r.getSetting("town"));
        r.setTown("a", "b", "c", "d", "e", "f", "g", "h");
        r.setTown("Town", "1", "Region", "2", "Province", "3", "Country", "4");
        assertEquals("Town", r.getTown());
        assertEquals("1", r.getTownId());
        String[] names = {"region", "region_id", "province", "province_id", "country", "country_id"};
        String[] values = {"Region", "2", "Province", "3", "Country", "4"};
        for (int i = 0; i < names.length; i++) assertEquals(values[i], r.getSetting(names[i]));
        // Eight rows, a name and an id for each of town, region, province and country: the second
        // setTown replaced the first's values.
        assertEquals(8, r.AppSystemSettings().size());
        r.setToken("t1");
        r.setToken("t2");
        r.setLastNotificationId("5");
        r.setLastNotificationId("6");
        assertEquals("t2", r.getSetting("device_token"));
        assertEquals("6", r.getSetting("last_notification_id"));
        // Two more rows: writing each setting twice kept one row apiece.
        assertEquals(10, r.AppSystemSettings().size());
        HashMap<String, String> m = new HashMap<>();
        m.put("server_ip", "127.0.0.1");
        m.put("device_name", "phone");
        r.UpdateAppSystemSetting(m);
        // Still ten: the update changed no rows, since neither name had a row yet.
        assertEquals(10, r.AppSystemSettings().size());
        r.getWritableDatabase().execSQL("INSERT INTO settings(setting_name, setting_value) VALUES (?, ?)",
                new Object[]{"server_ip", "x"});
        // With a server_ip row in place, the same update now changes it, while device_name stays
        // unset and the town is untouched.
        r.UpdateAppSystemSetting(m);
        assertEquals("127.0.0.1", r.getSetting("server_ip"));
        assertEquals("", r.getSetting("device_name"));
        assertEquals("Town", r.getTown());
        assertEquals(11, r.AppSystemSettings().size());
    }
}
