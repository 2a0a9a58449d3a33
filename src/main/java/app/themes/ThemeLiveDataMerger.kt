/*
 * Acts as a MediatorLiveData source callback: whenever either source emits, target is set to the
 * DEFAULT combiner applied to both sources' current values.
 */
package app.themes

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class ThemeLiveDataMerger(
    private val target: MediatorLiveData<Any?>,
    private val first: LiveData<Any?>,
    private val second: LiveData<Any?>,
    private val kind: Int
): Function1<Any?, Unit> {
    private val combiner: Function2<Any?, Any?, Any?> = ThemeCombiners.DEFAULT

    override fun invoke(p1: Any?) {
        // The emitted value is not used; merge reads both sources directly, so a source that has
        // never been set contributes null.
        merge(p1)
    }
    // Recomputes the target from the latest values of both sources
    fun merge(value: Any?) {
        when(kind) {
            0 -> {
                // Assigning value uses LiveData.setValue, which must run on the main thread.
                target.value = combiner(first.value, second.value)
            }
            else -> {
                target.value = combiner(first.value, second.value)
            }
        }
    }
}
