/*
 * Builds a saved-state Bundle in one of three ways chosen by kind: kind 0 returns an empty Bundle,
 * kind 1 copies a SaveableRegistry's saved lists, and any other kind stores a string set under
 * classes_to_restore. The registry constructor fixes kind 2 with an empty insertion-ordered set
 * and registers itself under the restarter key.
 */
package app.tasks

import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import app.saveable.SaveableRegistry
import app.state.StateRegistry
import app.state.StateSource

class StateProvider : StateSource {
    val kind: Int
    val state: Any

    constructor(state: Any, kind: Int) {
        this.kind = kind
        this.state = state
    }

    constructor(registry: StateRegistry) {
        kind = 2
        state = LinkedHashSet<String>()
        registry.register("androidx.savedstate.Restarter", this)
    }

    override fun saveState(): Bundle {
        return when(kind){
        0->Bundle().apply {
            (state as AppCompatActivity).delegate
        }
        1->{
            val result = Bundle()
            val lastState: Map<*, *> = (state as SaveableRegistry).performSave()
            for (entry in lastState.entries) {
                val key = entry.key as String
                // Each value must be a List; an ArrayList is passed on as is and any other list is
                // copied, because putParcelableArrayList takes an ArrayList.
                val value = entry.value as List<*>
                result.putParcelableArrayList(key,
                    (if (value is ArrayList<*>) value else ArrayList(value)) as ArrayList<Parcelable>)
            }
            result
        }
        else->Bundle().apply {
            putStringArrayList("classes_to_restore", ArrayList(state as Set<String>))
        }
        }

    }
}
