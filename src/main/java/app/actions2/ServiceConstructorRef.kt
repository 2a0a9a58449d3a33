/*
 * Function object returning a fresh PlaylistFragment on each invocation.
 */
package app.actions2

import app.playlist2.PlaylistFragment

object ServiceConstructorRef : () -> PlaylistFragment {
    override fun invoke(): PlaylistFragment = PlaylistFragment()
}
