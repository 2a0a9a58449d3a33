package app.search2

import android.view.KeyEvent
import android.widget.TextView

/**
 * The keyboard's action key in the search field submits the typed text to the active source,
 * then closes the search panel, as picking a suggestion does.
 */
class SearchEditorActionListener : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        SearchController.listener?.onSubmit(v.text.toString(), null)
        SearchController.closeSearch()
        return true
    }
}
