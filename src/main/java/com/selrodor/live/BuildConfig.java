package com.selrodor.live;

/**
 * Build settings of the library module (Gradle generated this class; the Maven build keeps it as source).
 */
public final class BuildConfig {
    public static final String CONFIG_VALUE = "release";
}
