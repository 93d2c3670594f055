package com.selrodor.live.model.selfiecam;

import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETriggerable;

import java.util.List;

/**
 * Gson model of a selfie cam: its "service" and "length" (ms), the countdown "delay" and the
 * shot window "duration" (ms), the overlay "filters" (with "noFilterOption" a "no filter" entry is
 * appended), title and bottom image, share text and the forwarding dialog shown after sharing.
 */
public class SelfieCam implements CUETriggerable {
    private CUEService service;
    private long length;
    private long delay;
    private long duration;
    private String titleText;
    private String bottomImageUrl;
    private List<Filter> filters;
    private boolean noFilterOption;
    private String shareText;
    private String forwardingURL;
    private String forwardingTitle;
    private String forwardingBody;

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
        return TYPE_SELFIE_CAM;
    }

    public long getDelay() {
        return delay;
    }

    public long getDuration() {
        return duration;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getBottomImageUrl() {
        return bottomImageUrl;
    }

    /**
     * @return the parsed list itself, so an entry added to it stays there
     */
    public List<Filter> getFilters() {
        return filters;
    }

    public boolean hasNoFilterOption() {
        return noFilterOption;
    }

    public String getShareText() {
        return shareText;
    }

    public String getForwardingURL() {
        return forwardingURL;
    }

    public String getForwardingTitle() {
        return forwardingTitle;
    }

    public String getForwardingBody() {
        return forwardingBody;
    }
}
