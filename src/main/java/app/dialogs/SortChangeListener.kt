/*
 * On a new sort field, the direction resets to ascending before the re-read, so the option becomes
 * the field's odd code.
 */
package app.dialogs

import android.widget.RadioGroup
import atradio.app.R

class SortChangeListener(val dialog: SortDialogFragment) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(rg: RadioGroup, checkedId: Int) {
        dialog.view?.findViewById<RadioGroup>(R.id.ds_direction)?.check(R.id.ds_direction_asc)
        dialog.readSortSelection()
        dialog.updateDirectionViews()
    }
}
