package app.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager

import androidx.lifecycle.LifecycleCoroutineScopeImpl
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.foreground.SystemForegroundService

import atradio.app.R

import com.at.BaseApplication
import com.at.components.options.Options
import com.at.player.PlayerService

import core.ActivityClickListener
import core.CallbackClickListener
import core.DialogClickListener
import app.actions2.CrashReporter
import core.PlayerState

import helpers.UiHelper

import java.lang.ref.WeakReference

import app.track.Track

import playback.PlaybackLoader
import playback.ServiceAction

import session.PlaybackSession

import sources.SourceIds

import tracks.JalTrackLoader
import tracks.JarTrackLoader
import tracks.LinkTrackResolver
import tracks.PlayTrackCallback
import tracks.RemoteTrackLoader
import tracks.SpecialTracks
import tracks.TrackListFragment

import util.OverlayPermissions
import util.Texts

import wg.r0_2

/**
 * kind selects the action. 0 smooth-scrolls payload to index, 1 cancels notification index, and
 * any other value plays item index from a TrackListFragment.
 */
class DeferredTask : Runnable {

    @JvmField
    val kind: Int // 0: scroll, 1: cancel notification, otherwise: play a track from the list
    @JvmField
    val payload: Any?
    @JvmField
    val index: Int // e.g. position

    constructor(index: Int, kind: Int, payload: Any?) {
        this.kind = kind
        this.payload = payload
        this.index = index
    }

    constructor(recyclerView: PagerRecyclerView, position: Int) {
        kind = 0
        this.index = position
        payload = recyclerView
    }

