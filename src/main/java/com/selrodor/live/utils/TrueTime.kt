package com.selrodor.live.utils

/**
 * The app's clock for timed triggers (MQTT payload timestamps). The app has no time server of its
 * own, so this is the device clock; every caller reads the time here, so a corrected clock needs a
 * change in this one place only.
 */
object TrueTime {
    fun now(): Long = System.currentTimeMillis()
}
