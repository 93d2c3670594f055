package com.selrodor.live.model;

/**
 * Gson model of the JSON keys "id", "triggers" and "modifiedDate", common to every service.
 */
public class CUEService {
    private int id;
    /**
     * May be null, in which case no tone reaches the service by symbol.
     */
    private CUETrigger[] triggers;
    /**
     * Last modification of the service, ms since the epoch.
     */
    private long modifiedDate;

    public int getId() {
        return id;
    }

    public CUETrigger[] getTriggers() {
        return triggers;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }
}
