package app.lambdas

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.RecyclerView
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.at.tags.TagEditorActivity
import entries.Entry
import entries.EntryManager
import entries.EntryTask
import files.PendingFile
import filter.AdapterFilterTask
import java.io.IOException
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import app.media3.PermissionHelper

/**
 * Each caseBits value picks one branch, and that branch reads lam1 and lam2 as its own types. A
 * value of the wrong type for the chosen case fails with ClassCastException only when invoked.
 */
class SwitchLambda : Lambda<Any?>, () -> Any? {
    val caseBits: Int
    val lam1: Any?
    val lam2: Any?

    constructor(caseBits: Int, lam1: Any?, lam2: Any?) : super(0) {
        this.caseBits = caseBits
        this.lam1 = lam1
        this.lam2 = lam2
    }

    /**
     * The arguments come in a different order here, but they fill the same fields. lam1 must be a
     * Ref.ObjectRef, which case 21 reads through element.
     */
    constructor(lam2: Any?, lam1: Ref.ObjectRef<*>, caseBits: Int) : super(0) {
        this.caseBits = caseBits
        this.lam2 = lam2
        this.lam1 = lam1
    }

    override fun invoke(): Any? {
        // Only cases 1, 3, 4, 12, 16 and 18 return a value. Every other code runs runAction and
        // yields Unit.
        return when (caseBits) {
            1 -> {
                // A non-null lam1 is returned unchanged. The rect is computed from lam2 only when
                // lam1 is null, and stays null when lam2 has no coordinates.
                var rect = lam1 as w0.d_2?
                if (rect == null) {
                    val coordinates = (lam2 as z.g_2).p0()
                    rect = if (coordinates != null) {
                        val size = u6.s_2.D(coordinates.d())
                        kotlin.jvm.internal.k_2.h(w0.c_2.b, size)
                    } else {
                        null
                    }
                }
                rect
            }

            3 -> {
                val callback = (lam1 as b0.g2_2).s
                callback.invoke(y1.k_2((lam2 as y1.l_2).e))
                // Case 3 always returns true once the callback has run.
                true
            }

            4 -> magnifierPosition()

            12 -> {
                val context = lam1 as Context
                val name = (lam2 as m3.b_2).a
                yh.b_2.v(context, kotlin.jvm.internal.l_2.l(".preferences_pb", name))
            }

            16 -> creationExtras()
            18 -> creationExtras()

            else -> {
                this.runAction()
                Unit
            }
        }
    }

