/*
 * Formats durations as mm:ss or hh:mm:ss and parses such strings back to seconds. It also turns
 * phrases like "3 days ago" into epoch milliseconds and formats dates. The formatters are created
 * lazily on first use and shared by all callers. The duration formatters build on toSeconds and
 * padTwoDigits.
 */
package app.media3

import android.text.TextUtils
import app.actions2.CrashReporter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtils {
    val TIME_FORMAT: SimpleDateFormat by lazy { SimpleDateFormat("HH:mm:ss", Locale.US) }
    val DATE_FORMAT: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.US) }
    // Used in backup file names, so it holds no ':' or '/'.
    val DATE_TIME_FORMAT: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US) }

    /** A Calendar made on first use, reused to read fields (the year) of a time. */
    @JvmField
    val timeFormat: Lazy<Calendar> = lazy { Calendar.getInstance() }

    @JvmStatic
    fun formatDuration(durationMs: Long): String {
        // Milliseconds are truncated to whole seconds. For example, 3725999 ms gives 3725 s, which
        // is 1 h, 2 min and 5 s and prints as 01:02:05. 65000 ms prints as 01:05, since the hour
        // part is dropped when it is zero.
        val durationSecs: Int = toSeconds(durationMs)
        val hours = durationSecs / 3600
        val minutes = durationSecs % 3600 / 60
        val secs = durationSecs % 60

        return if (hours == 0) padTwoDigits(
            minutes.toLong()
        ) + ":" + padTwoDigits(secs.toLong()) else (padTwoDigits(
            hours.toLong()
        ) + ":" + padTwoDigits(minutes.toLong()) + ":"
                + padTwoDigits(secs.toLong()))
    }

    @JvmStatic
    fun formatSeconds(secondsAll: Int): String {
        // Same layout as formatDuration but starting from whole seconds, e.g. 59 prints as 00:59.
        val hours = secondsAll / 3600
        val minutes = secondsAll % 3600 / 60
        val secs = secondsAll % 60

        return if (hours == 0) padTwoDigits(
            minutes.toLong()
        ) + ":" + padTwoDigits(secs.toLong()) else (padTwoDigits(
            hours.toLong()
        ) + ":" + padTwoDigits(minutes.toLong()) + ":"
                + padTwoDigits(secs.toLong()))
    }

    @JvmStatic
    fun parseDuration(duration: String): Int {
        var totalSeconds = -1

        val durations: Array<String> =
            duration.split(":").toTypedArray()

        // Reversing the parts puts seconds at index 0, minutes at 1 and hours at 2, so strings
        // with two or three parts parse alike. Parts past the third are ignored. For example,
        // 1:02:05 becomes [05, 02, 1] and gives 5 + 2*60 + 1*3600 = 3725.
        for (i in 0..<durations.size / 2) {
            val temp = durations[i]
            durations[i] = durations[durations.size - 1 - i]
            durations[durations.size - 1 - i] = temp
        }

        if (durations.size > 0) {
            try {
                val `val` = durations[0]

                // Any part that fails the numeric check makes the whole parse return -1.
                if (MediaTextUtils.isNumeric(`val`)) {
                    totalSeconds = durations[0].toInt()
                } else {
                    return -1
                }
            } catch (e: NumberFormatException) {
                CrashReporter.report(e, false)

                return -1
            }
        }

        if (durations.size > 1) {
            try {
                val `val` = durations[1]

                if (MediaTextUtils.isNumeric(`val`)) {
                    totalSeconds += durations[1].toInt() * 60
                } else {
                    return -1
                }
            } catch (e: NumberFormatException) {
                CrashReporter.report(e, false)

                return -1
            }
        }

        if (durations.size > 2) {
            try {
                val `val` = durations[2]

                if (MediaTextUtils.isNumeric(`val`)) {
                    totalSeconds += durations[2].toInt() * 3600
                } else {
                    return -1
                }
            } catch (e: NumberFormatException) {
                CrashReporter.report(e, false)

                return -1
            }
        }

        return totalSeconds
    }

    @JvmStatic
    fun parseRelativeTime(relativeTime: String): Long {
        var currentTime = System.currentTimeMillis()

        if (relativeTime.isNotEmpty()) {
            val relativeTimeParts =
                relativeTime.replace(" ago", "")
                    .split(" ")
                    .toTypedArray()

            // Only an amount followed by a unit is understood. For example, "3 days ago" becomes
            // ["3", "days"] and yields now minus 3 * 86400000 ms. Any other shape returns the
            // current time unchanged.
            if (relativeTimeParts.size == 2) {
                if (!TextUtils.isDigitsOnly(relativeTimeParts[0])) {
                    return currentTime
                }

                val amount = relativeTimeParts[0].toInt()
                val type = relativeTimeParts[1]

                // The order of tests matters: "millisecond" is checked before "second" because
                // "milliseconds" also contains "second". Months count as 31 days and years as 365,
                // so results are approximate.
                val multiplyBy: Long = if (type.contains("millisecond")) {
                    1L
                } else if (type.contains("second")) {
                    1000L
                } else if (type.contains("minute")) {
                    60 * 1000L
                } else if (type.contains("hour")) {
                    60 * 60 * 1000L // total number of ms in an hour
                } else if (type.contains("day")) {
                    24 * 60 * 60 * 1000L // total number of ms in a day
                } else if (type.contains("week")) {
                    7 * 24 * 60 * 60 * 1000L // total number of ms in a week
                } else if (type.contains("month")) {
                    31 * 24 * 60 * 60 * 1000L // month with most number of days
                } else if (type.contains("year")) {
                    365 * 24 * 60 * 60 * 1000L
                } else {
                    return currentTime
                }

                // Multiplying by a Long widens amount to Long, so large products do not overflow
                // Int.
                currentTime -= amount * multiplyBy
            }
        } else {
            // An empty phrase returns a fixed constant instead of the current time.
            currentTime = 100000000
        }

        return currentTime
    }

    @JvmStatic
    fun formatToYesterdayOrToday(date: Date): String {
        // Only formats the date as yyyy-MM-dd; nothing here produces yesterday or today wording.
        return DATE_FORMAT.format(date)
    }

    @JvmStatic
    fun toSeconds(millis: Long): Int {
        return (millis / 1000).toInt()
    }

    @JvmStatic
    fun padTwoDigits(num: Long): String {
        // Values below 10 get a leading zero, e.g. 7 becomes 07, while larger values print as they
        // are.
        return if (num == 0L) "00" else (if ((num / 10) == 0L) "0$num" else num.toString())
    }
}
