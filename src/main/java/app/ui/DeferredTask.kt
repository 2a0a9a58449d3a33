/*
 * Runs one deferred UI action chosen by kind: smooth-scrolling a RecyclerView to a position, doing
 * nothing, or opening the track at index from a ListFragment's adapter playlist. For a track, the
 * main activity must be alive and the adapter not busy, with the index in range; the track's urlId
 * and provider flags then pick a loader launched on the IO dispatcher, a search, or playback.
 * Playback binds the player service when needed, gates video and YouTube on overlay permission or
 * picture-in-picture, may offer the WebView install, and then either plays through the fragment or
 * asks which split-screen side to use.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.core.AppContext
import androidx.appcompat.app.AlertDialog
import app.actions2.DialogButtonListener
import app.alerts.DialogHelper
import app.media3.MediaTextUtils
import app.feed2.PlaylistParser2
import app.media3.PermissionHelper
import app.player.PlayerControls
import app.search.ListFragment
import app.search.LoadAndOpenTask
import app.search.PlaylistFetcher
import app.search.PlaylistImportJob
import app.search.SaveTrackJob
import app.search.SearchLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import atradio.app.R

import com.at.BaseApplication
import com.at.components.options.Options
import com.at.player.PlayerService

import core.CallbackClickListener
import core.DialogClickListener
import app.actions2.CrashReporter
import core.PlayerState


import java.lang.ref.WeakReference

import app.track.Track

import app.player.PlayerTask2 as ServiceAction



import tracks.PlayTrackCallback



class DeferredTask : Runnable {

    @JvmField
    val kind: Int // 0: scroll, 1: cancel notification, otherwise: play a track from the list
    @JvmField
    val payload: Any?
    @JvmField
    val index: Int // e.g. position

    /**
     * The payload must match kind: a RecyclerView for 0 and a ListFragment for any kind other than
     * 0 or 1, or the cast in run() fails.
     */
    constructor(index: Int, kind: Int, payload: Any?) {
        this.kind = kind
        this.payload = payload
        this.index = index
    }

    /**
     * Builds a kind 0 task that scrolls recyclerView to position when run; the argument order
     * differs from the general constructor.
     */
    constructor(recyclerView: RecyclerView, position: Int) {
        kind = 0
        this.index = position
        payload = recyclerView
    }

    override fun run() {
        when (kind) {
            0 -> {
                (payload as RecyclerView).smoothScrollToPosition(index)
            }
            // Kind 1 was WorkManager's own foreground-service notification cancel (package-private
            // members); the app never builds it.
            1 -> {}
            else -> {
                val senderAdapterViewHolder = payload as ListFragment
                val pos = index

                val mainActivity = BaseApplication.mainActivity
                // Nothing is opened without a live main activity, since every later branch uses it
                // as the context or launch scope.
                if (mainActivity == null || mainActivity.isDestroyed || mainActivity.isFinishing) {
                    return
                }

                // Rejects a busy adapter, an empty playlist or an index outside 0 until
                // tracks.size; e.g. pos 5 with five tracks returns here.
                if (senderAdapterViewHolder.adapter.isBusy ||
                    !senderAdapterViewHolder.adapter.playlist.hasTracks() ||
                    pos < 0 ||
                    pos >= senderAdapterViewHolder.adapter.playlist.tracks.size) {
                    return
                }

                // With drag mode off, the main activity holds this fragment only weakly, so the
                // reference does not keep the fragment from being collected.
                if (!senderAdapterViewHolder.adapter.dragEnabled) {
                    val weakRef = WeakReference(senderAdapterViewHolder)
                    mainActivity.fragmentRef = weakRef
                }

                val track: Track = senderAdapterViewHolder.adapter.playlist.tracks[pos]

                // Branch order matters: podcast ids are tested first, then the JAR_ and JAL_
                // prefixes, provider type 207, the 216 to 218 flags, and only then ordinary
                // playback.
                if (PlaylistParser2.isPodcastId(track.urlId)) {
                    // Launched in the fragment's lifecycle scope, so the save job is cancelled if
                    // the fragment's lifecycle is destroyed.
                    senderAdapterViewHolder.lifecycleScope.launch(Dispatchers.IO) {
                        SaveTrackJob(mainActivity, track.urlId, track, senderAdapterViewHolder).invoke()
                    }
                } else if (track.urlId.startsWith("JAR_")) { // JAR
                    val title = track.title

                    // The activity is read and checked again here, and the job runs in the
                    // activity's own lifecycle scope rather than the fragment's.
                    val context = BaseApplication.mainActivity
                    if (context != null && !context.isDestroyed && !context.isFinishing) {
                        context.lifecycleScope.launch(Dispatchers.IO) {
                            LoadAndOpenTask(context, track.urlId, title, false).run()
                        }
                    }
                } else if (track.urlId.startsWith("JAL_")) { // JAL
                    val title = track.title

                    val context = BaseApplication.mainActivity
                    if (context != null && !context.isDestroyed && !context.isFinishing) {
                        context.lifecycleScope.launch(Dispatchers.IO) {
                            PlaylistImportJob(context, track.urlId, title).run()
                        }
                    }

                } else if (track.providerType == 207) {
                    // For provider 207 the urlId itself is the query handed to SearchLauncher.
                    val query = track.urlId
                    SearchLauncher.searchOrOpenUrl(query)
                } else if (track.isProvider216 || track.isProvider217 || track.isProvider218) {
                    // Unlike the other loaders, this resolve launches in the scope taken from
                    // senderAdapterViewHolder.viewLifecycleOwner.
                    val s = senderAdapterViewHolder.viewLifecycleOwner.lifecycleScope
                    val linkId = track.urlId

                    val context = BaseApplication.mainActivity
                    if (context != null && !context.isDestroyed && !context.isFinishing) {
                        // PlaylistFetcher is passed as the launch block, so it runs as the
                        // coroutine body on the IO dispatcher.
                        s.launch(Dispatchers.IO, block = PlaylistFetcher(context, track, linkId, null))
                    }
                } else {
                    val context = BaseApplication.mainActivity
                    if (context != null && !context.isDestroyed && !context.isFinishing) {

                        // A serviceStartTime of -1 leads to binding the player service with the
                        // application context before playback continues.
                        if (AppContext.serviceStartTime == -1L) {
                            PlayerControls.bindPlayerService(context.applicationContext)
                        }

                        if (pos == -2 || pos == -1) {
                            return
                        } else if (senderAdapterViewHolder.adapter.playlist.hasNoTracks()) {
                            val message = context.getString(R.string.no_tracks_will_reload)
                            DialogHelper.postToastMessage(context, message)
                        } else {
                            val trackMediaInputOutput: Track = senderAdapterViewHolder.adapter.playlist.tracks[pos]

                            // Video and YouTube tracks need overlay permission unless
                            // picture-in-picture is on; without either, the user is prompted and
                            // playback stops here.
                            if (trackMediaInputOutput.isVideo() || trackMediaInputOutput.isYouTube) {
                                if (!PermissionHelper.hasOverlayPermission(context) && !Options.pip) {
                                    if (!PermissionHelper.hasOverlayPermission(context)) {
                                        context.showConfirmDialog(context, R.string.draw_overlay_prompt, null)
                                    }
                                    return
                                }
                                // Probes for the system WebView package: a missing package just
                                // leaves the flag false, while any other error goes to
                                // CrashReporter.
                                var systemWebViewInstalled = false
                                val webViewId = "com.google.android.webview"
                                val pm: PackageManager = context.packageManager
                                try {
                                    pm.getPackageInfo(webViewId, PackageManager.GET_ACTIVITIES)
                                    systemWebViewInstalled = true
                                } catch (e: PackageManager.NameNotFoundException) {
                                    // System WebView is not installed
                                } catch (e: Exception) {
                                    CrashReporter.report(e, false)
                                }
                                // Offer to install the system WebView unless the user opted out
                                if (!systemWebViewInstalled && !Options.systemWebViewMissingDoNotAskAgain) {
                                    try {
                                        // The dialog does not block; playback continues below
                                        // whether or not the user answers, and the neutral button
                                        // carries the do-not-ask-again choice.
                                        val listener = DialogButtonListener(context, 1)
                                        val bt2 = DialogClickListener(0)

                                        val builder = AlertDialog.Builder(context, DialogHelper.DIALOG_THEME)
                                        builder.setMessage(R.string.install_webview_prompt)
                                        builder.setPositiveButton(R.string.yes, listener)
                                            .setNegativeButton(R.string.no, null)
                                            .setNeutralButton(R.string.dont_ask_again, bt2)
                                            .show()
                                    } catch (e : Exception) {
                                        CrashReporter.report(e, false)
                                    }
                                }

                                // Audio-only playback that is running is stopped, and the service
                                // is posted a ServiceAction with code 5 before the video starts.
                                if (PlayerState.isPlaying() && PlayerState.audioOnly) {
                                    PlaybackSession.stop()

                                    val svc = PlayerService.instance
                                    if (svc != null) {
                                        svc.post(ServiceAction(svc, 5))
                                    }
                                }
                            }

                            // Picking a track from a non-radio playlist while shuffle is on leaves
                            // shuffle off and refreshes the shuffle button.
                            if (Options.shuffle &&
                                !senderAdapterViewHolder.adapter.isRadioPlaylist()) {
                                Options.shuffle = true
                                Options.shuffle = false
                                context.updateShuffleButton()
                            }
                            // Runs before both paths, so it also happens before the split-screen
                            // question is shown.
                            context.prepareForPlayback()
                            // The fragment's context is null when it is detached; in the
                            // split-screen path nothing then plays.
                            val dialogContext: Context? = senderAdapterViewHolder.context
                            val positiveCallback = PlayTrackCallback(senderAdapterViewHolder, context, trackMediaInputOutput, pos)

                            // For a video with split screen enabled, the user picks a side:
                            // "first" runs positiveCallback through CallbackClickListener,
                            // "second" uses the listener built from the track.
                            if (BaseApplication.splitScreenEnabled && trackMediaInputOutput.isVideo()) {
                                if (dialogContext != null) {
                                    // Skip the dialog when its activity is already going away
                                    if (dialogContext is Activity) {
                                        if (dialogContext.isDestroyed || dialogContext.isFinishing) {
                                            return
                                        }
                                    } else if (dialogContext is ContextWrapper) {
                                        // A ContextWrapper is unwrapped one level only to find the
                                        // activity whose state is checked.
                                        val baseContext = dialogContext.baseContext
                                        if (baseContext is Activity) {
                                            if (baseContext.isDestroyed || baseContext.isFinishing) {
                                                return
                                            }
                                        }
                                    }
                                    val listener = com.applovin.impl.mediation.debugger.c_2(trackMediaInputOutput, 6)
                                    val firstListener = CallbackClickListener(positiveCallback, 4)
                                    val stopListener = DialogClickListener(8)
                                    val message = MediaTextUtils.getLocalizedText(dialogContext, R.string.play_on_split_screen_question)
                                    val builder = AlertDialog.Builder(dialogContext, DialogHelper.DIALOG_THEME)
                                    builder.setMessage(message)
                                    builder.setPositiveButton(R.string.second, listener)
                                        .setNegativeButton(R.string.first, firstListener)
                                        .setNeutralButton(R.string.stop, stopListener)
                                        .show()
                                }
                            } else {
                                // Without split screen, or for a track that is not a video, the
                                // fragment plays the track at pos directly.
                                senderAdapterViewHolder.play(context, trackMediaInputOutput, pos)
                            }
                        }
                    }
                }
            }
        }
    }

}
