package base.app;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.selrodor.engine.CUEEngine;
import com.selrodor.live.utils.helpers.SoundPlayer;

/**
 * The app's base Application: sets up what the whole app shares before the app's own start-up.
 */
public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Image views (SimpleDraweeView) and the image pipeline need Fresco first.
        Fresco.initialize(this);
        // The tone engine records and plays through this context.
        CUEEngine.getInstance().init(this);
        // The trivia screens play these sounds.
        SoundPlayer.load(this);
    }
}
