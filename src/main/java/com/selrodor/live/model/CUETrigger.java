package com.selrodor.live.model;

/**
 * Gson model of one trigger symbol of a service (keys "symbol" and "timeOffset"). Not the
 * engine's heard trigger, {@code com.selrodor.engine.CUETrigger}.
 */
public class CUETrigger {
    /**
     * The tone string as the engine reports it: the symbol indices joined by dots, e.g. "2.4.6".
     */
    private String symbol;
    /**
     * Where in the show this symbol is played, in ms from the show start.
     */
    private long timeOffset;

    public String getSymbol() {
        return symbol;
    }

    public long getTimeOffset() {
        return timeOffset;
    }
}
