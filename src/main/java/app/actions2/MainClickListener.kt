/*
 * Routes clicks for many views of the main activity through one listener type. Each instance is
 * bound to an integer action id when built, and onClick dispatches on it to a branch that acts on
 * the current track, the player bottom sheet, shared Options flags or another screen. Most
 * branches read the current track from PlaybackController at click time rather than holding it, so
 * they act on whatever is playing then. Ids with no branch fall through to a confirmation dialog.
 * Renumbering a branch changes the behaviour of every listener built with that id.
 */
package app.actions2

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import app.alerts.DialogHelper
import app.audio.util.AppUtil
import app.core.AppContext
import app.media3.ChoiceListAdapter
import app.media3.MediaTextUtils
import app.media3.MediaUtils
import app.media3.PlaylistShuffler
import app.media3.getLocalizedName
import app.common.AppUtils
import app.search.SearchLauncher
import app.search2.SearchController
import app.search2.YoutubeSearchSuggestions
import app.track.OpenTrackSourceTask
import app.util.AppHelpers
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.equalizer.EqActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import com.at.ui.dialogs.PlaybackSpeedPicker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import purchase.billing.PurchaseVerifier

/**
 * actionId picks the branch in onClick; activity is both the target of UI changes and the Context
 * for dialogs, strings and intents.
 */
