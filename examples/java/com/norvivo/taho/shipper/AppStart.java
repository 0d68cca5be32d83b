/*
 * Runs the app's startup path inside one Robolectric test and prints it as text. Server addresses
 * are set first, then MainActivity is built. The login screen it starts is filled in and clicked,
 * and its result is handed back by hand so that MainActivity opens its next screen. show builds
 * each screen from its intent and prints the screen's visible text through print; pump is the only
 * way time passes.
 */
package com.norvivo.taho.shipper;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivo.taho.shipper.activity.MainActivity;
import com.norvivo.taho.shipper.stub.ApiServer;
import com.norvivo.taho.shipper.utils.Constrant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: the API stand-in server on 127.0.0.1, then TahoApplication and
 * the launcher MainActivity in Robolectric. The demo account signs in on the login screen and the
 * home screen opens; each screen's text is printed. Run: mvn -q -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.shared();
        // Set before anything builds Retrofit: ApiClient builds its client from BASE_URL once and
        // keeps it, so a later change would not reach it.
        Constrant.BASE_URL = server.baseUrl();
        // VersionChecker appends the package name to this prefix, so the version check also goes
        // to the local server.
        Constrant.STORE_URL = server.baseUrl() + "store/details?id=";

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taken off the queue here and passed back unchanged to receiveResult, so the result
        // matches the request.
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        Activity login = show(loginIntent);
        ((EditText) login.findViewById(R.id.edtAccountName)).setText(ApiServer.DEMO_USER);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(ApiServer.DEMO_PASSWORD);
        login.findViewById(R.id.btnLoginAccount).performClick();
        while (!login.isFinishing()) pump();
        // Robolectric does not pass a finished activity's result back on its own; this delivers
        // RESULT_OK to MainActivity.
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        while (shadowOf(main).peekNextStartedActivity() == null) pump();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        show(shadowOf(main).getNextStartedActivity());
    }

    /** Starts the activity that the intent names, and prints what it shows. */
    private static Activity show(Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        // Fifty rounds, at least 500 ms of sleep, give async loads time to fill the screen before
        // it is printed.
        for (int i = 0; i < 50; i++) pump();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // An intent without a component would throw a NullPointerException here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, so blank inputs still show what they are
            // for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }

    private static void pump() throws InterruptedException {
        // Runs the main-looper tasks that are due; the sleep lets background threads post their
        // replies.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
