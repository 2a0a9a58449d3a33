package app.media3

import app.common.AppContext
import app.themes.ServiceLocator

object AppConfigLoader {

	suspend fun load() {
		val url = "lVwvgHZ90cz9osIsWX1uWbWFr4aILHsozSlAkmib3DqyTedIQeVmLVK+tmf3UFr8RRdILZikJZHzbCu+/kec1WeSiwai/MATCIMrQY2L9XU=".decryptAes()
		
		val data = ServiceLocator.networkHelper().prefetch(url)
		
		// A blank response leaves the previous configText untouched.
		if (data.isBlank()) {
			return
		}
		
		AppContext.configText = decodeText(data)
	}
	
}
