/*
 * Process-wide application object: on start it configures Fresco image loading and a StrictMode VM
 * policy, publishes itself and its application context through static fields, and makes sure a
 * device id is cached. Activities call doLogout, which needs a network connection. It clears the
 * stored account credential, sends the user to the login screen, then asks the server to
 * unregister the device id and clears the client credential whatever the reply. The statics are
 * set only in onCreate, so getContext, getInstance and isInternetConnected return null or throw if
 * used before it runs.
 */
package com.norvivo.taho.shipper;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.norvivo.taho.shipper.activity.LoginAccountActivity;
import com.norvivo.taho.shipper.activity.NoConnectionActivity;
import com.norvivo.taho.shipper.api.ApiAccountClient;
import com.norvivo.taho.shipper.api.ApiClient;
import com.norvivo.taho.shipper.api.ApiInterface;
import com.norvivo.taho.shipper.body.UnregisterDeviceBody;
import com.norvivo.taho.shipper.respone.MessageRespone;
import com.norvivo.taho.shipper.utils.Constrant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TahoApplication extends Application {

    private static TahoApplication instance;

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco library for download, caching and display image, video ...
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setProgressiveJpegConfig(new SimpleProgressiveJpegConfig()).setResizeAndRotateEnabledForNetwork(true).setDownsampleEnabled(true).build());
        // A VM policy builder with no detect calls yields a policy that enables no VM checks, and
        // it replaces any policy set earlier in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Static context
        context = getApplicationContext();
        // Static instance
        instance = this;

        // load DeviceID
        if (Constrant.deviceID == null) {
            Constrant.deviceID = ApiAccountClient.getCache().loadDevice();
            if (Constrant.deviceID == null) {
                String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                ApiAccountClient.getCache().saveDevice(deviceId);
            }
        }
        // Channel "1003" carries MyFirebaseMessagingService's notifications on Android 8+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("1003",
                    getString(R.string.textNotification), NotificationManager.IMPORTANCE_HIGH));
        }
    }


    public void doLogout() {
        if (TahoApplication.isInternetConnected()) {
            // The credential is cleared before the login screen opens, so that screen starts
            // signed out; the unregister call that follows goes through ApiClient, not the account
            // client.
            ApiAccountClient.getCache().clearCredential();
            Intent intent = new Intent(getContext(), LoginAccountActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            removeDeviceToServer(new UnregisterDeviceBody(Constrant.deviceID));
        } else {
            // When offline nothing is cleared; the user only sees the no-connection screen.
            Intent i = new Intent(this, NoConnectionActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    public void removeDeviceToServer(UnregisterDeviceBody body) {
        ApiInterface mApiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<MessageRespone> call = mApiInterface.unregisterDevice(body);
        call.enqueue(new Callback<MessageRespone>() {
            @Override
            public void onResponse(Call<MessageRespone> call, Response<MessageRespone> response) {
                if (response.isSuccessful()) {
                    Intent intent = new Intent(context, LoginAccountActivity.class);
                    // doLogout has already opened the login screen: CLEAR_TOP with SINGLE_TOP
                    // hands the intent to that one instead of stacking a second.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    try {
                        // A null body throws here and falls into the catch, which only logs; the
                        // login screen has already been opened by then.
                        if (response.body().getStatus() == 1) {
                            Log.e("Register device", "Remove device is success");
                        } else {
                            Log.e("Register device", "Remove device is failed");
                        }
                    } catch (Exception ex) {
                        Log.e("API removeDevice", getString(R.string.textFailedOnRespone));
                    }
                }
                // Runs for every HTTP reply, successful or not, so the client credential is gone
                // once the server has answered; onFailure does the same for transport errors.
                ApiClient.getCache().clearClientCredential();
            }

            @Override
            public void onFailure(Call<MessageRespone> call, Throwable t) {
                Log.e("API removeDevice", String.valueOf(t.getLocalizedMessage()));
                ApiClient.getCache().clearClientCredential();
            }
        });
    }

    /**
     * Return static object of APP
     *
     * @return Context
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Return static application instance
     *
     * @return TahoApplication
     */
    public static TahoApplication getInstance() {
        return instance;
    }

    /**
     * @return true when a network is connected or connecting
     */
    public static boolean isInternetConnected() {
        // Reads instance, so this throws NullPointerException if called before onCreate has run; a
        // network that is still connecting counts as connected.
        ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isConnectedOrConnecting());
    }
}
