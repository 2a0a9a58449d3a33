/*
 * Fetches a remote setting from an address returned by MediaUtils.decryptAes and stores its
 * decoded text in AppContext.cachedSetting.
 */
package app.media3

import app.core.AppContext
import app.themes.ServiceLocator

object AppConfigLoader {

	suspend fun load() {
		val url = MediaUtils.decryptAes("lVwvgHZ90cz9osIsWX1uWbWFr4aILHsozSlAkmib3DqyTedIQeVmLVK+tmf3UFr8RRdILZikJZHzbCu+/kec1WeSiwai/MATCIMrQY2L9XU=")
		
		val data = ServiceLocator.networkHelper().prefetch(url)
		
		// A blank response leaves the previous cachedSetting untouched.
		if (data.isBlank()) {
			return
		}
		
		AppContext.cachedSetting = LocaleUtils.decodeText(data)
	}
	
}
