/*
 * Keeps elements in a growable array where only the first size slots are in use, and shifts that
 * prefix through ArrayUtils.arraycopy on insert and remove. ensureCapacity runs before growth, and
 * removals null out vacated slots so no stale references stay in the array.
 */
package app.collections

import app.arrays.ArrayUtils
import java.util.RandomAccess

class ObjectList(@JvmField var elements: Array<Any?> = arrayOfNulls(0)) : RandomAccess {
    /**
     * Count of live elements; slots from size up to the array's length are spare capacity.
     */
    @JvmField var size: Int = 0

    @JvmField var view: ObjectListView? = null

    val isEmpty: Boolean
        get() = size == 0
    val isNotEmpty: Boolean
        get() = size != 0

    fun append(element: Any?) {
        ensureCapacity(size + 1)
        elements[size++] = element
    }

    fun insert(index: Int, element: Any?) {
        ensureCapacity(size + 1)
        // Inserting at the end needs no shift; otherwise elements from index onward move up one
        // slot to free index.
        if (index != size) {
            // arguments: source, destination offset, destination, start index, end index
            ArrayUtils.arraycopy(elements, index + 1, elements, index, size)
        }
        elements[index] = element
        size++
    }

    fun insertList(index: Int, list: ObjectList) {
        if (list.isEmpty) return
        ensureCapacity(size + list.size)
        if (index != size) {
            ArrayUtils.arraycopy(elements, index + list.size, elements, index, size)
        }
        // Copies the first list.size elements of list into positions index onward, into the gap
        // the shift opened.
        ArrayUtils.arraycopy(list.elements, index, elements, 0, list.size)
        size += list.size
    }

    fun insertCollection(index: Int, collection: Collection<Any?>): Boolean {
        if (collection.isEmpty()) return false
        ensureCapacity(size + collection.size)
        if (index != size) {
            ArrayUtils.arraycopy(elements, index + collection.size, elements, index, size)
        }
        // The element at iteration position i lands at index + i.
        collection.forEachIndexed { i, element ->
            elements[index + i] = element
        }
        size += collection.size
        return true
    }

    operator fun contains(element: Any?): Boolean {
        for (i in 0 until size) {
            if (elements[i] == element) return true
        }
        return false
    }

    fun removeAt(index: Int): Any? {
        val result = elements[index]
        if (index != size - 1) {
            // Slides the elements after index down by one over the removed slot; removing the last
            // element skips this.
            ArrayUtils.arraycopy(elements, index, elements, index + 1, size)
        }
        size--
        elements[size] = null
        return result
    }

    fun removeRange(start: Int, end: Int) {
        if (end <= start) return
        if (end < size) {
            // Moves elements from end onward down to start; for size 10, start 2 and end 5,
            // newSize is 7 and slots 7 to 9 are cleared.
            ArrayUtils.arraycopy(elements, start, elements, end, size)
        }
        val newSize = size - (end - start)
        for (i in newSize until size) {
            elements[i] = null
        }
        size = newSize
    }

    fun clear() {
        for (i in size - 1 downTo 0) {
            elements[i] = null
        }
        size = 0
    }

    fun asList(): List<Any?> {
        return view ?: ObjectListView(this).also {
            view = it
        }
    }

    fun ensureCapacity(requestedSize: Int) {
        if (elements.size < requestedSize) {
            // Grows to at least double: capacity 4 asked for 5 becomes 8, capacity 0 asked for 1
            // becomes 1.
            elements = elements.copyOf(maxOf(requestedSize, elements.size * 2))
        }
    }

    fun remove(element: Any?): Boolean {
        // Only the first equal element is removed; == compares with equals, so null matches null.
        var index = -1
        for (i in 0 until size) {
            if (element == elements[i]) {
                index = i
                break
            }
        }
        if (index >= 0) {
            removeAt(index)
            return true
        }
        return false
    }
}
