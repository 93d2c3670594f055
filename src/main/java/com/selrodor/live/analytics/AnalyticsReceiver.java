/*
 * Base receiver for the broadcasts sent by Analytics. Its onReceive is final and turns each intent
 * back into a call to onEvent or onError, which subclasses implement. Intents without an action
 * are ignored, and unknown actions fall through the switch unhandled.
 */
package com.selrodor.live.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Set;

public abstract class AnalyticsReceiver extends BroadcastReceiver {
    protected abstract void onEvent(String name, Bundle params);
    protected abstract void onError(String message, Throwable throwable);

@Override
public final void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();

    if(action == null)
        return;

    final Bundle extras = intent.getExtras();

    switch (action) {
    case "com.selrodor.live.analytics.TRACK_EVENT": {
        String name = intent.getStringExtra("cue:analytics:name");
        // Copies the extras so that removing the name key leaves only the event params for
        // onEvent.
        Bundle params = new Bundle(extras);
        params.remove("cue:analytics:name");
        onEvent(name, params);
    }
    break;
    case "com.selrodor.live.analytics.TRACK_ERROR": {
        String message = intent.getStringExtra("cue:error:message");
        // Null when trackError was called without a throwable.
        Throwable throwable = (Throwable) intent.getSerializableExtra("cue:error:throwable");
        onError(message, throwable);
    }
    break;
    case "com.selrodor.live.analytics.SET_BREADCRUMB":
        if(extras != null) {
            Set<String> keys = extras.keySet();
            for (String key : keys) {

            }
        }
        break;
    }
}
}
