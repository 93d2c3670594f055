package com.selrodor.lightshow;

import com.facebook.soloader.SoLoader;

/**
 * The host's part under Robolectric: Fresco's native loader runs in test mode, then the app starts as usual.
 */
public class TestCUELiveApp extends CUELiveApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
