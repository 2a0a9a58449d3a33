/*
 * Answers only for the key given at construction, compared by identity. m returns the current
 * value of a ParcelableSnapshotMutableState made by h0_2.x from null. m's check throws
 * IllegalStateException for any other key.
 */
package app.compose.nodes

import androidx.compose.runtime.ParcelableSnapshotMutableState
import h0.k3_2
import app.compose.nodes.c_2
import app.compose.nodes.h_2
import app.audio.util.s_2
import wg.h0_2

class StateValue(val key: c_2) : s_2() {
    val state: ParcelableSnapshotMutableState = h0_2.x(null, k3_2.a)

    override fun h(key: c_2): Boolean {
        return key === this.key
    }

    override fun m(key: h_2): Any? {
        check(key === this.key)
        return state.value
    }
}
