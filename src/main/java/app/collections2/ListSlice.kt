/*
 * A read-only list view over a window of another ListSource: it maps each index by the start
 * offset and copies no elements, and subList builds a new slice over the same source.
 */
package app.collections2

class ListSlice<T : Any>(
    private val source: ListSource<T>,
    start: Int,
    end: Int,
) : AbstractList<T>(), ListSource<T> {

    private val offset = start
    private val length: Int

    init {
        com.bumptech.glide.c_2.i(start, end, source.size)
        length = end - start
    }

    override val size: Int get() = length

    override fun get(index: Int): T {
        com.bumptech.glide.c_2.g(index, length)
        return source[offset + index]
    }

    override fun subList(fromIndex: Int, toIndex: Int): List<T> {
        com.bumptech.glide.c_2.i(fromIndex, toIndex, length)
        // Offsets are added to this slice's own offset, so the new slice reads the source
        // directly; with offset 2, subList(1, 3) covers source positions 3 and 4.
        return ListSlice(source, offset + fromIndex, offset + toIndex)
    }
}
