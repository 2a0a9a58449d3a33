package app.concurrent

/**
 * One segment of a segmented list; a lookup gives either a segment or
 * [MainDispatcherHolder.closedMarker] once the list is closed.
 */
interface SegmentHolder
