package com.selrodor.lightshow;

import android.content.ComponentName;
import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;

import com.facebook.soloader.SoLoader;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: Fresco's native loader runs in test mode, and binding paho's MqttService hands
 * out a running service (Robolectric binds no service by itself), and androidx's shared view-model factory, which keeps
 * the first Application it is given, is dropped so view models get this test's Application; then the app starts as usual.
 */
public class TestCUELiveApp extends CUELiveApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MqttService service = Robolectric.setupService(MqttService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MqttService.class),
                service.onBind(new Intent()));
        super.onCreate();
    }
}
