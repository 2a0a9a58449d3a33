/*
 * Small Compose and string helpers: canvas clipping, string joining, the current time, ending and
 * starting Composer groups, provider bindings, error code names and a weight modifier. The
 * file-level suppression lets these helpers use Compose declarations not public to outside code,
 * such as LayoutWeightElement. The Composer helpers only balance groups and leave group start or
 * end to the caller.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.audio.util

import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path

import app.di.ProviderRegistry

import java.util.Date
import java.util.Locale

 /**
  * Intersect narrows the canvas clip to the path for every later draw until the canvas is
  * restored.
  */
 fun drawDefault(drawTarget: Canvas, params: Path) {
    drawTarget.clipPath(params, ClipOp.Intersect)
}

 inline fun currentTimeMillis(): Long = Date().time


/**
 * Returns the builder's whole contents, any earlier text included; a null message appends "null".
 */
inline fun appendErrorMessage(e: Exception, builder: StringBuilder): String = builder.append(e.message).toString()

/**
 * Uses the runtime boxed class, so 5 with suffix "!" gives "java.lang.Integer!".
 */
inline fun Number.classNameWithSuffix(suffix: String): String = this::class.java.name + suffix

inline fun concat4(a: String,b: String,c: String,d: String): String = a + b + c + d


inline fun StringBuilder.appendAll(a: String, b: String, c: String, d: String): String {
  this.append(a)
  this.append(b)
  this.append(c)
  this.append(d)
  return this.toString()
}

 /**
  * copyOf(length) truncates the arguments or pads them with nulls before formatting with the given
  * locale.
  */
 fun Array<Any?>.formatLocalized(length: Int,locale: Locale, format: String,em: String): String = java.lang.String.format(locale, format, *copyOf(length))

 fun <T> rememberKeyed(key: Int, composer: Composer, value: Int, block: T.(Int) -> Unit) {
    composer.updateRememberedValue(key)
    // Schedules block to run against the current node with value when changes are applied.
    composer.apply(value, block)
}

/**
 * Runs block, then ends two groups in order a then b, each as a node or replaceable group by its
 * flag.
 */
fun invokeAndRestore(i: Int, block: (Composer, Int) -> Unit, c: Composer, a: Boolean, b: Boolean) {
    block(c, i)
    c.endGroup(a)
    c.endGroup(b)
}

/**
 * Leaves a replaceable group open after block runs; the caller must end it.
 */
fun <S> invokeWithKey(key: Int, block: (S, Composer, Int) -> Unit, scope: S, composer: Composer, rememberedKey: Int) {
    block(scope, composer, key)
    composer.startReplaceableGroup(rememberedKey)
}

fun appendLongValue(value: Long, builder: StringBuilder, space: String) {
    // The long is read as Color's packed ULong, and the color's text form is appended before the
    // separator.
    builder.append(Color(value.toULong()).toString())
    builder.append(space)
}

/**
 * Ends four groups in order; each flag tells whether that group is a node.
 */
 fun Composer.restoreFlags(a: Boolean, b: Boolean, c: Boolean, d: Boolean) {
    endGroup(a)
    endGroup(b)
    endGroup(c)
    endGroup(d)
}

/**
 * Ends the current group; [isNode] tells whether it is a node group.
 */
private fun Composer.endGroup(isNode: Boolean) {
    if (isNode) endNode() else endReplaceableGroup()
}

 /**
  * Makes two bindings: first provides second, then third provides fourth.
  */
 fun ProviderRegistry.registerProvider(first: Class<*>,second: Class<*>, third: Class<*>,fourth: Class<*>) {
    register(first).provides(second)
    register(third).provides(fourth)
}


/**
 * Returns the name of the error code.
 */
fun ErrorCodeNameForCategory(errorCode: Int): String = when (errorCode) {
    // Only codes 1 to 3 have names; any other code throws NullPointerException instead of
    // returning.
    1 -> "ERROR_LOADING_SHAZAM_CORE"
    2 -> "OUT_OF_MEMORY"
    3 -> "DEVICE_IO_ERROR"
    else -> throw NullPointerException()
}

/**
 * Returns a modifier that gives a layout child a weight of 1 and fills its share.
 */
 fun weightElement(): Modifier {
    require(1.0f > 0.0) { "invalid weight 1.0; must be greater than zero" }
    return LayoutWeightElement(
        1f,
        fill = true
    )
}
