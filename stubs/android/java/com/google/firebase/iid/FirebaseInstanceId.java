// Stands in for Firebase's FirebaseInstanceId (firebase-iid), which needs the Google Play services
// app to get a token; this one makes one random token per install and keeps it in
// SharedPreferences. Like the real one it takes no Context: it uses the running Application.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs;
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            prefs = app.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            return Tasks.forException(e);
        }
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
