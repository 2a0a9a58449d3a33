/*
 * A WebView that wraps each callback passed to the typed startActionMode in an
 * ActionModeLyricsCallback that also receives the view itself. contextItemClickCallback starts as
 * DefaultCallback, and LyricsActivity replaces it with an ActivityCallback.
 */
package com.at.lyrics

import android.content.Context
import android.util.AttributeSet
import android.view.ActionMode
import android.webkit.WebView
import app.lyrics.ActionModeLyricsCallback
import app.lyrics.DefaultCallback

class WebViewWithContextClickListener(context: Context, attrs: AttributeSet) : WebView(context, attrs) {
    var contextItemClickCallback: (() -> Unit) = DefaultCallback

    override fun startActionMode(callback: ActionMode.Callback, type: Int): ActionMode? {
        return super.startActionMode(
            ActionModeLyricsCallback(this, callback),
            type
        )
    }
}
