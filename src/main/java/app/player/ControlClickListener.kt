/*
 * Routes a click on a floating-player control to a PlayerService action. The action is chosen by
 * the integer actionType fixed when the listener is built, so one class serves every button and
 * the clicked view is ignored. Several branches first re-arm the service's close and hide
 * scheduling, then call one service method. The shuffle and repeat branches flip shared Options
 * state, toast the new mode and recolour or refresh their button. The overflow branch shows a
 * single-choice dialog whose picks go to PlayerMenuClickListener.
 */
package app.player

import android.graphics.Color
import android.view.View
import app.alerts.DialogHelper
import app.core.AppContext
import app.media3.PlaylistShuffler
import app.media3.SpinnerAdapter
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.at.player.PlayerService

/**
 * Handles clicks on the floating control overlay buttons.
 * Button type is identified by the [actionType] parameter.
 */
class ControlClickListener(val service: PlayerService,
                           val actionType: Int) : View.OnClickListener {

    /**
     * The branch depends only on actionType and never on v, so two views given listeners with the
     * same actionType behave the same.
     */
    override fun onClick(v: View) {
        when (actionType) {
            0 -> {
                val ctx = service
                // Action 0 calls playNext(true) without touching the close or hide scheduling,
                // unlike action 6, which makes the same call after re-arming both.
                ctx.playNext(true)
            }
            1 -> {
                val ctx = service
                // scheduleCloseHandler runs only while PlayerService.controlsVisible is set, and
                // scheduleHideControls only while this service's controls are locked; either, both
                // or neither may run.
                if (PlayerService.controlsVisible) ctx.scheduleCloseHandler()
                if (ctx.controlsLocked) ctx.scheduleHideControls()
                // The toast is picked from the value before the flip, so with shuffle on it shows
                // shuffle_off, which matches the state set two lines later.
                DialogHelper.postToastRes(ctx, if (Options.shuffle) R.string.shuffle_off else R.string.shuffle_on, 1)
                val shuffle = !Options.shuffle
                Options.shuffle = shuffle
                // PlaylistShuffler is started only when AppContext.current is non-null; otherwise
                // the flag changes but the playlist is left as it is.
                if (AppContext.current != null) {
                    Options.shuffle = shuffle
                    PlaylistShuffler.startShuffle(shuffle, false)
                }
                // The button is tinted opaque white when shuffle is on and translucent grey (alpha
                // 96) when off; a null shuffleButton skips the tint.
                ctx.shuffleButton?.setColorFilter(if (Options.shuffle) Color.argb(255, 255, 255, 255)
                else Color.argb(96, 96, 96, 96))
            }
            2 -> {
                val ctx = service
                if (PlayerService.controlsVisible) ctx.scheduleCloseHandler()
                if (ctx.controlsLocked) ctx.scheduleHideControls()
                ctx.playPrevious()
            }
            3 -> {
                val ctx = service
                if (PlayerService.controlsVisible) ctx.scheduleCloseHandler()
                if (ctx.controlsLocked) ctx.scheduleHideControls()
                ctx.togglePlayback()
            }
            // Actions 4 and 5 both hide the controls and then post a portrait-orientation request
            // to the main handler; with no main activity only the hide happens.
            4, 5 -> {
                val ctx = service
                ctx.hideControls()
                BaseApplication.mainActivity?.let { activity ->
                    BaseApplication.mainHandler.post { MainActivity.requestPortraitOrientation(activity) }
                }
            }
            6 -> {
                val ctx = service
                if (PlayerService.controlsVisible) ctx.scheduleCloseHandler()
                if (ctx.controlsLocked) ctx.scheduleHideControls()
                ctx.playNext(true)
            }
            7 -> {
                val ctx = service
                // Action 7 goes back a track without re-arming the timers, unlike action 2.
                ctx.playPrevious()
            }
            8 -> {
                val ctx = service
                ctx.hideOverlay()
            }
            9 -> {
                val ctx = service
                // Actions 9 and 10 differ only in the flag passed to openAppActivity.
                ctx.openAppActivity(false)
            }
            10 -> {
                val ctx = service
                ctx.openAppActivity(true)
            }
            11 -> {
                // Overflow menu of the floating player
                val ctx = service
                val items: MutableList<String?> = ArrayList<String?>()
                items.add(ctx.getString(R.string.small))
                items.add(ctx.getString(R.string.medium))
                items.add(ctx.getString(R.string.large))
                items.add(ctx.getString(R.string.fit_width))
                // Each entry's index is the position the single-choice dialog hands to
                // PlayerMenuClickListener on a pick, so reordering this array changes which action
                // a label triggers.
                val options = arrayOfNulls<String?>(11)
                options[0] = ctx.getString(R.string.lock_screen)
                options[1] = ctx.getString(R.string.previous)
                options[2] = ctx.getString(if (ctx.stopped) R.string.pause else R.string.play)
                options[3] = ctx.getString(R.string.next)
                options[4] = ctx.getString(R.string.fullscreen)
                options[5] = ctx.getString(R.string.open_app)
                options[6] = ctx.getString(R.string.small)
                options[7] = ctx.getString(R.string.medium)
                options[8] = ctx.getString(R.string.large)
                options[9] = ctx.getString(R.string.fit_width)
                options[10] = ctx.getString(R.string.add_bookmark)
                val adapter = SpinnerAdapter()
                adapter.context = ctx
                adapter.items = options

                // The dialog is built on the application context with DIALOG_THEME, and the
                // checked index of -1 leaves no entry preselected.
                val dialog = AlertDialogBuilder(ctx.applicationContext,
                    DialogHelper.DIALOG_THEME)
                    .setTitle(ctx.getString(R.string.application_title))
                    .setSingleChoiceItems(adapter, -1,
                        PlayerMenuClickListener(ctx))
                    .create()
                // Showing goes through DialogHelper.showDialogSafely with AppContext.current
                // rather than calling show on the dialog directly.
                DialogHelper.showDialogSafely(AppContext.current, dialog)
            }
            12 -> {
                val ctx = service
                ctx.showPocketScreen()
            }
            13 -> {
                val ctx = service
                ctx.refreshNotificationState()
            }
            else -> {
                val ctx = service
                if (PlayerService.controlsVisible) ctx.scheduleCloseHandler()
                if (ctx.controlsLocked) ctx.scheduleHideControls()
                // Repeat cycles through 0, 1 and 2: from 2 the increment gives 3, the modulo gives
                // 0, and the toast reads repeat_off; the toast is picked from the new value.
                Options.repeat++
                Options.repeat = Options.repeat % 3
                DialogHelper.postToastRes(ctx, when (Options.repeat) {
                    0 -> R.string.repeat_off
                    1 -> R.string.repeat_all
                    else -> R.string.repeat_current
                }, 1)
                ctx.updateRepeatButton()
            }
        }
    }
}
