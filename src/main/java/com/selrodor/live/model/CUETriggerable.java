package com.selrodor.live.model;

/**
 * Anything a tone can start: a UPN, a light show, a selfie cam or a trivia game.
 */
public interface CUETriggerable {
    int TYPE_UPN = 1;
    int TYPE_LIGHT_SHOW = 2;
    int TYPE_SELFIE_CAM = 3;
    int TYPE_TRIVIA = 4;

    /**
     * @return the service descriptor: id, trigger symbols and modified date
     */
    CUEService getService();

    /**
     * @return the show window in ms; a tone heard later than this into the show has expired
     */
    long getLength();

    /**
     * @return one of the TYPE_* constants
     */
    int getType();
}
