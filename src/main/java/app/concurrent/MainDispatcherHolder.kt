package app.concurrent

/**
 * Holds the marker a closed list of segments leaves where the next segment would be, so a
 * lookup can tell "closed" from a real [SegmentHolder].
 */
object MainDispatcherHolder {
    @JvmField
    val closedMarker: Any = Any()
}
