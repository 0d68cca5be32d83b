/*
 * Answers HTTP 401 responses for the client token kept in ApiClient's cache. It logs in again with
 * ApiClient.clientLogin when no token is stored, when the stored token is expired, or when it is
 * the very token the rejected request carried. After such a login it saves the new credential and
 * retries the request with it; otherwise it retries with the stored token. A failed login logs the
 * user out when online, or opens NoConnectionActivity when offline, and then throws.
 */
package com.norvivo.taho.shipper.api;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.TahoApplication;
import com.norvivo.taho.shipper.activity.NoConnectionActivity;
import com.norvivo.taho.shipper.model.Credential;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class ApiClientAuth implements Authenticator {
	public static final String AUTHORIZATION = "Authorization";
	/**
	 * Static and shared by all instances; a successful login resets it to zero, and so does giving
	 * up, so that a later 401 tries to log in again.
	 */
	private static int retry = 0;

	@Override
	public Request authenticate(@NonNull Route route, @NonNull Response response) throws IOException {

		// retry rises by one before each login and is reset only by success or here. After four
		// failed logins (retry 1, 2, 3, 4), the next 401 clears the client credential and gives
		// up.
		if (retry > 3) {
			retry = 0;
			ApiClient.getCache().clearClientCredential();
			throw new IOException(TahoApplication.getContext().getString(R.string.textLoginClientFailed));
		}

		Credential credential = ApiClient.getCache().loadClientCredential();
		if (credential != null) {
			// A stored token that was just sent and rejected is replaced like an expired one.
			if (credential.isExpired() || rebuildRequest(response, credential).header(AUTHORIZATION).equals(response.request().header(AUTHORIZATION))) {

				retry++;

				retrofit2.Response<Credential> loginResponse = ApiClient.clientLogin();

				if (loginResponse == null || !loginResponse.isSuccessful()) {
					if (TahoApplication.isInternetConnected()) {
						TahoApplication.getInstance().doLogout();
					} else {
						// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
						// the application context, outside any activity.
						Intent intent = new Intent(TahoApplication.getContext(), NoConnectionActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						TahoApplication.getContext().startActivity(intent);
					}
					throw new IOException(TahoApplication.getContext().getString(R.string.textLoginClientFailed));
				}

				if (loginResponse.isSuccessful()) {
					retry = 0;

					Credential refreshCredential = loginResponse.body();
					ApiClient.getCache().saveClientCredential(refreshCredential);
					return rebuildRequest(response, refreshCredential);
				}
				return null;
			}
			// The stored token differs from the one sent, as when another call has already saved a
			// fresh one, so the request is retried with it without logging in.
			return rebuildRequest(response, credential);
		}

		// No client token is stored yet, so a login follows the same path as for an expired token.
		retry++;
		retrofit2.Response<Credential> loginResponse = ApiClient.clientLogin();

		if (loginResponse == null || !loginResponse.isSuccessful()) {
			if (TahoApplication.isInternetConnected()) {
				TahoApplication.getInstance().doLogout();
			} else {
				Intent intent = new Intent(TahoApplication.getContext(), NoConnectionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				TahoApplication.getContext().startActivity(intent);
			}
			throw new IOException(TahoApplication.getContext().getString(R.string.textLoginClientFailed));
		}

		if (loginResponse.isSuccessful()) {
			retry = 0;

			Credential refreshCredential = loginResponse.body();
			ApiClient.getCache().saveClientCredential(refreshCredential);
			return rebuildRequest(response, refreshCredential);
		}
		return null;
	}

	private Request rebuildRequest(Response response, Credential credential) {
		if (credential == null)
			return response.request().newBuilder().build();

		// header replaces any Authorization value the request had; token type Bearer and access
		// token abc give "Bearer abc".
		return response.request().newBuilder()
				.header(AUTHORIZATION, credential.getTokenType() + ' ' + credential.getAccessToken()).build();
	}
}
