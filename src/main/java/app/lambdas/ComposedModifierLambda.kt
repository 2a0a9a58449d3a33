/*
 * Wraps the incoming modifier m with a position callback, a draw block and a properties block,
 * using values cached across calls through the composer-like object c. Each cached value follows
 * one pattern: read it with c.D(), build it only when it equals the shared sentinel empty (or, for
 * keyed ones, when c.f reports a change), then store it with c.h0. Every c.X call is paired with a
 * later c.t(false), so the calls on c must stay in this order. The holder md feeds x, x feeds y,
 * and the effect, the layout callback and the draw block read md, x, y and ch.
 */
package app.lambdas

import android.view.View
import h0.h3_2
import h0.k3_2
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import app.ui3.i0_2
import app.ui3.i_2

/**
 * The arity 3 passed to Lambda matches the three invoke parameters.
 */
class ComposedModifierLambda(
    mg1: i_2,
    val mg2: Function1<*, *>,
    val fl: Float,
    val mg3: Function1<*, *>,
    val fn1: Capability,
    val style: StyleSpec
) : Lambda<s0.p_2>(3), (s0.p_2, h0.l_2, Int) -> s0.p_2 {
    val mg1: Function1<*, *> = mg1

    override fun invoke(
        m: s0.p_2,
        cy: h0.l_2,
        w: Int
    ): s0.p_2 {
        val c = (cy as h0.c0_2)
        c.X(-454877003)
        val v = (c.l(androidx.compose.ui.platform.o0_2.f)) as View
        val e = (c.l(androidx.compose.ui.platform.h1_2.e)) as e2.b_2
        c.X(-492369756)
        var oscZ = c.D()
        val empty = h0.k_2.a
        if (oscZ === empty) {
            oscZ = wg.h0_2.x(w0.c_2(w0.c_2.d), k3_2.a)
            c.h0(oscZ)
        }
        c.t(false)
        val md = (oscZ) as h0.m1_2<Any?>
        // Each constructor value passes through wg.h0_2.z with c; the once-built lambdas and the
        // effect capture these results, not the raw fields.
        val saved1 = wg.h0_2.z(mg1, c)
        val saved2 = wg.h0_2.z(mg2, c)
        val fl = (this@ComposedModifierLambda.fl)
        val saved3 = wg.h0_2.z(fl, c)
        val saved4 = wg.h0_2.z(mg3, c)
        c.X(-492369756)
        var oscZ1 = c.D()
        if (oscZ1 === empty) {
            // Built only on the first pass, so x keeps the e, saved1 and md it first saw; y at 56
            // is derived from x and must come after it.
            oscZ1 = wg.h0_2.i(StateReadLambda(0, e, saved1, md))
            c.h0(oscZ1)
        }
        c.t(false)
        val x = (oscZ1) as h3_2<Any?>
        c.X(-492369756)
        var oscZ2 = c.D()
        if (oscZ2 === empty) {
            oscZ2 = wg.h0_2.i(StateMapLambda(x, 1))
            c.h0(oscZ2)
        }
        c.t(false)
        val y = (oscZ2) as h3_2<Any?>
        c.X(-492369756)
        var oscZ3 = c.D()
        if (oscZ3 === empty) {
            oscZ3 = zg.g1_2.b(1, 0, yg.a_2.DROP_OLDEST, 2)
            c.h0(oscZ3)
        }
        c.t(false)
        val ch = (oscZ3) as zg.y0_2<Any?>
        // While fn1 is enabled the key is 0f, so changing fl alone (say 2f to 3f) does not rebuild
        // the effect, though the effect still receives fl directly.
        val effectiveValue = if (fn1.isEnabled()) 0f else fl
        // Restart keys for the effect below
        val keys = arrayOf(
            v,
            e,
            effectiveValue,
            style,
            style == StyleSpec.Default
        )
        val effect = EffectBlock(fn1, style, v, e, fl, ch, saved4, y, x, saved2, md, saved3, null)
        c.X(-139560008)
        val fi: CoroutineContext = c.b.f()
        c.X(-568225417)
        var dirty = false
        // Uses `or`, not `||`, so c.f runs for all five keys on every pass; a short-circuit would
        // skip the later checks once one key had changed.
        for (k in keys)
            dirty = dirty or c.f(k)
        var oscZ4 = c.D()
        if (dirty || oscZ4 === empty) {
            oscZ4 = h0.g1_2(fi, effect)
            c.h0(oscZ4)
        }
        // These two close the groups opened at 79 and 81, innermost first.
        c.t(false)
        c.t(false)
        c.X(1157296644)
        val mdChanged = c.f(md)
        var oscZ7 = c.D()
        if (mdChanged || oscZ7 === empty) {
            oscZ7 = LayoutLambda(md, 0)
            c.h0(oscZ7)
        }
        c.t(false)
        // Not cached, so a new draw block over ch is made on every call.
        val drawBlock = i_2(ch, 8)
        val positionCallback = (oscZ7) as Function1<*, *>
        // m is first given the position callback, and the draw block is applied to that result.
        val drawModifier =
            (androidx.compose.ui.draw.a_2.d(androidx.compose.ui.layout.a_2.k(m, positionCallback), drawBlock))
        c.X(1157296644)
        val xChanged = c.f(x)
        var oscZ6 = c.D()
        if (xChanged || oscZ6 === empty) {
            oscZ6 = i0_2(x, 1)
            c.h0(oscZ6)
        }
        c.t(false)
        val propertiesBlock = (oscZ6) as Function1<*, *>
        val ret = (q1.j_2.a(drawModifier, false, propertiesBlock))
        // Closes the group opened at 28.
        c.t(false)
        return ret
    }
}
