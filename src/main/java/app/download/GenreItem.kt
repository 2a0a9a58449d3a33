/*
 * Holds one genre cell's label, artwork path or URL, and channel type.
 */
package app.download

class GenreItem(val name: String?, val artworkPath: String, val channelType: String)
