/*
 * Holds one light-show flash event as Gson fills it from JSON keys, and derives views from the raw
 * fields. Colors are parsed lazily from strings to color ints. Duration is converted from seconds
 * to milliseconds. The three probabilities are packed into one array, and the section set falls
 * back to the single section.
 */
package com.selrodor.live.model.lightshow

import android.graphics.Color

import com.google.gson.annotations.SerializedName

data class Flash(
        @SerializedName("type")         val type: Short = -1,
        @SerializedName("time")         val startTime: Long = 0,
        @SerializedName("duration")     private val durationSec: Float = 0f,
        @SerializedName("url")          val url: String? = null,
        @SerializedName("extension")    val extension: Int? = null,
        @SerializedName("percentage")   val percentage: Float? = 0f,
        @SerializedName("primaryProb") private val primaryProb : Float = 0f,
        @SerializedName("secondaryProb") private val secondaryProb : Float = 0f,
        @SerializedName("tertiaryProb") private val tertiaryProb : Float = 0f,
        @SerializedName("intensity") val intensity: Float = 0f,
        @SerializedName("volume") val volume: Float = 0f,
        @SerializedName("section")      val section: String? = null,
        @SerializedName("sectionList")  private val sectionsSrc: Set<String>? = null,
        @SerializedName("colors")       private val colorsString: Array<String>? = null) {


    /**
     * Cache filled by the colors getter; being lateinit, it must be checked with isInitialized
     * before it is read.
     */
    private lateinit var parserColors : IntArray
    // Colors are parsed once, on first access
    val colors: IntArray? get() {
        colorsString?.let { str ->
            if (!this::parserColors.isInitialized) {
                parserColors = IntArray(str.size)
                for (index in str.indices) {
                    // Color.parseColor throws IllegalArgumentException on an unrecognised color
                    // string, so one bad entry makes the getter throw.
                    parserColors[index] = Color.parseColor(str[index])
                }
            }
            return parserColors
        }
        return null
    }

    /**
     * Fractions of a millisecond are truncated, e.g. 1.5f gives 1500 and 0.0004f gives 0.
     */
    val duration: Long get() = (durationSec * 1000).toLong()

    fun getProbabilities(): FloatArray = floatArrayOf(primaryProb, secondaryProb, tertiaryProb)

    /**
     * A present sectionList wins even when empty; otherwise the single section is wrapped in a
     * set, else an empty set.
     */
    fun getSections() = sectionsSrc ?: if (section != null) setOf(section) else setOf()

}
