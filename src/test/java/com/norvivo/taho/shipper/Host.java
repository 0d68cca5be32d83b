package com.norvivo.taho.shipper;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norvivo.taho.shipper.api.ApiAccountAuth;
import com.norvivo.taho.shipper.api.ApiAccountClient;
import com.norvivo.taho.shipper.api.ApiClient;
import com.norvivo.taho.shipper.api.ApiClientAuth;
import com.norvivo.taho.shipper.api.ApiInterface;
import com.norvivo.taho.shipper.body.LoginBody;
import com.norvivo.taho.shipper.stub.ApiServer;
import com.norvivo.taho.shipper.utils.Constrant;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: the API stand-in server on 127.0.0.1 at its seed, the app's
 * settings pointed at it, the app's process-wide statics as a new process has them, and a main
 * looper pumped while replies are on their way.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    protected ApiServer server;

    @Before
    public void startHost() throws Exception {
        server = ApiServer.shared();
        Constrant.BASE_URL = server.baseUrl();
        Constrant.STORE_URL = server.baseUrl() + "store/details?id=";
        // No calls of an earlier test still on their way, and nothing they started.
        waitUntil(() -> idle(ApiAccountClient.getClient()) && idle(ApiClient.getClient()));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        server.reset();
        Constrant.currentUser = null;
        // A new process: no store bound to an earlier test's context, no retries counted.
        setStatic(ApiAccountClient.class, "cache", null);
        setStatic(ApiClient.class, "cache", null);
        setStatic(ApiAccountAuth.class, "retry", 0);
        setStatic(ApiClientAuth.class, "retry", 0);
    }

    /** Signs the demo account in as the login screen does: token from the server, stored. */
    protected void signIn() throws Exception {
        ApiAccountClient.getCache().saveCredential(api().getAccessToken(new LoginBody("password", ApiServer.DEMO_USER, ApiServer.DEMO_PASSWORD)).execute().body());
    }

    /** The app's API as the signed-in screens call it. */
    protected static ApiInterface api() {
        return ApiAccountClient.getClient().create(ApiInterface.class);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that {@code from} asked for last. */
    @SuppressWarnings("unchecked")
    protected static Activity startNext(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pumps the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    private static boolean idle(Retrofit retrofit) {
        Dispatcher dispatcher = ((OkHttpClient) retrofit.callFactory()).dispatcher();
        return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
