package com.norvivo.taho.shipper.api;

import com.norvivo.taho.shipper.TahoApplication;
import com.norvivo.taho.shipper.body.ClientTokenBody;
import com.norvivo.taho.shipper.model.Credential;
import com.norvivo.taho.shipper.utils.Constrant;
import com.norvivo.taho.shipper.utils.PrefManager;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared Retrofit for calls made with the client credential (no signed-in user); ApiClientAuth
 * logs the client in on a 401.
 */
public class ApiClient {

	private static Retrofit retrofit = null;
	private static PrefManager cache;

	public static Retrofit getClient() {
		if (retrofit == null)
			retrofit = build(new ApiClientAuth());
		return retrofit;
	}

	public static PrefManager getCache() {
		if (cache == null)
			cache = new PrefManager(TahoApplication.getContext());
		return cache;
	}

	/**
	 * Blocking client-credentials login, sent without ApiClientAuth so that a 401 here is returned
	 * instead of recursing into the authenticator.
	 */
	public static retrofit2.Response<Credential> clientLogin() throws IOException {
		return build(Authenticator.NONE)
				.create(ApiInterface.class)
				.getClientToken(new ClientTokenBody())
				.execute();
	}

	private static Retrofit build(Authenticator authenticator) {
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);

		OkHttpClient client = new OkHttpClient.Builder()
				.addNetworkInterceptor(ApiAccountClient.clientInterceptor)
				.authenticator(authenticator)
				.addInterceptor(loggingInterceptor)
				.build();

		return new Retrofit.Builder()
				.baseUrl(Constrant.BASE_URL)
				.addConverterFactory(GsonConverterFactory.create())
				.client(client)
				.build();
	}
}
