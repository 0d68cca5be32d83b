/*
 * Drives the account screens in Robolectric against the local API server: app start, login,
 * forgotten and reset passwords, password change and the offline screen. Each test types into
 * fields and clicks, then waits for a toast, a finished screen or a started activity. start,
 * signIn, waitUntil and server come from Host. A changed password is proven by asking the server
 * for a token with it.
 */
package com.norvivo.taho.shipper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.norvivo.taho.shipper.activity.ChangePasswordActivity;
import com.norvivo.taho.shipper.activity.ForgetPasswordActivity;
import com.norvivo.taho.shipper.activity.LoginAccountActivity;
import com.norvivo.taho.shipper.activity.MainActivity;
import com.norvivo.taho.shipper.activity.MapActivity;
import com.norvivo.taho.shipper.activity.NoConnectionActivity;
import com.norvivo.taho.shipper.activity.ResetPasswordActivity;
import com.norvivo.taho.shipper.api.ApiAccountClient;
import com.norvivo.taho.shipper.api.ApiClient;
import com.norvivo.taho.shipper.api.ApiInterface;
import com.norvivo.taho.shipper.body.ForgotPasswordBody;
import com.norvivo.taho.shipper.body.LoginBody;
import com.norvivo.taho.shipper.utils.Constrant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.norvivo.taho.shipper.stub.ApiServer.DEMO_PASSWORD;
import static com.norvivo.taho.shipper.stub.ApiServer.DEMO_USER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends Host {

    /** No credential: login for a result, then the map; with one: straight to the map. */
    @Test
    public void appStart() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // started pops the intent, so the same object can be handed back as the login's result.
        Intent login = started(main, LoginAccountActivity.class);
        signIn();
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        opensMap(main);
        // Cleared so the second start cannot rely on a user kept in memory from the first; only
        // the stored credential is left.
        Constrant.currentUser = null;
        opensMap(start(MainActivity.class, null));
    }

    private void opensMap(MainActivity main) throws Exception {
        // The next screen is started after startup work returns, so the test waits instead of
        // reading at once.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        started(main, MapActivity.class);
        // The toast holds the shop name the server returns for the demo account.
        assertEquals(main.getString(R.string.textLoginSuccess, "Cửa hàng Hoa Mai"), ShadowToast.getTextOfLatestToast());
    }

    /** Username kept, back twice leaves, wrong password: server's message; right one: credential stored. */
    @Test
    public void login() throws Exception {
        // The username typed into this instance and kept through its pause must show in the
        // separate second instance.
        ActivityController<LoginAccountActivity> first = Robolectric.buildActivity(LoginAccountActivity.class).setup();
        type(first.get(), R.id.edtAccountName, DEMO_USER);
        first.pause();
        LoginAccountActivity login = start(LoginAccountActivity.class, null);
        assertEquals(DEMO_USER, ((EditText) login.findViewById(R.id.edtAccountName)).getText().toString());
        backTwiceLeaves(login);
        type(login, R.id.edtPassword, "wrong");
        click(login, R.id.btnLoginAccount);
        // The server's own error text must reach the toast, and a failed login must leave no
        // credential in the cache.
        waitUntil(() -> ShadowToast.showedToast("Tên đăng nhập hoặc mật khẩu không đúng"));
        assertNull(ApiAccountClient.getCache().loadCredential());
        type(login, R.id.edtPassword, DEMO_PASSWORD);
        click(login, R.id.btnLoginAccount);
        waitUntil(login::isFinishing);
        // RESULT_OK is what appStart hands to MainActivity so it goes on to the map.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNotNull(ApiAccountClient.getCache().loadCredential());
    }

    /** Button needs a non-blank phone; unknown phone: server's message; known: reset screen with it. */
    @Test
    public void forgotPassword() throws Exception {
        ForgetPasswordActivity forgot = start(ForgetPasswordActivity.class, null);
        View button = forgot.findViewById(R.id.btnGetNewPassword);
        assertFalse(button.isEnabled());
        type(forgot, R.id.txtPhoneForgot, "  ");
        // Only spaces still leave the button disabled, so blank input counts as empty.
        assertFalse(button.isEnabled());
        type(forgot, R.id.txtPhoneForgot, "0999999999");
        // A well-formed but unregistered number gets the server's error text as a toast.
        button.performClick();
        waitUntil(() -> ShadowToast.showedToast("Số điện thoại chưa được đăng ký"));
        type(forgot, R.id.txtPhoneForgot, DEMO_USER);
        // A registered phone enables the button for the second try.
        assertTrue(button.isEnabled());
        button.performClick();
        waitUntil(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        assertEquals(DEMO_USER, started(forgot, ResetPasswordActivity.class).getStringExtra("phone"));
        assertNotNull(server.lastOtp(DEMO_USER));
    }

    /** Focus walks the OTP boxes; wrong OTP: server's message; right one: new password, login screen. */
    @Test
    public void resetPassword() throws Exception {
        // Asks for an OTP through the client-credential API directly, without the forgot screen,
        // then reads it back from the server.
        ApiClient.getClient().create(ApiInterface.class).forgotPassword(new ForgotPasswordBody(DEMO_USER)).execute();
        String otp = server.lastOtp(DEMO_USER);
        ResetPasswordActivity reset = start(ResetPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class).putExtra("phone", DEMO_USER));
        type(reset, R.id.txtPassword, "newpass");
        type(reset, R.id.txtPasswordConfirm, "newpass");
        // A wrong code that keeps four digits: the real one plus one, wrapped mod 10000, so 0123
        // gives 0124 and 9999 gives 0000.
        typeOtp(reset, String.format("%04d", (Integer.parseInt(otp) + 1) % 10000));
        click(reset, R.id.btnChangePassword);
        waitUntil(() -> ShadowToast.showedToast("Mã OTP không đúng"));
        typeOtp(reset, otp);
        click(reset, R.id.btnChangePassword);
        waitUntil(() -> shadowOf(reset).peekNextStartedActivity() != null);
        started(reset, LoginAccountActivity.class);
        assertTrue(canSignIn("newpass"));
    }

    /**
     * Each digit typed must move focus to the next box; after the fourth, focus must land on the
     * password field, the fifth id. otp needs at least four characters.
     */
    private static void typeOtp(Activity activity, String otp) {
        int[] boxes = {R.id.et_1, R.id.et_2, R.id.et_3, R.id.et_4, R.id.txtPassword};
        for (int i = 0; i < 4; i++) {
            type(activity, boxes[i], otp.substring(i, i + 1));
            assertTrue(activity.findViewById(boxes[i + 1]).isFocused());
        }
    }

    /** Wrong old password: server's message; right one: changed, toast, closed. */
    @Test
    public void changePassword() throws Exception {
        signIn();
        ChangePasswordActivity change = start(ChangePasswordActivity.class, null);
        // The save button gets its listener later than onCreate, and a click before that does
        // nothing.
        waitUntil(() -> change.findViewById(R.id.btnSave).hasOnClickListeners());
        type(change, R.id.editOldPassword, "wrong");
        type(change, R.id.editNewPassword, "newpass");
        type(change, R.id.editNewPasswordConfirm, "newpass");
        click(change, R.id.btnSave);
        waitUntil(() -> ShadowToast.showedToast("Mật khẩu cũ không đúng"));
        // A rejected change leaves the screen open for another try.
        assertFalse(change.isFinishing());
        type(change, R.id.editOldPassword, DEMO_PASSWORD);
        click(change, R.id.btnSave);
        waitUntil(change::isFinishing);
        // Read after the screen finishes, the success toast must be the latest one.
        assertEquals("Đổi mật khẩu thành công", ShadowToast.getTextOfLatestToast());
        assertTrue(canSignIn("newpass"));
    }

    /** Stays while offline, back twice leaves, closes on resume once online. */
    @Test
    public void noConnection() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later; a null active network means offline to the
        // screen.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<NoConnectionActivity> controller = Robolectric.buildActivity(NoConnectionActivity.class).setup();
        backTwiceLeaves(controller.get());
        // Resuming runs the connectivity check again; while offline the screen stays.
        controller.pause().resume();
        assertFalse(controller.get().isFinishing());
        shadowOf(cm).setActiveNetworkInfo(online);
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }

    /**
     * The first back press only shows the press-to-exit toast and keeps the task in front; the
     * second moves the task to the back.
     */
    private static void backTwiceLeaves(Activity activity) {
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.textPressToExit), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    /**
     * Pops the next started intent and checks its component class; with no intent the check fails
     * with a NullPointerException rather than an assertion.
     */
    private static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Asks for a password-grant token for the demo user without going through any screen; true
     * only for a 2xx reply.
     */
    private static boolean canSignIn(String password) throws Exception {
        return ApiAccountClient.getClient().create(ApiInterface.class)
                .getAccessToken(new LoginBody("password", DEMO_USER, password)).execute().isSuccessful();
    }
}
