package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's message entry (the engine is not rebuilt): each message that the
 * Android side sends to a Unity object is logged and kept in order, so a run shows what Unity got.
 */
public class UnityPlayer {
    /** Every message sent so far, as {gameObject, method, message}. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[] { gameObject, method, message });
        }
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
