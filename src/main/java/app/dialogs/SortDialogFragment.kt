/*
 * Shows a sort picker whose field and direction radio groups map to one integer code: 0 for none,
 * 1 and 2 for name, 3 and 4 for artist, 7 and 8 for date, with odd codes ascending and even codes
 * descending. The dialog checks the groups from that code when it is created and keeps sortOption
 * in step through its listeners. On apply it compares sortOption with the starting code before
 * calling onSortSelected.
 */
package app.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.media3.dpToPx
import app.media3.getScreenWidth
import atradio.app.R
import com.at.BaseApplication

class SortDialogFragment(sortOption: Int, val onSortSelected: (SortResult) -> Unit) : DialogFragment() {
    /**
     * Kept unchanged so that apply can tell whether the user picked a different code.
     */
    val initialSortOption: Int = sortOption
    var sortOption = 0

    init {
        this.sortOption = initialSortOption
    }

    /** The system re-creates a shown dialog with this; what its caller handed in is not restored. */
    constructor() : this(0, {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored copy cannot reach the caller that opened it, so it closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val activity = BaseApplication.mainActivity
        // With no live main activity, no layout is inflated, so onViewCreated never runs and no
        // listeners are attached.
        if (activity == null || activity.isDestroyed || activity.isFinishing)
            return null

        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return inflater.inflate(R.layout.dialog_sort, container, false)
    }

    override fun onResume() {
        super.onResume()
        val layoutParams = dialog?.window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        val context = context
        if (context != null && layoutParams != null) {
            // Without a context the width stays MATCH_PARENT; otherwise it is the screen width
            // less dpToPx(context, 16) on each side.
            layoutParams.width = getScreenWidth(context) - dpToPx(context, 16) * 2
        }
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = layoutParams
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs before the groups are checked, so the labels follow the constructor code rather
        // than the layout's defaults.
        updateDirectionViews()
        if (sortOption != 0) {
            val sort = this.view?.findViewById<RadioGroup>(R.id.ds_sort)
            val direction = this.view?.findViewById<RadioGroup>(R.id.ds_direction)
            when (sortOption) {
                // Codes outside these pairs leave the field group as laid out but still set the
                // direction.
                1, 2 -> sort?.check(R.id.ds_sort_order_name)
                3, 4 -> sort?.check(R.id.ds_sort_order_artist)
                7, 8 -> sort?.check(R.id.ds_sort_order_date)
            }
            // For example, code 4 checks artist and, being even, descending.
            direction?.check(if (sortOption % 2 == 0) R.id.ds_direction_dsc else R.id.ds_direction_asc)
        }

        this.view?.apply {
            // Listeners are attached only after the initial checks, so those checks do not trigger
            // SortChangeListener and reset the direction to ascending.
            findViewById<RadioGroup>(R.id.ds_sort).setOnCheckedChangeListener(SortChangeListener(this@SortDialogFragment))
            findViewById<View>(R.id.ds_direction).setOnClickListener(SortButtonClickListener(this@SortDialogFragment, 0))
            findViewById<View>(R.id.ds_apply).setOnClickListener(SortButtonClickListener(this@SortDialogFragment, 1))
            findViewById<View>(R.id.ds_cancel).setOnClickListener(SortButtonClickListener(this@SortDialogFragment, 2))
        }
    }

    /**
     * Rebuilds sortOption from the radio groups: the field gives its odd code and descending adds
     * one, so artist plus descending gives 3 + 1 = 4. If either group is missing, or no known
     * field is checked, the result is 0.
     */
    fun readSortSelection() {
        val sort = view?.findViewById<RadioGroup>(R.id.ds_sort)
        val direction = view?.findViewById<RadioGroup>(R.id.ds_direction)
        var selection = 0
        if (sort != null && direction != null) {
            selection = when (sort.checkedRadioButtonId) {
                R.id.ds_sort_order_name -> 1
                R.id.ds_sort_order_artist -> 3
                R.id.ds_sort_order_date -> 7
                else -> 0
            }
            if (selection != 0) {
                if (direction?.checkedRadioButtonId == R.id.ds_direction_dsc) {
                    selection++
                }
            }
        }
        sortOption = selection
    }

    /**
     * Sets the direction labels for the current sortOption. Name and artist get alphabetical
     * labels, and date gets newest and oldest labels. For 0 or any other code, it hides the
     * direction caption and group. A missing main activity leaves the labels empty.
     */
    fun updateDirectionViews() {
        val directionCaption = view?.findViewById<TextView>(R.id.ds_direction_caption)
        val directionGroup = view?.findViewById<RadioGroup>(R.id.ds_direction)
        val directionAsc = view?.findViewById<TextView>(R.id.ds_direction_asc)
        val directionDsc = view?.findViewById<TextView>(R.id.ds_direction_dsc)

        directionCaption?.visibility = View.VISIBLE
        directionGroup?.visibility = View.VISIBLE
        when (sortOption) {
            1, 2, 3, 4 -> {
                directionAsc?.text =
                    BaseApplication.mainActivity
                        ?.getString(R.string.a_to_z_c_sort_order)?: ""
                directionDsc?.text =
                    BaseApplication.mainActivity
                        ?.getString(R.string.z_to_a_c_sort_order)?: ""
            }

            7, 8 -> {
                directionAsc?.text =
                    BaseApplication.mainActivity
                        ?.getString(R.string.newest_c_items_sort)?: ""
                directionDsc?.text =
                    BaseApplication.mainActivity
                        ?.getString(R.string.oldest_c_items_sort)?: ""
            }

            else -> {
                directionCaption?.visibility = View.GONE
                directionGroup?.visibility = View.GONE
            }
        }
    }
}
