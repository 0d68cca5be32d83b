/*
 * Fetches this package's store page off the main thread with a new OkHttpClient, takes the first
 * softwareVersion value from the HTML, and compares it part by part with the running version.
 */
package com.norvivo.taho.shipper.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.norvivo.taho.shipper.utils.Constrant;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Reads the store page of this package; the result is true when it lists a newer version than
 * currentVersion, false when not newer or when the page can't be read.
 */
public class VersionChecker extends AsyncTask<Void, Void, Boolean> {
    /**
     * Skips whitespace after the tag and captures up to the next '<' or whitespace.
     */
    private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([^<\\s]+)");

    private String currentVersion;
    private String packageName;

    public VersionChecker(String currentVersion, Context context) {
        this.currentVersion = currentVersion;
        this.packageName = context.getPackageName();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Request request = new Request.Builder().url(Constrant.STORE_URL + packageName).build();
            Matcher m = VERSION.matcher(new OkHttpClient().newCall(request).execute().body().string());
            // Without a match the result is false and compare is not called.
            return m.find() && compare(m.group(1), currentVersion) > 0;
        } catch (Exception e) {
            // A non-numeric part makes parseInt throw, which also ends up here as false.
            return false;
        }
    }

    /**
     * Compares numerically by dot-separated part, a missing part counting as 0: 1.10 against 1.9
     * gives 10 > 9, so positive; 2.0 against 2 gives 0.
     */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0)
                return d;
        }
        return 0;
    }
}
