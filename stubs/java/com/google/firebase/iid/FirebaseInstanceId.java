// Stand-in for Firebase Instance ID (com.google.firebase.iid), written for this project from its callers:
// a random per-install token, kept in the app's SharedPreferences and handed out through a Task.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(token()));
    }

    private synchronized String token() {
        SharedPreferences prefs = currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = newToken();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The running application, found the way the platform keeps it (no Context is passed to getInstance()). */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
