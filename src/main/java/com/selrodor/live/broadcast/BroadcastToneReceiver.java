package com.selrodor.live.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Hears tones sent as local broadcasts (by the Bluetooth side) instead of as sound: an intent with
 * ACTION_TONE carrying the tone in EXTRA_MESSAGE.
 */
public abstract class BroadcastToneReceiver extends BroadcastReceiver {
    public static final String ACTION_TONE = "com.selrodor.live.broadcast.ACTION_TONE";
    public static final String EXTRA_MESSAGE = "message";

    protected abstract void onTone(String message);

    @Override
    public void onReceive(Context context, Intent intent) {
        onTone(intent.getStringExtra(EXTRA_MESSAGE));
    }

    public void register(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_TONE));
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
