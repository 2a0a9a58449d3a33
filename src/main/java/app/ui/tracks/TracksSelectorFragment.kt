/*
 * Fragment that inflates a container layout and places one TracksFragment in its list holder
 * through the child fragment manager. The tag check in onViewCreated keeps a recreated view, whose
 * child fragments the manager restores, from getting a second copy.
 */
package app.ui.tracks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import atradio.app.R

import app.dialogs.TracksFragment

class TracksSelectorFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_tracks_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val fm = childFragmentManager
        if (fm.findFragmentByTag("fragment3") != null) return
        fm.beginTransaction().run {
            val fragment = TracksFragment()
            // The container id is read from the inflated view, and commitAllowingStateLoss lets
            // the add go through even after state has been saved.
            add(view.findViewById<View>(R.id.tsf_list_holder).id, fragment, "fragment3")
            commitAllowingStateLoss()
        }

    }
}
