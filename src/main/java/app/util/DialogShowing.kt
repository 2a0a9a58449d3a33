package app.util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/** Shows this dialog on [activity] under [tag] ([ResultUtils.showDialog]). */
fun DialogFragment.showDialog(activity: FragmentActivity?, tag: String) =
    ResultUtils.showDialog(this, activity, tag)
