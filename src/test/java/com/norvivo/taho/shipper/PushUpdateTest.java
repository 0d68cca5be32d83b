/*
 * Robolectric tests of push handling in MyFirebaseMessagingService, device token registration from
 * MainActivity, and the forced-update check through VersionChecker. The service is built once for
 * each test, and its onMessageReceived is fed RemoteMessages made by push() from key and value
 * pairs. opened() then reads the one notification posted under NOTIFICATIONID and returns the
 * intent inside its PendingIntent. Store versions and device registrations are set or read through
 * Host's test server, keyed by user, with null for registrations made under client credentials.
 */
package com.norvivo.taho.shipper;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.norvivo.taho.shipper.activity.MainActivity;
import com.norvivo.taho.shipper.activity.MapActivity;
import com.norvivo.taho.shipper.activity.RequestActivity;
import com.norvivo.taho.shipper.activity.WebviewActivity;
import com.norvivo.taho.shipper.helper.VersionChecker;
import com.norvivo.taho.shipper.model.WebViewModel;
import com.norvivo.taho.shipper.stub.ApiServer;
import com.norvivo.taho.shipper.utils.Constrant;
import com.norvivo.taho.shipper.utils.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushUpdateTest extends Host {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    /**
     * JUnit makes a new test instance per method, so each test gets a freshly created service.
     */
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    /** "request" (also broadcast), untyped and "news" notifications; a new token registers the device. */
    @Test
    public void pushMessages() throws Exception {
        // A one-element array lets the anonymous receiver hand back the intent it got.
        Intent[] broadcast = new Intent[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = intent;
            }
        }, new IntentFilter(MapActivity.mBroadcastNotification));
        // A "request" push both notifies and broadcasts locally; the far-off timeout keeps it from
        // being treated as expired.
        service.onMessageReceived(push("id", "110", "body", "Đơn hàng mới", "type_slug", "request", "timeout", "2000000000"));
        // The local broadcast is delivered through the main looper, so it has not reached the
        // receiver until the looper runs.
        idle();
        Intent open = opened();
        assertEquals(RequestActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(110, open.getIntExtra("order_id", 0));
        assertEquals(110, broadcast[0].getIntExtra("notify_id", 0));
        // With no type_slug, the notification still opens the web view, but with no page to show.
        service.onMessageReceived(push("id", "3", "body", "Thông báo"));
        open = opened();
        assertEquals(WebviewActivity.class.getName(), open.getComponent().getClassName());
        assertNull(open.getStringExtra("webview"));
        String url = server.baseUrl() + "pages/news-1";
        service.onMessageReceived(push("id", "2", "body", "Tin mới", "type_slug", "news", "url", url, "notification_id", "n2"));
        open = opened();
        assertEquals(WebviewActivity.class.getName(), open.getComponent().getClassName());
        // The webview extra is a JSON WebViewModel; its url must be the one from the push.
        assertEquals(url, new Gson().fromJson(open.getStringExtra("webview"), WebViewModel.class).getUrl());
        service.onNewToken("token-1");
        // A new token is registered without a signed-in user, so it shows under the null key.
        waitUntil(() -> "token-1".equals(server.devices(null).get(Constrant.deviceID)));
    }

    /** A push without id shows no notification. */
    @Test
    public void badPushDropped() {
        service.onMessageReceived(push("body", "Tin mới", "type_slug", "news"));
        // A push missing its id must post nothing at all.
        assertEquals(0, shadowOf(nm).size());
    }

    /** MainActivity registers the token with client credentials, then as the user. */
    @Test
    public void deviceRegistration() throws Exception {
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // Started before signIn, so the token is registered with client credentials.
        start(MainActivity.class, null);
        waitUntil(() -> token.equals(server.devices(null).get(Constrant.deviceID)));
        signIn();
        MainActivity main = start(MainActivity.class, null);
        // The second wait also needs MainActivity to start its next screen, so its startup work
        // has finished before the test ends.
        waitUntil(() -> token.equals(server.devices(ApiServer.DEMO_USER).get(Constrant.deviceID)) && shadowOf(main).peekNextStartedActivity() != null);
    }

    /** None for the same version; a newer one: a non-cancelable dialog to the store. */
    @Test
    public void forcedUpdate() throws Exception {
        // setup() takes the activity through create, start and resume, which starts the store
        // check.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> server.requests().contains("GET store/details 200"));
        // The check's result is posted from a background thread whose stack shows
        // MainActivity$1.run; joining that thread ensures the result is queued before idle() runs
        // it.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            if (Arrays.toString(t.getValue()).contains("MainActivity$1.run"))
                t.getKey().join();
        idle();
        // The store reports the same version as the app, so no dialog may appear.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        server.setStoreVersion("9.0.0");
        // Pausing and resuming must run the check again and pick up the newer store version.
        c.pause().resume();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // A dialog that cannot be cancelled and has no negative button forces the update.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the store page of this package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(c.get()).getNextStartedActivity().getDataString());
    }

    /** The store version against the app's: dotted numbers both ways, fewer parts, unreadable version and page. */
    @Test
    public void versionComparison() throws Exception {
        // Each row is store version, app version, expected result; "1.10" over "1.9" needs the
        // parts compared as numbers, because as strings "1.10" sorts first.
        String[][] cases = {{"1.10", "1.9", "true"}, {"1.9", "1.10", "false"}, {"1.0", "1.0.0", "false"}, {"beta", "1.0.0", "false"}};
        for (String[] c : cases) {
            server.setStoreVersion(c[0]);
            // execute().get() waits for the check's result, so each case is checked synchronously.
            assertEquals(c[0] + " vs " + c[1], Boolean.valueOf(c[2]), new VersionChecker(c[1], app).execute().get());
        }
        // The store page now does not exist, so the check must answer false and not fail.
        Constrant.STORE_URL = server.baseUrl() + "missing?id=";
        assertFalse(new VersionChecker("0.1", app).execute().get());
    }

    private Intent opened() {
        Notification n = shadowOf(nm).getNotification(MyFirebaseMessagingService.NOTIFICATIONID);
        // Notifications must be posted on channel "1003", and that channel must exist.
        assertEquals("1003", n.getChannelId());
        assertNotNull(nm.getNotificationChannel("1003"));
        // The saved intent is what tapping the notification would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static RemoteMessage push(String... kv) {
        Map<String, String> data = new HashMap<>();
        // Pairs are read two at a time: push("id", "3", "body", "x") gives {id=3, body=x}; an odd
        // count throws on the last key.
        for (int i = 0; i < kv.length; i += 2)
            data.put(kv[i], kv[i + 1]);
        // The sender string is not checked by any test here.
        return new RemoteMessage("sender", data);
    }
}
