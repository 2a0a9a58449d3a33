/*
 * A Runnable that performs one MainActivity UI or service step, chosen by the integer action fixed
 * at construction. Each run executes only the branch matching that action, and most branches call
 * straight into the held activity. Several branches first check that an activity is neither
 * destroyed nor finishing. Action 9 does nothing. Any value outside 0–16 falls to a default: it
 * either slides the player up and pushes the pending track, or adjusts the picture-in-picture
 * layout.
 */
package app.actions2

import android.view.View
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.dialog.playlist.YouTubePlaylistsImporter
import app.player.OverlayDismissTask
import app.player.PlayerControls

class MainActivityTask(val activity: MainActivity, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                activity.requestRecordAudio()
            }
            1 -> {
                activity.restorePlaybackUi()
            }
            2 -> {
                val mainActivity = BaseApplication.mainActivity
                // The check applies to the global BaseApplication activity, not the one held here,
                // and it must have a root layout before the overlay dismiss is posted to its UI
                // thread.
                if (mainActivity != null && !mainActivity.isDestroyed && !mainActivity.isFinishing && mainActivity.rootLayout != null) {
                    mainActivity.runOnUiThread(OverlayDismissTask(false, 1))
                }
                activity.markStarted()
            }
            // Loads a page of YouTube playlists with the stored access token, and results are
            // delivered to a ListResultCallback built with this activity and 1.
            3 -> YouTubePlaylistsImporter(activity, activity.accessToken, ListResultCallback(activity, 1)).loadPage()
            4 -> {
                PlayerControls.bindPlayerService(activity.applicationContext)
            }
            5 -> {
                activity.initPlaybackService()
            }
            6 -> {
                // Resets the playlist position to zero, then passes the playlist_atl_id /
                // main_for_country pair to putJsonPair.
                Options.playlistPosition = 0
                MainActivity.Companion.putJsonPair("playlist_atl_id", "main_for_country", "", "")
            }
            7 -> {
                val mainActivity = BaseApplication.mainActivity
                // This acts only while the global activity is alive and this activity's player is
                // expanded, and PiP mode shows the PiP player instead of sliding the player up.
                if (mainActivity != null && !mainActivity.isDestroyed && !mainActivity.isFinishing && activity.isPlayerExpanded) {
                    if (Options.pip)  activity.showPipPlayer()
                    else  activity.slideUpPlayer(true)
                    activity.updateCoverArt(false)
                }
            }
            8 -> {
                if (!activity.isDestroyed && !activity.isFinishing) {
                    activity.checkYouTubeImportConsent()
                }
            }
            9 -> {
            }
            10 -> activity.onSheetSlide(activity.brightnessLevel)
            // Actions 11 to 13 all run the same container animation.
            11 -> activity.animateContainer(activity.container)
            12 -> activity.animateContainer(activity.container)
            13 -> activity.animateContainer(activity.container)
            14 -> {
                // dim the screen to the lowest brightness
                val lp = activity.window.attributes
                lp.screenBrightness = 0.01f
                // The brightness change takes effect only when the modified attributes object is
                // assigned back to the window.
                activity.window.attributes = lp
            }
            15 -> {
                val unlockPanel = activity.findViewById<View>(R.id.unlock_panel)
                // findViewById returns null when the current layout has no unlock panel, so the
                // safe call skips it.
                unlockPanel?.visibility = View.VISIBLE
            }
            16 -> {
                if (!activity.isDestroyed && !activity.isFinishing) {
                    val behavior = activity.bottomSheetBehavior
                    // A null bottomSheetBehavior leaves the sheet unchanged.
                    behavior?.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
            else -> {
                // Any action below 0 or above 16 lands here.
                if (!Options.pip) {
                    PlayerControls.applyOverlayLayout(false)
                    activity.slideUpPlayer(false)
                    MainActivity.Companion.pushPendingTrackToPlayer(activity)
                } else {
                    // In PiP mode the content container is hidden only while the player is
                    // expanded, and the PiP layout is updated in either case.
                    if (activity.isPlayerExpanded) {
                        val cc = activity.contentContainer
                        cc?.visibility = View.INVISIBLE
                    }
                    activity.updatePipLayout()
                }
            }
        }
    }
}
