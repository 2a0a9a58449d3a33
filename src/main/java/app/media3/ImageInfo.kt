/*
 * Plain holder of an image, its title and a position, with reference equality because it is not a
 * data class.
 */
package app.media3

class ImageInfo(
    val position: Int,
    val image: String,
    val title: String,
)
