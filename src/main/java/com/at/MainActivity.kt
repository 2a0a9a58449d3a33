package com.at

import android.Manifest
import app.playlist.ListLoader
import kotlinx.coroutines.withContext
import android.graphics.Color
import app.player.OverlayDismissTask
import android.net.Uri
import android.provider.Settings
import app.actions2.LoadPlaylistsCoroutine
import app.actions2.TrackActionFunction
import app.media3.MediaUtils
import app.media3.applyCurrentTheme
import com.at.ui.chat.ChatActivity
import android.accounts.AccountManager
import android.content.ActivityNotFoundException
import android.content.res.ColorStateList
import android.speech.RecognizerIntent
import androidx.lifecycle.lifecycleScope
import app.actions2.ShowQueueFragmentTask
import app.actions2.TrackingHelper
import app.actions2.googleTokenCoroutine
import app.actions2.databaseBackupCoroutine
import app.settings.OptionsPersister
import app.dialogs.RateDialogFragment
import app.dialog.playlist.ImportConsentDialog
import app.player.ControlClickListener
import app.track.Track
import app.playlist2.PlaylistFragment
import app.util.AppHelpers
import app.util.ResultUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import app.common.AppUtils
import android.provider.MediaStore
import app.media.sync.MediaChangeObserver
import app.media.playlist.RefreshEvent
import app.actions.DbExecutors
import app.actions.TransactionBlock
import app.database.PlaylistRepository
import org.greenrobot.eventbus.EventBus
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import app.alerts.LocaleAppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.actions2.ActivityActionRunnable
import app.actions2.AppConstants
import app.actions2.CrashReporter
import app.actions2.DialogButtonListener
import app.actions2.DrawerToggleListener
import app.actions2.KeyboardVisibilityListener
import app.actions2.MainActivityListeners
import app.actions2.MainActivityTask
import app.actions2.BitmapPaletteTarget
import com.bumptech.glide.Glide
import app.actions2.MainActivityTask2
import app.ads.AdManager
import purchase.billing.PurchaseVerifier
import app.actions2.MainActivityMessage
import app.actions2.MainClickListener
import app.actions2.MainTouchListener
import app.actions2.PageChangeListener
import app.actions2.PlaybackController
import app.actions2.Player
import app.actions2.PlaylistAdapter
import app.actions2.SeekBarListener
import app.actions2.SheetCallback
import app.actions2.SheetStateListener
import app.alerts.DialogHelper
import app.browse.FoldersPageFragment
import app.library.OfflinePageFragment
import app.lyrics.LyricsFragment
import app.media3.PermissionHelper
import app.player.PlayerControls
import app.player.PlayerTask
import app.search.ListLoadCoroutine
import app.playlist.Playlist
import app.search.ListFragment
import app.search.SearchLauncher
import app.search2.SearchController
import app.share.IntentRouter
import app.ui.tracks.TracksPageFragment
import atradio.app.R
import category.CategoryItem
import com.at.components.CircularTimePicker
import com.at.components.options.Options
import com.at.player.PlayerService
import com.at.recognition.ShazamActivity
import com.at.ui.submit.SubmitActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import host.HostFragment
import java.lang.ref.WeakReference
import app.tabs.TabConfig
import app.tabs.TabConfigHolder
import app.menu.MenuAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The launcher: the main screen with its toolbar, its tabs (hits, download, playlists, offline,
 * radio), the drawer and the bottom-sheet player. The work behind its buttons, pages and sheet
 * lives in app.actions2 (MainClickListener, MainActivityTask, PageChangeListener, SheetCallback,
 * ...), which call back into the members here.
 */
class MainActivity : LocaleAppCompatActivity() {

