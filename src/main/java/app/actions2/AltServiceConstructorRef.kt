/*
 * Function object that builds a new PlaylistFragment on every invocation.
 */
package app.actions2

import app.playlist2.PlaylistFragment

object AltServiceConstructorRef : () -> PlaylistFragment {
    override fun invoke(): PlaylistFragment {
        return PlaylistFragment()
    }
}
