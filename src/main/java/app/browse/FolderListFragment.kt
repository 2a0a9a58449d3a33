/*
 * Shows indexed tracks as a browsable folder tree, either local folders or Dropbox (type 1), with
 * a path bar, up and home controls, sort controls and a shuffle-all action. The track query is
 * grouped into itemsByFolder, which maps each folder path to its ordered entries: each file sits
 * in its parent's set, and each ancestor folder sits in its own parent's set up to "/". Every move
 * goes through navigateTo, which updates rootPath, currentPath, the path segments and the up/home
 * visibility, then reloads the list in the main activity's scope. The paths are read from Options
 * in onCreate and written back in onPause, and the event subscription lasts from onStart to
 * onStop.
 */
package app.browse

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.actions.DatabaseReadWithValue
import app.database.LocalTracksQuery
import app.media.playlist.ReloadOfflineAdaptersEvent
import app.media3.FileUtils
import app.common.AppUtils as TrackMapper
import app.util.AppHelpers
import app.track.Track
import app.util.ResultUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.components.options.Options
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

// Browses local or Dropbox folders as a tree built from the indexed tracks
class FolderListFragment : Fragment() {

    /**
     * 0 (DEFAULT_TYPE) for local folders and 1 for Dropbox; read from the "parameterFoldersType"
     * argument in onCreate, and it decides which Options keys hold the paths.
     */
    var foldersType = DEFAULT_TYPE
    var folderRecycler: RecyclerView? = null
    private var pathRecycler: RecyclerView? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Volatile, so a write made on one thread is seen by reads on another.
     */
    @Volatile
    var currentPath = ""
    var previousPath = ""
    /**
     * The folder where going up stops: goUp returns false once currentPath equals it.
     */
    var homePath = ""
    /**
     * Set by navigateTo when the new folder lies above home and cleared at or below home;
     * pathSegments also fills it when it is empty.
     */
    var rootPath = ""
    /**
     * Replaced wholesale by queryTracks and read by resolveBasePath; each set keeps entries in the
     * order they were first added.
     */
    val itemsByFolder = HashMap<String, LinkedHashSet<BrowserItem>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the type stays DEFAULT_TYPE.
        arguments?.also {
            foldersType = it.getInt("parameterFoldersType")
        }
        // Local browsing restores all three paths. Both Dropbox cases leave home and root empty,
        // so home is the empty path, which goUp maps a "/" parent to.
        if (foldersType == DEFAULT_TYPE) {
            currentPath = Options.folder
            homePath = Options.folderHome
            rootPath = Options.folderRoot
        }
        else {
            if (Options.folderDropbox.isEmpty()) {
                currentPath = ""
                homePath = ""
                rootPath = ""
            }
            else {
                currentPath = Options.folderDropbox
                homePath = ""
                rootPath = ""
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.folder_list_fragment, container, false)
        return view
    }

    override fun onDestroyView() {
        folderRecycler?.apply {
            adapter = null // TODO clear adapter before set to null ?
            folderRecycler = null
        }
        // The fragment instance can outlive its view, so every view and adapter reference is
        // dropped here. navigateTo and updateSortLabel use null-safe access and do nothing to
        // views until they are bound again.
        browserState = null
        upView = null
        homeView = null
        pathRecycler?.adapter = null
        pathRecycler = null
        sortLabel = null
        ResultUtils.clearCallbacks(handler)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // Mirror of onCreate: the paths are saved on every pause so that a new instance resumes in
        // the same folder, and Dropbox saves only the current folder.
        if (foldersType == DEFAULT_TYPE) {
            Options.folder = currentPath
            Options.folderHome = homePath
            Options.folderRoot = rootPath
        }
        else {
            Options.folderDropbox = currentPath
        }
    }

    override fun onStart() {
        super.onStart()

        // Registered only while started, so a ReloadOfflineAdaptersEvent posted while stopped does
        // not reach this fragment; onStop must stay paired with this call.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        folderRecycler = view.findViewById(R.id.ff_folder_recycler)
        folderRecycler?.apply {
            layoutManager = LinearLayoutManager(this@FolderListFragment.context)
        }

        pathRecycler = view.findViewById(R.id.ff_folder_path_recycler)
        // Horizontal list of path segments; navigateTo replaces its adapter items.
        pathRecycler?.layoutManager = LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.HORIZONTAL }
        this.pathAdapter = HorizontalListAdapter()
        pathRecycler?.adapter = pathAdapter

