/*
 * Hosts a FolderListFragment in the track-list page layout, adding it only while the main activity
 * and this fragment are alive. The folder type comes from the "parameterFoldersType" argument. For
 * type 1 the page's control bars are hidden and the type is passed on to the child, while the
 * default type gives the child no arguments.
 */
package app.browse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.media3.MediaUtils
import app.tracks.TrackListFragment
import atradio.app.R
import com.at.BaseApplication

class FoldersPageFragment : TrackListFragment() {

    var foldersType = FolderListFragment.DEFAULT_TYPE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.folders_page_fragment, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before calling super, so the value is already in place during the base class setup.
        selectedIndex = 2
        super.onViewCreated(view, savedInstanceState)

        if (MediaUtils.isContextAlive(BaseApplication.mainActivity) && MediaUtils.isFragmentAlive(this)) {
            val addFragment = FolderListFragment()
            arguments?.also {
                this.foldersType = it.getInt("parameterFoldersType")
            }
            if (this.foldersType == 1) {
                view.findViewById<View>(R.id.fpf_controls)?.visibility = View.GONE
                view.findViewById<View>(R.id.flf_controls_sort)?.visibility = View.GONE

                val arguments = Bundle()
                arguments.putInt("parameterFoldersType", 1)
                addFragment.setArguments(arguments)
            }
            // replace keeps a single child in the holder. commitAllowingStateLoss does not throw
            // after state is saved, though the change may then be lost on restore.
            childFragmentManager.beginTransaction()
                .replace(R.id.fpf_list_holder, addFragment).commitAllowingStateLoss()
        }
    }
}
