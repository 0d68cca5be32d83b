/*
 * Tests of token upkeep in the API clients against Host's test server. User calls go through
 * ApiAccountClient's stored credential, whose expiry the test sets with setExpiresIn before
 * signIn; server.reset() is used where the stored refresh token must then be refused. Client calls
 * go through ApiClient's client credential, which the test also overwrites directly to force a
 * rejected or empty token. error() runs a call and returns the message of the IOException through
 * which the clients report failed refreshes and logins.
 */
package com.norvivo.taho.shipper;

import com.google.gson.Gson;
import com.norvivo.taho.shipper.activity.LoginAccountActivity;
import com.norvivo.taho.shipper.activity.MainActivity;
import com.norvivo.taho.shipper.activity.MapActivity;
import com.norvivo.taho.shipper.api.ApiAccountClient;
import com.norvivo.taho.shipper.api.ApiClient;
import com.norvivo.taho.shipper.api.ApiInterface;
import com.norvivo.taho.shipper.body.ForgotPasswordBody;
import com.norvivo.taho.shipper.model.Credential;
import com.norvivo.taho.shipper.stub.ApiServer;
import com.norvivo.taho.shipper.utils.Constrant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;

import retrofit2.Call;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TokenUpkeepTest extends Host {

    /** An expired stored token is refreshed on the 401 and the app goes on to the map. */
    @Test
    public void expiredTokenIsRefreshed() throws Exception {
        // The token signIn stores is already expired; the lifetime goes back to 3600 so the
        // refreshed token is valid.
        server.setExpiresIn(0);
        signIn();
        server.setExpiresIn(3600);
        String old = ApiAccountClient.getCache().loadCredential().getAccessToken();
        MainActivity main = start(MainActivity.class, null);
        // MainActivity routes only after its calls, including the refresh, have finished.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(MapActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Credential now = ApiAccountClient.getCache().loadCredential();
        assertNotEquals(old, now.getAccessToken());
        assertFalse(now.isExpired());
    }

    /** A refused refresh signs out: call failed, credential cleared, login screen, device unregistered. */
    @Test
    public void refusedRefreshSignsOut() throws Exception {
        server.setExpiresIn(0);
        signIn();
        // The server forgets the session here, so the next refresh is refused.
        server.reset();
        // The refused refresh surfaces as an IOException whose message is textLoginFailed.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.textLoginFailed), error(api().getProfile()));
        assertNull(ApiAccountClient.getCache().loadCredential());
        assertEquals(LoginAccountActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        waitUntil(() -> server.requests().contains("POST device/unregister 200"));
    }

    /** A token rejected before it expires is refreshed; after four refused refreshes the next session still refreshes. */
    @Test
    public void rejectedTokenAndLaterSession() throws Exception {
        signIn();
        String refresh = ApiAccountClient.getCache().loadCredential().getRefreshToken();
        // Keeps the real refresh token but swaps in an access token the server rejects, with a
        // one-hour lifetime, so the client sends it as valid and only the 401 makes it refresh.
        ApiAccountClient.getCache().saveCredential(new Gson().fromJson("{\"token_type\":\"Bearer\",\"access_token\":\"revoked\",\"expires_in\":3600,\"refresh_token\":\"" + refresh + "\"}", Credential.class));
        assertTrue(api().getProfile().execute().isSuccessful());
        assertNotEquals("revoked", ApiAccountClient.getCache().loadCredential().getAccessToken());
        // Four sessions in a row end with a refused refresh.
        for (int i = 0; i < 4; i++) {
            server.setExpiresIn(0);
            signIn();
            server.reset();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.textLoginFailed), error(api().getProfile()));
        }
        server.setExpiresIn(0);
        signIn();
        server.setExpiresIn(3600);
        // A failure count left over from the earlier sessions must not stop this session's
        // refresh.
        assertTrue(api().getProfile().execute().isSuccessful());
    }

    /** Client calls log in once and reuse the token, and log in again when it is rejected; past three failed logins the client credential is dropped, and the next call logs in again. */
    @Test
    public void clientCredentials() throws Exception {
        // Built from ApiClient, so forgotPassword is sent with client credentials, not as a user.
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        ForgotPasswordBody body = new ForgotPasswordBody(ApiServer.DEMO_USER);
        assertTrue(api.forgotPassword(body).execute().isSuccessful());
        assertTrue(api.forgotPassword(body).execute().isSuccessful());
        // Two calls but one token request: the client token is reused.
        assertEquals(1, Collections.frequency(server.requests(), "POST oauth/token 200"));
        // A rejected client token must trigger exactly one more token request.
        ApiClient.getCache().saveClientCredential(new Gson().fromJson("{\"token_type\":\"Bearer\",\"access_token\":\"rejected\",\"expires_in\":3600}", Credential.class));
        assertTrue(api.forgotPassword(body).execute().isSuccessful());
        assertEquals(2, Collections.frequency(server.requests(), "POST oauth/token 200"));
        // A stored client credential with no access token, so the next call must log in.
        ApiClient.getCache().saveClientCredential(new Gson().fromJson("{\"token_type\":\"Bearer\"}", Credential.class));
        // Nothing listens on port 1, so every login from now on fails.
        Constrant.BASE_URL = "http://127.0.0.1:1/";
        for (int i = 0; i < 4; i++)
            error(api.forgotPassword(body));
        // After four failed calls the fifth reports textLoginClientFailed and the client
        // credential is gone.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.textLoginClientFailed), error(api.forgotPassword(body)));
        assertNull(ApiClient.getCache().loadClientCredential());
        Constrant.BASE_URL = server.baseUrl();
        // With the server back, the next call logs in afresh and succeeds.
        assertTrue(api.forgotPassword(body).execute().isSuccessful());
    }

    private static String error(Call<?> call) {
        try {
            // Any response, including an HTTP error, returns null; only an IOException yields a
            // message.
            call.execute();
            return null;
        } catch (IOException e) {
            return e.getMessage();
        }
    }
}
