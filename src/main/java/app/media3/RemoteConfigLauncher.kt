/*
 * Loads remote configuration on the IO dispatcher and posts it as a sticky RawData event. If
 * Options.data was stored within the last two hours, it is reused. A blank fetch sets paused and
 * logs a failure, which stops later runs. Non-blank data is saved with its timestamp before it is
 * posted.
 */
package app.media3

import app.actions2.Analytics
import app.actions2.AppConstants
import app.core.AppContext
import app.media.playlist.RawData
import app.themes.ServiceLocator
import com.at.components.options.Options
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

object RemoteConfigLauncher {

	/** Set after a blank fetch; no further fetch is tried while it is set. */
	var paused = false
	
	suspend fun run() = withContext(Dispatchers.IO) {
	
		if (paused) return@withContext
		
		// Without a network, nothing is posted, not even the cached data.
		if (!MediaUtils.isNetworkAvailable(AppContext.context, false)) return@withContext
		
		val timestamp = System.currentTimeMillis()
		
		// The window is 2 × 3600 × 1000 = 7,200,000 ms; for example, data loaded 90 minutes ago is
		// reposted without a network call.
		if (timestamp - Options.dataLoaded <= 2 * 3600 * 1000) {
			
			EventBus.getDefault().postSticky(RawData(Options.data))
			Analytics.logEvent("remote_config_loaded_from_cache", arrayOf(arrayOf("timestamp", timestamp.toString())))
			
			return@withContext
		}
		
		val data = ServiceLocator.networkHelper().prefetch(AppConstants.decodedValue)
		
		if (data.isBlank()) {
			paused = true
			Analytics.logEvent("remote_config_loaded_failure", arrayOf(arrayOf("timestamp", timestamp.toString())))
			return@withContext
		}
		
		Options.data = data
		Options.dataLoaded = timestamp
		
		EventBus.getDefault().postSticky(RawData(Options.data))
		
		Analytics.logEvent("remote_config_loaded_success", arrayOf(arrayOf("timestamp", timestamp.toString())))
		
	}
	
}
