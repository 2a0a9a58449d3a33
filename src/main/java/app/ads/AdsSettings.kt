package app.ads

/**
 * Sizes of the ads the screens leave room for.
 */
object AdsSettings {

    /** Height of the banner at the bottom of the screen, in dp (the standard 320x50 banner). */
    const val bannerHeightDp = 50
}
