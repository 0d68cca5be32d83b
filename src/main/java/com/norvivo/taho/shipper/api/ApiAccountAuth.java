package com.norvivo.taho.shipper.api;

import android.support.annotation.NonNull;

import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.TahoApplication;
import com.norvivo.taho.shipper.model.Credential;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * OkHttp authenticator for user requests: on a 401 it attaches the stored token again, or
 * refreshes it first when it has expired.
 */
public class ApiAccountAuth implements Authenticator {

	public static final String AUTHORIZATION = "Authorization";
	/**
	 * Static, so the count is shared by all instances; it is reset after a successful refresh and
	 * whenever the user is logged out.
	 */
	private static int retry = 0;

	@Override
	public Request authenticate(@NonNull Route route, @NonNull Response response) throws IOException {
		// After more than three refresh attempts without success, the user is logged out and the
		// request fails.
		if (retry > 3) {
			retry = 0;
			TahoApplication.getInstance().doLogout();
			throw new IOException(TahoApplication.getContext().getString(R.string.textLoginFailed));
		}
		Credential credential = ApiAccountClient.getCache().loadCredential();
		if (credential != null) {
			// A stored token that was just sent and rejected is refreshed like an expired one.
			if (credential.isExpired() || rebuildRequest(response, credential).header(AUTHORIZATION).equals(response.request().header(AUTHORIZATION))) {
				retry++;
				retrofit2.Response<Credential> loginResponse = ApiAccountClient.refreshToken();

				if (loginResponse == null || !loginResponse.isSuccessful()) {
					retry = 0;
					TahoApplication.getInstance().doLogout();
					throw new IOException(TahoApplication.getContext().getString(R.string.textLoginFailed));
				}

				retry = 0;

				Credential refreshCredential = loginResponse.body();
				ApiAccountClient.getCache().saveCredential(refreshCredential);

				return rebuildRequest(response, refreshCredential);
			}

			// Token not expired and not yet sent: the same request is retried with the stored token.
			return rebuildRequest(response, credential);
		}
		// Null tells OkHttp to give up and pass the 401 back to the caller.
		return null;
	}

	private Request rebuildRequest(Response response, Credential credential) {
		if (credential == null)
			return response.request().newBuilder().build();

		return response.request().newBuilder()
				.header(AUTHORIZATION, credential.getTokenType() + ' ' + credential.getAccessToken()).build();
	}
}
