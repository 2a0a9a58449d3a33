/*
 * Wraps another ActionMode callback for the lyrics web view, forwarding every call to it and only
 * adding behaviour after item clicks and menu preparation. After a click the web view's
 * contextItemClickCallback runs. When the menu is prepared, the copy entry is relabelled for
 * lyrics import and the rest of the menu is narrowed down.
 */
package app.lyrics

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import atradio.app.R
import com.at.lyrics.WebViewWithContextClickListener

class ActionModeLyricsCallback(
    private val webView: WebViewWithContextClickListener,
    private val original: ActionMode.Callback
) : ActionMode.Callback {
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        // The wrapped result is returned unchanged, so the action mode behaves as the original
        // decided.
        val result = original.onActionItemClicked(mode, item)
        webView.contextItemClickCallback()
        return result
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return original.onCreateActionMode(mode, menu)
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        original.onDestroyActionMode(mode)
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        val result = original.onPrepareActionMode(mode, menu)
        menu?.let {
            val label = webView.context.getString(android.R.string.copy)
            val pasteLabel = webView.context.getString(android.R.string.paste)
            val importLabel = webView.context.getString(R.string.import_lyrics_c_import_one_song_lyrics)
            // Turn the "Copy" entry into an always shown "Import lyrics" entry
            var found = false
            // Titles are matched against the system copy label, so every entry with that title is
            // renamed.
            for (i in 0 until it.size()) {
                val item = it.getItem(i)
                if (item.title == label) {
                    item.setTitle(importLabel)
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    found = true
                }
            }
            // Then hide everything except import and paste
            if (found) {
                val allowed = setOf(importLabel, pasteLabel)
                for (i in 0 until it.size()) {
                    val item = it.getItem(i)
                    if (!allowed.contains(item.title)) {
                        item.isVisible = false
                    }
                }
            }
        }
        return result
    }
}
