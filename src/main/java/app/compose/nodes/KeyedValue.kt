/*
 * Answers only for the key in holder, compared by identity. m's check throws IllegalStateException
 * for any other key. holder must be set before h or m is called.
 */
package app.compose.nodes

import app.compose.nodes.c_2
import app.compose.nodes.f_2
import app.compose.nodes.h_2
import app.audio.util.s_2

class KeyedValue : s_2() {
    lateinit var holder: f_2

    override fun h(key: c_2): Boolean {
        return key === holder.key
    }

    override fun m(key: h_2): Any? {
        check(key === holder.key)
        return holder.value
    }
}
