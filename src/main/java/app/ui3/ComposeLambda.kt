/*
 * Dispatches a three-argument lambda on caseIndex to one of three paths: measuring a layout child
 * (cases 0 and 1), building a modifier inside a composition (2 and 3), or handling a list item
 * position (4 and above). The captured object is cast differently on each path, so every caseIndex
 * must be paired with the captured type its branch expects. Case 2 of composeModifier keeps an f2
 * holder alive across passes and hands it to a new ComposeLambda with caseIndex 1, whose measure
 * path reads the holder's packed f field each time it measures.
 */
package app.ui3

import android.app.Activity
import android.view.View
import androidx.compose.ui.platform.h1_2
import androidx.recyclerview.widget.RecyclerView
import b0.f2
import b0.r1_2
import com.at.BaseApplication
import com.at.MainActivity
import h0.h3_2
import h0.k3_2
import h0.m1_2
import app.lambdas.i1_2
import kotlin.jvm.internal.Lambda

/**
 * caseIndex selects the branch in every method, and captured is cast only at its point of use, so
 * a caseIndex paired with the wrong captured type throws ClassCastException on the first call.
 */
class ComposeLambda(@JvmField val captured: Any?, @JvmField val caseIndex: Int) : Lambda<Any?>(3), mg.f_2 {

    /**
     * Each X call below is matched by a later t(false) before the branch returns, and the pairs
     * nest; an early return between them would leave a pair unmatched.
     */
    fun composeModifier(modifier: s0.p_2, composer: h0.l_2): s0.p_2 {
        val empty = h0.k_2.a
        return when (caseIndex) {
            2 -> {
                val composerImpl = composer as h0.c0_2
                composerImpl.X(1582736677)
                val density = composerImpl.l(h1_2.e) as e2.b_2
                val fontFamilyResolver = composerImpl.l(h1_2.h) as x1.f_2
                val layoutDirection = composerImpl.l(h1_2.k) as e2.k_2
                val style = captured as s1.c0_2

                composerImpl.X(511388516)
                val styleChanged = composerImpl.f(style) or composerImpl.f(layoutDirection)
                var resolvedValue = composerImpl.D()
                // The resolved style is reused while neither style nor layoutDirection reports a
                // change through f; on a change, or while the slot still holds the k_2.a sentinel,
                // it is rebuilt by c_2.B and passed to h0.
                if (styleChanged || resolvedValue === empty) {
                    resolvedValue = com.bumptech.glide.c_2.B(style, layoutDirection)
                    composerImpl.h0(resolvedValue)
                }
                composerImpl.t(false)
                val resolvedStyle = resolvedValue as s1.c0_2

                composerImpl.X(511388516)
                val resolverChanged = composerImpl.f(fontFamilyResolver) or composerImpl.f(resolvedStyle)
                var typefaceValue = composerImpl.D()
                if (resolverChanged || typefaceValue === empty) {
                    val spanStyle = resolvedStyle.a
                    val fontFamily = spanStyle.f
                    // Missing span fields fall back before the resolver runs: weight to x1.n_2.c,
                    // style index to 0 and synthesis to 1.
                    val fontWeight = spanStyle.c ?: x1.n_2.c
                    val fontStyle = spanStyle.d?.a ?: 0
                    val fontSynthesis = spanStyle.e?.a ?: 1
                    typefaceValue = (fontFamilyResolver as x1.h_2).b(fontFamily, fontWeight, fontStyle, fontSynthesis)
                    composerImpl.h0(typefaceValue)
                }
                composerImpl.t(false)
                val typefaceState = typefaceValue as h3_2

                composerImpl.X(-492369756)
                var sizeValue = composerImpl.D()
                // This slot has no change key, so the f2 holder is created once, seeded with the
                // unresolved style, and afterward only mutated in place below.
                if (sizeValue === empty) {
                    val initialTypeface = typefaceState.value
                    val initialSize = f2()
                    sizeValue = initialSize
                    initialSize.a = layoutDirection
                    initialSize.b = density
                    initialSize.c = fontFamilyResolver
                    initialSize.d = style
                    initialSize.e = initialTypeface
                    initialSize.f = r1_2.b(style, density, fontFamilyResolver)
                    composerImpl.h0(sizeValue)
                }
                composerImpl.t(false)
                val sizeHolder = sizeValue as f2

                // Recompute the size only when one of its inputs changed
                val typeface = typefaceState.value
                // The check compares against the resolved style, so the first pass recomputes f
                // whenever resolution returned an object not equal to the raw seed style; r1_2.b
                // runs again only when one of the five inputs differs by equals.
                if (layoutDirection != sizeHolder.a ||
                    density != sizeHolder.b ||
                    fontFamilyResolver != sizeHolder.c ||
                    resolvedStyle != sizeHolder.d ||
                    typeface != sizeHolder.e
                ) {
                    sizeHolder.a = layoutDirection
                    sizeHolder.b = density
                    sizeHolder.c = fontFamilyResolver
                    sizeHolder.d = resolvedStyle
                    sizeHolder.e = typeface
                    sizeHolder.f = r1_2.b(resolvedStyle, density, fontFamilyResolver)
                }
                // Passing the holder instead of its f value lets the caseIndex 1 measure path read
                // the latest packed size written above.
                val result = androidx.compose.ui.layout.a_2.g(s0.m_2.c, ComposeLambda(sizeHolder, 1))
                composerImpl.t(false)
                result
            }

            else -> {
                val composerImpl = composer as h0.c0_2
                composerImpl.X(1980580247)
                val density = composerImpl.l(h1_2.e) as e2.b_2

                composerImpl.X(-492369756)
                var sizeValue = composerImpl.D()
                if (sizeValue === empty) {
                    // Created once for this slot from an e2.j_2 built with 0L and the k3_2.a
                    // policy; later passes reuse the same m1_2.
                    sizeValue = wg.h0_2.x(e2.j_2(0L), k3_2.a)
                    composerImpl.h0(sizeValue)
                }
                composerImpl.t(false)
                val magnifierSize = sizeValue as m1_2

                val manager = captured as d0.a0_2
                val sourceCenter = v.r0_2(4, manager, magnifierSize)

                composerImpl.X(511388516)
                val changed = composerImpl.f(magnifierSize) or composerImpl.f(density)
                var factoryValue = composerImpl.D()
                // Rebuilt through d0.e0 only when magnifierSize or density reports a change via f,
                // or on the first pass while the slot holds the sentinel.
                if (changed || factoryValue === empty) {
                    factoryValue = d0.e0(density, magnifierSize, 1)
                    composerImpl.h0(factoryValue)
                }
                composerImpl.t(false)
                val platformMagnifier = factoryValue as mg.c_2

                val magnifierSpec: u.p_2 = d0.r_2.a
                val magnifierFactory = i1_2(2, sourceCenter, platformMagnifier)
                val result = com.bumptech.glide.d_2.z(modifier, androidx.compose.ui.platform.s_2.s, magnifierFactory)
                composerImpl.t(false)
                result
            }
        }
    }

