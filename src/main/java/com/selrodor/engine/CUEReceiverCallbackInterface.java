package com.selrodor.engine;

/**
 * Called by {@link CUEEngine} on its recording thread for each trigger it hears.
 */
public interface CUEReceiverCallbackInterface {

    /**
     * @param json the heard trigger, read back with {@link CUETrigger#parse(String)}
     */
    void run(String json);
}
