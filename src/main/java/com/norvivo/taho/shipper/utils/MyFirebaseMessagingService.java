/*
 * Receives Firebase push messages and token refreshes for the shipper app. onNewToken sends the
 * new token to the server's registerDevice endpoint, together with the stored device ID, the push
 * type, the device model and the OS version. It uses the account client when a user credential is
 * cached and the plain client otherwise. onMessageReceived reads the data payload and picks the
 * activity to open and the sound from type_slug. It broadcasts order requests locally to
 * MapActivity's receiver and posts one notification, with a picture downloaded from the payload's
 * icon URL when one is given.
 */
package com.norvivo.taho.shipper.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.activity.MapActivity;
import com.norvivo.taho.shipper.activity.RequestActivity;
import com.norvivo.taho.shipper.activity.WebviewActivity;
import com.norvivo.taho.shipper.api.ApiAccountClient;
import com.norvivo.taho.shipper.api.ApiClient;
import com.norvivo.taho.shipper.api.ApiInterface;
import com.norvivo.taho.shipper.body.DeviceBody;
import com.norvivo.taho.shipper.model.Credential;
import com.norvivo.taho.shipper.model.WebViewModel;
import com.norvivo.taho.shipper.respone.APIErrorResponse;
import com.norvivo.taho.shipper.respone.MessageRespone;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Fixed ID passed to every notify call, so each new notification replaces the one shown
     * before.
     */
    public static final Integer NOTIFICATIONID = 1008;

    /**
     * Called when the push token is refreshed; registers the new token with the server.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The body takes Constrant.deviceID as it is at this moment, which stays null until
        // PrefManager has saved or loaded a device ID.
        handleRegisterDevice(s);
    }

    /**
     * Called when message is received.
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());
        }

        Map<String, String> dataPayload = remoteMessage.getData();
        // Messages missing either id or body are dropped before anything is built or shown.
        if (dataPayload == null || !dataPayload.containsKey("id") || !dataPayload.containsKey("body")) {
            Log.e(TAG, "JSON không đúng định dạng!!!!");
            return;
        }
        // parseInt throws on a non-numeric value, so the payload must carry id as a decimal
        // integer string; for requests it becomes the order ID.
        int id = Integer.parseInt(dataPayload.get("id"));
        Log.e(TAG, "Message Notification Body: " + dataPayload.get("body"));
        Log.e(TAG, "Message Notification type: " + dataPayload.get("type_slug"));
        Log.e(TAG, "Message Notification id: " + dataPayload.get("id"));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Context context = getApplicationContext();
        // Default target and sound; the type_slug branches below may replace both.
        Intent intent = new Intent(context, WebviewActivity.class);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // A payload without "type_slug" is neither type and opens WebviewActivity with no extras.
        if ("request".equals(dataPayload.get("type_slug"))) {
            intent = new Intent(context, RequestActivity.class);
            intent.putExtra("order_id", id);
            // Request messages must also carry a numeric timeout, since Long.parseLong throws on a
            // missing or malformed value.
            intent.putExtra("timeout", Long.parseLong(dataPayload.get("timeout")));

            // Request notifications play the bundled order_alert sound instead of the default
            // notification tone.
            soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.order_alert);

            // Besides the notification, a local broadcast on MapActivity.mBroadcastNotification
            // carries the same id and timeout, so a registered receiver in the app hears of the
            // request at once.
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
            Intent intentBroadcaster = new Intent(MapActivity.mBroadcastNotification);
            intentBroadcaster.putExtra("notify_id", id);
            intentBroadcaster.putExtra("timeout", Long.parseLong(dataPayload.get("timeout")));
            broadcaster.sendBroadcast(intentBroadcaster);
        } else if ("news".equals(dataPayload.get("type_slug"))) {
            // The webview extra is a Gson JSON string of WebViewModel holding the localized
            // notification title, the page url and the notification_id, so the receiver must parse
            // it back from text.
            WebViewModel webViewModel = new WebViewModel(getString(R.string.textNotification), dataPayload.get("url"), dataPayload.get("notification_id"));
            intent.putExtra("webview", new Gson().toJson(webViewModel));
        }

        // Các chế độ hoạt động cho ý định
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Ý định chờ được phát đi bởi ứng dụng gọi nó
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The PendingIntent above always uses request code 0 with FLAG_UPDATE_CURRENT, so each
        // message rewrites the extras of the same PendingIntent. On Android 8 and later a channel
        // with ID 1003 must exist, or the system does not show the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1003")
                .setContentTitle(dataPayload.get("title"))
                .setContentText(dataPayload.get("body"))
                .setSound(soundUri) //This sets the sound to play
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentIntent(pendingNotificationIntent)
                .setAutoCancel(true);

        // The icon is downloaded synchronously inside this callback; any exception is only logged,
        // so the notification is still posted, without the big picture.
        if (dataPayload.get("icon") != null) {
            try {
                Bitmap bitmapfromUrl = getBitmapfromUrl(dataPayload.get("icon"));
                builder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmapfromUrl));
            } catch (Exception e) {
                Log.e("Notification icon", e.getLocalizedMessage());
            }
        }

        // Bỏ qua notificationId trong trường hợp này, chỉ với mục đích chỉ có một Thông báo
        // tại một thời điểm
        notificationManager.notify(NOTIFICATIONID, builder.build());
    }

    // Tải hình ảnh từ URL
    public Bitmap getBitmapfromUrl(String imageUrl) {
        // Opens a connection to the URL and decodes the response stream into a Bitmap. A malformed
        // URL or any I/O error returns null, and the connection is disconnected in the finally
        // block on every path.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the data is not a decodable image, so callers can get
            // null even when no exception occurs.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getOSVersion(){
        return Build.VERSION.RELEASE;
    }

    public void handleRegisterDevice(String obtainedToken) {
        // Yêu cầu trường deviceID
        DeviceBody deviceBody = new DeviceBody(Constrant.deviceID, Constrant.typePushNotification, obtainedToken,
                getDeviceName(), getOSVersion());
        // Arguments go in DeviceBody's order: device ID, push type "fcm", token, model name and OS
        // release string.
        registerDeviceToServer(deviceBody);
    }

    public void registerDeviceToServer(DeviceBody deviceBody) {
        // When a user credential is cached, the account client sends the call; otherwise the plain
        // client does, and both create the same ApiInterface.
        Credential data = ApiAccountClient.getCache().loadCredential();
        ApiInterface apiService;
        if (data != null) {
            apiService = ApiAccountClient.getClient().create(ApiInterface.class);
        } else {
            apiService = ApiClient.getClient().create(ApiInterface.class);
        }
        Call<MessageRespone> messageResponseCall = apiService.registerDevice(deviceBody);
        // enqueue runs the call in the background and delivers the callbacks later, so this method
        // returns before the server answers.
        messageResponseCall.enqueue(new Callback<MessageRespone>() {
            @Override
            public void onResponse(Call<MessageRespone> call, Response<MessageRespone> response) {
                if (response.isSuccessful()) {
                    try {
                        Log.e("Register device", "Register device id is success");
                    } catch (Exception e) {
                        Log.e("API registerDevice", e.getMessage());
                    }
                } else {
                    // e.g. server error 500: something went wrong on the server
                    APIErrorResponse apiError = ErrorUtils.parseError(response);
                    // Non-2xx responses show the server's error message as a short toast, while
                    // network failures in onFailure are only logged.
                    Toast.makeText(getApplicationContext(), apiError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<MessageRespone> call, Throwable t) {
                // xử lý lỗi
                Log.e("API registerDevice", String.valueOf(t.getLocalizedMessage()));
            }
        });
    }
}
