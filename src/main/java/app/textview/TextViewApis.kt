/*
 * Groups TextView and ICU calls by the API level that added them, each as a one-line @JvmStatic
 * wrapper. @RequiresApi on the objects for 23, 24 and 28 makes lint ask callers to check the
 * device level first; the objects for 16 and 17 carry no such mark.
 */
package app.textview

import android.icu.text.DecimalFormatSymbols
import android.text.PrecomputedText
import android.widget.TextView
import androidx.annotation.RequiresApi
import java.util.Locale

/** TextView getters of API 16. */
object TextViewApi16 {
    @JvmStatic
    fun getIncludeFontPadding(textView: TextView): Boolean = textView.includeFontPadding
}

/** TextView getters of API 17. */
object TextViewApi17 {
    @JvmStatic
    fun getTextLocale(textView: TextView): Locale = textView.textLocale

    @JvmStatic
    fun getLayoutDirection(view: TextView): Int = view.layoutDirection

    @JvmStatic
    fun getTextDirection(view: TextView): Int = view.textDirection
}

/** TextView getters of API 23. */
@RequiresApi(23)
object TextViewApi23 {
    @JvmStatic
    fun getBreakStrategy(textView: TextView): Int = textView.breakStrategy

    @JvmStatic
    fun getHyphenationFrequency(textView: TextView): Int = textView.hyphenationFrequency
}

/** The ICU decimal symbols of a locale (API 24). */
@RequiresApi(24)
object TextViewApi24 {
    /**
     * Pairs with getDigitStrings in TextViewApi28: the symbols come from here, and their digit
     * strings from there.
     */
    @JvmStatic
    fun getDecimalSymbols(locale: Locale): DecimalFormatSymbols = DecimalFormatSymbols.getInstance(locale)
}

/** TextView calls of API 28. */
@RequiresApi(28)
object TextViewApi28 {
    @JvmStatic
    fun getTextMetricsParams(textView: TextView): PrecomputedText.Params = textView.textMetricsParams

    @JvmStatic
    fun getDigitStrings(symbols: DecimalFormatSymbols): Array<String> = symbols.digitStrings

    @JvmStatic
    fun setFirstBaselineToTopHeight(textView: TextView, firstBaselineToTopHeight: Int) {
        // The distance from the view's top to the first line's baseline, in pixels.
        textView.firstBaselineToTopHeight = firstBaselineToTopHeight
    }
}