    override fun run() {
        when (kind) {
            0 -> {
                (payload as RecyclerView).smoothScrollToPosition(index)
            }
            1 -> {
                (payload as SystemForegroundService).e.cancel(index)
            }
            else -> {
                val senderAdapterViewHolder = payload as TrackListFragment
                val pos = index

                val mainActivity = BaseApplication.mainActivity
                // If the main activity is missing or going away, the request is dropped without
                // notice.
                if (mainActivity == null || mainActivity.isDestroyed || mainActivity.isFinishing) {
                    return
                }

                // These checks guard every items[pos] access below. Requests made while the
                // adapter updates, before the list is ready, or with an out-of-range position are
                // ignored.
                if (senderAdapterViewHolder.adapter.isUpdating ||
                    !senderAdapterViewHolder.adapter.trackList.isReady() ||
                    pos < 0 ||
                    pos >= senderAdapterViewHolder.adapter.trackList.items.size) {
                    return
                }

                // A list in edit mode is never remembered as the last track list. A weak reference
                // is used so it does not keep the fragment alive.
                if (!senderAdapterViewHolder.adapter.isEditMode) {
                    val weakRef = WeakReference(senderAdapterViewHolder)
                    mainActivity.lastTrackList = weakRef
                }

                val track: Track = senderAdapterViewHolder.adapter.trackList.items[pos]

                // The first match wins. Remote ids are checked before the JAR_/JAL_ prefixes, and
                // type 207 only applies to ids that matched none of those.
                if (SourceIds.isRemoteId(track.id)) {
                    x6.o_2.K0(
                        e2.i_2.u(senderAdapterViewHolder), r0_2.c, 0,
                        RemoteTrackLoader(mainActivity, track.id, track, senderAdapterViewHolder, null), 2
                    )
                } else if (track.id.startsWith("JAR_")) { // JAR
                    val title = track.title

                    val context = BaseApplication.mainActivity
                    if (context != null && !context.isDestroyed && !context.isFinishing) {
                        x6.o_2.K0(
                            e2.i_2.u(context), r0_2.c, 0,
                            JarTrackLoader(context, track.id, title, false, null), 2
                        )
                    }
                } else if (track.id.startsWith("JAL_")) { // JAL
                    val title = track.title

                    val context = BaseApplication.mainActivity
                    if (context != null && !context.isDestroyed && !context.isFinishing) {
                        x6.o_2.K0(
                            e2.i_2.u(context), r0_2.c, 0,
                            JalTrackLoader(context, track.id, title, null), 2
                        )
                    }

                } else if (track.type == 207) {
                    val query = track.id
                    SpecialTracks.open(query)
                } else if (track.needsRemoteResolve() || track.needsStreamResolve() || track.needsMetadataResolve()) {
                    // Unlike the other loaders, this resolve launches in the scope taken from
                    // senderAdapterViewHolder.s().
                    val s: LifecycleCoroutineScopeImpl = e2.i_2.u(senderAdapterViewHolder.s())
                    val linkId = track.id

                    val context = BaseApplication.mainActivity
                    if (context != null && !context.isDestroyed && !context.isFinishing) {
                        x6.o_2.K0(s, r0_2.c, 0, LinkTrackResolver(context, track, linkId, null), 2)
                    }
                } else {
                    val context = BaseApplication.mainActivity
                    if (context != null && !context.isDestroyed && !context.isFinishing) {

                        // A currentId of -1 means no session is loaded, so one is loaded before
                        // playback.
                        if (PlaybackSession.currentId == -1L) {
                            PlaybackLoader.load(context.applicationContext)
                        }

                        if (pos == -2 || pos == -1) {
                            return
                        } else if (senderAdapterViewHolder.adapter.trackList.isEmpty()) {
                            val message = context.getString(R.string.no_tracks_will_reload)
                            UiHelper.showToast(context, message)
                        } else {
                            val trackMediaInputOutput: Track = senderAdapterViewHolder.adapter.trackList.items[pos]

                            if (trackMediaInputOutput.isVideo() || trackMediaInputOutput.isWebPlayback()) {
                                // Video and web tracks need overlay permission unless Options.pip
                                // is set. Without either, the user is prompted and nothing plays.
                                if (!OverlayPermissions.canDrawOverlays(context) && !Options.pip) {
                                    if (!OverlayPermissions.canDrawOverlays(context)) {
                                        context.showConfirmDialog(context, R.string.draw_overlay_prompt, null)
                                    }
                                    return
                                }
                                var systemWebViewInstalled = false
                                val webViewId = "com.google.android.webview"
                                val pm: PackageManager = context.packageManager
                                // NameNotFoundException means the system WebView is absent. Any
                                // other failure is reported and also treated as absent.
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
                                    // The install prompt does not block playback. Playback
                                    // continues below whatever the user chooses.
                                    try {
                                        val listener = ActivityClickListener(context, 1)
                                        val bt2 = DialogClickListener(0)

                                        val builder = f.n_2(context, UiHelper.dialogTheme)
                                        builder.c(R.string.install_webview_prompt)
                                        builder.setPositiveButton(R.string.yes, listener)
                                            .setNegativeButton(R.string.no, null)
                                            .f(R.string.dont_ask_again, bt2)
                                            .j()
                                    } catch (e : Exception) {
                                        CrashReporter.report(e, false)
                                    }
                                }

                                // Starting a video or web track ends audio-only playback first by
                                // stopping the session and posting service action 5.
                                if (PlayerState.isPlaying() && PlayerState.audioOnly) {
                                    PlaybackSession.stop()

                                    val svc = PlayerService.instance
                                    if (svc != null) {
                                        svc.post(ServiceAction(svc, 5))
                                    }
                                }
                            }

                            // Shuffle is turned off before playing from any list except type 7.
                            if (Options.shuffle &&
                                senderAdapterViewHolder.adapter.listType != 7) {
                                Options.shuffle = true
                                Options.shuffle = false
                                context.updateShuffleButton()
                            }
                            context.prepareForPlayback()
                            val dialogContext: Context? = senderAdapterViewHolder.l()
                            val positiveCallback = PlayTrackCallback(senderAdapterViewHolder, context, trackMediaInputOutput, pos)

                            // In split-screen mode a video is played only through the dialog's
                            // buttons. In every other case it plays directly.
                            if (BaseApplication.splitScreenEnabled && trackMediaInputOutput.isVideo()) {
                                // With no dialog context, nothing is shown and the track is not
                                // played.
                                if (dialogContext != null) {
                                    // Skip the dialog when its activity is already going away
                                    if (dialogContext is Activity) {
                                        if (dialogContext.isDestroyed || dialogContext.isFinishing) {
                                            return
                                        }
                                    } else if (dialogContext is ContextWrapper) {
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
                                    val message = Texts.localizedString(dialogContext, R.string.play_on_split_screen_question)
                                    val builder = f.n_2(dialogContext, UiHelper.dialogTheme)
                                    builder.a.g = message
                                    builder.setPositiveButton(R.string.second, listener)
                                        .setNegativeButton(R.string.first, firstListener)
                                        .f(R.string.stop, stopListener)
                                        .j()
                                }
                            } else {
                                senderAdapterViewHolder.play(context, trackMediaInputOutput, pos)
                            }
                        }
                    }
                }
            }
        }
    }

}
