/*
 * Handles a click in a track dialog according to action. Action 0 takes the clicked item's adapter
 * id, runs the matching track command and then dismisses the dialog. Actions 1, 3 and 4 open a web
 * dialog for the playable URL, the site page or a title search. Action 2 resolves and opens the
 * track on the IO dispatcher. Any other action opens a web page. The secondary constructor only
 * swaps the order of the first two arguments.
 */
package app.actions2

import app.alerts.DialogHelper
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import app.common.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.media3.RepeatController
import app.media3.YoutubeConfig
import share.ShareUtils
import app.actions.ActionRunnable
import app.track.Track
import track.openTrackSource
import track.resolveAndOpenTrack
import app.util.AppHelpers

/**
 * Context menu click listener.
 */
class TrackMenuClickListener(
    val t: Track,
    val c: MainActivity,
    val action: Int
) : DialogInterface.OnClickListener {

    constructor(c: MainActivity, t: Track, action: Int) : this(t, c, action)

    override fun onClick(dialog: DialogInterface, position: Int) {
        when (action) {
            0 -> {
                // If the activity is destroyed or finishing, the click is ignored and the dialog
                // stays open.
                if (!c.isDestroyed && !c.isFinishing) {
                    // Commands are keyed by the adapter's item id, not the list position. An id
                    // with no match only dismisses the dialog.
                    when ((dialog as AlertDialog).listView.adapter.getItemId(position)) {
                        0L -> {
                            c.onTrackSelected(
                                t
                            )
                        }
                        1L -> c.lifecycleScope.launch(Dispatchers.Main) {
                            openTrackSource(
                                c,
                                t
                            )
                        }
                        2L -> c.showRecommendedSongs()
                        3L -> c.identifyTrack()
                        4L -> {
                            AppHelpers.openLyricsEditor()
                        }
                        5L -> c.toggleQueue()
                        6L -> {
                            // The fullscreen flag is set before landscape is forced.
                            // PageChangeListener checks this flag and ignores page events while it
                            // is set.
                            c.isFullscreenRequested = true
                            c.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        }
                        7L -> {
                            AppHelpers.addBookmark(c)
                        }
                        8L -> c.openSleepTimer()
                        9L -> {
                            // The playlist name is read on the main thread before the IO coroutine
                            // starts, so later changes do not affect this add.
                            val lastPlaylistName = Options.lastModifiedPlaylistName
                            c.lifecycleScope.launch(Dispatchers.IO) {
                                addToPlaylist(
                                    c,
                                    t,
                                    lastPlaylistName
                                )
                            }
                        }
                        10L -> {
                            c.downloadTrack(t)
                        }
                        11L -> c.lifecycleScope.launch(Dispatchers.IO) {
                            loadTrackText(
                                c,
                                t
                            )
                        }
                        12L -> c.setAsRingtone(t)
                        13L -> {
                            val repeatControllerInstance: RepeatController =
                                RepeatController.instanceLazy.value as RepeatController
                            // A-B repeat moves through three taps. The first tap stores the
                            // current position as point A, which requires repeatingSince to be -1.
                            // The second stores the length since A in startTime. The third tap
                            // stops the repeat.
                            if (RepeatController.repeatingSince == -1L) {
                                RepeatController.repeatingSince = Options.positionMs
                                val context: Context? = BaseApplication.mainActivity
                                DialogHelper.postToastMessage(
                                    context, context?.getString(
                                        R.string.a_b_position_set
                                    ) ?: ""
                                )
                            } else if (repeatControllerInstance.startTime == -1L) {
                                // For example, A at 30000 ms and a second tap at 45000 ms give
                                // startTime 15000. A tap at or before A gives 0 or less, which
                                // stops the repeat instead.
                                repeatControllerInstance.startTime =
                                    Options.positionMs - RepeatController.repeatingSince
                                if (repeatControllerInstance.startTime <= 0) {
                                    repeatControllerInstance.stopRepeat()
                                } else {
                                    repeatControllerInstance.handler =
                                        Handler(Looper.getMainLooper())
                                    DialogHelper.postToastRes(
                                        BaseApplication.mainActivity,
                                        R.string.a_b_repeat_started,
                                        Toast.LENGTH_LONG
                                    )
                                    // The service runs a0_2 with A's position on its main thread.
                                    // ActionRunnable with kind 8 is then posted startTime ms later
                                    // on the main looper.
                                    val millis: Long = RepeatController.repeatingSince
                                    val playerService = PlayerService.instance
                                    playerService?.runOnMainThread(
                                        com.applovin.exoplayer2.b.a0_2(playerService, millis, 3)
                                    )
                                    repeatControllerInstance.handler?.postDelayed(
                                        ActionRunnable(
                                            repeatControllerInstance,
                                            8
                                        ), repeatControllerInstance.startTime
                                    )
                                }
                            } else repeatControllerInstance.stopRepeat()
                        }
                        14L -> ShareUtils.shareTrack(
                            t
                        )
                    }
                    dialog.dismiss()
                }
            }

            1 -> {
                // A non-blank playable URL is appended to the chart base URL. Otherwise the fixed
                // default URL is shown.
                DialogHelper.showWebDialog(
                    c,
                    if (t.getPlayableUrl().isNotBlank()) YoutubeConfig.baseChartUrlPlaylistChannelD + t.getPlayableUrl() else YoutubeConfig.baseChartUrlValueD,
                    false,
                    false
                )
            }

            2 -> {
                c.lifecycleScope.launch(Dispatchers.IO) {
                    resolveAndOpenTrack(
                        c,
                        t
                    )
                }
            }

            3 -> {
                // Without a urlId, the site's home page is used. Otherwise the cleaned id loses
                // its last path segment, moves from the API host to the site host, and has every
                // "/listen" removed if it ends with one. For example, /artist/listen/123 becomes
                // /artist.
                var siteUrl = "https://hearthis.at"
                if (t.urlId.isNotBlank()) {
                    siteUrl = AppUtils.cleanUrlId(t.urlId)
                    // drop the last path segment
                    siteUrl = siteUrl.substringBeforeLast("/")
                    if (siteUrl.startsWith("https://api-v2.hearthis.at/")) {
                        siteUrl = siteUrl.replace("https://api-v2.hearthis.at/", "https://hearthis.at/")
                    }
                    if (siteUrl.endsWith("/listen")) {
                        siteUrl = siteUrl.replace("/listen", "")
                    }
                }
                DialogHelper.showWebDialog(c, siteUrl, false, false)
            }

            4 -> {
                // The title is percent-encoded, with spaces encoded as %20.
                DialogHelper.showWebDialog(
                    c,
                    YoutubeConfig.baseQueryUrlR + Uri.encode(t.title),
                    true,
                    true
                )
            }

            else -> {
                // A blank playable URL passes an empty string as the page address.
                DialogHelper.showWebPage(
                    c, if (t.getPlayableUrl().isNotBlank()) YoutubeConfig.baseSearchUrlX + t.getPlayableUrl() else "",
                    true,
                    false,
                    false,
                    true
                )
            }
        }
    }
}
