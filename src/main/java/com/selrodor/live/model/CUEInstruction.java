/*
 * Immutable value for one instructions step, holding two texts and an int image resource id, all
 * set once in the constructor.
 */
package com.selrodor.live.model;

/**
 * One instructions step: title, subtitle and a drawable id.
 */
public class CUEInstruction {
    private final String title;
    private final String subtitle;
    private final int image;

    /**
     * Stores the arguments as given, so null texts pass straight through.
     */
    public CUEInstruction(String title, String subtitle, int image) {
        this.title = title;
        this.subtitle = subtitle;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getImage() {
        return image;
    }
}
