/*
 * Loads suggestions for a query from SearchController.listener, using the default list when the
 * query is empty, then switches to the main thread to show the search panel and wire it up. The
 * text field, clear button, soft keyboard, suggestion adapter callbacks and panel buttons are all
 * set on each run. Typing, clearing and history deletion go back through SuggestionsRefresher,
 * which casts the list's adapter to SearchAdapter, so the adapter installed here must stay a
 * SearchAdapter.
 */
package app.search2

import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.actions.WriteBlock
import app.actions2.ActionClickListener
import app.actions.DbExecutors
import app.ads.AdsSettings
import app.database.SearchHistoryDeleteAction
import app.media3.dpToPx
import extensions.show
import app.playlist.Playlist
import atradio.app.R
import com.at.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import purchase.billing.PurchaseVerifier

/**
 * Loads suggestions for the given query and sets up the search panel UI with them.
 */
internal class SearchQueryLoader(private val query: String) {
    /**
     * Loading runs in the caller's context and only the view work moves to Main. A missing
     * listener yields an empty list.
     */
    suspend fun run() {
        val suggestions = if (query.isEmpty()) {
            SearchController.listener?.loadDefaultSuggestions() ?: mutableListOf()
        } else {
            SearchController.listener?.loadSuggestions(query) ?: mutableListOf()
        }

        withContext(Dispatchers.Main) {
            // If the activity is gone or finishing, the loaded suggestions are dropped and no view
            // is touched.
            val activity = BaseApplication.mainActivity ?: return@withContext
            if (activity.isDestroyed || activity.isFinishing) return@withContext

            activity.findViewById<View>(R.id.sp_search_panel).show()
            activity.findViewById<View>(R.id.ma_app_bar_layout).hide()
            activity.findViewById<View>(R.id.ma_view_pager).hide()

            val suggestionsView = activity.findViewById<RecyclerView>(R.id.sp_suggestions)

            // Leave extra room below the list while ads are shown
            val layoutParams = suggestionsView.layoutParams as RelativeLayout.LayoutParams
            // For example, with a 50 dp banner the margin is 104 dp, and it is 54 dp when
            // canVerify() is true.
            layoutParams.bottomMargin = if (PurchaseVerifier.canVerify()) {
                dpToPx(activity, 54)
            } else {
                dpToPx(activity, AdsSettings.bannerHeightDp + 54)
            }

            val ed = activity.findViewById<EditText>(R.id.sp_search_text)
            ed.setText(query)
            // Puts the cursor after the restored query so typing continues at the end.
            ed.setSelection(ed.length())

            // Reads the field's text at call time and does nothing until an adapter has been set
            // on the list. The load runs on IO in the activity's lifecycleScope.
            val refreshSuggestions = {
                val adapter = suggestionsView.adapter
                if (adapter != null) {
                    BaseApplication.mainActivity?.lifecycleScope?.launch(Dispatchers.IO) {
                        SuggestionsRefresher(ed.text.toString(), adapter).run()
                    }
                }
            }
            // Index 2 is the right-hand compound drawable, captured once so it can be put back
            // after being hidden. When the layout has none, the text watcher that refreshes
            // suggestions is not installed either.
            val dr = ed.compoundDrawables[2]
            if (dr != null) {
                // Shows the clear button on the right only while there is text
                val updateClearButton = {
                    val drawables = ed.compoundDrawables
                    ed.setCompoundDrawables(
                        drawables[0],
                        drawables[1],
                        if (ed.length() > 0) dr else null,
                        drawables[3]
                    )
                }
                updateClearButton()
                (ed.getTag(R.id.sp_search_text) as? TextWatcher)?.let { ed.removeTextChangedListener(it) }
                ed.setTag(R.id.sp_search_text, ed.doAfterTextChanged {
                    refreshSuggestions()
                    updateClearButton()
                })
                val clearText = { ed.setText("") }
                // A touch released inside the right padding area, where the drawable sits, clears
                // the text and is consumed. Clearing fires the watcher, which reloads the defaults
                // and hides the button. Other touches return false so normal editing still works.
                ed.setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_UP && event.x >= ed.width - ed.totalPaddingRight) {
                        clearText()
                        true
                    } else {
                        false
                    }
                }
            }
            ed.setOnEditorActionListener(SearchEditorActionListener())
            ed.requestFocus()
            // With window focus the keyboard is requested on the next message loop pass. Without
            // it, the request is retried once after a fixed 3000 ms.
            if (ed.hasWindowFocus()) {
                if (ed.isFocused) {
                    ed.post {
                        ed.context.getSystemService(InputMethodManager::class.java)
                            ?.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT)
                    }
                }
            } else {
                ed.postDelayed({
                    ed.context.getSystemService(InputMethodManager::class.java)
                        ?.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT)
                }, 3000L)
            }

            // This is the same view as ed, looked up again.
            val edt = activity.findViewById<EditText>(R.id.sp_search_text)
            edt.hint = SearchController.listener?.hint

            val autoCompleteAdapter = SearchAdapter()
            autoCompleteAdapter.items = suggestions
            // A clicked suggestion is submitted to the active source with its playlist, if any,
            // and then the search panel closes.
            val itemClicker = {
                    s: String,
                    playlist: Playlist? ->
                SearchController.listener?.onSubmit(s, playlist)
                SearchController.closeSearch()
            }
            autoCompleteAdapter.onItemClick = itemClicker
            // Selecting an item starts a new search with the same source instead of submitting.
            autoCompleteAdapter.onSelect = { SearchController.search(SearchController.listener, it) }
            // Deletion runs only while the activity is alive. The history row is removed on the DB
            // executor, then the suggestions are refreshed for the current text to reload the list.
            autoCompleteAdapter.onDelete = { value ->
                val current = BaseApplication.mainActivity
                if (current != null && !current.isDestroyed && !current.isFinishing) {
                    current.lifecycleScope.launch(Dispatchers.IO) {
                        // The action fills this list, but nothing here reads it.
                        val id = ArrayList<Any>()
                        val action = SearchHistoryDeleteAction(value, id)
                        withContext(DbExecutors.executor) {
                            WriteBlock(current) { action(it) }
                        }
                        // Refresh is started from Main because it reads the field's text and the
                        // list's adapter.
                        withContext(Dispatchers.Main) { refreshSuggestions() }
                    }
                }
            }

            suggestionsView.layoutManager = LinearLayoutManager(activity)
            // The callbacks are attached before the adapter is set, so refreshSuggestions never
            // sees an adapter without them.
            suggestionsView.adapter = autoCompleteAdapter

            activity.findViewById<View>(R.id.sp_back).setOnClickListener(ActionClickListener(9))
            activity.findViewById<View>(R.id.sp_recognition).setOnClickListener(ActionClickListener(10))
            activity.findViewById<View>(R.id.sp_chat).setOnClickListener(ActionClickListener(11))
            activity.findViewById<View>(R.id.sp_voice_search).setOnClickListener(ActionClickListener(12))
        }
    }
}