        // Bind click listeners on arrow and text parts of the lcs_layout
        view.findViewById<View>(R.id.lcs_shuffle_all_icon).setOnClickListener {
            publishSelectedTracks()
        }
        view.findViewById<View>(R.id.lcs_shuffle_all_text).setOnClickListener {
            publishSelectedTracks()
        }
        // Sort control
        sortLabel = view.findViewById<View>(R.id.lcs_sort_desc) as TextView
        // The sort label and the sort button both go through FolderTabClickListener and differ
        // only in the code passed (2 and 3).
        sortLabel?.setOnClickListener {
            FolderTabClickListener(this, 2).onClick(it)
        }
        updateSortLabel() // initial
        view.findViewById<View>(R.id.lcs_sort).setOnClickListener { FolderTabClickListener(this, 3).onClick(it) }

        // The initial load runs in the main activity's lifecycleScope, so it is tied to the
        // activity rather than to this view, and it is skipped when the activity is already
        // finishing or destroyed.
        BaseApplication.mainActivity?.also {
            if (it.isDestroyed || it.isFinishing) return@also
            it.lifecycleScope.launch {
                BrowserInitCoroutine(this@FolderListFragment, it).run()
            }
        }
    }

    /**
     * Read by publishSelectedTracks for the listed items and the view mode; while it is null,
     * shuffle-all hands on an empty list.
     */
    var browserState: BrowserViewModel? = null
    /**
     * Shown or hidden by navigateTo through null-safe calls.
     */
    var upView: View? = null
    var homeView: View? = null

    private var sortLabel: TextView? = null

    var pathAdapter: HorizontalListAdapter? = null

    /** The folder index, folder path to its entries, as the loads fill it. */
    val folderTracks: HashMap<String, LinkedHashSet<BrowserItem>> get() = itemsByFolder

    /** The folder the tree starts from; see resolveBasePath. */
    val basePath: String get() = resolveBasePath()

    /** The home folder of the tree: the base path worked out from the settings and the index. */
    fun findHomePath(): String = resolveBasePath()

    /** The entries of the folder index built from the given local files. */
    fun groupTracksByFolder(fileList: List<TrackInfo>) = groupByFolder(fileList)

    /** The segments the path bar shows for the current folder. */
    fun currentFolderPaths(): ArrayList<String> = pathSegments()

    // Build segment list for current path starting from rootPath if applicable
    private fun pathSegments(): ArrayList<String> {
        var path = FileUtils.removeFirstOccurrence(this.currentPath, this.previousPath)
        // This branch runs only when currentPath is empty, since path must be both empty and equal
        // to it. With rootPath also empty, rootPath stays "" and path becomes "/" + File("").name,
        // which is "/", so no segments are produced.
        if (path.isEmpty() && path == this.currentPath) {
            val relativeRoot = FileUtils.removeFirstOccurrence(this.currentPath, this.rootPath)
            if (relativeRoot == "/" || this.rootPath.isEmpty()) {
                if (this.rootPath.isEmpty()) this.rootPath = this.currentPath
                path = File(this.currentPath).let {
                    "/" + it.name // to create single sep segment
                }
            }
            else {
                // Otherwise the root folder's own name leads, followed by relativeRoot.
                path = "/" + File(this.rootPath).name + relativeRoot
            }
        }
        // Segments are split by '/', blank ones are skipped
        val segments: MutableList<String> = mutableListOf()
        // A bare "/" yields no segments. Otherwise "/music/rock/" splits into "", "music", "rock"
        // and "", and dropping the blanks leaves music and rock.
        if (path != "/") {
            segments.addAll(path.split("/"))
        }
        val result = ArrayList<String>()
        segments.forEach {
            if (!it.isBlank()) {
                result.add(it)
            }
        }
        return result
    }

    /**
     * Returns false only when the current folder is home; every other case returns true.
     */
    fun goUp(): Boolean {
        if (currentPath == homePath) return false

        if (this.foldersType == DEFAULT_TYPE) {
            val path = this.currentPath
            // Current path lies above home: step one folder down towards home
            if (homePath.indexOf(path) == 0 && homePath != path) {
                // Example: with home "/storage/emulated/0" and current "/storage", if the
                // remainder here is "/emulated/0", its first segment "emulated" is appended,
                // giving "/storage/emulated/". A trailing '/' on the current path avoids a doubled
                // separator.
                val relativeRootPath = FileUtils.removeFirstOccurrence(homePath, this.currentPath)
                if (relativeRootPath != homePath) {
                    val initialPath = relativeRootPath.substring(startIndex = 1)
                    val relativeSegments = initialPath.split("/")
                    val initialPathA = if (this.currentPath[this.currentPath.length - 1] == '/') {
                        this.currentPath + relativeSegments[0] + "/"
                    } else {
                        this.currentPath + "/" + relativeSegments[0] + "/"
                    }
                    navigateTo(initialPathA)
                }
                return true
            }
        }
        // File.parent is null at the top, as for "/", so the fallback is "/"; "/storage" also
        // gives "/".
        val parentPath = File(this.currentPath).parent ?: "/"
        val newPath = if (this.foldersType == 1 && parentPath == "/") {
            // when going up and landing on root '/', prefer empty path for Dropbox
            ""
        } else {
            parentPath
        }
        navigateTo(newPath)
        return true
    }

    // Navigates to newPath and updates the path chips and the home/up views
    fun navigateTo(newPath: String) {
        // Example with home "/storage/emulated/0": going to "/storage" sets rootPath to
        // "/storage", going to "/storage/emulated/0/Music" clears it, and a path in neither
        // relation keeps the old rootPath.
        if (homePath.indexOf(newPath) == 0 && homePath != newPath) {
            rootPath = newPath // new path lies above home
        }
        else if (isUnderHome(newPath) || homePath == newPath) {
            rootPath = ""
        }

        BaseApplication.mainActivity?.also {
            // Toolbar navigation is configured with false only for exactly "/storage".
            it.configureToolbarNavigation(newPath != "/storage")
        }

        // Must be set before pathSegments runs, since pathSegments reads currentPath.
        currentPath = newPath
        // Segments are refreshed only while the view exists.
        if (pathRecycler != null) {
            pathAdapter?.also {
                val items = pathSegments()
                it.items.clear()
                it.items.addAll(items)
                it.notifyDataSetChanged()
            }
        }

        // At home and outside it, the up control follows hasParentFolder; under home only the home
        // control changes, and up keeps its last visibility.
        if (currentPath == homePath) {
            homeView?.visibility = View.VISIBLE
            if (hasParentFolder()) upView?.visibility = View.VISIBLE
            else upView?.visibility = View.GONE
        }
        else if (isUnderHome(currentPath)) {
            homeView?.visibility = View.VISIBLE
        }
        else {
            homeView?.visibility = View.GONE
            if (hasParentFolder()) upView?.visibility = View.VISIBLE
            else upView?.visibility = View.GONE
        }

        activity?.invalidateOptionsMenu()

        // The folder list is reloaded in the activity scope after every navigation.
        BaseApplication.mainActivity?.also {
            it.lifecycleScope.launch {
                LoadBrowserTracksLambda(this@FolderListFragment).invoke(this)
            }
        }
    }

    /**
     * False for top-level folders: "/storage" has parent "/", and "/" has no parent, while
     * "/storage/emulated" counts as having one.
     */
    fun hasParentFolder() : Boolean {
        val file = File(currentPath)
        return (file.parent != null && file.parent != "/")
    }

    /**
     * A plain string-prefix test that excludes home itself: with home "/a", both "/a/b" and "/ab"
     * count, and with an empty home every non-empty path counts.
     */
    fun isUnderHome(newPath: String) : Boolean {
        val underHome = newPath.indexOf(homePath) == 0 && homePath != newPath
        return underHome
    }

    /**
     * Modes 1 and 3 share the A-to-Z label, 2 and 4 the Z-to-A label, 7 and 8 are newest and
     * oldest, and any other value gets the generic sort label. Nothing happens while no view is
     * bound.
     */
    fun updateSortLabel() {
        sortLabel?.also {
            val sortModeStringId: Int = when (Options.localTracksOrder) {
                1 -> R.string.a_to_z_c_sort_order
                2 -> R.string.z_to_a_c_sort_order
                3 -> R.string.a_to_z_c_sort_order
                4 -> R.string.z_to_a_c_sort_order
                7 -> R.string.newest_c_items_sort
                8 -> R.string.oldest_c_items_sort
                else -> {
                    R.string.sort_c_files
                }
            }
            it.text = getString(sortModeStringId)
        }
    }

    /**
     * Delivered on the main thread, only between onStart and onStop, and reruns the same load as
     * navigateTo.
     */
    @Suppress("UNUSED_PARAMETER")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReloadOfflineAdapters(event: ReloadOfflineAdaptersEvent) {
        BaseApplication.mainActivity?.also {
            it.lifecycleScope.launch {
                LoadBrowserTracksLambda(this@FolderListFragment).invoke(this)
            }
        }
    }

    // Collects the tracks of the browser items and hands them on for playback
    fun publishSelectedTracks() {
        val list = browserState?.let { state ->
            val browserItems = state.browserItems
            // View mode 0 takes the first element of the pair from fileTracksWithOffset; other
            // modes map only FILE entries and skip folders.
            if (state.viewMode == 0) {
                fileTracksWithOffset(browserItems).first as List<*>?
            } else {
                val tracks = ArrayList<Any?>()
                if (!browserItems.isEmpty()) {
                    for (item in browserItems) {
                        if (item.itemKind == ItemKind.FILE) {
                            tracks.add(TrackMapper.fromBrowserItem(item))
                        }
                    }
                }
                tracks
            }
        } ?: emptyList<Any?>()
        // filterIsInstance keeps only Track objects, so nulls and any other values from either
        // branch are dropped before playback.
        AppHelpers.shufflePlayTracks(list.filterIsInstance<Track>())
    }
    companion object {
        const val DEFAULT_TYPE: Int = 0

        /**
         * Resolves the base path of the folder tree.
         * - For DEFAULT_TYPE, Options.mediaFolder is reset to the HOME sentinel when it is
         *   not an existing directory; for other types the path is taken as '/'.
         * - Unless that path is the HOME sentinel, that path is returned.
         * - Otherwise the top-level keys of itemsByFolder (those that are not the prefix of the
         *   next sorted key) are reduced to a common prefix; "/" is returned when there are no keys.
         */
        private fun FolderListFragment.resolveBasePath(): String {
            var result = ROOT_FOLDER
            var mediaFolder: String
            if (this.foldersType == DEFAULT_TYPE) {
                mediaFolder = Options.mediaFolder
                val file = File(mediaFolder)
                // An empty setting is left as it is and, not being the sentinel, comes back as the
                // result "". Only a non-empty path that is missing or is not a directory is reset.
                if (HOME_FOLDER != mediaFolder && (!file.exists() || !file.isDirectory) && mediaFolder.isNotEmpty()) {
                    Options.mediaFolder = HOME_FOLDER
                    mediaFolder = HOME_FOLDER
                }
            }
            else {
                // Non-default types skip the setting, so the result is always "/".
                mediaFolder = ROOT_FOLDER
            }
            if (mediaFolder == HOME_FOLDER) {
                val keys = this.itemsByFolder.keys.toTypedArray()
                keys.sort()
                if (keys.isNotEmpty()) {
                    val isChild = BooleanArray(keys.size)
                    // isChild[i] marks a key that is a prefix of the next sorted key; only
                    // unmarked keys are compared below.
                    for (i in 0 until keys.size - 1) {
                        if (keys[i + 1].startsWith(keys[i])) {
                            isChild[i] = true
                        }
                    }
                    val topLevelDirectories = mutableListOf<String>()
                    for (i in keys.indices) {
                        if (!isChild[i]) topLevelDirectories.add(keys[i])
                    }
                    result = if (topLevelDirectories.isEmpty()) {
                        ""
                    } else {
                        val first = topLevelDirectories[0]
                        var prefix = first
                        // Example: for "/a/b/c" and "/a/d", the first mismatch is at index 3 and
                        // the last '/' before it is at 2, so the result is "/a". For "/x/1" and
                        // "/y/2" that '/' is at 0, so the result is "/". If no mismatch occurs,
                        // the whole first key is kept.
                        outer@ for (i in 0 until first.length) {
                            val c = first[i]
                            for (j in 1 until topLevelDirectories.size) {
                                if (i >= topLevelDirectories[j].length || topLevelDirectories[j][i] != c) {
                                    val cut = first.lastIndexOf('/', i - 1)
                                    if (cut > 0) {
                                        prefix = topLevelDirectories[j].substring(0, cut)
                                        break@outer
                                    }
                                    prefix = ROOT_FOLDER
                                    break@outer
                                }
                            }
                        }
                        prefix
                    }
                }
            }
            else {
                result = mediaFolder
            }
            return result
        }

        /** Rebuilds the folder index of browser, as the reload lambdas call it. */
        @JvmName("loadFolderIndexOf")
        suspend fun loadFolderIndex(browser: FolderListFragment) = browser.loadFolderIndex()

        // Indexes the tracks into itemsByFolder off the main thread
        suspend fun FolderListFragment.loadFolderIndex() {
            // The database read and the grouping run on the IO dispatcher, and the caller resumes
            // on its own dispatcher afterwards.
            withContext(Dispatchers.IO) {
                queryTracks()
            }
        }

        /**
         * Example: "/music/rock/a.mp3" puts a FILE item "a.mp3" in "/music/rock", a FOLDER "rock"
         * in "/music" and a FOLDER "music" in "/".
         */
        fun groupByFolder(fileList: List<TrackInfo>): HashMap<String, LinkedHashSet<BrowserItem>> {
            // Build a tree-based index of directories and files
            val dirs = HashMap<String, LinkedHashSet<BrowserItem>>() // directory absolute path -> list items segments
            // Helper to add to dir index
            fun addToIndexDir(dir: String, relPath: String, it: TrackInfo) {
                val bucket = dirs.getOrPut(dir) {
                    LinkedHashSet<BrowserItem>()
                }
                val title = relPath.substringAfterLast("/")
                // A file's path is its full normalized path and its title is the last segment;
                // art, artist art, title, album and modified time come from the track.
                val item = BrowserItem(title, relPath, it.getArtUri(),it,itemKind = ItemKind.FILE, it.artistArt, it.title, it.album, it.modified )
                bucket.add(item)
                if (dir != "/") {
                    // Add every ancestor folder as an entry of its own parent
                    var childFolder = dir
                    while (true) {
                        // For a top-level folder such as "/music", substringBeforeLast gives "",
                        // which ifEmpty turns into "/", so the walk ends after adding it to the
                        // root bucket.
                        val dirDirName = childFolder.substringBeforeLast("/", "/").ifEmpty { "/" }
                        val bucket = dirs.getOrPut(dirDirName) {
                            LinkedHashSet<BrowserItem>()
                        }
                        val childFolderName = childFolder.substringAfterLast("/")
                        val childFolderItem = BrowserItem(childFolderName, childFolder, it.getArtUri(),null, itemKind = ItemKind.FOLDER, it.artistArt, it.title, it.album, it.modified )

                        // Every track adds its ancestors again; whether repeats collapse depends
                        // on how BrowserItem defines equality for the LinkedHashSet.
                        bucket.add(childFolderItem)
                        if (dirDirName.isEmpty() || dirDirName == "/") break else childFolder = dirDirName
                    }
                }
            }
            fileList.forEach { trackInfo ->
                val parent = trackInfo.normalizedPath.substringBeforeLast("/", "/").ifEmpty { "/" }
                addToIndexDir(parent, trackInfo.normalizedPath, trackInfo)
            }
            return dirs
        }

        const val HOME_FOLDER = "ATPLAYER.STORAGE.ROOT.HOME"
        const val ROOT_FOLDER = "/"

        suspend fun FolderListFragment.queryTracks() {
            // requireContext throws if the fragment is no longer attached. The old index is
            // cleared before the new grouping is put in, so folders with no tracks left do not
            // linger.
            val fileList = DatabaseReadWithValue(requireContext(), ArrayList(), LocalTracksQuery())
            itemsByFolder.clear()
            itemsByFolder.putAll(groupByFolder(fileList))
        }

    }
}
