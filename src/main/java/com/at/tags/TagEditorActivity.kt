/*
 * Hosts a Compose editor for the tags and lyrics of the current track. onCreate takes the track
 * from PlaybackController, then reuses a ComposeView that already sits at the content root or
 * creates one. A new view is given the lifecycle, saved-state and view-model owners that Compose
 * looks up from the window. The edit state lives in companion fields that every instance shares.
 * saveTags compares pendingTitle with that state and imports the trimmed text only when something
 * changed.
 */
package com.at.tags

import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import app.util.AppHelpers
import android.os.Bundle
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.runtime.Composable
import app.actions2.PlaybackController
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import app.track.Track
import app.alerts.LocaleAppCompatActivity

class TagEditorActivity : LocaleAppCompatActivity() {
    /**
     * Starts from the companion's lyrics, which every instance shares.
     */
    var pendingTitle: String = lyrics
    /**
     * A placeholder that onCreate replaces with the current track.
     */
    var tagState = Track()

    fun saveTags() {
        // With lyrics "a", pendingTitle "a" and lyricsChanged false, nothing happens; a
        // pendingTitle of "b", or the flag alone, triggers the import.
        if (pendingTitle != lyrics || lyricsChanged) {
            lyricsChanged = false
            // Clearing the shared lyrics means the next instance starts with an empty
            // pendingTitle, because its initializer reads lyrics when the instance is built.
            lyrics = ""
            AppHelpers.importLyrics(this@TagEditorActivity, tagState, pendingTitle.trim())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tagState = PlaybackController.getCurrentTrack()
        // The second argument, 2, is passed as it stands.
        val content = TagEditorContent(this, 2)
        val composable: @Composable () -> Unit = { content() }
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val contentView = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        val firstChild = contentView.getChildAt(0)
        var existingView: ComposeView? = null
        if (firstChild is ComposeView) {
            existingView = firstChild
        }
        if (existingView != null) {
            // A null parent context lets the composition find its recomposer from the window.
            existingView.setParentCompositionContext(null)
            existingView.setContent(composable)
        } else {
            val composeView = ComposeView(this)
            composeView.setParentCompositionContext(null)
            composeView.setContent(composable)
            val rootView = window.decorView
            // Each owner is set only when absent, so owners already attached to the decor view are
            // not replaced.
            if (rootView.findViewTreeLifecycleOwner() == null) {
                rootView.setViewTreeLifecycleOwner(this)
            }
            if (rootView.findViewTreeSavedStateRegistryOwner() == null) {
                rootView.setViewTreeSavedStateRegistryOwner(this)
            }
            if (rootView.findViewTreeViewModelStoreOwner() == null) {
                rootView.setViewTreeViewModelStoreOwner(this)
            }
            setContentView(composeView, layoutParams)
        }
    }

    companion object {
        var editLyrics = false

        var lyricsChanged: Boolean = false

        var lyrics = ""

        /** Set by the editor's form while its text differs from the saved lyrics. */
        var hasUnsavedChanges = false

    }
}
