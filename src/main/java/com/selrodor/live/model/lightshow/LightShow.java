package com.selrodor.live.model.lightshow;

import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETriggerable;

import java.util.List;

/**
 * Gson model of a light show: its "service", show "length" (ms), the flash "sequence" (read
 * through FlashTypeAdapter; times are from the show start) and an optional alert dialog that
 * opens "alertUrl".
 */
public class LightShow implements CUETriggerable {
    private CUEService service;
    private long length;
    private List<Flash> sequence;
    private String alertTitle;
    private String alertBody;
    private String alertButtonTitle;
    private String alertUrl;

    @Override
    public CUEService getService() {
        return service;
    }

    @Override
    public long getLength() {
        return length;
    }

    @Override
    public int getType() {
        return TYPE_LIGHT_SHOW;
    }

    public List<Flash> getSequence() {
        return sequence;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public String getAlertBody() {
        return alertBody;
    }

    public String getAlertButtonTitle() {
        return alertButtonTitle;
    }

    public String getAlertUrl() {
        return alertUrl;
    }
}
