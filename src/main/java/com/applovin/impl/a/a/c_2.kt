/*
 * Routes a view click to one of several handlers, chosen by the integer a fixed at construction,
 * with b cast to whatever type that branch expects. The cast is unchecked, so pairing a with the
 * wrong kind of b throws ClassCastException only when the click happens, and any a without a
 * branch makes the click do nothing. Branches 5, 7 and 11 read BaseApplication.mainActivity and
 * act on it only while it is non-null and not finishing or destroyed. Failures from dismissing a
 * dialog or starting an activity are passed to CrashReporter instead of being thrown.
 */
package com.applovin.impl.a.a

import kotlinx.coroutines.launch
import android.content.Intent
import android.net.Uri
import android.view.View
import app.tasks.AlertDialogBuilder
import atradio.app.R
import com.at.BaseApplication
import com.at.components.equalizer.EqActivity
import app.actions2.Analytics
import app.actions2.CrashReporter
import app.actions2.PlaybackController
import app.dialogs.AddToPlaylistDialog
import app.dialogs.BackgroundPromptDialog
import app.dialogs.RateDialogFragment
import app.dialogs.RoundPromptDialogFragment
import app.dialogs.ShowPlaylistDialogLambda
import app.dialogs.UpgradePromptDialog
import app.download.DownloadHeaderAdapter
import app.media3.MediaUtils
import app.playlist2.MainActivityCoroutine
import app.playlist2.PlaylistAdapter
import app.util.AppHelpers
import app.search2.CategorySuggestionSource
import app.search2.SearchController
import app.alerts.DialogHelper
import app.alerts.ItemClickSupport
import app.tasks.params

/** Click listener that dispatches to one of several handlers; [a] selects which one. */
class c_2(@JvmField val b: Any, @JvmField val a: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (a) {
            3 -> {
                // Turns a click on a RecyclerView child into the listener's (recyclerView,
                // position, view) call, and calls nothing when no RecyclerView is attached or no
                // holder is found.
                val itemClickSupport = b as ItemClickSupport
                val recyclerView = itemClickSupport.recyclerView
                val childViewHolder = recyclerView?.getChildViewHolder(view)
                if (childViewHolder != null) {
                    val listener = itemClickSupport.listener
                    // adapterPosition is passed on unchanged, so it can be
                    // RecyclerView.NO_POSITION (-1) while the holder's position is unknown after a
                    // data change.
                    listener.invoke(recyclerView!!, childViewHolder.adapterPosition, view)
                }
            }
            4 -> {
                val activity = b as EqActivity

                // Confirmation dialog with the reset_eq_confirmation message: the positive button
                // runs the listener built here from the activity, and the negative button has no
                // listener, so "no" only closes the dialog.
                val dialogClickListener = com.applovin.impl.mediation.debugger.c_2(activity, 4)

                val builder = AlertDialogBuilder(activity, DialogHelper.DIALOG_THEME)
                val message: CharSequence? = activity.getString(R.string.reset_eq_confirmation)

                val params = builder.params
                params.message = message
                params.icon = android.R.drawable.ic_dialog_alert

                builder.setPositiveButton(R.string.yes, dialogClickListener).setNegativeButton(R.string.no, null).show()
            }
            5 -> {
                val dialog = b as AddToPlaylistDialog
                try {
                    // Dismissing with state loss allowed lets this run after onSaveInstanceState;
                    // any exception is reported and the branch still goes on to the playlist step.
                    dialog.dismissAllowingStateLoss()
                } catch (e: Exception) {
                    CrashReporter.report(e, false)
                }

                val activity = BaseApplication.mainActivity
                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                    // When a streaming track is playing in the expanded player, the bottom sheet
                    // is reset before the playlist coroutine starts.
                    if (PlaybackController.isCurrentTrackStreaming() && activity.isPlayerExpanded)
                        activity.resetBottomSheet()

                    val block = ShowPlaylistDialogLambda(dialog, activity, null)

                    // The coroutine runs in the dialog's own lifecycleScope, so it is cancelled
                    // when that dialog's lifecycle is destroyed.
                    dialog.lifecycleScope.launch(block = block)
                }
            }
            6 -> (b as UpgradePromptDialog).dismiss()
            7 -> {
                val prompt = b as BackgroundPromptDialog
                val activity = BaseApplication.mainActivity

                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                    // The battery-optimization request is sent only when Analytics asks for it and
                    // the main activity is usable; a start failure is reported, not thrown.
                    if (Analytics.shouldRequestBatteryExemption()) {
                        val intent = Intent()
                        intent.action = "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"
                        // The data URI names this app's package, as "package:" followed by
                        // activity.packageName.
                        intent.data = Uri.parse("package:${activity.packageName}")

                        try {
                            activity.startActivity(intent)
                        } catch (e: Exception) {
                            CrashReporter.report(e, false)
                        }
                    }
                }
                // The prompt is dismissed in every case, including when the activity was gone and
                // no request was made.
                prompt.dismiss()
            }
            8 -> {
                val dialog = b as RateDialogFragment
                dialog.rateApp()
            }
            9 -> (b as RoundPromptDialogFragment).dismiss()
            10 -> {
                val adapter = b as DownloadHeaderAdapter
                // Starts a search whose suggestions come from a CategorySuggestionSource over the
                // adapter's fragment.
                val source = CategorySuggestionSource(adapter.fragment)
                SearchController.search(source)
            }
            11 -> {
                val adapter = b as PlaylistAdapter
                val activity = BaseApplication.mainActivity
                // isVisible is false whenever activity is null, so the !! below cannot throw; the
                // launch also needs the adapter's fragment to be alive.
                val isVisible = activity != null && MediaUtils.isContextAlive(activity)
                val fragment = adapter.fragment
                if (isVisible && MediaUtils.isFragmentAlive(fragment)) {
                    val lifecycleScope = AppHelpers.getLifecycleScope(fragment)
                    // The fragment's lifecycle scope both runs the coroutine and is handed to it.
                    lifecycleScope.launch(block = MainActivityCoroutine(lifecycleScope, activity!!, null))
                }
            }
        }
    }
}
