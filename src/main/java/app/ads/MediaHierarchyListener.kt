package app.ads

/**
 * Set on a native ad's media view: each image the ad adds to it keeps its aspect ratio.
 */
typealias MediaHierarchyListener = ImageViewBoundsListener
