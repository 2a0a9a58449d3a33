package atradio.app

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.Looper
import com.at.player.PlayerService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl

/**
 * Test set-up, the system's part in running this app's own services: Robolectric alone only records
 * a bind or a start, while Android creates the service when it isn't running, answers a bind with
 * its onBind binder and a start with its onStartCommand. Named in robolectric.properties, so the app
 * of every test starts its services itself, as on a device.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
class AppServices : ShadowContextImpl() {

    @Implementation
    override fun bindService(intent: Intent, connection: ServiceConnection, flags: Int): Boolean {
        val service = running(intent) ?: return super.bindService(intent, connection, flags)
        val binder = service.onBind(intent) ?: return true
        Handler(Looper.getMainLooper()).post { connection.onServiceConnected(intent.component, binder) }
        return true
    }

    @Implementation
    override fun startService(intent: Intent): ComponentName? = super.startService(intent).also { start(intent) }

    @Implementation
    override fun startForegroundService(intent: Intent): ComponentName? =
        super.startForegroundService(intent).also { start(intent) }

    private fun start(intent: Intent) {
        running(intent)?.onStartCommand(intent, 0, ++startId)
    }

    companion object {
        private val services = HashMap<String, Service>()
        private var startId = 0

        /**
         * For a test that starts the app again after an earlier test: a new process has no player
         * service yet, while its static instance lives on in the JVM from the earlier test's app.
         */
        fun newProcess() {
            if (PlayerService.instance?.application !== RuntimeEnvironment.getApplication()) PlayerService.instance = null
        }

        /**
         * The app's service that [intent] names, created first when it isn't running. Each test's
         * app is a process of its own: a service of an earlier test's app is not this one's.
         */
        private fun running(intent: Intent): Service? {
            val component = intent.component ?: return null
            val app = RuntimeEnvironment.getApplication()
            if (component.packageName != app.packageName) return null
            val type = Class.forName(component.className)
            if (!Service::class.java.isAssignableFrom(type)) return null
            @Suppress("UNCHECKED_CAST")
            return services[component.className]?.takeIf { it.application === app }
                ?: Robolectric.buildService(type as Class<Service>, intent).create().get().also { services[component.className] = it }
        }
    }
}
