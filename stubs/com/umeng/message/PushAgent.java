package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the old Umeng push agent (not served, and push is a remote service): enabling push
 * registers the device once, giving it an id that is kept on the device, and tells the callback.
 */
public class PushAgent {
    static final String PREFS = "umeng_push_standin";
    private final Context context;
    private String channel;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void onAppStart() {
    }

    public void enable() {
        register();
    }

    public void enable(IUmengRegisterCallback callback) {
        String id = register();
        if (callback != null) {
            callback.onRegistered(id);
        }
    }

    public void setMessageChannel(String channel) {
        this.channel = channel;
    }

    private String register() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", id).commit();
        }
        return id;
    }
}