    /**
     * The position keeps its initial w0.c_2.d value unless every lookup below succeeds: non-empty
     * text, a handle, layout, text, both coordinates and a drag position.
     */
    private fun magnifierPosition(): w0.c_2 {
        val manager = lam1 as d0.a0_2
        val magnifierSize = ((lam2 as h0.m1_2<Any?>).getValue() as e2.j_2).a
        var position = w0.c_2.d
        if (manager.j().a.a.length != 0) {
            val handle = manager.n.getValue() as b0.n0_2?
            if (handle != null) {
                val selection = manager.j().b
                // Which end of the selection the dragged handle belongs to
                val rawOffset = when (d0.d0_2.`$SwitchMap$b0$n0_2`[handle.ordinal]) {
                    // The selection packs two Ints into one Long. For (3 shl 32) or 7, shr 32
                    // gives 3 and the low mask gives 7.
                    1, 2 -> selection shr 32
                    3 -> selection and 0xffffffffL
                    else -> throw NoWhenBranchMatchedException()
                }
                var offset = manager.b.b(rawOffset.toInt())
                val layoutResult = manager.d?.c()?.a
                if (layoutResult != null) {
                    val text = manager.d?.a?.a
                    if (text != null) {
                        // This keeps offset a valid index for the layout lookups. For example,
                        // offset 10 in an 8-character text becomes 7.
                        offset = offset.coerceIn(0..text.length - 1)
                        val box = layoutResult.b(offset).a()
                        val state = manager.d
                        val coordinates = state?.g
                        if (state != null && coordinates != null) {
                            val innerCoordinates = state.c()?.b
                            if (innerCoordinates != null) {
                                val dragPosition = manager.o.getValue() as w0.c_2?
                                if (dragPosition != null) {
                                    val x = w0.c_2.c(innerCoordinates.I(coordinates, dragPosition.a))
                                    val line = layoutResult.f(offset)
                                    val lineStart = layoutResult.j(line)
                                    val lineEnd = layoutResult.e(line, true)
                                    // The selection counts as reversed when the high half is
                                    // greater than the low half.
                                    val reversed =
                                        (manager.j().b shr 32).toInt() > (manager.j().b and 0xffffffffL).toInt()
                                    val startX = wg.h0_2.p(layoutResult, lineStart, true, reversed)
                                    val endX = wg.h0_2.p(layoutResult, lineEnd, false, reversed)
                                    // min and max are used because startX can exceed endX when the
                                    // line is reversed.
                                    val clampedX = com.bumptech.glide.d_2.u(x, min(startX, endX), max(startX, endX))
                                    // Hide the magnifier once the drag moves too far past the line
                                    position = if (abs(x - clampedX) > (magnifierSize shr 32).toInt() / 2) {
                                        w0.c_2.d
                                    } else {
                                        coordinates.I(
                                            innerCoordinates,
                                            com.bumptech.glide.d_2.e(clampedX, w0.c_2.d(box))
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return w0.c_2(position)
    }

    /**
     * A non-null result from the lam1 provider wins. Otherwise case 16 reads the activity, and any
     * other code needs lam2 to be a Fragment attached to an activity, because requireActivity
     * throws if it is not.
     */
    fun creationExtras(): CreationExtras =
        (lam1 as (() -> CreationExtras?)?)?.invoke()
            ?: if (caseBits == 16) (lam2 as ComponentActivity)
                .defaultViewModelCreationExtras
            else (lam2 as Fragment).requireActivity().defaultViewModelCreationExtras

    fun runAction() {
        when (caseBits) {
            0 -> {
                (lam1 as Ref.ObjectRef<Any?>).element = m1.h_2.p(lam2 as LocalConsumerNode, k1.h0_2.a)
            }

            2 -> {
                val newValue = lam1 as y1.d0_2
                val state = lam2 as h0.m1_2<Any?>
                // The state is written only when b or c actually differs from the stored value.
                // Equal values cause no setValue.
                if (!s1.b0_2.a(newValue.b, (state.getValue() as y1.d0_2).b)
                    || newValue.c != (state.getValue() as y1.d0_2).c
                ) {
                    state.setValue(newValue)
                }
            }

            5 -> {
                (lam1 as u0.c_2).p.invoke(lam2 as u0.d_2)
            }

            6 -> {
                (lam1 as Ref.ObjectRef<Any?>).element = (lam2 as v0.q_2).p0()
            }

            // Nothing is visited unless bit 8 is set in nodes.e.d. Each node in the chain starting
            // at nodes.d with bit 8 in c is walked depth-first over its bit-8 descendants.
            8 -> {
                val nodes = (lam2 as androidx.compose.ui.node.a_2).v
                val config = lam1 as Ref.ObjectRef<Any?>
                if ((nodes.e.d and 8) != 0) {
                    var node = nodes.d
                    while (node != null) {
                        if ((node.c and 8) != 0) {
                            var current: s0.o_2? = node
                            var stack: i0.j_2<s0.o_2>? = null
                            while (current != null) {
                                if (current is m1.r1_2) {
                                    // o() starts a fresh configuration with c = true. Later nodes
                                    // in the walk write into that one.
                                    if (current.o()) {
                                        val configuration = q1.h_2()
                                        config.element = configuration
                                        configuration.c = true
                                    }
                                    if (current.d0()) {
                                        (config.element as q1.h_2).b = true
                                    }
                                    current.K(config.element as q1.h_2)
                                } else if ((current.c and 8) != 0 && current is m1.p_2) {
                                    var child = current.o
                                    var matches = 0
                                    while (child != null) {
                                        if ((child.c and 8) != 0) {
                                            // A single matching child is followed directly without
                                            // allocating. From the second match on, the earlier
                                            // match and each further one go onto a stack, created
                                            // lazily with capacity 16.
                                            if (++matches == 1) {
                                                current = child
                                            } else {
                                                if (stack == null) {
                                                    stack = i0.j_2()
                                                    stack.a = arrayOfNulls<s0.o_2>(16)
                                                    stack.c = 0
                                                }
                                                if (current != null) {
                                                    stack.b(current)
                                                    current = null
                                                }
                                                stack.b(child)
                                            }
                                        }
                                        child = child.f
                                    }
                                    if (matches == 1) {
                                        continue
                                    }
                                }
                                // The next node comes from the stack, and the walk ends when this
                                // yields null.
                                current = m1.h_2.f(stack)
                            }
                        }
                        node = node.e
                    }
                }
            }

            9 -> {
                val delegate = lam1 as m1.l0_2
                val layoutDelegate = delegate.t
                // Before the pass, each child's h is copied into g and reset to Int.MAX_VALUE, and
                // state 2 becomes 3. delegate.j brackets the pass with d before it and e after it.
                layoutDelegate.i = 0
                val children = layoutDelegate.a.q()
                val count = children.c
                if (count > 0) {
                    val content = children.a
                    var index = 0
                    do {
                        val child = (content[index] as androidx.compose.ui.node.a_2).w.o!!
                        child.g = child.h
                        child.h = Int.MAX_VALUE
                        if (child.i == 2) {
                            child.i = 3
                        }
                    } while (++index < count)
                }
                delegate.j(m1.g_2.d)
                (lam2 as m1.q0_2).f0().a()
                val updatedChildren = delegate.t.a.q()
                val updatedCount = updatedChildren.c
                if (updatedCount > 0) {
                    val content = updatedChildren.a
                    var index = 0
                    do {
                        val child = (content[index] as androidx.compose.ui.node.a_2).w.o!!
                        val previous = child.g
                        val placed = child.h
                        // A child whose value stays at the Int.MAX_VALUE sentinel after the pass,
                        // but held another value before it, gets Y().
                        if (previous != placed && placed == Int.MAX_VALUE) {
                            child.Y()
                        }
                    } while (++index < updatedCount)
                }
                delegate.j(m1.g_2.e)
            }

            10 -> {
                val delegate = lam1 as m1.n0_2
                val layoutDelegate = delegate.w
                layoutDelegate.j = 0
                val children = layoutDelegate.a.q()
                val count = children.c
                if (count > 0) {
                    val content = children.a
                    var index = 0
                    do {
                        val child = (content[index] as androidx.compose.ui.node.a_2).w.n
                        child.g = child.h
                        child.h = Int.MAX_VALUE
                        if (child.k == 2) {
                            child.k = 3
                        }
                    } while (++index < count)
                }
                delegate.j(m1.g_2.g)
                (lam2 as androidx.compose.ui.node.a_2).v.b.f0().a()
                val layoutNode = delegate.w.a
                val updatedChildren = layoutNode.q()
                val updatedCount = updatedChildren.c
                if (updatedCount > 0) {
                    val content = updatedChildren.a
                    var index = 0
                    do {
                        val child = content[index] as androidx.compose.ui.node.a_2
                        // Every mismatching child calls A() and s() on the parent, so several
                        // mismatches repeat these calls.
                        if (child.w.n.g != child.o()) {
                            layoutNode.A()
                            layoutNode.s()
                            if (child.o() == Int.MAX_VALUE) {
                                child.w.n.Y()
                            }
                        }
                    } while (++index < updatedCount)
                }
                delegate.j(m1.g_2.h)
            }

            11 -> {
                (lam1 as m1.b1_2).q0(lam2 as x0.o_2)
            }

            13 -> {
                PermissionHelper.requestPermissions(
                    lam1 as MainActivity, lam2 as Array<String>, Options.notificationsRationaleAsked, 25103,
                    x6.a_2.f, null, true
                )
            }

            14 -> {
                val adapter = (lam1 as RecyclerView).adapter
                if (adapter != null) {
                    val input = lam2 as EditText
                    val activity = BaseApplication.mainActivity
                    // The filter runs only while the main activity is alive. Otherwise the query
                    // is dropped.
                    if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                        val query = input.text.toString()
                        x6.o_2.K0(e2.i_2.u(activity), wg.r0_2.c, 0, AdapterFilterTask(query, adapter, null), 2)
                    }
                }
            }

            15 -> {
                // With unsaved changes, the flag is raised instead of finishing. A null activity
                // does nothing.
                if (TagEditorActivity.hasUnsavedChanges) {
                    (lam1 as h0.m1_2<Any?>).setValue(true)
                } else {
                    val activity = lam2 as TagEditorActivity?
                    if (activity != null) {
                        activity.finish()
                        u6.a_2.g(activity)
                    }
                }
            }

            17 -> {
                val manager = lam1 as EntryManager
                val entry = lam2 as Entry
                val activity = BaseApplication.mainActivity
                // Without a main activity, the entry task is not started.
                if (activity != null) {
                    x6.o_2.K0(e2.i_2.u(activity), null, 0, EntryTask(manager, entry, null), 3)
                }
            }

            19 -> this.lam1.let { tv ->
                tv as EditText
                // setCompoundDrawables draws the drawable with its existing bounds. The trailing
                // icon appears only while the text is non-empty.
                tv.setCompoundDrawables(
                    null, null, if (tv.text.isNotEmpty())
                        lam2 as Drawable? else null, null
                )
            }

            20 -> this.lam1.let { fileUri ->
                PendingFile.uri = fileUri as Uri
                if (PermissionHelper.pendingGrantedCallback != x6.p_2.b)
                    (lam2 as MainActivity).openPendingUri()
                else PendingFile.process()
            }

            21 -> {
                val connection = lam2 as ph.r_2
                connection.b.a(connection, (lam1 as Ref.ObjectRef<*>).element as ph.f0_2)
            }

            else -> try {
                (lam1 as ph.r_2).b.d(
                    lam2 as ph.a0_2
                )
            } catch (e: IOException) {
                // A listener IOException is logged at level 4 and then reported to lam2 as
                // PROTOCOL_ERROR. An IOException from that report is swallowed.
                rh.l_2.i(
                    4,
                    "Http2Connection.Listener failure for " + (lam1 as ph.r_2).d, e
                )
                try {
                    (lam2 as ph.a0_2).c(ph.a_2.PROTOCOL_ERROR, e)
                } catch (ignored: IOException) {
                }
            }
        }
    }
}
