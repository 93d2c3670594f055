package com.selrodor.live.model;

/**
 * Gson model published to the "watcher" topic for each heard tone: keys "trigger" and "apiKey".
 * The incoming live message is {@link CueMqttPayload}.
 */
public final class CUEToneWatcherPayload {
    private final String trigger;
    private final String apiKey;

    public CUEToneWatcherPayload(String trigger, String apiKey) {
        this.trigger = trigger;
        this.apiKey = apiKey;
    }
}
