package com.umeng.message;

import android.content.Context;

/** Stand-in for the old Umeng push registrar (not served): the id PushAgent gave this device. */
public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return context.getApplicationContext().getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE)
                .getString("registration_id", "");
    }
}
