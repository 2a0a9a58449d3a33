/*
 * An s_2 that matches no key: h always returns false and m always throws IllegalStateException.
 */
package app.compose.nodes

import app.compose.nodes.c_2
import app.compose.nodes.h_2
import app.audio.util.s_2

object EmptyValue : s_2() {
    override fun h(key: c_2): Boolean {
        return false
    }

    override fun m(key: h_2): Any? {
        throw IllegalStateException("")
    }
}
