/*
 * Exposes EmojiCompat's load status as a state: a fixed true once loading has succeeded, otherwise
 * a false snapshot state handed, with this holder, to a registered init callback.
 */
package app.text

import androidx.compose.runtime.ParcelableSnapshotMutableState
import androidx.emoji2.text.EmojiCompat

import h0.h3_2
import h0.k3_2

import wg.h0_2

class EmojiStateHolder {

    @JvmField
    var emojiLoaded: h3_2? = null

    fun getEmojiLoaded(): h3_2 {

        val loader = EmojiCompat.get()

        val state: h3_2
        // Load state 1 counts as loaded; any other state makes a new state and registers another
        // callback on each call.
        if (loader.loadState == 1) {
            state = ConstantBooleanState(true)
        } else {
            val mutableState: ParcelableSnapshotMutableState = h0_2.x(java.lang.Boolean.FALSE, k3_2.a)
            loader.registerInitCallback(
                EmojiLoadCallback(
                    mutableState,
                    this
                )
            )
            state = mutableState
        }

        return state
    }
}
