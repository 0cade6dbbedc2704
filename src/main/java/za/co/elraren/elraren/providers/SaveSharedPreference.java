/*
 * Stores the signed-in user's email under key "username" and display name under key "name" in the
 * app's default SharedPreferences, returning "" for a key that was never written.
 */
package za.co.elraren.elraren.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The signed-in user's email (user name) and display name; both are "" when nobody is signed in.
 */
public class SaveSharedPreference {

    private static final String PREF_USER_NAME = "username";
    private static final String PREF_NAME = "name";

    private static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static void setUserName(Context ctx, String userName) {
        // apply() writes to disk in the background, but the new value is visible to getUserName at
        // once from the in-memory copy.
        getSharedPreferences(ctx).edit().putString(PREF_USER_NAME, userName).apply();
    }

    public static String getUserName(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_USER_NAME, "");
    }

    public static void setName(Context ctx, String name) {
        getSharedPreferences(ctx).edit().putString(PREF_NAME, name).apply();
    }

    public static String getName(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_NAME, "");
    }
}
