/*
 * Shows a three-column grid with one full-width header row followed by one cell per station from
 * PlaylistCatalog. onViewCreated turns each station into a GenreItem, joins DownloadHeaderAdapter
 * and GenreAdapter in a ConcatAdapter and attaches it with a GridLayoutManager, and onDestroyView
 * detaches it again. Setup runs only while BaseApplication.mainActivity exists and is neither
 * destroyed nor finishing; otherwise the list stays empty.
 */
package app.download

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.actions.PlaylistCatalog
import atradio.app.R
import com.at.BaseApplication

class DownloadFragment : Fragment() {

    var adapter: ConcatAdapter? = null
    var recyclerView: RecyclerView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.download_fragment, container, false)

    /**
     * Clearing the RecyclerView's adapter and both fields keeps the adapters, which hold this
     * fragment, from outliving the destroyed view.
     */
    override fun onDestroyView() {
        recyclerView?.adapter = null
        recyclerView = null
        adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        BaseApplication.mainActivity?.let { activity ->
            if (activity.isDestroyed || activity.isFinishing)
                return

            // A null category becomes "", which GenreAdapter treats as an ordinary genre. Genres
            // keep the catalog's order, which GenreViewHolder relies on when it looks up a station
            // by position.
            val genres = buildList<GenreItem> {
                PlaylistCatalog.getStations()
                    .forEach {
                        add(
                            GenreItem(
                                BaseApplication.mainActivity?.getString(it.genreId) ?: "",
                                it.image,
                                it.category ?: "",
                            )
                        )
                    }
            }

            // With isolateViewTypes off, both adapters share one view-type space, so the header's
            // 12 and the genres' -1 must stay distinct.
            val config = ConcatAdapter.Config.Builder()
                .setIsolateViewTypes(false)
                .setStableIdMode(ConcatAdapter.Config.StableIdMode.NO_STABLE_IDS)
                .build()

            adapter = ConcatAdapter(
                config,
                DownloadHeaderAdapter(this@DownloadFragment),
                GenreAdapter().also {
                    it.fragment = this@DownloadFragment
                    it.items = genres
                })

            recyclerView = view.findViewById(R.id.d_recycler)
            GridLayoutManager(requireContext(), 3).run {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // The header row spans the three columns; each genre takes one.
                    override fun getSpanSize(position: Int): Int = if (position == 0) 3 else 1
                }
                recyclerView?.layoutManager = this
            }
            recyclerView?.adapter = adapter
        }

    }


}
