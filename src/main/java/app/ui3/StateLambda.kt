/*
 * A one-argument lambda over a shared h3_2 state, with caseIndex choosing the action: write the
 * state's number into field c of the argument, register p1_2 under key s1_2.a, or treat the state
 * value as a function and apply it. Each branch reads state.value at call time.
 */
package app.ui3

import h0.h3_2
import app.lambdas.p1_2
import app.lambdas.s1_2
import kotlin.jvm.internal.Lambda

class StateLambda(@JvmField val state: h3_2, @JvmField val caseIndex: Int) : Lambda<Any?>(1), mg.c_2 {
    override fun invoke(p1: Any?): Any? {
        val unit = dg.l_2.a
        return when (caseIndex) {
            0 -> {
                val layerScope = p1 as x0.i0_2
                layerScope.c = (state.value as Number).toFloat()
                unit
            }

            1 -> {
                val semantics = p1 as q1.t_2
                val key: q1.s_2 = s1_2.a
                val action = p1_2(state, 0)
                (semantics as q1.h_2).c(key, action)
                unit
            }

            2 -> {
                val value = (p1 as Number).toFloat()
                (state.value as mg.c_2).invoke(value) as Float
            }

            else -> {
                // The offset is unpacked and rewrapped in a new w0.c_2 before it is passed on.
                val packedOffset = (p1 as w0.c_2).a
                (state.value as mg.c_2).invoke(w0.c_2(packedOffset))
                unit
            }
        }
    }
}
