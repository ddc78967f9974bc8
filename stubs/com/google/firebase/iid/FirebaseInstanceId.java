// Stand-in for Firebase instance ids: no Firebase service is reachable here, so no token is ever
// issued; the instance id itself is made and kept on the device, as the real one does.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private SharedPreferences prefs;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The id store of the default FirebaseApp's context, with the id made on first use. */
    private synchronized SharedPreferences prefs() {
        if (prefs == null) {
            Context context = FirebaseApp.getInstance().getApplicationContext();
            prefs = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
            if (!prefs.contains("id")) {
                prefs.edit().putString("id", UUID.randomUUID().toString())
                        .putLong("created", System.currentTimeMillis()).apply();
            }
        }
        return prefs;
    }

    public String getId() {
        return prefs().getString("id", null);
    }

    public long getCreationTime() {
        return prefs().getLong("created", 0);
    }

    /** The messaging token: none, since no Firebase service can issue one here. */
    public String getToken() {
        return null;
    }

    public Task<Void> getInstanceId() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
