/*
 * Shows a searchable list picker. Its caption, search hint, selection mode and entries are read
 * from companion fields, which are shared across every instance and must be set before the view is
 * created. Item taps go to DialogItemClickListener in mode 2. Typing in the search box goes to
 * FilterTextWatcher in mode 1, and the adapter is tied to that same box by its id.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import atradio.app.R

class SelectListDialogFragment: DialogFragment() {

    companion object {
        /**
         * Takes a list of TitleData; nothing in this class invokes it.
         */
        var selectCallback: ((ArrayList<TitleData>) -> Any?)? = null
        var caption = ""
        var hint = ""
        /**
         * Passed to the adapter, so it decides whether more than one entry can be chosen.
         */
        var multiSelect = false
        var listItems = ArrayList<TitleData>()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_select_list, container, false)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        v.findViewById<View>(R.id.sl_text_caption).run {
            (this as TextView).text = caption
        }
        // The qualified name below is needed: inside the EditText's run block, a bare hint would
        // mean the EditText's own hint.
        v.findViewById<View>(R.id.sl_text_search).run {
            (this as EditText).hint = SelectListDialogFragment.hint
        }
        v.findViewById<View>(R.id.sl_list_items).run {
            (this as ListView).run {
                onItemClickListener = DialogItemClickListener(v,this@SelectListDialogFragment, 2)
                // The adapter is only set while the fragment has a context.
                adapter = this@SelectListDialogFragment.context?.run { AutocompleteItemAdapter(this, R.id.sl_text_search, listItems, multiSelect) }
            }
        }
        v.findViewById<EditText>(R.id.sl_text_search).run {
            addTextChangedListener(FilterTextWatcher(v, 1))
        }
        return v
    }
}
