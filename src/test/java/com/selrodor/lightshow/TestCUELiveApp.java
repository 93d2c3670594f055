package com.selrodor.lightshow;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric. Each test starts the app afresh, but the sandbox keeps process-wide singletons:
 * the LocalBroadcastManager (with the receivers earlier starts registered) and androidx's shared view-model factory
 * (which keeps the first Application it is given) are dropped.
 * The manifest's normal permissions are granted as at install, Fresco's native loader runs in test mode, and binding
 * paho's MqttService hands out a running service (Robolectric binds no service by itself); then the app starts as
 * usual, and Fresco is set up again to keep fetched bytes in Java buffers and resize in Java, as its native code
 * cannot be loaded here.
 */
public class TestCUELiveApp extends CUELiveApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        MqttService service = Robolectric.setupService(MqttService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MqttService.class),
                service.onBind(new Intent()));
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
    }
}
