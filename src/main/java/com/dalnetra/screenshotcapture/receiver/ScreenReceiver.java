package com.dalnetra.screenshotcapture.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by MyService for screen on and off. It only logs.
 */
public class ScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            Log.d("ScreenReceiver", "screen off");
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            Log.d("ScreenReceiver", "screen on");
        }
    }
}
