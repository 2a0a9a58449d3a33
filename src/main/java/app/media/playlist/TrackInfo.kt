package app.media.playlist

/**
 * Posted sticky once a purchase has been verified and premium is on.
 */
class TrackInfo
