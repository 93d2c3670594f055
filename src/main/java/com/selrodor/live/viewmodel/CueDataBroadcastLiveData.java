/*
 * Bridges a local new-data broadcast into LiveData. The nested BroadcastSender sends the intent,
 * and the inner receiver posts true into this LiveData, but only while it has active observers.
 * CUEDataViewModel switches on these values to reload stored CUE data.
 */
package com.selrodor.live.viewmodel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Emits true each time a local new-data broadcast arrives and never emits false. The receiver is
 * registered in onActive() and removed in onInactive().
 */
public final class CueDataBroadcastLiveData extends LiveData<Boolean> {

    private final Context context;
    private final CueDataReceiver receiver;

    public static final class BroadcastSender {
        private BroadcastSender() {
        }

        public void broadcastNewCueData(Context context) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_NEW_CUE_DATA));
        }
    }

    private static final String ACTION_NEW_CUE_DATA =
            "com.selrodor.live.viewmodel.ACTION_NEW_CUE_DATA";
    /**
     * Shared sender instance; since its constructor is private, this is the way callers send the
     * broadcast.
     */
    public static final BroadcastSender Companion = new BroadcastSender();

    public CueDataBroadcastLiveData(Context context) {
        this.context = context;

        receiver = new CueDataReceiver();
    }

    /**
     * Emits {@code true} whenever new CUE data is announced; registers at most once.
     */
    private final class CueDataReceiver extends BroadcastReceiver {
        private boolean registered;

        public void register() {
            if (!registered) {
                LocalBroadcastManager.getInstance(context).registerReceiver(this,
                        new IntentFilter(ACTION_NEW_CUE_DATA));
            }
            // The flag makes repeated register calls, and unregister without register, no-ops, so
            // LocalBroadcastManager is never given the receiver twice or asked to remove one it
            // lacks.
            registered = true;
        }

        public void unregister() {
            if (registered) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
            registered = false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            CueDataBroadcastLiveData.this.postValue(true);
        }
    }

    @Override
    protected void onActive() {
        super.onActive();
        receiver.register();
    }

    @Override
    protected void onInactive() {
        // Unregistering here mirrors onActive, so broadcasts sent while nothing observes are
        // missed and are not replayed on the next onActive.
        receiver.unregister();
        super.onInactive();
    }

}
