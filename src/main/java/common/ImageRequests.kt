package common

import app.media3.imageRequestOptions
import com.bumptech.glide.request.RequestOptions

/**
 * Request options shared by the image rows of the home feed.
 */
object ImageRequests {
    /**
     * The app's common request options (the same instance every time).
     */
    fun requestOptions(): RequestOptions = imageRequestOptions
}
