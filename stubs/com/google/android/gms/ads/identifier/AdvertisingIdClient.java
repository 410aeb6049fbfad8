/*
 * Stand-in for Google Play services' advertising-ID client (play-services-ads-identifier), which
 * needs the Play services app. The device's advertising ID is a random UUID kept in the app's
 * private preferences until reset, as the Play services provider keeps one per device.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    private static final String PREFS = "com.google.android.gms.ads.identifier";
    private static final String KEY_ID = "adid";

    private final Context context;
    private boolean started;

    public AdvertisingIdClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Connects to the provider; here the provider is the preference file. */
    public void start() throws IOException {
        started = true;
    }

    /** The device's advertising ID, created on first request. */
    public Info getInfo() throws IOException {
        if (!started) {
            throw new IllegalStateException("AdvertisingIdClient not started");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return new Info(id);
    }

    public void finish() {
        started = false;
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
