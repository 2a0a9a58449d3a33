/*
 * Collects nodes under a given node that match a key, and keeps four queues and a flag for handing
 * one block to the owner. visitSubtreeIf starts from node.a, which must have m set. It seeds a
 * work list from a's child f or through h_2.b, then repeatedly takes the entry at index c - 1. For
 * each branch whose d has bit 0x20, it walks the chain through f. For each link whose c has that
 * bit, it descends through candidates and adds each m1.e_2 whose n is a t_2 and whose p contains
 * key. scheduleInvalidate uses the flag so that only one block is pending at a time.
 */
package app.compose.nodes

import androidx.compose.ui.platform.AndroidComposeView
import h1.t_2
import app.collections.j_2
import java.util.HashSet
import app.compose.nodes.c_2
import app.compose.nodes.e_2
import m1.h_2
import m1.l1_2
import m1.p_2
import s0.o_2

class NodeTreeVisitor(val owner: l1_2) {

    companion object {

        /**
         * nodes receives the matches, so a node reached twice is stored once.
         */
        fun visitSubtreeIf(node: o_2, key: c_2, nodes: HashSet<Any?>) {
            val root = node.a
            if (!root.m) {
                throw IllegalStateException("visitSubtreeIf called on an unattached node")
            }

            val children = j_2()
            // Each work list here starts with a 16-slot array and c set to 0.
            children.a = arrayOfNulls<o_2>(16)
            children.c = 0
            val child = root.f
            if (child == null) {
                h_2.b(children, root)
            } else {
                children.b(child)
            }

            outer@ while (children.l()) {
                val branch = children.n(children.c - 1) as o_2
                if (branch.d and 0x20 != 0) {
                    var current: o_2? = branch
                    while (current != null) {
                        if (current.c and 0x20 != 0) {
                            var candidate: o_2? = current
                            var set: j_2? = null
                            while (candidate != null) {
                                if (candidate is e_2) {
                                    // A node is added only when all three conditions hold. The
                                    // providing check below runs either way.
                                    if (candidate is m1.e_2 && candidate.n is t_2 && candidate.p.contains(key)) {
                                        nodes.add(candidate)
                                    }
                                    // A node that provides the key hides it from its subtree
                                    if (candidate.s().h(key)) {
                                        continue@outer
                                    }
                                } else if (candidate.c and 0x20 != 0 && candidate is p_2) {
                                    var next: o_2? = candidate.o
                                    var count = 0
                                    while (next != null) {
                                        if (next.c and 0x20 != 0) {
                                            count++
                                            if (count == 1) {
                                                candidate = next
                                            } else {
                                                if (set == null) {
                                                    set = j_2()
                                                    set.a = arrayOfNulls<o_2>(16)
                                                    set.c = 0
                                                }
                                                if (candidate != null) {
                                                    set!!.b(candidate)
                                                    candidate = null
                                                }
                                                set!!.b(next)
                                            }
                                        }
                                        next = next.f
                                    }
                                    // With exactly one flagged link, the inner loop goes straight
                                    // on with that link and skips h_2.f.
                                    if (count == 1) continue
                                }
                                // In every other case the next candidate comes from h_2.f(set).
                                candidate = h_2.f(set)
                            }
                        }
                        current = current.f
                    }
                }
                // A branch stopped by continue@outer never reaches this call.
                h_2.b(children, branch)
            }
        }
    }


    var scheduled = false
    /**
     * Each of the four queues starts with a 16-slot array of its element type and c set to 0.
     */
    val measureQueue = j_2().apply {
        a = arrayOfNulls<m1.e_2>(16)
        c = 0
    }
    val keyQueue = j_2().apply {
        a = arrayOfNulls<c_2>(16)
        c = 0
    }
    val layoutQueue = j_2().apply {
        a = arrayOfNulls<androidx.compose.ui.node.a_2>(16)
        c = 0
    }
    val drawQueue = j_2().apply {
        a = arrayOfNulls<c_2>(16)
        c = 0
    }

    /**
     * While scheduled is true, further calls return at once, so only one block is handed to z
     * until that block runs and clears the flag.
     */
    fun scheduleInvalidate() {
        if (scheduled) {
            return
        }
        scheduled = true
        (owner as AndroidComposeView).z {
            scheduled = false
        }
    }
}
