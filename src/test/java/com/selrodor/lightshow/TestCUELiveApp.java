package com.selrodor.lightshow;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.soloader.SoLoader;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: a fresh LocalBroadcastManager, the normal permissions granted as at install,
 * Fresco's native loader in test mode, and binding paho's MqttService hands out a running service (Robolectric binds
 * no service by itself); then the app starts as usual.
 */
public class TestCUELiveApp extends CUELiveApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        // Each test starts the app afresh, but the sandbox keeps the process-wide LocalBroadcastManager (and the
        // receivers that earlier starts registered) unless it is dropped.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Android grants the manifest's normal permissions at install; Robolectric does not.
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        MqttService service = Robolectric.setupService(MqttService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MqttService.class),
                service.onBind(new Intent()));
        super.onCreate();
    }
}
