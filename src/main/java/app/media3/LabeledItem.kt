package app.media3

/** A home screen item whose label resource ([MediaItem2.labelRes]) titles the searches it opens. */
typealias LabeledItem = MediaItem2
