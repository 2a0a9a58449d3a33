/*
 * Plays one of two roles chosen by its constructor. In the first it is a view property that goes
 * through the abstract getValue and setValue on newer framework versions and falls back to a view
 * tag on older ones. In the second it is an iterator position over an IndexedMap that supports
 * removal. The fields are reused by both roles, so a method of the other role fails its cast.
 */
package app.view.tree

import android.os.Build
import android.view.View
import app.maps.IndexedMap
import java.io.Serializable
import java.util.ConcurrentModificationException

/**
 * Either a view tag property (tag key in [index], value class in [target], content change
 * type in [expectedModCount], minimum framework SDK in [sdkVersion]) or an iterator over an
 * [IndexedMap] (position in [index], the map in [target], the index last returned or -1 in
 * [sdkVersion]).
 */
abstract class ViewTagIterator {
    var index: Int
    var sdkVersion: Int
    var expectedModCount: Int
    val target: Serializable

    constructor(
        key: Int,
        valueClass: Class<*>,
        expectedModCount: Int,
        sdkVersion: Int
    ) {
        this.index = key
        this.target = valueClass
        this.expectedModCount = expectedModCount
        this.sdkVersion = sdkVersion
    }

    constructor(map: IndexedMap) {
        this.index = 0;
        this.target = map;
        this.sdkVersion = -1
        this.expectedModCount = map.modCount
        // Starts at the first slot that holds an entry, so hasNext is correct before any other
        // call.
        this.seekNextValid()
    }

    abstract fun getValue(view: View): Any?

    abstract fun setValue(view: View, value: Any?)

    abstract fun valuesEqual(a: Any?, b: Any?): Boolean

    fun hasNext(): Boolean {
        return (index < (target as IndexedMap).length)
    }

    /**
     * Removes the entry last returned, which sdkVersion records; it then resets sdkVersion to -1
     * so a second remove throws, and takes the new modCount so this iterator's own change is not
     * reported as concurrent.
     */
    fun remove() {
        checkForComodification()

        if (sdkVersion == -1) {
            throw IllegalStateException("Call next() before removing element from the iterator.")
        }

        val map = this.target as IndexedMap
        map.checkMutable()
        map.removeEntryAt(sdkVersion)
        sdkVersion = -1
        expectedModCount = map.modCount
    }

    fun getValueSafely(view: View): Any? {
        if (Build.VERSION.SDK_INT >= sdkVersion) {
            return this.getValue(view)
        } else {
            val tag: Any? = view.getTag(this.index)
            // On older versions only a tag of the expected class is returned; a null tag or one of
            // another class gives null.
            if ((this.target as Class<*>).isInstance(tag)) {
                return tag;
            } else {
                return null;
            }
        }
    }

    fun setValueSafely(view: View, value: Any?) {
        if (Build.VERSION.SDK_INT >= this.sdkVersion) {
            this.setValue(view, value)
        } else {
            // The tag is written only when valuesEqual returns true; a delegate wrapper is
            // installed first, reusing the one behind an existing adapter, and expectedModCount is
            // passed as the change type.
            if (this.valuesEqual(this.getValueSafely(view), value)) {
                val delegate = ViewHelper.getAccessibilityDelegate(view)
                val wrapper = when {
                    delegate == null -> null
                    delegate is AccessibilityDelegateAdapter -> delegate.wrapper
                    else -> AccessibilityDelegateWrapper(delegate)
                }
                ViewHelper.setAccessibilityDelegate(view, wrapper ?: AccessibilityDelegateWrapper());
                view.setTag(this.index, value)
                ViewHelper.notifyStateChanged(expectedModCount, view)
            }
        }
    }

    // Moves forward past the slots that hold no entry.
    fun seekNextValid() {
        while (this.index < (this.target as IndexedMap).length
            && (this.target as IndexedMap).presence[this.index] < 0
        ) {
            this.index = this.index + 1
        }
    }

    fun checkForComodification() {
        if ((this.target as IndexedMap).modCount != this.expectedModCount) {
            throw ConcurrentModificationException()
        }
    }
}
