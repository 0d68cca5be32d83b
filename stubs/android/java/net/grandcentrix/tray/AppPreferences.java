// Stands in for Tray's AppPreferences (net.grandcentrix.tray:tray, not served by any registry here);
// written from the app's calls in PrefManager. Values live in one SharedPreferences file, so a new
// instance sees them; unlike Tray, other processes of the app are not kept in step.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences("tray", Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
