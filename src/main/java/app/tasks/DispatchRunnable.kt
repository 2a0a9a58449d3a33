package app.tasks

import android.adservices.topics.GetTopicsRequest
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.webkit.WebView
import androidx.fragment.app.g_2
import androidx.fragment.app.i1_2
import app.profiles.AsyncHandlers
import app.ui4.TypefaceCallback
import com.applovin.impl.mediation.MaxErrorImpl
import com.applovin.impl.sdk.AppLovinAdServiceImpl
import com.applovin.impl.sdk.aa_2
import com.applovin.impl.sdk.ad_2
import com.applovin.impl.sdk.ae_2
import com.applovin.sdk.AppLovinAd
import java.lang.ref.WeakReference
import java.util.Random

/**
 * kind picks which static method to call, with policy as its receiver and runnable as its
 * argument. Both are cast to the types for that kind, so a mismatched pair throws
 * ClassCastException. Any kind that is not listed, 3 and 4 among them, goes to the else branch.
 */
class DispatchRunnable(
    val kind: Int,
    val policy: Any?,
    val runnable: Any?
) : Runnable {

    override fun run() {
        when(kind){
            22->AppLovinAdServiceImpl.a((policy as AppLovinAdServiceImpl),(runnable as com.applovin.impl.adview.activity.b.a_2?))
            17->com.applovin.impl.mediation.d.a_2.a((policy as com.applovin.impl.mediation.d.a_2), (runnable as com.applovin.impl.mediation.b.f_2?))
            18->com.applovin.impl.mediation.d.e_2.m((policy as com.applovin.impl.mediation.d.e_2), (runnable as MaxErrorImpl?))
            20->com.applovin.impl.mediation.debugger.ui.b.a_2.b((policy as com.applovin.impl.mediation.debugger.ui.b.a_2), (runnable as Context?))
            19->com.applovin.impl.mediation.d.f_2.i((policy as com.applovin.impl.mediation.d.f_2), (runnable as MaxErrorImpl?))
            16-> com.applovin.impl.adview.q_2.f((policy as com.applovin.impl.adview.q_2), (runnable as Context?))
            15-> com.applovin.impl.adview.q_2.e((policy as com.applovin.impl.adview.q_2),(runnable as AppLovinAd?))
            12-> com.applovin.impl.adview.b_2.o((policy as com.applovin.impl.adview.b_2),(runnable as AppLovinAd?))
            21-> com.applovin.impl.privacy.a.c_2.h(policy as com.applovin.impl.privacy.a.c_2, runnable as Activity?)
            11-> com.applovin.impl.adview.activity.b.a_2.e(policy as com.applovin.impl.adview.activity.b.a_2, runnable as String?)

            28-> ae_2.a(policy as ae_2, runnable as WebView?)
            23-> com.applovin.impl.sdk.a.b_2.b(policy as com.applovin.impl.sdk.a.b_2,runnable as WebView?)
            13-> com.applovin.impl.adview.b_2.u(policy as com.applovin.impl.adview.b_2, runnable as WebView?)
            24-> com.applovin.impl.sdk.a.b_2.f(policy as com.applovin.impl.sdk.a.b_2,(runnable as String?))
            14-> com.applovin.impl.adview.b_2.m((policy as com.applovin.impl.adview.b_2),(runnable as MotionEvent?))
            9-> com.applovin.exoplayer2.m.n_2.a_2.d((policy as com.applovin.exoplayer2.m.n_2.a_2),((runnable as Exception?)))
            8-> com.applovin.exoplayer2.m.n_2.a_2.j((policy as com.applovin.exoplayer2.m.n_2.a_2), runnable as com.applovin.exoplayer2.m.o_2?)
            6-> com.applovin.exoplayer2.b.g_2.a_2.b(policy as com.applovin.exoplayer2.b.g_2.a_2, runnable as String?)
            5->{
                // Runs the deferred task 5 to 6 seconds later
                val handler = if (Build.VERSION.SDK_INT >= 28){
                    AsyncHandlers.create(Looper.getMainLooper())}
                else Handler(Looper.getMainLooper())
                // nextInt(1000) returns 0 to 999, so the delay is 5000 to 5999 ms; for example,
                // 5000 + 437 gives 5437. Task 1 then passes job 2 to a background pool.
                handler.postDelayed(DeferredTask(runnable as Context, 1),(5000 + (Random().nextInt(Math.max(1000, 1)))).toLong())

            }
            7-> com.applovin.exoplayer2.l.w_2.a(policy as com.applovin.exoplayer2.l.w_2,(runnable as com.applovin.exoplayer2.l.w_2.b_2?))
            10->com.applovin.exoplayer2.m.n_2.a_2.b(policy as com.applovin.exoplayer2.m.n_2.a_2, runnable as String?)


            1->(policy as TypefaceCallback).deliver((runnable as Typeface?))
            // The finally block schedules the next queued task even when this one throws. Without
            // it, a single failure would stall the queue.
            0->{
                val queue = policy as SerialQueue
                try {
                    (runnable as Runnable).run()
                } finally {
                    queue.scheduleNext()
                }
            }
            25->aa_2.a((policy as aa_2),(runnable as GetTopicsRequest?))
            27->ae_2.d((policy as ae_2),(runnable as String?))
            26->ad_2.b((policy as ad_2),(runnable as WeakReference<*>?))
            2->{
                val info = policy as g_2
                val operation = runnable as i1_2
                // This must run before the optional verbose logging, which only builds a string.
                info.onSignalCancelled()
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    operation.toString()
                }
            }
            else -> com.applovin.impl.sdk.e.q_2.a((policy as com.applovin.impl.sdk.e.q_2), (runnable as Runnable?))
        }
    }
}
