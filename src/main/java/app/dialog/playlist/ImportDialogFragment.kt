package app.dialog.playlist

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.widget.doOnTextChanged
import androidx.fragment.app.DialogFragment
import app.dialogs.PlaylistNameFilter
import app.dialogs.SuggestionAdapter
import app.media3.ResultCallback
import app.playlist.Playlist
import atradio.app.R
import com.at.components.options.Options

/**
 * Shows items with a search box that filters them. Tapping a row returns the picks through
 * callback.
 */
class ImportDialogFragment:DialogFragment(){
    var listView: ListView? = null
    var searchEdit : EditText? = null
    var adapter : SuggestionAdapter?= null
    var rootView : View? = null
    var hostContext : Context? = null
    var callback : ResultCallback?=null
    var items :ArrayList<Playlist> = arrayListOf()
    /**
     * PlaylistPickClickListener appends to this list on every tap.
     */
    val selectedPlaylists =  arrayListOf<Playlist>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(R.layout.dialog_import, container, false)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // Keep the soft keyboard hidden when the dialog opens.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Initialize views
        listView = rootView?.findViewById(R.id.id_list_items)
        searchEdit = rootView!!.findViewById(R.id.id_text_search)
        rootView!!.findViewById<TextView>(R.id.id_text_caption)
            .setTextColor(if (Options.light) Color.BLACK else Color.WHITE)
        // Set up item click listener
        listView?.setOnItemClickListener(PlaylistPickClickListener(this))
        // hostContext must be set before the view is created. Without it the adapter stays null
        // and the list shows nothing.
        adapter = hostContext?.let {
            SuggestionAdapter(
                it,
                android.R.layout.simple_list_item_1,
                R.id.id_text_search,
                items
            ).apply {
                // filteredItems ends as a copy of items, so the full list shows before any search
                // text is typed.
                sourceContext = it
                allItems = items
                filteredItems = emptyList()
                suggestions = ArrayList()
                itemFilter = PlaylistNameFilter(this)
                filteredItems = ArrayList(items)
                suggestions = ArrayList()
            }
        }

        listView?.adapter = adapter

        // Each change refilters the list by the whole current text.
        searchEdit?.doOnTextChanged { text, _, _, _ -> adapter?.filter?.filter(text) }

        return rootView
    }

    /** The activity the dialog is shown for; kept as [hostContext]. */
    var mainActivity: Context?
        get() = hostContext
        set(value) { hostContext = value }

    /** The playlists offered for import; kept as [items]. */
    var playlists: ArrayList<Playlist>
        get() = items
        set(value) { items = value }
}
