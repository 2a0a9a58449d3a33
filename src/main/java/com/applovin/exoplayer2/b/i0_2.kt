package com.applovin.exoplayer2.b

import android.os.Handler
import android.view.Choreographer
import frame.RunnableFrameCallback
import java.util.concurrent.Executor

/** Executor that posts to a Handler, or to the next frame of a Choreographer. */
class i0_2(@JvmField val b: Any, @JvmField val a: Int) : Executor {
    override fun execute(runnable: Runnable) {
        when (a) {
            // Indexes 0 to 3 all expect a Handler. Any other index expects a Choreographer, so the
            // task waits for the next frame instead of running as soon as possible.
            0, 1, 2, 3 -> (b as Handler).post(runnable)
            else -> (b as Choreographer).postFrameCallback(RunnableFrameCallback(0, runnable))
        }
    }
}
