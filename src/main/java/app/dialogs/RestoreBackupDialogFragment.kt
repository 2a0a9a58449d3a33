/*
 * Shows a list of backup entries in a dialog with no title bar and with the keyboard hidden. Its
 * entries and callback come from companion fields, which are shared across every instance, so
 * callers fill them before showing the dialog. Item taps go to DialogItemClickListener in mode 1.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import atradio.app.R

class RestoreBackupDialogFragment: DialogFragment() {

    companion object {
        /**
         * Held statically, so it lasts beyond any single dialog instance until something clears
         * it.
         */
        var restoreCallback: ((Any?) -> Unit)? = null
        var items = ArrayList<TitleData>()
        var pendingItems = ArrayList<TitleData>()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_restore_from_backup, container, false)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        v.findViewById<View>(R.id.rb_list_items)?.run {
            (this as ListView).run {
                onItemClickListener = DialogItemClickListener(v,this@RestoreBackupDialogFragment, 1)
                // The adapter is only set while the fragment has a context. Multi-select is off,
                // so one entry is picked at a time.
                adapter = this@RestoreBackupDialogFragment.context?.run { AutocompleteItemAdapter(this, R.id.id_text_search, items, false) }
            }
        }
        return v
    }
}
