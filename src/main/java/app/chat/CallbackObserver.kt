/*
 * Passes each LiveData change to the callback. Equality and hashing use only the callback, so kind
 * is ignored when observers are compared.
 */
package app.chat

import androidx.lifecycle.Observer

class CallbackObserver(
    val kind: Int,
    val callback: (Any?) -> Unit
) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        callback.invoke(t)
    }

    override fun equals(other: Any?): Boolean {
        return other is CallbackObserver && callback == other.callback
    }

    override fun hashCode(): Int {
        return callback.hashCode()
    }
}
