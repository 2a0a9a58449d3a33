package app.tasks

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.res.ResourcesCompat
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
            // Kinds 6 to 28 and the else branch were AppLovin's own runnables (SDK internals, its
            // repackaged ExoPlayer among them), kind 0 WorkManager's serial executor (package-private
            // scheduleNext) and kind 2 FragmentManager's effect cancel (internal classes); no public
            // form, and the app never builds them.
            5->{
                // Runs the deferred task 5 to 6 seconds later
                val handler = if (Build.VERSION.SDK_INT >= 28){
                    Handler.createAsync(Looper.getMainLooper())}
                else Handler(Looper.getMainLooper())
                // nextInt(1000) returns 0 to 999, so the delay is 5000 to 5999 ms; for example,
                // 5000 + 437 gives 5437. Task 1 then passes job 2 to a background pool.
                handler.postDelayed(DeferredTask(runnable as Context, 1),(5000 + (Random().nextInt(Math.max(1000, 1)))).toLong())

            }

            1->(policy as ResourcesCompat.FontCallback).onFontRetrieved((runnable as Typeface))
        }
    }
}
