package app.media3

import app.actions2.AppConstants
import app.common.AppContext
import app.media.playlist.RawData
import app.themes.ServiceLocator
import com.at.components.options.Options
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

object RemoteConfigLauncher {
	
	suspend fun run() = withContext(Dispatchers.IO) {
	
		// paused is set after a blank fetch, and while it stays true this returns before any
		// network use.
		if (paused) return@withContext
		
		if (!isNetworkAvailable(AppContext.context, false)) return@withContext
		
		val timestamp = System.currentTimeMillis()
		
		// Data younger than two hours (7,200,000 ms) is reposted instead of refetched.
		if (timestamp - Options.dataLoaded <= 2 * 3600 * 1000) {
			
			postEvent(RawData(Options.data))
			logFirebaseEvent("remote_config_loaded_from_cache", timestamp)
			
			return@withContext
		}
		
		val data = ServiceLocator.networkHelper().prefetch(AppConstants.configUrl)
		
		if (data.isBlank()) {
			paused = true
			logFirebaseEvent("remote_config_loaded_failure", timestamp)
			return@withContext
		}
		
		Options.data = data
		Options.dataLoaded = timestamp
		
		// Sticky, so subscribers that register later still get the latest config.
		EventBus.getDefault().postSticky(RawData(Options.data))
		
		logFirebaseEvent("remote_config_loaded_success", timestamp)
		
	}
	
}