    companion object {
        /** After [track] went into the playlist [name]: the playlists page, when it shows, reloads its list. */
        @JvmStatic
        fun handleGenreSelection(activity: MainActivity, name: String?, track: Track) {
            activity.runOnUiThread { (activity.currentFragment() as? PlaylistFragment)?.reloadPlaylists() }
        }

        /** Set between onCreate and onDestroy of the main activity. */
        @JvmField
        var isCreated = false

        /** Starts of the app before the rate prompt first shows. */
        private const val RATE_PROMPT_RUNS = 5

        /** Request code of the Google account chooser. */
        private const val REQUEST_PICK_ACCOUNT = 25006
        /** Request code of the system page that allows writing system settings. */
        private const val REQUEST_WRITE_SETTINGS = 25005

        /** Trending songs (file name, "artist title"), shuffled, shown one at a time as the search hint. */
        private val hintSongs = ArrayList<Array<String>>()
        private var hintIndex = 0

        /** The host page of the selected tab, or null before the tabs are set up. */
        @JvmStatic
        fun getPageForSelectedTab(): HostFragment? = TabConfigHolder.getCurrentHost()

        /** The selected tab's position and title. */
        @JvmStatic
        val currentPageInfo: Pair<Int, Int>
            get() = Pair(TabConfigHolder.getViewPager()?.currentItem ?: 0, TabConfigHolder.selectedTab())

        /**
         * Shows a fragment made by [factory] in [host] when the host shows nothing yet. Before the
         * host has its view, the fragment waits as its pending fragment.
         */
        @JvmStatic
        fun setFragmentIfEmpty(host: HostFragment?, factory: () -> Fragment) {
            if (host == null) return
            if (host.isAdded && host.view != null) {
                if (host.fragmentCount == 0) host.showFragment(factory(), false)
            } else if (host.pendingFragment == null) {
                host.pendingFragment = factory()
            }
        }

        /**
         * Brings the player's pages in line with the playing list and position, and shows the
         * track's favorite state.
         */
        @JvmStatic
        fun pushPendingTrackToPlayer(activity: MainActivity) {
            if (activity.isDestroyed || activity.isFinishing) return
            val pager = activity.viewPager ?: return
            val playlist = PlaybackController.playlist
            if (pager.adapter?.itemCount != playlist.tracks.size) {
                pager.adapter = PlaylistAdapter(activity, playlist)
            }
            activity.updateCoverArt(false)
            refreshFavoriteState(activity)
        }

        /** Shows the current track's favorite state on the player's heart. */
        @JvmStatic
        fun refreshFavoriteState(activity: MainActivity) {
            val favorite = PlaybackController.getCurrentTrack().isFavorite
            activity.favoriteIcon?.setImageResource(
                if (favorite) R.drawable.ic_favorite_24 else R.drawable.ic_favorite_border_24
            )
        }

        /** Keeps the trending songs in random order for the search hint. */
        @JvmStatic
        fun shufflePlaylistSongs(songs: List<Array<String>>) {
            hintSongs.clear()
            hintSongs.addAll(songs.shuffled())
            hintIndex = 0
        }

        /** The local library page picked in the offline tab: songs, folders, or the grouped lists. */
        @JvmStatic
        fun createLocalPageFragment(): Fragment = when (Options.localPageIndex) {
            // Pages by chip: songs, videos, folders, then albums, artists and genres (3, 4, 5).
            0 -> TracksPageFragment(true)
            1 -> TracksPageFragment(false)
            2 -> FoldersPageFragment()
            else -> OfflinePageFragment().apply { selectedIndex = Options.localPageIndex }
        }

        /** Opens the form to promote your music. */
        @JvmStatic
        fun openPromotion(activity: MainActivity) {
            activity.startActivity(Intent(activity, SubmitActivity::class.java))
        }

        /** Opens the sleep timer. */
        @JvmStatic
        fun showScheduleTimePicker(activity: MainActivity) {
            if (activity.isDestroyed || activity.isFinishing) return
            activity.startActivity(Intent(activity, CircularTimePicker::class.java))
        }

        /** Back to portrait after fullscreen. */
        @JvmStatic
        fun requestPortraitOrientation(activity: MainActivity) {
            activity.isFullscreenRequested = false
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        /** The fragment on top of the selected tab's page. */
        @JvmStatic
        fun currentScreen(): Fragment? = BaseApplication.mainActivity?.currentFragment()

        /**
         * Opens what a push message or the "play" action points at: key is the kind of [value]
         * (a playlist id, a web page, words to search for tracks or playlists).
         */
        @JvmStatic
        fun putJsonPair(key: String, value: String, title: String, image: String) {
            val activity = BaseApplication.mainActivity ?: return
            if (activity.isDestroyed || activity.isFinishing || value.isBlank()) return
            when (key) {
                "playlist_atl_id", "playlist_id" -> SearchLauncher.openYoutubePlaylist(value, true)
                "open_url" -> ActivityActionRunnable(activity, value).run()
                "search_playlists" -> SearchLauncher.openPlaylistByKeyword(value)
                else -> SearchLauncher.searchText(value)
            }
        }
    }

    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField var toolbar: Toolbar? = null
    @JvmField var drawerLayout: DrawerLayout? = null
    @JvmField var drawerToggle: DrawerToggleListener? = null
    @JvmField var fab: FloatingActionButton? = null
    /** Toolbar, tabs and pages. */
    @JvmField var contentContainer: View? = null

    /** The player sheet and its behavior. */
    @JvmField var slidePanel: View? = null
    @JvmField var container: View? = null
    @JvmField var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    /** The mini player bar at the top of the sheet. */
    @JvmField var cardContainer: View? = null
    @JvmField var playerContainer: View? = null
    /** The player's cover pages, one a track of the playing list, tagged with their position. */
    @JvmField var viewPager: ViewPager2? = null
    /** Holds the queue and the lyrics over the cover. */
    @JvmField var controlsLayout: ViewGroup? = null
    @JvmField var bottomControls: ViewGroup? = null
    /** Holds the floating player in picture-in-picture mode. */
    @JvmField var pipView: FrameLayout? = null
    /** The floating player view moved into the activity in picture-in-picture mode. */
    @JvmField var pipContainer: View? = null
    @JvmField var favoriteIcon: ImageView? = null
    @JvmField var playButton: ImageView? = null
    @JvmField var miniPlayButton: ImageView? = null
    @JvmField var shuffleButton: ImageView? = null
    @JvmField var repeatButton: ImageView? = null
    @JvmField var downloadButton: ImageView? = null
    @JvmField var downloadProgress: ProgressBar? = null
    @JvmField var progressSeekBar: SeekBar? = null
    /** The track's duration beside the seek bar (ProgressUpdater). */
    @JvmField var durationView: TextView? = null
    /** The elapsed time beside the seek bar (ProgressUpdater). */
    @JvmField var durationView2: TextView? = null
    /** The loading overlay added to the window manager; null while none shows. */
    @JvmField var rootLayout: View? = null

    /** The queue shown in the player, held weakly. */
    @JvmField var activityRef: WeakReference<ListFragment>? = null
    /** The list page that plays its list. */
    @JvmField var fragmentRef: WeakReference<ListFragment>? = null
    /** Lyrics shown in the player. */
    @JvmField var lyricsFragment: LyricsFragment? = null
    /** The list a track was last played from, held weakly. */
    @JvmField var lastTrackList: WeakReference<*>? = null

    // Player sheet state, kept by SheetCallback and SheetStateListener.
    @JvmField var brightnessLevel = 0f
    @JvmField var lastOffset = 0f
    @JvmField var isBusy = false
    @JvmField var isDrawerOpen = false
    @JvmField var isConfigured = false
    @JvmField var isSeeking = false
    @JvmField var isFirstRun = true

    @JvmField var isFullscreenRequested = false
    /** Between onStart and onStop. */
    @JvmField var isInForeground = false
    @JvmField var appInForeground = false
    /** Set while the app moves to the background and back; the player's pages ignore swipes meanwhile. */
    @JvmField var isAppInForeground = false
    @JvmField var isNightMode = false
    /** Set while an ad or the loading overlay holds the screen. */
    @JvmField var isLoading = false
    @JvmField var isAdFree = false
    @JvmField var lastActiveTime = 0L
    /** The launch ad's manager; null when none was started. */
    @JvmField var adManager: AdManager? = null

    /** Colors picked from the cover art (MainActivityListeners). */
    @JvmField var currentTabIndex = 0
    @JvmField var lastOrientation = 0
    @JvmField var accentColor = -1

    /** Peek height of the player sheet: the mini player. */
    @JvmField var defaultSmallPx = 0
    @JvmField var mediumMargin = 0

    /** The Google account whose playlists are imported, and its OAuth token. */
    @JvmField var accountName: String? = null
    @JvmField var selectedAccountName: String? = null
    @JvmField var accessToken = ""
    @JvmField var authInProgress = false

    /** The bind request of the player service; null until initPlaybackService. */
    @JvmField var playbackRequests: Intent? = null

    /** The title of the playlist playing now. */
    val currentPlaylistTitle: String
        get() = PlaybackController.playlist.title

    /** True while the player sheet is expanded. */
    val isPlayerExpanded: Boolean
        get() = bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED

    override fun onCreate(savedInstanceState: Bundle?) {
        // The chosen theme (Options.theme) before any view is made: its colours, and for a remote or
        // gallery theme the image as the window's background. A new choice takes effect when the
        // themes screen recreates this activity.
        applyCurrentTheme()
        super.onCreate(savedInstanceState)
        BaseApplication.mainActivity = this
        isCreated = true
        setContentView(R.layout.activity_main)
        defaultSmallPx = resources.getDimensionPixelSize(R.dimen.ma_mini_player_height)
        mediumMargin = resources.getDimensionPixelSize(R.dimen.ma_medium_margin)

        val toolbar = findViewById<Toolbar>(R.id.ma_toolbar)
        this.toolbar = toolbar
        setSupportActionBar(toolbar)
        val drawer = findViewById<DrawerLayout>(R.id.ma_drawer_layout)
        drawerLayout = drawer
        configureToolbarNavigation(false)
        contentContainer = findViewById(R.id.ma_content)
        fab = findViewById<FloatingActionButton>(R.id.ma_fab).also {
            it.setOnClickListener(MainClickListener(this, 23))
        }
        findViewById<View>(R.id.ma_settings).setOnClickListener(MainClickListener(this, 6))
        findViewById<View>(R.id.ma_google_account).setOnClickListener(MainClickListener(this, 7))
        findViewById<View>(R.id.ma_premium).setOnClickListener(MainClickListener(this, 17))
        findViewById<View>(R.id.ep_exit).setOnClickListener(MainClickListener(this, 0))

        setUpTabs()
        setUpMenuGrid()
        setUpPlayer()
        val root = findViewById<View>(R.id.ma_coordinator)
        root.viewTreeObserver.addOnGlobalLayoutListener(KeyboardVisibilityListener(root, this))
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                goBack()
            }
        })
        // The player service is bound from the start (MainActivityTask kind 5), so a track tapped
        // first finds it running.
        mainHandler.post(MainActivityTask(this, 5))
        handleIntent(intent)
        if (savedInstanceState == null) showRatePromptWhenDue()
        if (savedInstanceState == null) startLaunchAd()
    }

    /**
     * The launch ad: AdManager loads the networks of the "la" line of adConfigs in their order and
     * the first one loaded shows. When it closes the start goes on (MainActivityTask2 kind 1); when
     * no network gives an ad the paywall opens instead (kind 2). Premium users and a configuration
     * with no launch networks get none.
     */
    private fun startLaunchAd() {
        if (PurchaseVerifier.canVerify()) return
        val manager = AdManager({ adManager?.showIfReady() }, MainActivityTask2(this, 1), MainActivityTask2(this, 2))
        if (manager.adOrder.isEmpty()) return
        adManager = manager
        manager.loadNext()
    }

    /**
     * Counts the app's starts; the rate prompt shows after [RATE_PROMPT_RUNS] of them times
     * Options.executionCountFactor (each "later" or cancel restarts the count and quadruples the
     * factor), until the app was rated or feedback was given.
     */
    private fun showRatePromptWhenDue() {
        Options.executionCount++
        if (!Options.noRatePrompt && Options.executionCount >= RATE_PROMPT_RUNS * Options.executionCountFactor) {
            RateDialogFragment().apply { animateOnStart = true }.show(supportFragmentManager, "rate")
        }
    }

    /**
     * The tabs of AppConstants.hotCategories, each showing its host page; the pager keeps every
     * page alive.
     */
    private fun setUpTabs() {
        val tabLayout = findViewById<TabLayout>(R.id.ma_tab_layout)
        val pager = findViewById<ViewPager2>(R.id.ma_view_pager)
        @Suppress("UNCHECKED_CAST")
        val config = TabConfig(AppConstants.hotCategories as List<CategoryItem>)
        TabConfigHolder.init(config, tabLayout, pager)
        pager.offscreenPageLimit = config.hosts.size
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = config.hosts.size
            override fun createFragment(position: Int): Fragment = config.hosts[position]
        }
        pager.registerOnPageChangeCallback(PageChangeListener(this, 1))
        TabLayoutMediator(tabLayout, pager, MainActivityListeners(this)).attach()
    }

    /**
     * The drawer's shortcut grid (app.menu): a cell's picture runs its first shortcut, its header
     * the second. Its cells are made when the drawer first moves, and their pictures load for the
     * hits tab's page, which lives as long as this activity.
     */
    private fun setUpMenuGrid() {
        val grid = findViewById<RecyclerView>(R.id.ma_menu_grid)
        grid.layoutManager = GridLayoutManager(this, 2)
        drawerLayout?.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                if (grid.adapter != null) return
                grid.adapter = MenuAdapter(this@MainActivity).also { it.fragment = TabConfigHolder.tabConfig?.hosts?.firstOrNull() }
            }
        })
    }

    /**
     * The player sheet: mini bar, cover pages, seek bar and buttons; the button actions are
     * MainClickListener's.
     */
    private fun setUpPlayer() {
        val sheet = findViewById<View>(R.id.ma_player_sheet)
        slidePanel = sheet
        container = sheet
        val behavior = BottomSheetBehavior.from(sheet)
        behavior.peekHeight = defaultSmallPx
        behavior.isHideable = true
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
        behavior.addBottomSheetCallback(SheetCallback(this))
        behavior.addBottomSheetCallback(SheetStateListener(this))
        bottomSheetBehavior = behavior

        cardContainer = findViewById<View>(R.id.ma_mini_player).also {
            it.setOnClickListener(MainClickListener(this, 20))
        }
        playerContainer = findViewById(R.id.ma_player_container)
        pipView = findViewById(R.id.ma_pip_container)
        controlsLayout = findViewById(R.id.ma_controls_layout)
        bottomControls = findViewById(R.id.ma_bottom_controls)
        durationView2 = findViewById(R.id.ma_elapsed)
        durationView = findViewById(R.id.ma_duration)
        viewPager = findViewById<ViewPager2>(R.id.ma_player_pager).also {
            it.registerOnPageChangeCallback(PageChangeListener(this, 0))
            it.getChildAt(0)?.setOnTouchListener(MainTouchListener(this, 0))
        }
        progressSeekBar = findViewById<SeekBar>(R.id.ma_seek_bar).also {
            it.setOnSeekBarChangeListener(SeekBarListener(this, 0))
        }
        favoriteIcon = clickable(R.id.ma_favorite, 4)
        miniPlayButton = playPauseButton(R.id.ma_mini_play_pause, 19)
        playButton = playPauseButton(R.id.ma_play_pause, 8)
        shuffleButton = clickable(R.id.ma_shuffle, 16)
        repeatButton = clickable(R.id.ma_repeat, 22)
        downloadButton = clickable(R.id.ma_download, 3)
        downloadProgress = findViewById(R.id.ma_download_progress)
        clickable(R.id.ma_collapse, 1)
        clickable(R.id.ma_previous, 18)
        clickable(R.id.ma_next, 21)
        clickable(R.id.ma_share, 5)
        clickable(R.id.ma_queue, 9)
        clickable(R.id.ma_lyrics, 10)
        clickable(R.id.ma_player_options, 11)
        clickable(R.id.ma_fullscreen, 12)
        clickable(R.id.ma_more, 13)
        clickable(R.id.ma_equalizer, 14)
        clickable(R.id.ma_speed, 15)
        clickable(R.id.ma_source, 26)
        updateShuffleButton()
        updateRepeatButton()
        watchMediaStore()
    }

    private fun clickable(id: Int, action: Int): ImageView =
        findViewById<ImageView>(id).also { it.setOnClickListener(MainClickListener(this, action)) }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * The actions identify, play and download; the extras of a push message; links, text and
     * files sent to the app.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent == null) return
        val action = intent.action
        if (action == "identify" || action == "play" || action == "download") {
            mainHandler.post(ActivityActionRunnable(action, this))
            return
        }
        for (key in arrayOf("playlist_atl_id", "playlist_id", "open_url", "search_tracks", "search_playlists")) {
            val value = intent.getStringExtra(key)
            if (value != null) {
                putJsonPair(key, value, "", "")
                return
            }
        }
        if (action == Intent.ACTION_VIEW || action == Intent.ACTION_SEND) {
            IntentRouter.handleIncomingIntent(this)
        }
    }

    override fun onStart() {
        super.onStart()
        isInForeground = true
        mainHandler.post(progressTicker)
    }

    /** The position the progress tick stored last. */
    private var tickPositionMs = 0L

    /**
     * While the screen shows and a track plays, its position is stored and shown once a second
     * (PlayerTask 3). A position stored meanwhile by another (a new track's start, a seek) waits for
     * the player: that tick stores nothing.
     */
    private val progressTicker: Runnable = object : Runnable {
        override fun run() {
            PlayerService.playerManager?.takeIf { it.isPlaying() }?.let {
                if (Options.positionMs == tickPositionMs) PlayerTask(it, 3).run()
                tickPositionMs = Options.positionMs
            }
            mainHandler.postDelayed(this, 1000L)
        }
    }

    override fun onResume() {
        super.onResume()
        BaseApplication.mainActivity = this
        lastActiveTime = System.currentTimeMillis()
        // Lyrics imported or edited meanwhile turn the lyrics option on: the player shows them.
        val lyrics = PlaybackController.getCurrentTrack().lyrics
        if (Options.lyrics && !Options.queue && lyrics.isNotEmpty() && (lyricsFragment == null || lyrics != shownLyrics)) {
            controlsLayout?.let { showLyricsFragment(it, lyrics) }
        }
    }

    /**
     * Leaving the app: the time is kept for BootReceiver's reminder after seven idle days, and the
     * database gets one more local backup (restored from settings).
     */
    override fun onStop() {
        isInForeground = false
        mainHandler.removeCallbacks(progressTicker)
        Options.lastUsing = System.currentTimeMillis()
        OptionsPersister.saveAsync(applicationContext)
        val context = applicationContext
        CoroutineScope(Dispatchers.IO).launch { databaseBackupCoroutine(context) }
        super.onStop()
    }

    override fun onDestroy() {
        isCreated = false
        mediaObserver?.let { contentResolver.unregisterContentObserver(it) }
        mainHandler.removeCallbacksAndMessages(null)
        if (BaseApplication.mainActivity === this) {
            BaseApplication.mainActivity = null
            TabConfigHolder.clear()
        }
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        isNightMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        drawerToggle?.syncState()
        // The fullscreen button sets isFullscreenRequested before it asks for landscape: there the
        // player fills the screen without the system bars. Back in portrait, MainActivityTask's
        // default step puts the player back in its window.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isFullscreenRequested) AppHelpers.configureSystemBars()
        } else if (PlayerService.suspended) {
            mainHandler.post(MainActivityTask(this, -1))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A request granted in full runs what waited for it, once.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            val callback = PermissionHelper.pendingGrantedCallback
            PermissionHelper.pendingGrantedCallback = { }
            callback()
        }
    }

    /**
     * Back closes the drawer, then the player, then steps back in the selected tab's pages; on the
     * first page it asks whether to leave.
     */
    private fun goBack() {
        val drawer = drawerLayout
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
            return
        }
        if (isPlayerExpanded) {
            collapseBottomSheet()
            return
        }
        // An open search panel closes as its own back arrow closes it (ActionClickListener 9).
        if (findViewById<View>(R.id.sp_search_panel)?.visibility == View.VISIBLE) {
            SearchController.closeSearch()
            return
        }
        val page = getPageForSelectedTab()
        if (page != null && page.fragmentCount > 1) {
            page.clearChildFragments()
            if (page.fragmentCount <= 2) {
                configureToolbarNavigation(false)
                updateTabTitle(TabConfigHolder.selectedTab())
            }
            return
        }
        BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.ep_exit_panel)).state =
            BottomSheetBehavior.STATE_EXPANDED
    }

    // ---- toolbar, drawer and pages ----

    fun setActionBarTitle(title: String?) {
        supportActionBar?.title = title
    }

    /** Shows the tab's title in the toolbar. */
    fun updateTabTitle(titleRes: Int) {
        if (titleRes > 0) setActionBarTitle(getString(titleRes))
    }

    /**
     * With [showBack] the toolbar's button is an arrow that steps back in the tab's pages; without,
     * it is the drawer toggle.
     */
    fun configureToolbarNavigation(showBack: Boolean) {
        val toolbar = toolbar ?: return
        val drawer = drawerLayout ?: return
        drawerToggle?.let { drawer.removeDrawerListener(it) }
        val toggle = DrawerToggleListener(this, toolbar, drawer)
        drawerToggle = toggle
        toggle.syncState()
        if (showBack) {
            // The indicator at full progress is the arrow.
            toggle.setProgress(1f)
            toolbar.setNavigationOnClickListener { goBack() }
        } else {
            drawer.addDrawerListener(toggle)
        }
    }

    fun closeDrawer() {
        drawerLayout?.closeDrawer(GravityCompat.START)
    }

    fun closeDrawerAndOpenPlayer() {
        closeDrawer()
        expandBottomSheet()
    }

    /** A new list page, for search results, playlists and the queue. */
    fun createBrowseFragment(): ListFragment = ListFragment()

    /** The fragment on top of the selected tab's page. */
    fun currentFragment(): Fragment? {
        val page = getPageForSelectedTab() ?: return null
        if (!page.isAdded) return null
        return page.childFragmentManager.findFragmentById(R.id.hosted_fragment_container)
    }

    fun openPlaylistsPage() {
        TabConfigHolder.selectTab(R.string.playlists)
    }

    fun openDownloads() {
        TabConfigHolder.selectTab(R.string.download)
    }

    fun openSettings() {
        closeDrawer()
        startActivity(Intent(this, SettingsActivity::class.java))
    }

    /** The app bar above the pages. */
    val appBar: com.google.android.material.appbar.AppBarLayout?
        get() = findViewById(R.id.ma_app_bar_layout)

    /** Opens the themes screen. */
    fun openThemes() {
        closeDrawer()
        startActivity(Intent(this, com.at.ui.themes.ThemesActivity::class.java))
    }

    /** Opens the recognition screen; without the microphone, asks for it first (MainActivityTask 0). */
    fun identifyTrack() {
        if (!PermissionHelper.hasPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO))) return MainActivityTask(this, 0).run()
        startActivity(Intent(this, ShazamActivity::class.java))
    }

    /** Opens the sleep timer (MainActivityTask2 kind 5 binds the player service first when it isn't). */
    fun openSleepTimer() {
        MainActivityTask2(this, 5)()
    }

    /** The next trending song for the search field's hint, or "" before any arrived. */
    fun getSearchHint(): String =
        if (hintSongs.isEmpty()) "" else hintSongs[hintIndex % hintSongs.size][1]

    /** Moves the search hint on to the next trending song. */
    fun searchHintUpdate() {
        if (hintSongs.isNotEmpty()) hintIndex = (hintIndex + 1) % hintSongs.size
    }

    /**
     * A question with OK and Cancel. OK opens the system page where the app may be allowed to draw
     * over other apps, which is what the callers ask for; Cancel runs [onCancel] (settings' cancel path).
     */
    fun showConfirmDialog(context: Context, messageRes: Int, onCancel: Runnable?) {
        if (isDestroyed || isFinishing) return
        MainActivityMessage.isDialogVisible = true
        AlertDialog.Builder(context, DialogHelper.DIALOG_THEME)
            .setMessage(messageRes)
            .setPositiveButton(R.string.ok) { _, _ -> openOverlaySettings() }
            .setNegativeButton(R.string.cancel) { _, _ -> onCancel?.run() }
            .setOnDismissListener { MainActivityMessage.isDialogVisible = false }
            .show()
    }

    private fun openOverlaySettings() {
        try {
            startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
        } catch (e: ActivityNotFoundException) {
            CrashReporter.report(e, false)
        }
    }

    /**
     * The search panel's chat button, after the search closed: the chat opens, sending [query] at
     * once when there is one, with [title] as its intro (blank: the chat's own).
     */
    fun adjustUiForCurrentState(query: String, title: String) {
        openChat(query, title)
    }

    /** The playlists page's button to import the YouTube playlists. */
    fun adjustLayoutVisibility() {
        checkYouTubeImportConsent()
    }

    /** Before a new search: the drawer and the open player make way for the results. */
    fun prepareForSearch() {
        closeDrawer()
        if (isPlayerExpanded) collapseBottomSheet()
    }

    /** A track picked in a list is about to play: the search field closes and the mini player shows. */
    fun prepareForPlayback() {
        MainActivityMessage.isSearchVisible = false
        slideUpPlayer(false)
    }

    /** Shows [playlist] as a list page of the selected tab. */
    fun showPlaylist(playlist: Playlist) {
        val page = createBrowseFragment()
        page.adapter.setPlaylistData(playlist)
        setActionBarTitle(playlist.title)
        configureToolbarNavigation(true)
        getPageForSelectedTab()?.showFragment(page, true)
    }

    /** A link to the app's download page opens the download tab. */
    fun handleDownloadLink() {
        openDownloads()
    }

    /** Saves a playlist received as a file (.atl, .atlt) with its tracks, then shows the playlists. */
    fun importPlaylist(playlist: Playlist) {
        if (playlist.tracks.isEmpty()) return
        // A playlist file (.atl/.atlt) has no provider id: LoadPlaylistsCoroutine finds a stored
        // playlist by it, and every local one (favourites first) has a blank one; it is stored as
        // a new playlist of the playlists tab instead.
        if (playlist.providerId.isBlank()) {
            lifecycleScope.launch {
                playlist.trackCount = playlist.tracks.size
                withContext(DbExecutors.executor) {
                    TransactionBlock(this@MainActivity) { db ->
                        PlaylistRepository.upsertPlaylist(db, playlist)
                        PlaylistRepository.savePlaylist(this@MainActivity, db, playlist, true)
                    }
                }
                openPlaylistsPage()
                EventBus.getDefault().post(RefreshEvent())
                DialogHelper.postToastRes(this@MainActivity, R.string.imported, 0)
            }
            return
        }
        val entry = Pair<Playlist?, ArrayList<Track>>(playlist, ArrayList(playlist.tracks))
        lifecycleScope.launch(Dispatchers.IO) {
            LoadPlaylistsCoroutine(this@MainActivity, arrayListOf(entry)).run()
        }
    }

    /** Opens the assistant chat, which sends [prompt] at once and shows [intro] above it. */
    fun openChat(prompt: String, intro: String) {
        ChatActivity.pendingPrompt = prompt
        ChatActivity.introText = intro
        startActivity(Intent(this, ChatActivity::class.java))
    }

    /**
     * "Add to playlist" of a track's menu and of the player menu: the add-to-playlist dialog for
     * [track], with the playlists that already hold it marked.
     */
    fun downloadTrack(track: Track) {
        lifecycleScope.launch(Dispatchers.IO) { app.actions2.loadItems(this@MainActivity, track) }
    }

    /** The tracks related to the video playing now, as a list page. */
    fun showRecommendedSongs() {
        val track = PlaybackController.getCurrentTrack()
        if (!track.isYouTube) return
        collapseBottomSheet()
        lifecycleScope.launch {
            val related = withContext(Dispatchers.IO) { ListLoader(this@MainActivity, track.urlId).load() }
            if (related.isNullOrEmpty() || isDestroyed || isFinishing) {
                DialogHelper.postToastRes(this@MainActivity, R.string.no_results, 1)
                return@launch
            }
            val playlist = Playlist()
            playlist.title = track.title
            playlist.tracks = related
            showPlaylist(playlist)
        }
    }

    /** "Download: not YouTube": looks for [track] among the download sources. */
    fun onTrackSelected(track: Track) {
        collapseBottomSheet()
        TabConfigHolder.selectTab(R.string.download)
        // The tab shows its page through a fragment transaction still to run: the search, routed
        // by the page shown, waits for it.
        mainHandler.post { SearchLauncher.performSearch(track.normalizedArtistTitle) }
    }

    /** The ringtone cutter for [track]; it needs the permission to write system settings. */
    fun openTrackEditor(track: Track) {
        if (Settings.System.canWrite(this)) TrackActionFunction(this, track, 0).invoke()
        else requestWriteSettings(track, 0)
    }

    /** Sets [track] as the ringtone; it needs the permission to write system settings. */
    fun setAsRingtone(track: Track) {
        if (Settings.System.canWrite(this)) TrackActionFunction(this, track, 2).invoke()
        else requestWriteSettings(track, 2)
    }

    /** The track and TrackActionFunction action that wait for the write-settings permission. */
    private var pendingSettingsAction: Pair<Track, Int>? = null

    private fun requestWriteSettings(track: Track, action: Int) {
        pendingSettingsAction = Pair(track, action)
        try {
            startActivityForResult(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:$packageName")),
                REQUEST_WRITE_SETTINGS)
        } catch (e: ActivityNotFoundException) {
            CrashReporter.report(e, false)
        }
    }

    /**
     * "Set as alarm": [track] becomes the alarm sound, or (after a time is picked) an alarm that
     * rings with it is handed to the clock app; app.track.ClickHandler's action 2 answers the pick.
     */
    fun showSetAlarmDialog(track: Track) {
        if (isDestroyed || isFinishing) return
        AlertDialog.Builder(this, DialogHelper.DIALOG_THEME)
            .setTitle(R.string.set_as_alarm_title)
            .setItems(arrayOf(getString(R.string.set_as_alarm_sound), getString(R.string.set_alarm_at_time)),
                app.track.ClickHandler(this, track, track))
            .show()
    }

    fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            PermissionHelper.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                Options.notificationsRationaleAsked, 25103, { Options.notificationsRationaleAsked = true }, {}, true)
        }
    }

    /** Asks for the microphone, then identifies the song playing around. */
    fun requestRecordAudio() {
        PermissionHelper.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO),
            Options.recordAudioRationaleAsked, 25104, { Options.recordAudioRationaleAsked = true }, { identifyTrack() }, false)
    }

    /**
     * The Google account whose YouTube playlists are imported. With [force], the chooser always
     * shows; otherwise a known account is used again.
     */
    fun pickGoogleAccount(force: Boolean) {
        val known = selectedAccountName
        if (!force && !known.isNullOrBlank()) {
            updateAccountInfo()
            return
        }
        val intent = AccountManager.newChooseAccountIntent(null, null, arrayOf("com.google"), null, null, null, null)
        try {
            startActivityForResult(intent, REQUEST_PICK_ACCOUNT)
        } catch (e: ActivityNotFoundException) {
            CrashReporter.report(e, false)
        }
    }

    /** Takes the chosen account and fetches its token. */
    fun updateAccountInfo() {
        accountName = selectedAccountName
        fetchAuthToken()
    }

    /** Fetches the OAuth token of [accountName]; a token opens the import of its playlists. */
    fun fetchAuthToken() {
        if (accountName.isNullOrBlank()) return
        authInProgress = true
        lifecycleScope.launch(Dispatchers.IO) {
            googleTokenCoroutine(this@MainActivity)
        }
    }

    /**
     * While a Google account's token is held (the sign-in and the revoke invalidate this menu), the
     * menu offers to remove the access; once confirmed, DialogButtonListener 0 revokes the token.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (accessToken.isNotBlank()) menu.add(R.string.revoke_youtube_access).setOnMenuItemClickListener {
            DialogHelper.showConfirmDialog(this, R.string.revoke_youtube_access_question, DialogButtonListener(this, 0),
                null, R.string.ok, R.string.cancel, true)
            true
        }
        return super.onCreateOptionsMenu(menu)
    }

    /** Asks whether to import the YouTube playlists, by signing in or by a link. */
    fun checkYouTubeImportConsent() {
        ResultUtils.showDialog(ImportConsentDialog(), this, "import_consent")
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_PICK_ACCOUNT -> if (resultCode == RESULT_OK) {
                selectedAccountName = data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
                updateAccountInfo()
            }
            // The user allowed access after GoogleAuthUtil asked.
            25007 -> if (resultCode == RESULT_OK) fetchAuthToken()
            REQUEST_WRITE_SETTINGS -> {
                val pending = pendingSettingsAction
                pendingSettingsAction = null
                if (pending != null && Settings.System.canWrite(this)) {
                    TrackActionFunction(this, pending.first, pending.second).invoke()
                }
            }
            // Voice search: the first thing heard is searched for.
            25008 -> if (resultCode == RESULT_OK) {
                val heard = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
                if (!heard.isNullOrBlank()) SearchLauncher.searchText(heard)
            }
        }
    }

    /** Counts a favorite for the track's statistics. */
    fun sendProductAnalytics(track: Track) {
        TrackingHelper.sendProductClick(track, "favorite")
    }

    // ---- player sheet ----

    fun expandBottomSheet() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun collapseBottomSheet() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    fun isBottomSheetExpanded(): Boolean = isPlayerExpanded

    /** Shows the mini player again (the sheet peeks) once there is something to play. */
    fun slideUpPlayer(animate: Boolean) {
        val behavior = bottomSheetBehavior ?: return
        if (PlaybackController.playlist.tracks.isEmpty()) return
        behavior.setPeekHeight(defaultSmallPx, animate)
        if (behavior.state == BottomSheetBehavior.STATE_HIDDEN) {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        behavior.isHideable = false
        updateBottomMargins()
    }

    /** Gets the collapsed player out of the way while the keyboard or the drawer is open. */
    fun enterPipMode() {
        val behavior = bottomSheetBehavior ?: return
        if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) return
        behavior.isHideable = true
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /** Recent apps pressed while playing: the player goes on in a picture-in-picture window. */
    fun enterPipMode2() {
        if (Options.pip && Player.isPlaying && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                enterPictureInPictureMode(PictureInPictureParams.Builder().build())
            } catch (e: IllegalStateException) {
                CrashReporter.report(e, false)
            }
        }
    }

    /** Collapses the sheet to the mini player. */
    fun resetBottomSheet() {
        bottomSheetBehavior?.let {
            it.setPeekHeight(defaultSmallPx, false)
            it.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        updateBottomMargins()
    }

    /**
     * Keeps the tab pages clear of the mini player: a bottom padding, so the pager keeps its height
     * and the app bar can still scroll away with a list. The search button stands above it.
     */
    fun updateBottomMargins() {
        val pager = findViewById<View>(R.id.ma_view_pager) ?: return
        val behavior = bottomSheetBehavior
        val bottom = if (behavior != null && behavior.state != BottomSheetBehavior.STATE_HIDDEN) behavior.peekHeight else 0
        if (pager.paddingBottom != bottom) pager.setPadding(0, 0, 0, bottom)
        val fabParams = fab?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        if (fabParams.bottomMargin != mediumMargin + bottom) {
            fabParams.bottomMargin = mediumMargin + bottom
            fab?.requestLayout()
        }
    }

    /** The view the player's equalizer bars are drawn over: the mini bar or the cover. */
    fun getPlayerContainer(mini: Boolean): View? = if (mini) cardContainer else playerContainer

    /** Fades the mini play button out as the sheet opens (the open sheet has its own); the title, artist and collapse button stay. */
    fun onSheetSlide(slideOffset: Float) {
        miniPlayButton?.apply {
            alpha = 1f - slideOffset.coerceIn(0f, 1f)
            visibility = if (alpha > 0f) View.VISIBLE else View.INVISIBLE
        }
    }

    /** The open player covers the toolbar. */
    fun setPlayerMode(expanded: Boolean) {
        toolbar?.visibility = if (expanded) View.INVISIBLE else View.VISIBLE
    }

    /** Counts a touch on the player's pages as activity. */
    fun dispatchTouchToPager(event: MotionEvent) {
        lastActiveTime = System.currentTimeMillis()
    }

    fun launchBackgroundJob() {
        lastActiveTime = System.currentTimeMillis()
    }

    fun pauseAds() {
        isLoading = false
    }

    fun resetAdFlag() {
        isLoading = false
    }

    fun markStarted() {
        BaseApplication.hasStarted = true
    }

    fun animateContainer(view: View?) {
        view?.alpha = 0f
        view?.animate()?.alpha(1f)?.setDuration(300L)?.start()
    }

    /** Shows the title, artist and cover page of the current track. */
    fun updateCoverArt(animate: Boolean) {
        val track = PlaybackController.getCurrentTrack()
        findViewById<TextView>(R.id.ma_title)?.text = track.title
        findViewById<TextView>(R.id.ma_artist)?.text = track.artist
        // The cover's colours for the player (BitmapPaletteTarget hands them to MainActivityListeners).
        track.getCoverArt().takeIf { it.isNotBlank() }?.let { Glide.with(applicationContext).asBitmap().load(it).into(BitmapPaletteTarget(this)) }
        val pager = viewPager ?: return
        val position = Options.playlistPosition
        val count = pager.adapter?.itemCount ?: 0
        if (position in 0 until count && pager.currentItem != position) {
            pager.setCurrentItem(position, animate)
        }
    }

    /** Shows [playlist] in the player with the current track on top. */
    fun openPlaylist(playlist: Playlist) {
        viewPager?.adapter = PlaylistAdapter(this, playlist)
        // An open queue reads the list anew.
        activityRef?.get()?.let { lifecycleScope.launch(Dispatchers.IO) { ListLoadCoroutine(it).invoke() } }
        updateCoverArt(false)
        refreshFavoriteState(this)
        slideUpPlayer(false)
    }

    fun setPlayIcon(icon: Int) {
        playButton?.setImageResource(icon)
        miniPlayButton?.setImageResource(icon)
    }

    /**
     * Shows the icon for the player's state (pause while it plays); the player posts this on each
     * start, pause and error, and the play buttons after their click.
     */
    fun updatePlayButton() {
        val playing = PlayerService.instance?.stopped == true
        setPlayIcon(if (playing) R.drawable.ic_pause_24 else R.drawable.ic_play_24)
    }

    /** A play/pause button: toggles playback (PlayerTask2 5), then MainClickListener [action] shows the icon. */
    private fun playPauseButton(id: Int, action: Int): ImageView =
        findViewById<ImageView>(id).also { button ->
            val showIcon = MainClickListener(this, action)
            button.setOnClickListener {
                PlaybackController.startPlayback(this)
                showIcon.onClick(it)
            }
        }

    /** The next track; swiping the player's pages forward does the same. */
    fun pausePlayback() {
        PlayerService.instance?.playNext(true)
    }

    fun updateShuffleButton() {
        shuffleButton?.alpha = if (Options.shuffle) 1f else 0.5f
    }

    fun updateRepeatButton() {
        repeatButton?.setImageResource(if (Options.repeat == 2) R.drawable.ic_repeat_one_24 else R.drawable.ic_repeat_24)
        repeatButton?.alpha = if (Options.repeat == 0) 0.5f else 1f
    }

    /** Shows the mini player with the current track. */
    fun showControls() {
        slideUpPlayer(false)
        updateCoverArt(false)
        refreshFavoriteState(this)
    }

    /** Back from the background or a restored state: the player shows the playing track. */
    fun restorePlaybackUi() {
        pushPendingTrackToPlayer(this)
        setPlayIcon(if (PlaybackController.isStopRequested) R.drawable.ic_pause_24 else R.drawable.ic_play_24)
        showControls()
    }

    /** Binds the player service, once. */
    fun initPlaybackService() {
        playbackRequests = Intent(this, PlayerService::class.java)
        PlayerControls.bindPlayerService(applicationContext)
    }

    /** Colors picked from the cover art: the player's background and its seek bar. */
    fun applyAccentColor() {
        slidePanel?.setBackgroundColor(currentTabIndex)
        progressSeekBar?.progressTintList = ColorStateList.valueOf(lastOrientation)
        progressSeekBar?.thumbTintList = ColorStateList.valueOf(lastOrientation)
    }

    /** Shows the queue over the cover, or takes it away. */
    fun toggleQueue() {
        Options.queue = !Options.queue
        updateQueue()
    }

    /** Shows the queue over the cover while Options.queue is on, and takes it away otherwise. */
    fun updateQueue() {
        if (Options.queue) {
            // The queue takes the place of the lyrics.
            lyricsFragment = null
            lifecycleScope.launch {
                ShowQueueFragmentTask(this@MainActivity, Options.playlistPosition.toLong()).run()
            }
        } else {
            supportFragmentManager.findFragmentByTag("fragmentQueue")?.let {
                supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            }
            activityRef = null
        }
    }

    /** True while the loading overlay covers the window. */
    fun isOverlayOpen(): Boolean = rootLayout != null

    /** Takes the loading overlay off the window. */
    fun closeOverlay() {
        OverlayDismissTask(true, 1).run()
    }

    /** The lyrics over the cover, in the place of the queue; the player opens. */
    fun showLyricsView() {
        val container = controlsLayout ?: return
        if (lyricsFragment == null) {
            showLyricsFragment(container, PlaybackController.getCurrentTrack().lyrics)
        }
        expandBottomSheet()
    }

    /**
     * Puts [lyrics] into the lyrics shown in the player, if they show. With the lyrics option off
     * (the player's lyrics button toggles it) the lyrics go and the cover shows again.
     */
    fun setLyrics(lyrics: String) {
        val container = controlsLayout ?: return
        if (!Options.lyrics) {
            lyricsFragment?.let { supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
            lyricsFragment = null
        } else if (lyricsFragment != null) showLyricsFragment(container, lyrics)
    }

    /** The lyrics the player's lyrics fragment was made with. */
    private var shownLyrics = ""

    private fun showLyricsFragment(container: ViewGroup, lyrics: String) {
        val fragment = LyricsFragment(lyrics, if (lastOrientation != 0) lastOrientation else Color.WHITE)
        supportFragmentManager.beginTransaction().replace(container.id, fragment, "fragmentLyrics")
            .commitAllowingStateLoss()
        lyricsFragment = fragment
        shownLyrics = lyrics
    }

    /** True while the floating player shows inside the sheet. */
    fun isPipShowing(): Boolean = pipContainer != null && pipView?.visibility == View.VISIBLE

    fun updatePip() {
        updatePipLayout()
    }

    /** After the pocket screen: the floating player goes back into the sheet. */
    fun restorePipState() {
        if (Options.pip) showPipPlayer()
    }

    /** Fullscreen in picture-in-picture mode: the floating player covers [view]. */
    fun applyContainer(view: View?) {
        view?.visibility = View.INVISIBLE
        expandBottomSheet()
        updatePipLayout()
    }

    /** The floating player's menu: lock screen, sizes, fullscreen, bookmark. */
    fun openPlayerOptions() {
        val service = PlayerService.instance ?: return
        ControlClickListener(service, 11).onClick(window.decorView)
    }

    /** Asks whether to watch the current track on YouTube. */
    fun showWatchOnYoutubeDialog(fromPlayer: Boolean) {
        if (fromPlayer) collapseBottomSheet()
        PlayerService.instance?.showLinkDialog(R.string.watch_on_youtube_question, "")
    }

    /** In picture-in-picture mode the floating player goes into the sheet. */
    fun showPipPlayer() {
        PlayerService.attachFloatingToActivity()
        updatePipLayout()
    }

    /** Moves the floating player view into the sheet, over [anchor]'s row. */
    fun attachPipView(anchor: ViewGroup?) {
        val view = pipContainer ?: return
        val target = pipView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        target.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        anchor?.visibility = View.VISIBLE
        updatePipLayout()
    }

    /** The floating player fills the cover area. */
    fun updatePipLayout() {
        val view = pipContainer ?: return
        val params = view.layoutParams ?: return
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        view.layoutParams = params
        pipView?.visibility = View.VISIBLE
    }

    /** The open lyrics screen, so the player can reach it; null while none is open. */
    @JvmField var lyricsActivity: com.at.lyrics.LyricsActivity? = null

    /** The player service has ended: the play buttons show play again. */
    fun onPlayerServiceDestroyed() {
        setPlayIcon(R.drawable.ic_play_24)
    }

    /** Imports the shared file of IntentRouter.pendingUri once storage may be read (asks if needed). */
    fun openPendingUri() {
        PermissionHelper.requestStoragePermission(this, { IntentRouter.handlePendingUri() })
    }

    /** Where a list that asks for the thumbnail anchor opens a track's menu: the toolbar. */
    val thumbnailView: View
        get() = toolbar ?: window.decorView

    /** The lyrics screen opened over this one: the player sheet folds, so the list shows on return. */
    fun onLyricsOpened() {
        collapseBottomSheet()
    }

    /** The magic search's suggestions: the search panel shows, its text focused with the keyboard up. */
    fun showMagicSearchSuggestions() {
        val text = findViewById<EditText>(R.id.sp_search_text) ?: return
        findViewById<View>(R.id.sp_search_panel)?.visibility = View.VISIBLE
        text.requestFocus()
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(text, 0)
    }

    /** Rescans the local library when the media store changes (audio or video added or removed). */
    private var mediaObserver: MediaChangeObserver? = null

    private fun watchMediaStore() {
        val observer = MediaChangeObserver(applicationContext, AppUtils, mainHandler)
        contentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, observer)
        contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer)
        mediaObserver = observer
    }
}
