/*
 * Routes touch events from list rows and text fields to one of two behaviours chosen by kind.
 * Source and target are cast to the types that kind expects, so a mismatched pair throws
 * ClassCastException at the first touch.
 */
package app.playlist2

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import app.search.ViewHolderListener
import app.search.TrackListAdapter
import app.search.TrackViewHolder

// kind 0 and 1 start a drag on touch down; any other kind reports taps on an EditText's right drawable
class DragTouchListener(private val kind: Int, private val source: Any, private val target: Any) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                val owner = source as PlaylistAdapter
                val holder = target as PlaylistHolder
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    (owner.fragment as ViewHolderListener).onStartDrag(holder)
                }
                // Returning false leaves the event unconsumed, so the row's own click and scroll
                // handling still receive it.
                return false
            }

            1 -> {
                val owner = source as TrackListAdapter
                val holder = target as TrackViewHolder
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    (owner.fragment as ViewHolderListener).onStartDrag(holder)
                }
                return false
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val listener = source as (EditText) -> Unit
                val editText = target as EditText
                var handled = false
                if (event.action == MotionEvent.ACTION_UP && v is EditText) {
                    v.performClick()
                    // totalPaddingRight covers the right padding plus any compound drawable, so
                    // with width 400 and totalPaddingRight 60 a release at x 340 or more counts as
                    // a tap there and the event is consumed.
                    if (event.x >= v.width - v.totalPaddingRight) {
                        if (event.action == MotionEvent.ACTION_UP) {
                            listener.invoke(editText)
                        }
                        handled = true
                    }
                }
                return handled
            }
        }
    }
}
