package app.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.alerts.DialogHelper
import app.database.TrackItem
import app.media3.PermissionHelper
import app.media3.dpToPx
import app.media3.getScreenWidth
import atradio.app.R
import com.applovin.impl.a.a.c_2
import com.at.BaseApplication

/**
 * Shows the playlists in items for selection; entries flagged above DEFAULT_FLAG are tagged "p" so
 * the row styling can tell them apart.
 */
class AddToPlaylistDialog(val lifecycleScope: LifecycleCoroutineScope, items: ArrayList<TrackItem>, val selectionCallback: ((Any?, Any?) -> Any?)?) : DialogFragment() {
    private var playlistItems: ArrayList<TitleData> = ArrayList()

    init {
        val sticky = ArrayList<TitleData>()

        items.forEach lit@{ e: TrackItem ->
            val isDynamic = e.position
            val data = e.id

            // These go to sticky with data "p"; the rest get an empty tag.
            if (isDynamic > DEFAULT_FLAG) {
                sticky.add(
                        TitleData(e.title, "p", data)
                )
                return@lit
            }

            playlistItems.add(
                    TitleData(e.title, "", data)
            )
        }

        // Sticky entries enter playlistItems only through this call, after the loop.
        playlistItems = ArrayList(playlistItems + sticky)
    }

    /** The system re-creates a shown dialog with this; what its caller handed in is not restored. */
    constructor() : this(ProcessLifecycleOwner.get().lifecycleScope, ArrayList(), null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored copy cannot reach the caller that opened it, so it closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val act = BaseApplication.mainActivity

        // Returning null leaves the fragment without a view rather than inflating while the main
        // activity is gone or closing.
        if (!(act != null && !act.isDestroyed && !act.isFinishing)) {
            return null
        }
        val view = inflater.inflate(R.layout.dialog_add_to_playlist, container, false)

        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        if (PermissionHelper.hasOverlayPermission(BaseApplication.mainActivity)) {
            dialog?.window?.setType(DialogHelper.WINDOW_TYPE)
        }

        view.findViewById<ListView>(R.id.apd_list_items)
                ?.onItemClickListener = DialogItemClickListener(this, view)

        val listView = view.findViewById<ListView>(R.id.apd_list_items)
        // Built only when both the list view and the context are non-null. allItems gets its own copy so
        // filtering can clear and refill playlistItems without losing entries.
        val adapter = listView?.let {
            context?.let { ctx ->
                PlaylistSearchAdapter(ctx, -1, R.id.apd_text_search, playlistItems).apply {
                    this.adapterContext = ctx
                    this.items = playlistItems
                    this.matchAnywhere = false
                    this.allItems = ArrayList()
                    this.filteredItems = ArrayList()
                    this.searchFilter = PlaylistSearchFilter(this)
                    this.allItems = ArrayList(playlistItems)
                    this.filteredItems = ArrayList()
                }
            }
        }

        listView?.adapter = adapter

        // The search box is wired only for 8 or more playlists; shorter lists hide the whole
        // search panel.
        if (playlistItems.size > 7) {
            view.findViewById<EditText>(R.id.apd_text_search).addTextChangedListener(
                    FilterTextWatcher(view, 0)
            )
        } else {
            view.findViewById<View>(R.id.apd_search_panel).visibility = View.GONE
        }

        view.findViewById<Button>(R.id.apd_new_playlist).setOnClickListener(c_2(this, 5))

        return view
    }

    override fun onResume() {
        super.onResume()

        val dialog = dialog
        val window = dialog?.window
        val params = if (dialog != null && window != null) window.attributes else null

        // -0x1 is MATCH_PARENT, kept if there is no context. Otherwise 16 of dpToPx are taken from each
        // side: if dpToPx(16) is 48, a 1080px screen gives 984px.
        params?.width = -0x1
        context?.let {
            params?.width = getScreenWidth(it) - 2 * it.dpToPx(16)
        }
        params?.height = FrameLayout.LayoutParams.WRAP_CONTENT

        dialog?.window?.attributes = params
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /** The scope the picked row's work runs in ([lifecycleScope]). */
    val coroutineScope: LifecycleCoroutineScope
        get() = lifecycleScope

    /** Hands the picked [request] to the caller's [selectionCallback]; nothing when there is none. */
    fun selectionCallback(request: PlaylistAddRequest) {
        selectionCallback?.invoke(request, null)
    }
}
