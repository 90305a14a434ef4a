/*
 * Stand-in for the registration calls of Google's old GCM client library. Google's push service can't
 * be had here: a registration is answered at once with a new id, delivered to the app's push service
 * as Google's would deliver it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";

    private GCMRegistrar() {
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("regId", "");
    }

    static void setRegistrationId(Context context, String regId) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
    }

    public static void register(Context context, String... senderIds) {
        deliver(context, new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .putExtra("registration_id", "APA91b" + UUID.randomUUID().toString().replace("-", "")));
    }

    /**
     * Delivers an intent of the push service to the app's GCMIntentService, whose name the library
     * derives from the package.
     */
    public static void deliver(Context context, Intent intent) {
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
