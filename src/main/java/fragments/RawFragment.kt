package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadHeaderAdapter
import atradio.app.R

/**
 * The radio tab's first page: a header whose search button opens the search. While this page is
 * current, a search looks for radio stations (see SearchLauncher).
 */
class RawFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.download_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.d_recycler).run {
            layoutManager = LinearLayoutManager(context)
            adapter = DownloadHeaderAdapter(this@RawFragment)
        }
    }

    /**
     * Drops the adapter, which holds this fragment, with the view.
     */
    override fun onDestroyView() {
        view?.findViewById<RecyclerView>(R.id.d_recycler)?.adapter = null
        super.onDestroyView()
    }
}
