package com.selrodor.live.fragments;

/**
 * Implement to handle back button press inside fragment.
 */
public interface BackPressHandler {

    /**
     * @return true if back press was handled
     */
    boolean onBackPressed();
}
