package com.selrodor.live.model.upn;

import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETriggerable;

/**
 * Gson model that wraps a {@link CUEUpn} ("upn") with its "service" and "length" (ms).
 */
public class CUEUpnContainer implements CUETriggerable {
    private CUEService service;
    private long length;
    private CUEUpn upn;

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
        return TYPE_UPN;
    }

    public CUEUpn getUpn() {
        return upn;
    }
}
