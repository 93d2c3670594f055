/*
 * Picks the UPN to show for a detected tone and drives a UpnListener to set up a map, image slides
 * or a web view, plus buttons. startForTone takes the first container matching the tone, and
 * applyUpn stores it as the current UPN and prepares the view by its type. onButtonClicked maps
 * button actions to intents or dismissal. Image UPNs with auto-swipe get an AutoSwipeHandler that
 * repeatedly asks the listener for the next image; release, run on ON_DESTROY of an observed
 * lifecycle, stops it.
 */
package com.selrodor.live.repository;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.model.upn.CUEUpn;
import com.selrodor.live.model.upn.CUEUpnButton;
import com.selrodor.live.model.upn.CUEUpnContainer;
import com.selrodor.live.utils.helpers.CueHelper;
import com.selrodor.live.utils.helpers.IntentUtils;

import java.util.List;

/**
 * Logic for showing UPNs.
 */
public class UpnController implements LifecycleObserver {
    private final UpnListener listener;
    /**
     * Null unless an auto-swipe image UPN was applied.
     */
    private AutoSwipeHandler handler;
    private CUEUpn upn;

    public UpnController(UpnListener listener) {
        this.listener = listener;
    }

    private void showNextImageSlide() {
        listener.showNextImage();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        if (handler != null) {
            // A null token removes every pending message, so no slide advances after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Prepares UPN layout for the specified tone.
     *
     * @param cueData CUE data object. If tone matches one of UPNs, then this UPN is shown.
     * @param tone    Tone which was just detected.
     * @return        True if UPN is shown. False otherwise.
     */
    public boolean startForTone(CUEData cueData, CUETone tone) {
        // Nothing here resets upn, so after one UPN is applied every later call returns false.
        if (upn != null)
            return false;

        if (tone.getType() != CUETriggerable.TYPE_UPN)
            return false;

        for (CUEUpnContainer container : cueData.getServices().getUpns()) {
            // The first matching container in list order wins.
            if (CueHelper.instance.matchesTone(container, tone)) {
                return applyUpn(container.getUpn());
            }
        }

        return false;
    }

    /**
     * Enables UPN layout, activate widgets according to UPN's type.
     *
     * @param upn Found UPN.
     * @return    True if UPN is applied.
     */
    private boolean applyUpn(CUEUpn upn) {
        // Assigned before the type checks, so a false return below still leaves this UPN as
        // current.
        this.upn = upn;

        switch (upn.getType()) {
            case "Map View": {
                listener.prepareMap(upn.getLat(), upn.getLng(), upn.getLocationTitle(), upn.getLocationSubtitle());
                break;
            }
            case "Image": {
                List<String> images = upn.getImages();
                if (images == null)
                    return false;
                if (upn.isAutoSwipe()) {
                    // The handler binds to the Looper of the thread that creates it; the duration
                    // is used as milliseconds.
                    handler = new AutoSwipeHandler(upn.getAutoSwipeDuration());
                }

                listener.prepareImages(images);
                if (handler != null) {
                    handler.restart();
                }

                break;
            }
            case "Web View": {
                String loadUrl = upn.getUrl();
                if (TextUtils.isEmpty(loadUrl))
                    return false;
                listener.prepareWebview(loadUrl);

                break;
            }
            default: {
                return false;
            }
        }

        // Reached only for the three known types; any other type has already returned false.
        listener.prepareButtons(upn.getButtons());
        return true;
    }

    public void restartAutoSwipe() {
        if (handler != null) {
            handler.restart();
        }
    }

    public void onButtonClicked(int index) {
        if (upn == null)
            throw new IllegalStateException("UPN is not running");

        // The index must be within the button list, or get throws; an unrecognised action does
        // nothing.
        CUEUpnButton button = upn.getButtons().get(index);
        switch (button.getAction()) {
            case "openUrl": {
                Intent intent = IntentUtils.createViewChooser(button.getUrl(), button.getTitle());
                listener.startIntent(intent);
                break;
            }
            case "openMaps": {
                Intent intent = IntentUtils.createGeoIntent(button.getLat(), button.getLng(), button.getLocationTitle(), button.getLocationSubtitle());
                listener.startIntent(intent);
                break;
            }
            case "dismiss": {
                listener.cancelUpn();
                break;
            }
        }
    }

    private class AutoSwipeHandler extends Handler {
        private final long durationMillis;

        AutoSwipeHandler(long durationMillis) {
            this.durationMillis = durationMillis;
        }

        void restart() {
            // Clearing first keeps a single timer; with a duration of 3000 the next image comes 3
            // seconds after the latest restart.
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(1, durationMillis);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Drops any duplicate pending tick before queueing the next one, so only one chain
                // of ticks runs.
                removeMessages(1);
                showNextImageSlide();
                sendEmptyMessageDelayed(1, durationMillis);
            }
        }
    }

    public interface UpnListener {
        void startIntent(Intent intent);

        void showNextImage();

        void cancelUpn();

        void prepareWebview(String url);

        void prepareImages(List<String> images);

        void prepareButtons(List<CUEUpnButton> upnButtons);

        void prepareMap(double lat, double lon, String title, String subtitle);
    }
}
