/*
 * Makes sure AppContext.cachedSetting is loaded, loading the config on the IO dispatcher only when
 * it is null. It then stores "" if the value is still null, so that later calls skip the load. The
 * result is the URL template with its placeholder replaced by that value.
 */
package app.media3

import app.core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadSettingsSuspend(): String {
    if (AppContext.cachedSetting == null) withContext(Dispatchers.IO) { AppConfigLoader.load() }
    if (AppContext.cachedSetting == null) AppContext.cachedSetting = ""
    return YoutubeConfig.urlTemplate.value.replace(
        YoutubeConfig.placeholder.value,
        AppContext.cachedSetting ?: "",
        false
    )
}
