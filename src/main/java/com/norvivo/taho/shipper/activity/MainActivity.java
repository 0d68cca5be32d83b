/*
 * Startup screen that sends the user either to the map or to login, and on each resume checks for
 * a newer app version and registers the device for push messages. If a credential is cached,
 * onCreate goes straight to loading the profile through BaseActivity's getUserProfile. A loaded
 * profile opens MapActivity, while no credential or a failed load opens LoginAccountActivity for a
 * result. A successful login comes back through onActivityResult and takes the same profile path.
 * Device registration sends the Firebase instance token with the device model and OS release.
 */
package com.norvivo.taho.shipper.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.api.ApiAccountClient;
import com.norvivo.taho.shipper.api.ApiClient;
import com.norvivo.taho.shipper.api.ApiInterface;
import com.norvivo.taho.shipper.body.DeviceBody;
import com.norvivo.taho.shipper.helper.VersionChecker;
import com.norvivo.taho.shipper.respone.APIErrorResponse;
import com.norvivo.taho.shipper.respone.MessageRespone;
import com.norvivo.taho.shipper.utils.Constrant;
import com.norvivo.taho.shipper.utils.ErrorUtils;

import java.util.concurrent.ExecutionException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {
    /**
     * Request code for the login screen; onActivityResult acts only when it returns with this code
     * and RESULT_OK.
     */
    private int REQUEST_GET_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        addEvents();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both steps below run on every resume, so the version check and device registration
        // repeat each time this screen comes back to the front.
        showForceUpdateDialog();
        // The token arrives asynchronously; the listener is tied to this activity, so it is
        // dropped when the activity stops instead of firing later.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(MainActivity.this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        handleRegisterDevice(newToken);
                    }
                });
    }

    public void showForceUpdateDialog() {
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // VersionChecker is given the installed versionName; a true result from it is what shows
        // the update dialog.
        final String currentVersion = info.versionName;

        // The check runs on a new thread because get() below waits for VersionChecker's result,
        // and waiting on the main thread would freeze the UI.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                VersionChecker latestVersion = new VersionChecker(currentVersion, MainActivity.this);
                try {
                    if (latestVersion.execute().get()) {
                        // Dialogs must be built and shown on the main thread, hence runOnUiThread
                        // from this worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                                dialog.setTitle(getString(R.string.txtUpdateTitle));
                                dialog.setMessage(getString(R.string.txtUpdateGuide));
                                // The dialog cannot be cancelled and has only the update button,
                                // so back or an outside touch cannot dismiss it; the button opens
                                // this package's store listing through the market: scheme.
                                dialog.setCancelable(false);
                                dialog.setPositiveButton(R.string.btnUpdate,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                startActivity(new Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id=" + getPackageName())));
                                                dialog.cancel();
                                            }
                                        });
                                dialog.show();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }

    private void addEvents() {
        // loadCredential is non-null only when a login was cached, and the profile request then
        // uses it; false is passed here, against true after a fresh login.
        if (ApiAccountClient.getCache().loadCredential() != null) {
            getUserProfile(new OnProfileListener() {
                @Override
                public void onProfileLoaded() {
                    Toast.makeText(MainActivity.this, getString(R.string.textLoginSuccess, Constrant.currentUser.getName()), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MainActivity.this, MapActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onProfileFail(String message) {
                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                    // If the profile fails to load despite a cached credential, the user falls
                    // back to the login screen.
                    redirectLogin();
                }
            }, false);
        } else {
            redirectLogin();
        }
    }

    public void redirectLogin() {
        Intent intentGetLogin = new Intent(MainActivity.this, LoginAccountActivity.class);
        startActivityForResult(intentGetLogin, REQUEST_GET_LOGIN);
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Combines the device id and push type kept in Constrant with the token, the device model and
     * the OS release.
     */
    public void handleRegisterDevice(String deviceToken) {
        DeviceBody deviceBody = new DeviceBody(Constrant.deviceID, Constrant.typePushNotification, deviceToken, getDeviceName(), getOSVersion());
        registerDeviceToServer(deviceBody);
    }

    public void registerDeviceToServer(DeviceBody deviceBody) {
        Call<MessageRespone> call;
        // With a cached credential the request goes through ApiAccountClient, otherwise through
        // ApiClient; the body and endpoint are the same either way.
        if (ApiAccountClient.getCache().loadCredential() != null) {
            ApiInterface apiInterface = ApiAccountClient.getClient().create(ApiInterface.class);
            call = apiInterface.registerDevice(deviceBody);
        } else {
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            call = apiInterface.registerDevice(deviceBody);
        }
        call.enqueue(new Callback<MessageRespone>() {
            @Override
            public void onResponse(Call<MessageRespone> call, Response<MessageRespone> response) {
                if (response.isSuccessful()) {
                    try {
                        Log.e("Register device", "Register device id is success");
                    } catch (Exception e) {
                        Log.e("API registerDevice", e.getMessage());
                    }
                } else {
                    // A non-2xx response has its error body parsed by ErrorUtils and shown as a
                    // toast; network failures below are only logged.
                    APIErrorResponse errorResponse = ErrorUtils.parseError(response);
                    Toast.makeText(getApplicationContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
            @Override
            public void onFailure(Call<MessageRespone> call, Throwable t) {
                Log.e("API registerDevice", String.valueOf(t.getLocalizedMessage()));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the login screen continues; a cancelled login leaves this
        // screen as it is.
        if (requestCode == REQUEST_GET_LOGIN && resultCode == RESULT_OK) {
            getUserProfile(new OnProfileListener() {
                @Override
                public void onProfileLoaded() {
                    Toast.makeText(MainActivity.this, getString(R.string.textLoginSuccess, Constrant.currentUser.getName()), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MainActivity.this, MapActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onProfileFail(String message) {
                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                    // If the profile still fails to load after login, the user is sent back to the
                    // login screen.
                    redirectLogin();
                }
            }, true);
        }
    }
}