class MainClickListener(val activity: MainActivity, val actionId: Int) : View.OnClickListener {
    /**
     * The clicked view is ignored, so the result depends only on actionId and on the state read
     * when the click happens.
     */
    override fun onClick(v: View?) {
        val ctx = activity
        when (actionId) {
            0 -> {
                // The exit panel is collapsed before the task goes to the back, so it shows
                // collapsed when the activity returns.
                val bottomSheet = BottomSheetBehavior.from(activity.findViewById<LinearLayout>(R.id.ep_exit_panel))
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED)
                // An exception from moving the task is reported without rethrowing, so it does not
                // escape onClick.
                try {
                    ctx.moveTaskToBack(true)
                } catch (e: Exception) {
                    CrashReporter.report(e, false)
                }
            }
            1 -> {
                ctx.onBackPressed()
            }
            2 -> {
                ctx.drawerLayout?.openDrawer(GravityCompat.START)
            }
            3 -> {
                // Acts only for a downloadable remote track that is not yet downloaded; the
                // download button, progress view and a TrackActionFunction built with 1 are handed
                // to MediaUtils.playTrack.
                val track = PlaybackController.getCurrentTrack()
                if (track.canDownload()) {
                    if (track.isRemote() && !track.isDownloaded()) {
                        MediaUtils.playTrack(
                            ctx,
                            track,
                            ctx.downloadButton,
                            ctx.downloadProgress,
                            TrackActionFunction(ctx, track, 1)
                        )
                    }
                }
            }
            4 -> {
                val currentTrack = PlaybackController.getCurrentTrack()
                // An empty track skips the favourite toggle entirely.
                if (!currentTrack.isEmpty()) {
                    // add is the new state: true when the track was not a favourite. The flag is
                    // stored as a byte, 1 for favourite and 0 otherwise.
                    val add = !currentTrack.isFavorite
                    currentTrack.favorite = (if (add) 1 else 0).toByte()
                    // The UI update is posted to the main handler, so it runs after this click
                    // returns rather than inline.
                    ctx.mainHandler.post(com.applovin.exoplayer2.b.d0_2(2, ctx, add))
                    val context = AppContext.app
                    // When AppContext.app is null the change is not broadcast, but the track's
                    // flag has already been set.
                    context?.notifyFavoriteChanged(add, currentTrack.getCoverArt(), currentTrack.trackId)
                    if (add) {
                        // Analytics are sent only on adding, never on removing, and only for the
                        // listed track kinds.
                        if (currentTrack.isMusic() || currentTrack.isLocal() || currentTrack.isRadio() || currentTrack.isVideo() || currentTrack.isCloud() || currentTrack.isPodcast() || currentTrack.isAudiobook()) {
                            val favIdentity = MediaTextUtils.buildCacheKey(currentTrack)
                            ctx.sendProductAnalytics(currentTrack)
                            // buildCacheKey can return null; then product analytics are still sent
                            // but the favourite event is skipped.
                            if (favIdentity != null) {
                                Analytics.logEvent("favorite", arrayOf(arrayOf("favorite_info", favIdentity)))
                            }
                        }
                    }
                }
            }
            5 -> {
                // isInForeground acts as a re-entry guard: it is cleared before sharing so a
                // second tap is ignored, and restored only when sharing reports failure, so it
                // stays false after a success.
                if (ctx.isInForeground) {
                    ctx.isInForeground = false
                    val success = AppUtil.shareTrack(PlaybackController.getCurrentTrack())
                    if (!success) {
                        ctx.isInForeground = true
                    }
                }
            }
            6 -> {
                ctx.openSettings()
            }
            7 -> {
                ctx.closeDrawer()
                // The drawer is closed before the account picker opens.
                ctx.pickGoogleAccount(true)
            }
            8 -> {
                ctx.updatePlayButton()
            }
            9 -> {
                ctx.toggleQueue()
            }
            10 -> {
                AppHelpers.showLyrics(ctx, PlaybackController.getCurrentTrack(), true)
            }
            11 -> {
                ctx.openPlayerOptions()
            }
            12 -> {
                // The flag is set before the orientation request, so it is already true when the
                // orientation change is handled.
                ctx.isFullscreenRequested = true
                ctx.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            13 -> {
                // Builds the player options menu. Rows are added conditionally and codes 2 and 11
                // are never used, so a row's position in the list can differ from its Long code,
                // and optional rows shift the ones after them.
                if (MediaUtils.isContextAlive(ctx)) {
                    val currentTrack = PlaybackController.getCurrentTrackOrEmpty()
                    if (!currentTrack.isEmpty()) {
                        val playerMenu: ArrayList<Pair<String, Long>> = ArrayList()
                        if (currentTrack.isYoutube()) {
                            playerMenu.add(Pair(ctx.getString(R.string.download) + ": " + ctx.getString(R.string.not_youtube), 0L))
                        }
                        if (currentTrack.isMusic() || currentTrack.isCloud() || currentTrack.isLocal() || currentTrack.isYoutube()) {
                            playerMenu.add(Pair(ctx.getString(R.string.go_to_artist_c_music_playlists), 1L))
                        }
                        // && binds tighter than ||, so this matches radio, or video that is not
                        // YouTube.
                        if (currentTrack.isRadio() || currentTrack.isVideo() && !currentTrack.isYoutube()) {
                            playerMenu.add(Pair(ctx.getString(R.string.what_song_is_this), 3L))
                        }
                        if (currentTrack.canShowLyrics()) {
                            // The label comes from the lyrics of a fresh getCurrentTrack call
                            // rather than currentTrack: find when that track has no lyrics, edit
                            // otherwise.
                            val currentTrack2 = PlaybackController.getCurrentTrack()
                            playerMenu.add(Pair(if (currentTrack2.lyrics.isEmpty()) ctx.getString(R.string.find_song_lyrics) else ctx.getString(R.string.edit_song_lyrics), 4L))
                        }
                        playerMenu.add(Pair(ctx.getString(R.string.queue_track_list), 5L))
                        if (currentTrack.isYoutube()) {
                            playerMenu.add(Pair(ctx.getString(R.string.fullscreen), 6L))
                        }
                        playerMenu.add(Pair(ctx.getString(R.string.add_bookmark), 7L))
                        playerMenu.add(Pair(ctx.getString(R.string.sleep_timer), 8L))
                        // The quick-add row appears only when a last modified playlist name is
                        // set, labelled with its localized name.
                        if (!Options.lastModifiedPlaylistName.isBlank()) {
                            playerMenu.add(Pair(ctx.getText(R.string.add_to).toString() + " " + getLocalizedName(ctx, Options.lastModifiedPlaylistName), 9L))
                        }
                        playerMenu.add(Pair(ctx.getString(R.string.add_to_playlist), 10L))
                        if (currentTrack.canSetAsRingtone()) {
                            playerMenu.add(Pair(ctx.getString(R.string.set_as_ringtone), 12L))
                        }
                        if (!currentTrack.isRadio()) {
                            playerMenu.add(Pair(ctx.getString(R.string.a_b_repeat), 13L))
                        }
                        // Share is offered only when the current track is not streaming.
                        if (!PlaybackController.isCurrentTrackStreaming()) {
                            playerMenu.add(Pair(ctx.getString(R.string.share), 14L))
                        }
                        val adapter = ChoiceListAdapter()
                        adapter.context = ctx
                        adapter.items = playerMenu
                        val b = AlertDialog.Builder(ctx, R.style.BlueOrangeBackgroundDialog)
                        // -1 means no row starts checked; the click listener is built with the
                        // menu's track and 0.
                        b.setSingleChoiceItems(adapter, -1, TrackMenuClickListener(ctx, currentTrack, 0))
                        val alertDialog = b.create()
                        // Liveness is checked again before showing, and the dialog is shown
                        // through BaseApplication.mainActivity rather than ctx.
                        if (MediaUtils.isContextAlive(ctx)) {
                            DialogHelper.showDialogSafely(BaseApplication.mainActivity, alertDialog)
                        }
                    }
                }
            }
            14 -> {
                // Streaming tracks only get a warning toast; the equalizer opens afterwards in
                // both cases.
                if (PlaybackController.isCurrentTrackStreaming()) {
                    DialogHelper.postToastRes(ctx, R.string.eq_works_for_non_youtube_only, 0)
                }
                // The equalizer is opened in a new task and kept out of recents; the speed picker
                // below uses the same flags.
                ctx.startActivity(Intent(ctx, EqActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS))
            }
            15 -> {
                ctx.startActivity(Intent(ctx, PlaybackSpeedPicker::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS))
            }
            16 -> {
                // The toast is chosen from the old value, so shuffle_off shows when shuffle was
                // on. The button refresh and shuffler restart come after the flip and use the new
                // value.
                DialogHelper.postToastRes(ctx, if (Options.shuffle) R.string.shuffle_off else R.string.shuffle_on, 1)
                Options.shuffle = !Options.shuffle
                ctx.updateShuffleButton()
                PlaylistShuffler.startShuffle(Options.shuffle, false)
            }
            17 -> {
                AppUtils.openPaywall(ctx, "button", true, false)
            }
            18 -> {
                // Acts only while PlaybackController reports preparing; a null
                // PlayerService.instance makes this a no-op.
                if (PlaybackController.isPreparing) {
                    PlayerService.instance?.playPrevious()
                }
            }
            19 -> {
                ctx.updatePlayButton()
            }
            20 -> {
                // Toggles between collapsed and expanded; any other state, such as dragging or
                // hidden, is left unchanged.
                val behavior = ctx.bottomSheetBehavior
                if (behavior != null) {
                    when (behavior.state) {
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                        }
                        else -> {
                            if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
                            }
                        }
                    }
                }
            }
            21 -> {
                ctx.pausePlayback()
            }
            22 -> {
                // cycles off -> all -> current
                Options.repeat = (Options.repeat + 1) % 3
                // Example: repeat 2 becomes (2 + 1) % 3 = 0, so the toast reads repeat_off.
                DialogHelper.postToastRes(ctx, when (Options.repeat) {
                    0 -> R.string.repeat_off
                    1 -> R.string.repeat_all
                    else -> R.string.repeat_current
                }, 1)
                ctx.updateRepeatButton()
            }
            23 -> {
                // Re-runs the last search query against the YouTube suggestion source.
                val query = SearchLauncher.lastSearchQuery

                SearchController.search(
                    YoutubeSearchSuggestions(),
                    query
                )
            }
            24 -> {
                // Closing the player: while preparing, picture-in-picture only hides the card,
                // otherwise playback is stopped.
                ctx.isFirstRun = false
                if (PlaybackController.isPreparing) {
                    if (Options.pip) {
                        if (ctx.cardContainer != null) {
                            ctx.cardContainer!!.setVisibility(View.INVISIBLE)
                        }
                    } else {
                        PlaybackController.stopPlayback(true)
                    }
                }
                // When purchases can be verified, the sheet's peek height drops to 0; otherwise
                // the activity is marked busy, the mini player peeks at defaultSmallPx and the
                // player container is removed from layout.
                if (PurchaseVerifier.canVerify()) {
                    if(ctx.bottomSheetBehavior != null) {
                        ctx.bottomSheetBehavior!!.setPeekHeight(0);
                    }
                } else {
                    ctx.isBusy = true
                    if(ctx.bottomSheetBehavior != null) {
                        ctx.bottomSheetBehavior!!.setPeekHeight(ctx.defaultSmallPx);
                    }
                    if(ctx.playerContainer != null) {
                        ctx.playerContainer!!.setVisibility(View.GONE);
                    }
                }
                // With picture-in-picture on and a streaming track, the player state is refreshed
                // and the card hidden, whether or not the earlier branch ran.
                if (Options.pip && PlaybackController.isCurrentTrackStreaming()) {
                    PlaybackController.refreshPlayerState()
                    if(ctx.cardContainer != null) {
                        ctx.cardContainer!!.visibility = View.INVISIBLE;
                    }
                }
                // Margins are recalculated last, so they reflect the peek height and visibility
                // set above.
                ctx.updateBottomMargins();
            }
            25 -> {
                // Streaming tracks show recommendations; others open a playlist search by the
                // current playlist title, skipped when that title is blank.
                if (PlaybackController.isCurrentTrackStreaming()) {
                    ctx.showRecommendedSongs()
                } else {
                    val title = ctx.currentPlaylistTitle
                    if (!title.isBlank()) {
                        ctx.collapseBottomSheet()
                        SearchLauncher.openPlaylistByKeyword(title)
                    }
                }
            }
            26  -> {
                // The track is captured before launching, so the task works on the track playing
                // at click time even if it changes before the coroutine runs.
                val currentTrack = PlaybackController.getCurrentTrack()
                ctx.lifecycleScope.launch(Dispatchers.Main) {
                    OpenTrackSourceTask(ctx, currentTrack).run()
                }
            }
            27 -> {
                val track = PlaybackController.getCurrentTrack()
                // Opens a keyword playlist built from the track's search text, then collapses the
                // player sheet.
                SearchLauncher.openKeywordPlaylistDefault(track.getSearchText())
                activity.collapseBottomSheet()
            }
            28 -> {
                activity.showWatchOnYoutubeDialog(true)
            }
            else -> {
                // Any unmatched id shows a confirmation dialog whose negative button only
                // dismisses it; an exception while building or showing it is reported instead of
                // thrown.
                try {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(ctx, DialogHelper.DIALOG_THEME)
                    builder.setNegativeButton(
                    ctx.getString(R.string.cancel),
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                    })
                    builder.setPositiveButton(
                        ctx.getString(R.string.ok),
                        com.applovin.impl.mediation.debugger.c_2("", 2))
                    builder.setMessage(ctx.getString(R.string.watch_on_youtube_question))
                    val alert: AlertDialog = builder.create()
                    alert.show()
                } catch (e: Exception) {
                    CrashReporter.report(e, false)
                }
            }
        }
    }
}
