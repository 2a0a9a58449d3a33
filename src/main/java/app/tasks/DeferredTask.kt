package app.tasks

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.LocaleList
import atradio.app.R
import com.at.BaseApplication
import app.platform.LocaleCompat
import app.platform.LocaleListWrapper
import app.platform.PlatformVersion
import app.alerts.DialogHelper
import app.dispatch.SwitchTask
import app.profiles.ProfileWriter
import com.bumptech.glide.d_2
import com.google.android.gms.internal.play_billing.a_2
import java.lang.ref.WeakReference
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
            0 -> {
                if (Build.VERSION.SDK_INT >= 33) {

                    val componentName = ComponentName(
                        protocol, "androidx.appcompat.app.AppLocalesMetadataHolderService"
                    )

                    // Enabling the component at the end records that the sync ran, so later runs
                    // skip straight to setting the flag.
                    if (protocol.getPackageManager()
                            .getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED){
                        val appLocales: LocaleCompat = if (PlatformVersion.isAtLeastT()) {
                            // The locale service of the first live delegate with a context is used
                            var localeManager: Any? = null
                            // References that have been cleared, and delegates without a context,
                            // are skipped.
                            for (reference in AppDelegate.activeDelegates) {
                                val delegate = (reference as WeakReference<*>).get() as AppDelegate? ?: continue
                                val context = (delegate as ErrorEmission).context ?: continue
                                localeManager = context.getSystemService("locale")
                                break
                            }
                            if (localeManager != null) {
                                val list: LocaleList = LocaleManagerApi.getApplicationLocales(localeManager)
                                LocaleCompat(LocaleListWrapper(list))
                            } else {
                                LocaleCompat.EMPTY
                            }
                        } else {
                            AppDelegate.storedLocales ?: LocaleCompat.EMPTY
                        }
                        // Locales are written only when the app list is empty, so an existing
                        // choice is never overwritten.
                        if (appLocales.impl.isEmpty()) {
                            val systemLocales = d_2.p0(protocol)
                            val manager = protocol.getSystemService("locale")
                            if (manager != null) LocaleManagerApi.setApplicationLocales(manager, ChatRepository.localesFromTags(systemLocales))
                        }
                        protocol.getPackageManager()
                            .setComponentEnabledSetting(
                                componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP
                            )
                    }
                }
                // The flag is set on every path, including below API 33 and when the component was
                // already enabled.
                AppDelegate.localesSynced = true
            }
        // With 0 core threads, a maximum of 1 and no keep-alive, the worker ends once it is idle.
        // A new pool is created on each run.
        1->ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue())
            .execute(DeferredTask(protocol, 2))
        2->ProfileWriter.write(
            protocol,
            SwitchTask(12), ProfileWriter.defaultCallback, false)
        3-> com.applovin.impl.sdk.utils.j_2.a(protocol)

        else->{
            DialogHelper.postCenteredToast(protocol, R.string.msg_no_connection_required)
            // The follow-up is sent only while the main activity exists and is in the foreground.
            BaseApplication.mainActivity?.let { activity ->
                if (activity.isInForeground) {
                    a_2.A(3, activity.mainHandler)
                }
            }
        }}
    }
}
