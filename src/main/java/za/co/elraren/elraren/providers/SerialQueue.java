package za.co.elraren.elraren.providers;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Builds a request queue with a single network thread, so its requests run one at a time.
 */
public class SerialQueue {

    /**
     * The queue is returned unstarted; the caller must call start().
     */
    public static RequestQueue prepareSerialRequestQueue(Context context) {
        return new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "serial"), 1024 * 1024),
                new BasicNetwork(new HurlStack()), 1);
    }
}
