/*
 * Lazily creates one holder and, on first use, one Volley RequestQueue for the whole app;
 * activities call getInstance(...).addToRequestQueue(req).
 */
package za.co.elraren.elraren.providers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One app-wide Volley request queue, built on the application context.
 */
public class VolleySingleton {

    private static VolleySingleton instance;
    private final Context appContext;
    private RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        Context app = context.getApplicationContext();
        // Falls back to the given context when getApplicationContext returns null.
        appContext = app != null ? app : context;
    }

    /**
     * Only the first caller's context is used; later arguments are ignored.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    /**
     * Synchronized so two threads can't both build a queue.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
