/*
 * Turns a click into one UI action, chosen by the integer code the listener was built with. Most
 * branches work on the shared `BaseApplication.mainActivity` and do nothing when it is null, and
 * many also skip a destroyed or finishing activity. Search branches go through `SearchController`,
 * and the pocket-mode branches pair up: 7 starts the mode through `ResultUtils`, and 8 clears its
 * handler and restores the screen. The clicked view is read only by code 13, which takes the page
 * index from its tag.
 */
package app.actions2

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.ImageView
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.SettingsActivity
import com.at.components.equalizer.EqActivity
import com.at.components.options.Options
import com.at.lyrics.LyricsActivity
import com.at.player.PlayerService
import app.alerts.DialogHelper
import app.util.ResultUtils
import java.util.Locale
import app.search2.MagicSearchSuggestionSource
import app.search2.PlaylistSearchSuggestions
import app.search2.SearchController
import app.tabs.TabConfigHolder
import ui.PermissionRequests
import app.media3.Genres
import app.media3.PermissionHelper
import app.media3.setMaxBrightness

/**
 * The action code is fixed for the life of the listener, and a code with no branch in `onClick`
 * does nothing.
 */
class ActionClickListener(private val action: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                val startIndex = MainActivity.isCreated
            }
            1 -> {
                val startIndex = MainActivity.isCreated
            }
            2 -> {
                val startIndex = MainActivity.isCreated
                // Starts a search fed by the genre lookup table, then waits 500 ms before asking
                // the main activity to show the suggestions; the activity is looked up when the
                // delayed block runs, so nothing shows if it is gone by then.
                SearchController.search(
                    MagicSearchSuggestionSource(Genres.lookupTable.value)
                )
                BaseApplication.mainHandler.postDelayed({
                    BaseApplication.mainActivity?.showMagicSearchSuggestions()
                }, 500L)
            }
            3 -> {
                // Each click shows one of these five messages, picked at random.
                val messageResIds = intArrayOf(
                    R.string.free_music_download,
                    R.string.community_description,
                    R.string.mp3_music_downloader,
                    R.string.free_music_downloader_player,
                    R.string.best_free_music_downloader_player
                )
                DialogHelper.showToastInTopActivity(messageResIds.random())
            }
            4 -> {
                val eqClass = EqActivity.bassBoostType
                BaseApplication.mainActivity?.let {
                    try {
                        // Asks the system to open its audio effect panel for this app's package
                        // and the current audio session.
                        val intent = Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL").apply {
                            putExtra("android.media.extra.PACKAGE_NAME", it.packageName)
                            putExtra("android.media.extra.CONTENT_TYPE", 0)
                            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            flags = 276824064
                            // The session is -1 when there is no `PlayerService` instance, or when
                            // the current item is not a video with a player manager; otherwise it
                            // is the player's audio session id, or 0 if the manager has no player.
                            val sessionId: Long = if (PlayerService.instance != null) {
                                (if (PlayerService.isCurrentVideo() && PlayerService.playerManager != null) {
                                    val audioPlayer = PlayerService.playerManager
                                    audioPlayer?.player?.audioSessionId ?: 0
                                } else -1).toLong()
                            } else -1L
                            putExtra("android.media.extra.AUDIO_SESSION", sessionId)
                        }
                        // Any failure, including no app that handles the panel intent, falls to
                        // the catch block, which shows a toast and reports the exception to
                        // `CrashReporter`.
                        it.startActivityForResult(intent, 0)
                    } catch (e: Exception) {
                        DialogHelper.postToastMessage(it, it.getString(R.string.no_equalizer_available))
                        CrashReporter.report(e, false)
                    }
                }
            }
            5 -> {
            }
            6 -> {
                val pipHandler = PlayerService.mainHandler
                // Toggles fullscreen. The activity's flag picks the direction, and the flag,
                // screen orientation and floating-view icon change together so they stay in step.
                // The icon is skipped if the floating view or its icon is missing.
                BaseApplication.mainActivity?.let { activity ->
                    val imageView = PlayerService.floatingView?.findViewById<ImageView>(R.id.exo_fullscreen_icon)
                    if (activity.isFullscreenRequested) {
                        activity.isFullscreenRequested = false
                        MainActivity.requestPortraitOrientation(activity)
                        imageView?.setImageResource(R.drawable.ic_fullscreen_24)
                    } else {
                        activity.isFullscreenRequested = true
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        imageView?.setImageResource(R.drawable.ic_fullscreen_exit_24)
                    }
                }
            }
            // Code 7 starts pocket mode, and code 8 below leaves it.
            7 -> ResultUtils.startPocketMode(true)
            8 -> BaseApplication.mainActivity?.let { activity ->
                try {
                    // Cancels pending pocket-mode callbacks and drops the handler, so later code
                    // finds no active pocket mode.
                    val handler = ResultUtils.pocketModeHandler
                    if (handler != null) ResultUtils.clearCallbacks(handler)
                    ResultUtils.pocketModeHandler = null
                    activity.setMaxBrightness()
                    activity.findViewById<View>(R.id.pp_power_saver_pip_base).visibility = View.GONE
                    activity.restorePipState()
                    // If the player was expanded, it is slid up again after 500 ms, once the view
                    // and picture-in-picture state are restored.
                    if (activity.isPlayerExpanded) {
                        activity.mainHandler.postDelayed({
                            activity.slideUpPlayer(true)
                        }, 500L)
                    }
                    DialogHelper.postToastRes(activity, R.string.turn_off_pocket_mode_hint, 1)
                    activity.openSettings()
                } catch (e: Exception) {
                    // An exception stops the remaining steps and is only reported, so the screen
                    // can be left partly restored.
                    CrashReporter.report(e, false)
                }
            }
            9 -> SearchController.closeSearch()
            10 -> {
                // Closes search before track identification starts.
                SearchController.closeSearch()
                BaseApplication.mainActivity?.let { activity ->
                    if (!activity.isDestroyed && !activity.isFinishing) {
                        activity.identifyTrack()
                    }
                }
            }
            11 -> {
                SearchController.closeSearch()
                BaseApplication.mainActivity?.let { activity ->
                    if (!activity.isDestroyed && !activity.isFinishing) {
                        activity.adjustUiForCurrentState("", "")
                    }
                }
            }
            12 -> {
                // Builds a free-form speech recognition request in the device's default locale,
                // with the voice search hint as the prompt. The result comes back to the main
                // activity with request code 25008.
                val intent = Intent("android.speech.action.RECOGNIZE_SPEECH").apply {
                    putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form")
                    putExtra("android.speech.extra.LANGUAGE", Locale.getDefault().toLanguageTag())
                    putExtra(
                        "android.speech.extra.PROMPT",
                        BaseApplication.mainActivity?.getString(R.string.search_hint_voice)
                    )
                }
                try {
                    BaseApplication.mainActivity?.let { activity ->
                        if (!activity.isDestroyed && !activity.isFinishing) {
                            activity.startActivityForResult(intent, 25008)
                        }
                    }
                } catch (e: ActivityNotFoundException) {
                    CrashReporter.report(e, false)
                    DialogHelper.showToastInTopActivity(R.string.voice_search_not_supported)
                }
            }
            13 -> {
                // The clicked view must be non-null and carry an Int tag; anything else throws.
                val pageIndex = view!!.tag as Int
                // Clicking the page that is already current does nothing. The new index is stored
                // before the permission check, so it changes even when the page is not shown yet.
                if (pageIndex != Options.localPageIndex) {
                    Options.localPageIndex = pageIndex
                    BaseApplication.mainActivity?.let {
                        if (!it.isDestroyed && !it.isFinishing) {
                            // The local page is shown only when `requestStoragePermission` returns
                            // true.
                            if (PermissionHelper.requestStoragePermission(it, PermissionRequests.localFiles)) {
                                it.configureToolbarNavigation(false)
                                val currentHost = TabConfigHolder.getCurrentHost()
                                currentHost?.showFragment(
                                    MainActivity.createLocalPageFragment(),
                                    false
                                )
                            }
                        }
                    }
                }
            }
            // Code 14 starts a search fed by playlist suggestions.
            14 -> SearchController.search(PlaylistSearchSuggestions())
            15 -> BaseApplication.mainActivity?.let { activity ->
                if (!activity.isDestroyed && !activity.isFinishing) {
                    activity.adjustLayoutVisibility()
                }
            }
        }
    }
}
