package com.selrodor.live.utils

import java.util.Calendar

object TimeUtils {
    /**
     * Today at the time given as "HH:mm", to the minute; "07:30" gives today 07:30:00.000.
     */
    fun parseTime(time: String): Calendar {
        val (hours, minutes) = time.trim().split(":")
        return Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hours.toInt())
            set(Calendar.MINUTE, minutes.toInt())
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }
}
