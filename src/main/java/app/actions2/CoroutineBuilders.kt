package app.actions2

import lazy.LazyValue

/** The builders AppConstants makes its constant lists and lazy values with. */
class CoroutineBuilders {
    companion object {
        /** A read-only list of the items, in their order. */
        @JvmStatic
        fun <T> listOf(items: Array<T>): List<T> = items.toList()

        /** Text that [step] computes on the first read, then keeps. */
        @JvmStatic
        fun lazyFrom(step: () -> Any?): LazyValue = object : LazyValue, Lazy<String> by lazy({ step() as String }) {}
    }
}
