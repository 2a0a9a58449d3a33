/*
 * Filters a dialog list's adapter as the user types. Kind 0 targets the add-to-playlist list, and
 * any other kind targets the select list.
 */
package app.dialogs

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ListView
import atradio.app.R

class FilterTextWatcher(val rootView: View, val kind: Int) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable?) {}
    /**
     * Each change passes the whole current text to the adapter's filter; the before and after
     * hooks do nothing.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        when(kind) {
            0 -> {
                val listView = rootView.findViewById<ListView>(R.id.apd_list_items)
                (listView?.adapter as TitleDataAdapterPlaylistAddTodo).filter.filter(s)
            }
            else -> {
                val listView = rootView.findViewById<ListView>(R.id.sl_list_items)
                (listView.adapter as TitleDataAdapter).filter.filter(s)
            }
        }

    }
}
