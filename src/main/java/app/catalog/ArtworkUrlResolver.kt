/*
 * Turns an Artwork URL template into a URL. It fills {w} and {h} with dimensions whose height is
 * capped at 800 pixels and whose width is scaled by the same factor, and it fills {f} with jpg. It
 * returns null for a blank URL or when a placeholder lacks its dimension.
 */
package app.catalog

import com.shazam.jalvito.internal.catalog.shazam.server.model.Artwork
import java.net.URL

object ArtworkUrlResolver : (Artwork) -> URL? {
    override fun invoke(artwork: Artwork): URL? {
        if (artwork.url.isNullOrBlank()) return null

        var url = requireNotNull(artwork.url)

        // Check if url contains placeholders without required data
        val requiresWidth = url.contains("{w}")
        val requiresHeight = url.contains("{h}")

        if ((requiresWidth && artwork.width == null) || (requiresHeight && artwork.height == null)) {
            return null
        }

        val maxSize = 800

        val targetHeight = artwork.height?.let {
            when {
                it <= maxSize -> it
                else -> maxSize
            }
        }

        // Example: height 1600 and width 1200 give a scale of 0.5, so h is 800 and w is 600.
        // Height 600 keeps a scale of 1, and a missing height also leaves the width unscaled.
        val scale = artwork.height?.let {
            (if (it <= maxSize) it else maxSize).toFloat() / it
        } ?: 1f

        val targetWidth = artwork.width?.let {
            (it * scale).toInt()
        }

        url = url.replacePlaceholder("{w}", targetWidth)
        url = url.replacePlaceholder("{h}", targetHeight)
        url = url.replace("{f}", "jpg")

        return URL(url)
    }

    @JvmStatic
    fun String.replacePlaceholder(placeholder: String, value: Int?): String {
        return if (contains(placeholder)) {
            requireNotNull(value) {
                "String contained $placeholder but no replacement was passed"
            }.let {
                replace(placeholder, it.toString())
            }
        } else {
            this
        }
    }
}
