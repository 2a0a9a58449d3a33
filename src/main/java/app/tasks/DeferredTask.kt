package app.tasks

import android.content.Context
import atradio.app.R
import com.at.BaseApplication
import androidx.profileinstaller.ProfileInstaller
import app.alerts.DialogHelper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * address picks the job. 0 syncs app locales, 1 hands job 2 to a background pool, 2 writes a
 * profile, and 3 makes a single call. Any other value shows a no-connection toast.
 */
class DeferredTask(val protocol: Context, val address: Int) : Runnable {
    override fun run() {
        when (address) {
            // Address 0 was AppCompat's own app-locale sync (AppCompatDelegate's package-private
            // delegate list); no public form, and the app never builds it.
        // With 0 core threads, a maximum of 1 and no keep-alive, the worker ends once it is idle.
        // A new pool is created on each run.
        1->ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue())
            .execute(DeferredTask(protocol, 2))
        2->ProfileInstaller.writeProfile(protocol)
        // Address 3 was AppLovin's own call (SDK internals); the app never builds it.

        else->{
            DialogHelper.postCenteredToast(protocol, R.string.msg_no_connection_required)
            // The follow-up is sent only while the main activity exists and is in the foreground.
            BaseApplication.mainActivity?.let { activity ->
                if (activity.isInForeground) {
                    activity.mainHandler.sendEmptyMessage(3)
                }
            }
        }}
    }
}
