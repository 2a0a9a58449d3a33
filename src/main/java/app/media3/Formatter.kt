package app.media3

import java.text.DateFormat
import java.util.Date

/** The info line of a result row: the shortened view count and the publishing date. */
object Formatter {

    /**
     * "12K • Mar 3, 2024"; without views only the date, without a date ([published] 0) only the
     * count. [published] is in milliseconds.
     */
    fun viewsAndDate(views: Long, published: Long): String {
        val date = if (published > 0L) DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(published)) else ""
        if (views <= 0L) return date
        val count = MediaTextUtils.formatCount(views)
        return if (date.isEmpty()) count else "$count • $date"
    }
}
