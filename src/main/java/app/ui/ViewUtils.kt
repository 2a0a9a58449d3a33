/*
 * Static helpers with no state of their own: integer-to-label mappings, string building and
 * logging shortcuts, ServiceLoader lookups for coroutine types, protobuf varint size arithmetic,
 * view visibility and removal steps, and chip backgrounds. Several label mappers come in pairs:
 * the lenient one returns the text "null" for an unknown code, while the strict one throws
 * NullPointerException. Results depend only on the arguments, apart from logging and view changes.
 */
package app.ui

import android.util.Log
import android.view.View
import android.view.ViewGroup

import atradio.app.R

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SnapshotMutationPolicy
import androidx.recyclerview.widget.RecyclerView

import androidx.compose.runtime.mutableStateOf

import java.util.Arrays
import java.util.Collections
import java.util.ServiceConfigurationError
import java.util.regex.Pattern

import kotlin.jvm.internal.Intrinsics

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.internal.MainDispatcherFactory
import kotlinx.coroutines.InternalCoroutinesApi

import java.util.ServiceLoader

object ViewUtils {

    /**
     * Codes start at 1; 0 or any other unknown value gives the four-letter text "null", not a null
     * reference.
     */
    @JvmStatic
    fun ownerTypeName(value: Int): String = when (value) {
        1 -> "USER"
        2 -> "TEAM"
        else -> "null"
    }

    @JvmStatic
    fun presenceName(value: Int): String = when (value) {
        1 -> "ONLINE"
        2 -> "OFFLINE"
        else -> "null"
    }

    @JvmStatic
    fun operationName(value: Int): String = when (value) {
        1 -> "NONE"
        2 -> "ADDING"
        3 -> "REMOVING"
        else -> "null"
    }

    @JvmStatic
    fun transformationName(value: Int): String = when (value) {
        1 -> "SOURCE"
        2 -> "TRANSFORMED"
        3 -> "NONE"
        else -> "null"
    }

    /**
     * Strict form: a code outside 1 to 4 throws NullPointerException, while
     * describeVisibilityOrNull returns "null" for the same input.
     */
    @JvmStatic
    fun describeVisibility(value: Int): String = when (value) {
        1 -> "REMOVED"
        2 -> "VISIBLE"
        3 -> "GONE"
        4 -> "INVISIBLE"
        else -> throw NullPointerException()
    }

    @JvmStatic
    fun describeVisibilityOrNull(value: Int): String = when (value) {
        1 -> "REMOVED"
        2 -> "VISIBLE"
        3 -> "GONE"
        4 -> "INVISIBLE"
        else -> "null"
    }

    /**
     * Codes run from 1 to 15; e.g. 6 gives "TOP", and 16 throws NullPointerException here but
     * yields "null" from describeDirectionOrNull.
     */
    @JvmStatic
    fun describeDirection(value: Int): String = when (value) {
        1 -> "ALL"
        2 -> "TOP_LEFT"
        3 -> "TOP_RIGHT"
        4 -> "BOTTOM_LEFT"
        5 -> "BOTTOM_RIGHT"
        6 -> "TOP"
        7 -> "BOTTOM"
        8 -> "LEFT"
        9 -> "RIGHT"
        10 -> "OTHER_TOP_LEFT"
        11 -> "OTHER_TOP_RIGHT"
        12 -> "OTHER_BOTTOM_LEFT"
        13 -> "OTHER_BOTTOM_RIGHT"
        14 -> "DIAGONAL_FROM_TOP_LEFT"
        15 -> "DIAGONAL_FROM_TOP_RIGHT"
        else -> throw NullPointerException()
    }

    @JvmStatic
    fun describeDirectionOrNull(value: Int): String = when (value) {
        1 -> "ALL"
        2 -> "TOP_LEFT"
        3 -> "TOP_RIGHT"
        4 -> "BOTTOM_LEFT"
        5 -> "BOTTOM_RIGHT"
        6 -> "TOP"
        7 -> "BOTTOM"
        8 -> "LEFT"
        9 -> "RIGHT"
        10 -> "OTHER_TOP_LEFT"
        11 -> "OTHER_TOP_RIGHT"
        12 -> "OTHER_BOTTOM_LEFT"
        13 -> "OTHER_BOTTOM_RIGHT"
        14 -> "DIAGONAL_FROM_TOP_LEFT"
        15 -> "DIAGONAL_FROM_TOP_RIGHT"
        else -> "null"
    }

