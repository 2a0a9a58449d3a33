package app.media.playlist

/**
 * Posted sticky once a verified purchase has turned premium on; PaywallActivity then restarts
 * the process.
 */
class TrackInfo
