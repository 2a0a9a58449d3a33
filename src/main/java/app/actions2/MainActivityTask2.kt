package app.actions2

import androidx.lifecycle.lifecycleScope
import app.ads.AdManager
import app.common.AppUtils
import app.media3.MediaUtils
import app.tabs.TabConfigHolder
import app.player.OverlayDismissTask
import com.at.BaseApplication
import com.at.MainActivity
import kotlinx.coroutines.launch

public final class MainActivityTask2(
    private val activity: MainActivity,
    private val kind: Int
) : Function0<Unit> {

    /**
     * Runs one of seven actions on the given activity, chosen by kind. Kinds 0 to 5 are matched
     * explicitly, and any other value, negative ones included, only starts the playback service.
     */
    override fun invoke() {
        when (kind) {
            0 -> {
                val mainActivity = activity
                // Kind 0 stops silently unless the activity is alive, the player is visible and
                // the root layout exists. Only then is the ad flag reset.
                if (!MediaUtils.isContextAlive(mainActivity)) {
                    return
                }
                if (!MediaUtils.isPlayerVisible()) {
                    return
                }
                val layout = mainActivity.rootLayout
                if (layout == null) {
                    return
                }

                mainActivity.resetAdFlag()

                // The overlay is posted on the application's current main activity, which may be a
                // different instance from activity, so that one is checked separately.
                val main2 = BaseApplication.mainActivity
                if (main2 == null) return
                if (main2.isDestroyed() || main2.isFinishing()) return
                if (main2.rootLayout == null) return

                main2.runOnUiThread(
                    OverlayDismissTask(
                        false,
                        1
                    )
                )
            }

            1 -> {
                val main = BaseApplication.mainActivity
                // The overlay dismissal is skipped when no live main activity with a root layout
                // exists. Even then, the rest of kind 1 still runs.
                if (main != null && !main.isDestroyed() && !main.isFinishing() && main.rootLayout != null) {
                    main.runOnUiThread(
                        OverlayDismissTask(
                            false,
                            1
                        )
                    )
                }

                val mainActivity = activity
                val current = PlaybackController.getCurrentTrackOrEmpty()
                // Playback restarts only if an ad was flagged as showing and the current track is
                // a YouTube track with a URL id. The flag is cleared first, so a second run does
                // not restart playback again.
                if (AdManager.showing && current.hasUrlId() && current.isYouTube) {
                    AdManager.showing = false
                    PlaybackController.startPlayback(mainActivity)
                }

                activity.markStarted()
                // Stamps the wall-clock time in milliseconds as the activity's last active time.
                activity.lastActiveTime = System.currentTimeMillis()
            }

            2 -> {
                val mainActivity = activity
                // Ad-free users skip the paywall, but the last active time is still updated.
                if (!mainActivity.isAdFree) {
                    AppUtils.openPaywall(
                        mainActivity,
                        "failed_launch_ad",
                        true,
                        false
                    )
                }
                activity.lastActiveTime = System.currentTimeMillis()
            }

            3 -> {
                // Track identification
                activity.identifyTrack()
            }

            4 -> {
                // Navigation / local page
                val mainActivity = activity
                if (!mainActivity.isDestroyed() && !mainActivity.isFinishing()) {
                    val playbackRequests = mainActivity.playbackRequests
                    // The playback service is initialised only when no playback requests object
                    // exists yet.
                    if (playbackRequests == null) {
                        mainActivity.initPlaybackService()
                    }
                    val pagerHelper = TabConfigHolder.getCurrentHost()
                    val fragment = MainActivity.createLocalPageFragment()
                    if (pagerHelper != null) {
                        // The local page is shown only when the host has no fragments, although
                        // the fragment is created either way.
                        if (pagerHelper.fragmentCount == 0) {
                            pagerHelper.showFragment(fragment, false)
                        }
                    }
                }
            }

            5 -> {
                // Playback initialization with delayed start coroutine
                val mainActivity = activity
                // Launching in lifecycleScope ties delayedStart to the activity's lifecycle, so it
                // is cancelled when the activity is destroyed.
                mainActivity.lifecycleScope.launch {
                    delayedStart(mainActivity)
                }
            }

            else -> {
                // Playback service init
                activity.initPlaybackService()
            }
        }
    }
}
