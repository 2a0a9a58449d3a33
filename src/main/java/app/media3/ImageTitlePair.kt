/*
 * Pairs an image with a count and a title; the two-argument constructor leaves the title empty.
 */
package app.media3

class ImageTitlePair(val image: String, val count: Int, val title: String) {

	constructor(count: Int, image: String) : this(image, count, "")
	
}
