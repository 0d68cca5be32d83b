/*
 * Runs the map home screen and the order request screen after signing in against the local API
 * server. home() lets MainActivity load the profile and captures the intent it starts, so the map
 * opens as the app opens it. Location fixes come from Robolectric's location manager, each stamped
 * later than the last. The tests cover the header and counters, check-ins reported to the server,
 * the broadcast that opens a request, and the request screen's expiry, error and cancel paths.
 */
package com.norvivo.taho.shipper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.norvivo.taho.shipper.activity.HistoryActivity;
import com.norvivo.taho.shipper.activity.MainActivity;
import com.norvivo.taho.shipper.activity.MapActivity;
import com.norvivo.taho.shipper.activity.NotificationActivity;
import com.norvivo.taho.shipper.activity.ProfileActivity;
import com.norvivo.taho.shipper.activity.RequestActivity;
import com.norvivo.taho.shipper.api.ApiAccountClient;
import com.norvivo.taho.shipper.api.ApiInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeMapTest extends Host {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Elapsed-realtime nanoseconds of the last fix made by at(). Each call adds ten seconds, so
     * the first fix is stamped 10,000,000,000 ns and the second 20,000,000,000 ns.
     */
    private long clock;

    /** Header and counters (a zero one hidden on resume); the three buttons; check-in back with no known location. */
    @Test
    public void homeScreen() throws Exception {
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class, home()).setup();
        MapActivity map = c.get();
        // The name is filled in only after the profile reply arrives, so the test waits for it
        // before reading the other fields.
        waitUntil(() -> text(map, R.id.txtName).equals("Cửa hàng Hoa Mai"));
        assertEquals(View.VISIBLE, map.findViewById(R.id.btnCheckin).getVisibility());
        assertEquals("4.5", text(map, R.id.txtRating));
        assertEquals("150.000 đ", text(map, R.id.txtMoney));
        assertEquals("3", text(map, R.id.txtNotificationCount));
        assertEquals("9", text(map, R.id.txtHistoryCount));
        // Reading all three notifications on the server, then pausing and resuming, makes the
        // screen fetch the counts again; a count of zero hides its badge.
        ApiInterface api = ApiAccountClient.getClient().create(ApiInterface.class);
        for (String id : new String[]{"n1", "n2", "n3"})
            api.notificationRead(id).execute();
        c.pause().resume();
        waitUntil(() -> map.findViewById(R.id.txtNotificationCount).getVisibility() == View.GONE);
        int[] buttons = {R.id.btnHistory, R.id.btnProfile, R.id.btnNotification};
        Class<?>[] opens = {HistoryActivity.class, ProfileActivity.class, NotificationActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            map.findViewById(buttons[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Check-in on resume, by the button, and when the device moves. */
    @Test
    public void checkIn() throws Exception {
        // Permission and a first fix are set before the screen starts, since the check-in on
        // resume needs both.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Activity.LOCATION_SERVICE));
        lm.simulateLocation(at(10.7769, 106.7009));
        MapActivity map = start(MapActivity.class, home());
        waitUntil(() -> "Check-in thành công: 4 cửa hàng trong bán kính 5000 m".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(106.7009, server.lastLocation().get("longitude").getAsDouble(), 0);
        assertEquals("30°C Nắng nóng", text(map, R.id.txtWeather));
        // A one-element array lets the callback hand the map out of the lambda; getMapAsync
        // delivers it when the looper is idled.
        GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> m[0] = g);
        idle();
        // There is one marker per store in the check-in reply, and the camera sits on the device's
        // fix at zoom 11.
        assertEquals(4, m[0].getMarkers().size());
        assertEquals(10.7769, m[0].getCameraPosition().target.latitude, 0);
        assertEquals(11, m[0].getCameraPosition().zoom, 0);
        // The button check-in uses the last known GPS location, so the server's latitude changes
        // to 10.8.
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(10.8, 106.7));
        map.findViewById(R.id.btnCheckin).performClick();
        waitUntil(() -> server.lastLocation().get("latitude").getAsDouble() == 10.8);
        // The first fix repeats the last check-in point. The wait succeeds once the second, moved
        // fix has produced a check-in reporting one store, after which the server holds its
        // latitude.
        lm.simulateLocation(at(10.8, 106.7));
        lm.simulateLocation(at(10.8507, 106.7719));
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Check-in thành công: 1 "));
        assertEquals(10.8507, server.lastLocation().get("latitude").getAsDouble(), 0);
    }

    /** The broadcast opens the request: details, countdown, back refused, accept; none once the map is gone. */
    @Test
    public void orderRequest() throws Exception {
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class, home()).setup();
        MapActivity map = c.get();
        // The same intent is sent twice, once while the map is live and once after it is
        // destroyed. Its timeout is order 110's expiry from the server.
        Intent order = new Intent(MapActivity.mBroadcastNotification).putExtra("notify_id", 110).putExtra("timeout", expiry());
        LocalBroadcastManager.getInstance(map).sendBroadcast(order);
        idle();
        // The map only asks for the request screen; startNext builds it from that recorded intent.
        RequestActivity req = (RequestActivity) startNext(map);
        waitUntil(() -> text(req, R.id.txtCustomer).equals("Trần Thị Bích"));
        assertTrue(text(req, R.id.txtCountDown).startsWith("Còn "));
        req.onBackPressed();
        assertEquals("Vui lòng nhận hoặc hủy đơn hàng", ShadowToast.getTextOfLatestToast());
        assertFalse(req.isFinishing());
        req.findViewById(R.id.btnAccept).performClick();
        waitUntil(req::isFinishing);
        assertEquals(1, server.order(110).get("status").getAsInt());
        assertEquals(HistoryActivity.class.getName(), shadowOf(req).getNextStartedActivity().getComponent().getClassName());
        // After destroy, the same broadcast must start nothing. The recorded starts are cleared
        // first so that an older one cannot satisfy the null check.
        c.destroy();
        shadowOf(map).clearNextStartedActivities();
        LocalBroadcastManager.getInstance(app).sendBroadcast(order);
        idle();
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    /** Expiry buzzes and closes; a taken order shows the server's message; cancel closes. */
    @Test
    public void requestExpiryErrorCancel() throws Exception {
        MediaPlayer[] buzzer = new MediaPlayer[1];
        // Registers a 60-second clip with no preparation delay for the buzzer's resource URI, so
        // the shadow player can prepare and play it. The create listener keeps the player the
        // screen makes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.game_buzzer), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> buzzer[0] = p);
        signIn();
        RequestActivity req = start(RequestActivity.class, request(110));
        waitUntil(() -> text(req, R.id.txtCustomer).length() > 0);
        // Moves the main looper's clock 601 seconds ahead in one step, so the request's countdown
        // has run out by the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
        assertTrue(req.isFinishing());
        assertTrue(buzzer[0].isPlaying());
        // Order 107 gets order 110's expiry as its timeout; the screen shows the server's refusal
        // for 107 as a toast.
        RequestActivity taken = start(RequestActivity.class, request(107));
        waitUntil(() -> "Đơn hàng #107 không còn chờ nhận".equals(ShadowToast.getTextOfLatestToast()));
        taken.findViewById(R.id.btnCancel).performClick();
        assertTrue(taken.isFinishing());
    }

    /** Signs in; the intent MainActivity starts once the profile is loaded. */
    private Intent home() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class, null);
        // peekNextStartedActivity leaves the intent in place, so the wait does not consume it
        // before it is returned.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private Intent request(int id) {
        return new Intent(app, RequestActivity.class).putExtra("order_id", id).putExtra("timeout", expiry());
    }

    /**
     * Order 110's expiry timestamp as the server holds it; request() uses it whatever the order
     * id.
     */
    private long expiry() {
        return server.order(110).get("expired_at_timestamp").getAsLong();
    }

    private Location at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setElapsedRealtimeNanos(clock += 10_000_000_000L);
        return l;
    }
}
