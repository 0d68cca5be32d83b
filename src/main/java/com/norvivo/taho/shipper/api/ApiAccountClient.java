/*
 * Builds one shared Retrofit instance for account calls on first use. Its OkHttp client adds an
 * Accept header, logs full bodies, answers 401 responses through ApiAccountAuth and runs at most
 * one request at a time. It also holds the lazily created PrefManager that stores credentials.
 * refreshToken exchanges the stored refresh token for new credentials.
 */
package com.norvivo.taho.shipper.api;

import com.norvivo.taho.shipper.TahoApplication;
import com.norvivo.taho.shipper.body.TokenBody;
import com.norvivo.taho.shipper.model.Credential;
import com.norvivo.taho.shipper.utils.Constrant;
import com.norvivo.taho.shipper.utils.PrefManager;

import java.io.IOException;

import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiAccountClient {

	private static Retrofit retrofit = null;
	private static PrefManager cache;

	static Interceptor clientInterceptor = new Interceptor() {
		@Override
		public Response intercept(Chain chain) throws IOException {
			Request original = chain.request();

			HttpUrl originalHttpUrl = original.url();

			// The URL is rebuilt without changes; addHeader appends Accept rather than replacing
			// an existing value.
			HttpUrl url = originalHttpUrl.newBuilder().build();
			Request.Builder requestBuilder = original.newBuilder()
					.addHeader("Accept", Constrant.accept)
					.url(url);
			Request request = requestBuilder.build();
			return chain.proceed(request);
		}
	};

	public static Retrofit getClient() {

		if (retrofit == null) {
			Dispatcher dispatcher = new Dispatcher();
			// With a limit of one, asynchronous calls made through this client run one after
			// another instead of in parallel.
			dispatcher.setMaxRequests(1);
			ApiAccountAuth authenticator = new ApiAccountAuth();

			HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);

			OkHttpClient client = new OkHttpClient.Builder()
					.addNetworkInterceptor(clientInterceptor)
					.authenticator(authenticator)
					.addInterceptor(loggingInterceptor)
					.dispatcher(dispatcher)
					.build();

			retrofit = new Retrofit.Builder()
					.baseUrl(Constrant.BASE_URL)
					.addConverterFactory(GsonConverterFactory.create())
					.client(client)
					.build();
		}
		return retrofit;
	}

	public static PrefManager getCache() {
		if (cache == null)
			cache = new PrefManager(TahoApplication.getContext());
		return cache;
	}

	/**
	 * Returns null without any network call when no credential or no refresh token is stored.
	 * Otherwise the request runs synchronously through ApiClient rather than this client, so the
	 * method must be called off the main thread.
	 */
	public static retrofit2.Response<Credential> refreshToken() throws IOException {
		Credential currentCredential = getCache().loadCredential();
		if (currentCredential == null || currentCredential.getRefreshToken() == null)
			return null;
		return ApiClient.getClient()
				.create(ApiInterface.class)
				.getRefreshToken(new TokenBody("refresh_token", currentCredential.getRefreshToken()))
				.execute();
	}
}
