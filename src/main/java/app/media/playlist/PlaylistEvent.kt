package app.media.playlist

/**
 * Posted sticky by PurchaseVerifier.initAnalytics once the purchase state is known, so screens
 * registered later still learn whether premium is on.
 */
class PlaylistEvent