    /**
     * Returns all of sb's text with the label appended, so anything already in sb stays in front.
     */
    @JvmStatic
    fun appendExceptionLabel(recyclerView: RecyclerView, sb: StringBuilder): String {
        sb.append(recyclerView.exceptionLabel())
        return sb.toString()
    }

    /**
     * Unlike presenceName, the labels here are lower-case and an unknown code throws.
     */
    @JvmStatic
    fun presenceNameStrict(value: Int): String = when (value) {
        1 -> "online"
        2 -> "offline"
        else -> throw NullPointerException()
    }

    @JvmStatic
    fun replaceRegex(
        regex: String,
        patternLabel: String,
        input: String,
        replacement: String,
        resultLabel: String
    ): String {
        // The pattern is compiled on every call, and the label strings only name the value in a
        // checkNotNullExpressionValue failure; e.g. regex "\\s+" on "a  b" with "_" gives "a_b".
        val pattern = Pattern.compile(regex)
        Intrinsics.checkNotNullExpressionValue(pattern, patternLabel)
        val result = pattern.matcher(input).replaceAll(replacement)
        Intrinsics.checkNotNullExpressionValue(result, resultLabel)
        return result
    }

    /**
     * These builder extensions return the builder's whole text, not just the appended part, and
     * the builder keeps the appended values.
     */
    @JvmStatic
    fun StringBuilder.appendIntChar(value: Int, suffix: Char): String {
        append(value)
        append(suffix)
        return toString()
    }

    @JvmStatic
    fun StringBuilder.appendIntString(value: Int, suffix: String): String {
        append(value)
        append(suffix)
        return toString()
    }

    @JvmStatic
    fun StringBuilder.appendLongString(value: Long, suffix: String): String {
        append(value)
        append(suffix)
        return toString()
    }

    @JvmStatic
    fun StringBuilder.appendTwoStrings(first: String, second: String): String {
        append(first)
        append(second)
        return toString()
    }

    @JvmStatic
    fun StringBuilder.appendThreeStrings(first: String, second: String, third: String): String {
        append(first)
        append(second)
        append(third)
        return toString()
    }

    /**
     * Returns the builder rather than a String so callers can keep appending; e.g. "w=", 3, ",
     * h=", 4, ")" gives "w=3, h=4)".
     */
    @JvmStatic
    fun buildWithInts(prefix: String, first: Int, middle: String, second: Int, suffix: String): StringBuilder =
        StringBuilder(prefix).append(first).append(middle).append(second).append(suffix)

    @OptIn(InternalCoroutinesApi::class)
    @JvmStatic
    fun loadServices(): Iterator<MainDispatcherFactory> {
        // Finds implementations through the interface's own class loader; a failure while creating
        // the loader or iterator is rethrown as ServiceConfigurationError with the cause, but
        // errors during later iteration are not caught here.
        try {
            return ServiceLoader.load(MainDispatcherFactory::class.java, MainDispatcherFactory::class.java.classLoader).iterator()
        } catch (e: Throwable) {
            throw ServiceConfigurationError(e.message, e)
        }
    }

    @JvmStatic
    fun loadBundledServices(): Iterator<CoroutineExceptionHandler> {
        try {
            return ServiceLoader.load(CoroutineExceptionHandler::class.java, CoroutineExceptionHandler::class.java.classLoader).iterator()
        } catch (e: Throwable) {
            throw ServiceConfigurationError(e.message, e)
        }
    }

    @JvmStatic
    fun concatWithInt(prefix: String, value: Int) = StringBuilder(prefix).append(value).toString()

    @JvmStatic
    fun concatWithLong(prefix: String, value: Long) = StringBuilder(prefix).append(value).toString()

    /**
     * A null value is rendered as the text "null" between prefix and suffix.
     */
    @JvmStatic
    fun concatWithObject(prefix: String, value: Any?, suffix: String) = prefix + value + suffix

    @JvmStatic
    fun logWithString(prefix: String, value: String, label: String) {
        // Logs at warning level through ExoPlayer's Log, using label as the tag.
        com.google.android.exoplayer2.util.Log.w(label, prefix + value)
    }

