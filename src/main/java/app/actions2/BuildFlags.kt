package app.actions2

import atradio.app.R

/**
 * Switches fixed when the app is built, and constants shared by the whole build. The developer
 * switches are off; [debug] stays on (see it).
 */
object BuildFlags {

    /**
     * On: WebView debugging is allowed, errors log their stack trace, and premium
     * (PurchaseVerifier.canVerify) holds only when PurchaseVerifier.forceEnabled is set by a
     * verified purchase. Off would make every user premium, so it stays on: the purchase check
     * stays in force.
     */
    @JvmField val debug = true

    /**
     * Developer switches: shorter waits, more logging, and the submit form skips its checks.
     */
    @JvmField val enabled = false

    /** Shows every reported exception with its stack trace as a toast. */
    @JvmField val devReportExceptionToast = false

    /** Restricted builds keep the share item as the menu resource sets it. */
    @JvmField val isRestricted = false

    /** YouTube tracks get titles and links when shared. */
    @JvmField val youtubeEnabled = true

    /** Artwork shown while an image loads or when there is none; one is picked at random. */
    @JvmField val placeholders = intArrayOf(R.drawable.art1, R.drawable.art2, R.drawable.art3)

    /**
     * Provider types that a shared tab-separated playlist may hold, as Track.computeProviderType
     * gives them. Rows of any other type are dropped on import.
     */
    @JvmField val supportedProviderTypes = setOf(1, 40, 50, 60, 70, 90, 100, 120, 202, 207, 216, 217, 218)

    /** A callback that does nothing, passed where the caller wants none. */
    @JvmField val NO_OP: () -> Unit = {}
}
