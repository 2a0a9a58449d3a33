package com.at.tags

import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import activityutil.ActivityHelpers
import android.os.Bundle
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.bumptech.glide.d_2
import app.actions2.PlaybackController
import androidx.lifecycle.ViewTreeLifecycleOwner
import layout.ViewLayoutHolder
import app.track.Track
import screens.TagEditorContent
import app.alerts.LocaleAppCompatActivity

/**
 * Compose-based screen for editing the tags of the currently playing track.
 */
class TagEditorActivity : LocaleAppCompatActivity() {
    /**
     * Starts from the companion's lastTitle, which every instance shares.
     */
    var pendingTitle: String = lastTitle
    var tagState = Track()

    fun saveTags() {
        // Saves only if the title changed or a save was forced. Both flags are reset before
        // saving, and the title is trimmed.
        if (pendingTitle != lastTitle || forceSave) {
            forceSave = false
            lastTitle = ""
            ActivityHelpers.saveTrackTags(this@TagEditorActivity, tagState, pendingTitle.trim())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tagState = PlaybackController.currentTrack()
        val content = TagEditorContent(this, 2)
        val composable = d_2.y(654809491, content, true)
        val layoutParams = ViewLayoutHolder.defaultParams
        val contentView = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        val firstChild = contentView.getChildAt(0)
        var existingView: ComposeView? = null
        // An existing ComposeView under the content view is reused rather than stacking another
        // one.
        if (firstChild is ComposeView) {
            existingView = firstChild
        }
        if (existingView != null) {
            existingView.setParentCompositionContext(null)
            existingView.setContent(composable)
        } else {
            val composeView = ComposeView(this)
            composeView.setParentCompositionContext(null)
            composeView.setContent(composable)
            val rootView = window.decorView
            // The decor view's owners are set only when none exist, so owners already installed
            // are never replaced.
            if (ViewTreeLifecycleOwner.get(rootView) == null) {
                ViewTreeLifecycleOwner.set(rootView, this)
            }
            if (rootView.findViewTreeSavedStateRegistryOwner() == null) {
                rootView.setViewTreeSavedStateRegistryOwner(this)
            }
            if (d_2.Q(rootView) == null) {
                d_2.t0(rootView, this)
            }
            setContentView(composeView, layoutParams)
        }
    }

    companion object {
        var isEditing = false

        var forceSave: Boolean = false

        var lastTitle = ""

    }
}
