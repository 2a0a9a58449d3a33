package com.at

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Follows the lifecycle of the whole process (BaseApplication adds it to ProcessLifecycleOwner).
 * [isActive] is set while no activity of the app is started, that is while the app is in the
 * background, where Android S and later refuse to start a foreground service.
 */
object LifeCycleManager : DefaultLifecycleObserver {
    @JvmField
    var isActive = false

    override fun onStart(owner: LifecycleOwner) {
        isActive = false
    }

    override fun onStop(owner: LifecycleOwner) {
        isActive = true
    }
}
