/*
 * Depending on the constructor, instances either keep a broadcast receiver registered on an
 * ErrorEmission's context, build a MediaStoreLoader for a class, or track a CancelSignal for an
 * i1_2 owner. Each concrete method casts owner and target back to the types one constructor
 * stored, so it works only on instances built by that constructor and otherwise throws
 * ClassCastException.
 */
package app.tasks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import androidx.fragment.app.i1_2
import app.loaders.Loader
import app.loaders.LoaderFactory
import app.loaders.LoaderRegistry
import app.mediastore.MediaStoreLoader
import app.platform.CancelSignal
import app.util.AppHelpers
import java.io.File

abstract class ReceiverBinding : LoaderFactory {
    var owner: Any?
    val target: Any

    constructor(owner: Context, target: Class<*>) {
        this.owner = owner
        this.target = target
    }

    constructor(owner: i1_2, target: CancelSignal) {
        this.owner = owner
        this.target = target
    }

    constructor(target: ErrorEmission) {
        this.target = target
        owner = null
    }

    /**
     * Unregistering first leaves at most one receiver registered across repeated calls; a null
     * filter or one with no actions leaves none registered.
     */
    fun register() {
        unregister()
        val intentFilter = intentFilter
        if (intentFilter == null || intentFilter.countActions() == 0) {
            return
        }
        if (owner == null) {
            owner = ReceiverAdapter(this, 0)
        }
        (target as ErrorEmission).context.registerReceiver(owner as BroadcastReceiver, intentFilter)
    }

    override fun createBinding(serializersModule: LoaderRegistry): Loader {
        val cls = target as Class<*>
        val fileSerializer = serializersModule.build(File::class.java, cls)
        val uriSerializer = serializersModule.build(Uri::class.java, cls)
        return MediaStoreLoader(owner as Context, fileSerializer, uriSerializer, cls)
    }

    fun unregister() {
        val serializer = owner as BroadcastReceiver?
        if (serializer != null) {
            try {
                (target as ErrorEmission).context.unregisterReceiver(serializer)
            } catch (_: IllegalArgumentException) {
            }
            owner = null
        }
    }

    fun onSignalCancelled() {
        // Drops this signal from the operation; the operation is notified once none remain
        val u = owner as i1_2
        val signal = target as CancelSignal
        val hasListener = u.e
        // remove returns false for a signal already gone, so a repeated cancel cannot repeat the
        // call below.
        if (hasListener.remove(signal) && hasListener.isEmpty()) {
            u.b()
        }
    }

    abstract val flags: Int

    abstract val intentFilter: IntentFilter?

    fun isSameVisibility(): Boolean {
        val viewCode = AppHelpers.getVisibilityCode((owner as i1_2).c.H)
        val ownerCode = (owner as i1_2).a
        // Equal codes match, and otherwise they match unless either is 2: codes 0 and 1 give true,
        // 2 and 0 give false.
        return viewCode == ownerCode || (viewCode != 2 && ownerCode != 2)
    }

    abstract fun onVisibilityChanged()
}