    fun onItemSelected(position: Int) {
        when (caseIndex) {
            4 -> {
                val fragment = captured as z7.z_2
                val adapter = fragment.a0
                // Without an adapter the selection is dropped; otherwise the entry at position
                // goes to v8.w_2.z with the current MainActivity, which may be null, and Z is
                // called on fragment.v when it is non-null.
                if (adapter != null) {
                    val track = adapter.b.get(position) as o7.c_2
                    val activity: MainActivity? = BaseApplication.n
                    v8.w_2.z(activity, v8.w_2.i, v8.w_2.j, track)
                    val dialog = fragment.v as androidx.fragment.app.p_2?
                    dialog?.Z()
                }
            }

            else -> {
                val adapter = (captured as o8.z_2).Z
                // An empty list or position 0 is ignored, and the activity from BaseApplication.n
                // must be present and neither destroyed nor finishing, otherwise nothing happens.
                if (adapter.c.isNotEmpty() && position > 0) {
                    val activity: Activity? = BaseApplication.n
                    if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                        // Position is not used directly as the index into c; it is mapped through
                        // v6.a_2.A together with adapter.d first.
                        val index = v6.a_2.A(position, adapter.d)
                        val item = adapter.c.get(index)
                        q8.x_2.j(item as n7.a_2, false)
                    }
                }
            }
        }
    }

    fun measure(scope: k1.b0_2, measurable: k1.x_2, constraints: Long): k1.a0_2 {
        val noAlignmentLines = eg.s_2.a
        return when (caseIndex) {
            0 -> {
                // Measures with the incoming constraints unchanged and reports the placeable's a
                // and b as the layout size, with a u_2 that captures the g0_2 for placement.
                val placeable = measurable.u(constraints)
                scope.B(placeable.a, placeable.b, noAlignmentLines, u_2(1, placeable, captured as g0_2))
            }

            else -> {
                androidx.compose.foundation.layout.c_2.a(s0.m_2.c, Float.NaN, Float.NaN)
                // Packed size: high 32 bits and low 32 bits
                val packedSize = (captured as f2).f
                val placeable = measurable.u(
                    e2.a_2.a(
                        constraints,
                        com.bumptech.glide.d_2.v(
                            (packedSize shr 32).toInt(),
                            e2.a_2.j(constraints),
                            e2.a_2.h(constraints)
                        ),
                        0,
                        com.bumptech.glide.d_2.v(
                            (packedSize and 0xffffffffL).toInt(),
                            e2.a_2.i(constraints),
                            e2.a_2.g(constraints)
                        ),
                        0,
                        10
                    )
                )
                scope.B(placeable.a, placeable.b, noAlignmentLines, y.u_2(placeable, 3))
            }
        }
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val unit = dg.l_2.a
        return when (caseIndex) {
            // Cases 0 and 1 unwrap the e2.a_2 to its raw Long a; measure then branches on the same
            // caseIndex again.
            0 -> measure(p1 as k1.b0_2, p2 as k1.x_2, (p3 as e2.a_2).a)

            1 -> measure(p1 as k1.b0_2, p2 as k1.x_2, (p3 as e2.a_2).a)

            // Cases 2 and 3 both call composeModifier, where only 2 takes the text branch and 3
            // falls into its else branch.
            2 -> {
                val modifier = p1 as s0.p_2
                val composer = p2 as h0.l_2
                (p3 as Number).toInt()
                composeModifier(modifier, composer)
            }

            3 -> {
                val modifier = p1 as s0.p_2
                val composer = p2 as h0.l_2
                (p3 as Number).toInt()
                composeModifier(modifier, composer)
            }

            // Cases 4 and above pass only the position on; onItemSelected handles 4 specially and
            // routes every other value through its else branch.
            4 -> {
                val recyclerView = p1 as RecyclerView
                val position = (p2 as Number).toInt()
                val view = p3 as View
                onItemSelected(position)
                unit
            }

            else -> {
                val recyclerView = p1 as RecyclerView
                val position = (p2 as Number).toInt()
                val view = p3 as View
                onItemSelected(position)
                unit
            }
        }
    }
}