    @JvmStatic
    fun logWithInt(prefix: String, value: Int, label: String) {
        com.google.android.exoplayer2.util.Log.w(label, prefix + value)
    }

    @JvmStatic
    fun createMutableState(value: Long, policy: SnapshotMutationPolicy<Long>): MutableState<Long> =
        mutableStateOf(value, policy)

    /**
     * Each call wraps a fresh HashMap; iterating the result still needs a block synchronized on
     * the map itself.
     */
    @JvmStatic
    fun <K, V> newSynchronizedMap(): MutableMap<K, V> = Collections.synchronizedMap(HashMap<K, V>())

    @JvmStatic
    fun concatThree(prefix: String, middle: String, suffix: String) = StringBuilder(prefix).append(middle).append(suffix).toString()

    /**
     * computeUInt32SizeNoTag gives the varint byte count of base, from 1 to 5; e.g. base 300 needs
     * 2 bytes, so the arguments 300, 1, 2, 3 give 8.
     */
    @JvmStatic
    fun addDimensions(base: Int, extra1: Int, extra2: Int, extra3: Int) =
        androidx.datastore.preferences.protobuf.CodedOutputStream.computeUInt32SizeNoTag(base) + extra1 + extra2 + extra3

    @JvmStatic
    fun applyFragmentOperation(operation: Int, view: View) {
        // Operation 0 throws, 1 detaches the view from its parent if that parent is a ViewGroup, 2
        // to 4 set visibility, and any other value does nothing.
        when (operation) {
            0 -> throw NullPointerException()

            1 -> {
                val parent = (view.parent as? ViewGroup)
                if (parent != null) {
                    if (Log.isLoggable("FragmentManager", 2)) {
                        "Removing view $view from container $parent"
                    }
                    parent.removeView(view)
                }
            }

            2 -> {
                if (Log.isLoggable("FragmentManager", 2)) {
                    "Setting view $view to VISIBLE"
                }
                view.visibility = View.VISIBLE
            }

            3 -> {
                if (Log.isLoggable("FragmentManager", 2)) {
                    "Setting view $view to GONE"
                }
                view.visibility = View.GONE
            }

            4 -> {
                if (Log.isLoggable("FragmentManager", 2)) {
                    "Setting view $view to INVISIBLE"
                }
                view.visibility = View.INVISIBLE
            }

            else -> {}
        }
    }

    @JvmStatic
    fun ownerName(value: Int): String = when (value) {
        1 -> "USER"
        2 -> "TEAM"
        else -> throw NullPointerException()
    }

    @JvmStatic
    fun scaleAndOffset(value: Int, customTextAttributes: Int, extraSmall: Int, timeSignature: Int): Int {
        // Integer math that multiplies before dividing: 5, 3, 2, 1 gives 15 / 2 = 7, plus 1 = 8,
        // and an extraSmall of 0 throws ArithmeticException.
        return (value * customTextAttributes / extraSmall) + timeSignature
    }

    @JvmStatic
    fun scaleLength(value: Long, customTextAttributes: Int, extraSmall: Int): Int {
        // Varint byte count of value plus customTextAttributes, times extraSmall; e.g. value 1
        // takes 1 byte, so 1, 2, 3 gives (1 + 2) * 3 = 9.
        return (androidx.datastore.preferences.protobuf.CodedOutputStream.computeUInt64SizeNoTag(value) + customTextAttributes) * extraSmall
    }

    @JvmStatic
    fun rejectNonNull(value: Any?) {
        // Accepts only null; any other value throws ClassCastException.
        if (value != null) throw ClassCastException()
    }

    /**
     * Throws ClassCastException for every argument, null included.
     */
    @JvmStatic
    fun throwClassCast(value: Any?) {
        throw ClassCastException()
    }

    /** A search-source chip shows as the selected one or as a plain chip. */
    @JvmStatic
    fun setActive(chip: View, active: Boolean) {
        chip.setBackgroundResource(if (active) R.drawable.shape_chip_drawable_focused else R.drawable.shape_chip_drawable)
    }

    /** Gives each chip the plain chip look. */
    @JvmStatic
    fun styleChips(chips: Array<View>) {
        for (chip in chips) setActive(chip, false)
    }
}
