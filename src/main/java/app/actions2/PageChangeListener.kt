/*
 * Reacts to ViewPager2 page changes in two modes, chosen by kind. With kind 0 it follows the
 * player's track pager. While scrolling, it keeps the picture-in-picture card aligned with the
 * current track's page or slides the player up. On selection, it steps back or pauses according to
 * the swipe direction, refreshes the cover art and briefly hides the player for streamed or local
 * tracks. Any other kind follows the tab pager: it reapplies tab margins, creates the selected
 * tab's fragment if its slot is empty, and asks for permissions.
 */
package app.actions2

import app.media3.setVisibleOrGone
import android.os.Build
import android.view.View
import android.view.ViewGroup
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import com.google.android.material.tabs.TabLayout
import app.media.playlist.RefreshEvent
import app.download.DownloadFragment
import fragments.RawFragment
import app.media3.PermissionHelper
import app.player.PlayerTask2
import app.tabs.TabConfigHolder
import androidx.viewpager2.widget.ViewPager2
import org.greenrobot.eventbus.EventBus

class PageChangeListener(val c: MainActivity, val kind: Int) : ViewPager2.OnPageChangeCallback() {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        when (kind) {
            0 -> {
                // Scroll events are used only while the player is expanded, seeking is not
                // suppressed, and the fullscreen and foreground flags are both false.
                if (c.isPlayerExpanded &&
                    !PlaybackController.isSeekSuppressed &&
                    !c.isFullscreenRequested &&
                    !c.isAppInForeground
                ) {
                    val mainActivity = BaseApplication.mainActivity
                    // The activity is read from BaseApplication, so a destroyed or finishing
                    // instance is left alone.
                    if (mainActivity != null && !mainActivity.isDestroyed && !mainActivity.isFinishing) {
                        // keep the card aligned with the page of the current track
                        if (Options.pip) {
                            val v = c.viewPager
                            // The page is found by its tag, which must equal
                            // Options.playlistPosition. If no page matches, the card stays where
                            // it is.
                            val child: View? = v?.findViewWithTag<View?>(Options.playlistPosition)
                            if (child != null) {
                                val loc = IntArray(2)
                                child.getLocationOnScreen(loc)
                                val pp: View? = c.cardContainer
                                if (pp != null) {
                                    // The card's x follows the page's on-screen left edge plus the
                                    // medium margin. For example, a page at -300 px with a 16 px
                                    // margin puts the card at -284.
                                    pp.x = loc[0] + c.mediumMargin.toFloat()
                                }
                            }
                        } else mainActivity.slideUpPlayer(true)
                    }
                }
            }
        }
    }

    override fun onPageSelected(position: Int) {
        when (kind) {
            0 -> {
                if (!PlaybackController
                        .isSeekSuppressed && !c.isFullscreenRequested && !c.isAppInForeground &&
                    !c.isNightMode) {
                    if (c.isPlayerExpanded) {
                        // The stored position compared with the new page gives the swipe
                        // direction. Going from 3 to page 2 calls playPrevious, but only while a
                        // track is preparing. A higher page pauses, and the same page does
                        // neither.
                        if (Options.playlistPosition.toInt() > position) {
                            if (PlaybackController.isPreparing) {
                                PlayerService.instance?.playPrevious()
                            }
                        } else if (Options.playlistPosition.toInt() < position) {
                            c.pausePlayback()
                        }
                        c.updateCoverArt(true)

                        // Hiding applies only to streamed or local tracks, on API 25 (N_MR1) and
                        // above.
                        if ((PlaybackController.isCurrentTrackStreaming() || PlaybackController.isCurrentTrackLocal()
                                    ) &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                        ) {
                            // keep player hidden
                            if (Options.pip) {
                                val pp: View? = c.cardContainer
                                pp?.visibility = View.INVISIBLE
                            } else {
                                val playerService = PlayerService.instance
                                if (playerService != null) {
                                    // The service is flagged before the floating container is
                                    // hidden, and PlayerTask2 is posted one second later.
                                    playerService.suspendRequested = true
                                    val rootView: View? =
                                        PlayerService.floatingView?.findViewById(R.id.floating_player_view_container)
                                    if (rootView != null) rootView.setVisibleOrGone(false)

                                    PlayerService.mainHandler.postDelayed(
                                        PlayerTask2(
                                            playerService,
                                            20
                                        ), 1000
                                    )
                                }
                            }
                            // This task runs 1400 ms after selection in both branches, 400 ms
                            // after the PlayerTask2 delay.
                            c.mainHandler.postDelayed(
                                MainActivityTask(
                                    c,
                                    7
                                ), 1400
                            )
                        }
                    } else {
                        c.updateCoverArt(false)
                    }
                }
            }
            else -> {
                val tabLayout: TabLayout? = TabConfigHolder.getTabLayout()
                if (tabLayout != null) {
                    // The tab strip is the TabLayout's first child. Each tab is expected to hold
                    // its icon at index 0 and its text at index 1. The text gets a 1 px bottom
                    // margin and the icon a 1 px top margin.
                    for (i in 0..<tabLayout.tabCount) {
                        val tab = (tabLayout.getChildAt(0) as ViewGroup).getChildAt(i) as ViewGroup
                        val tabTextView = tab.getChildAt(1)
                        val layoutParams1 = tabTextView.layoutParams as ViewGroup.MarginLayoutParams?
                        layoutParams1?.setMargins(0, 0, 0, 1)
                        tabTextView.requestLayout()
                        val tab2 = (tabLayout.getChildAt(0) as ViewGroup).getChildAt(i) as ViewGroup
                        val tabIconView = tab2.getChildAt(0)
                        val layoutParams2 = tabIconView.layoutParams as ViewGroup.MarginLayoutParams?
                        layoutParams2?.setMargins(0, 1, 0, 0)
                        tabIconView.requestLayout()
                    }
                }

                // Every tab except the offline one requests notification permission. The offline
                // tab requests storage permission further down instead.
                if (TabConfigHolder.selectedTab() != R.string.offline_c_application) c.requestNotificationPermission()
                val ti = TabConfigHolder.selectedTab()
                // Each known tab passes its tabConfig slot and a constructor to
                // setFragmentIfEmpty. The playlists tab also posts a RefreshEvent on every
                // selection, and unlisted tabs create nothing.
                if (ti == R.string.best_c_music_hits) MainActivity.setFragmentIfEmpty(
                    TabConfigHolder.tabConfig?.fragmentFor(R.string.best_c_music_hits),
                    DefaultConstructorRef
                )
                else if (ti == R.string.download) MainActivity.setFragmentIfEmpty(
                    TabConfigHolder.tabConfig?.fragmentFor(R.string.download),
                    ::DownloadFragment
                )
                else if (ti == R.string.playlists) {
                    MainActivity.setFragmentIfEmpty(
                        TabConfigHolder.tabConfig?.fragmentFor(R.string.playlists),
                        ServiceConstructorRef
                    )
                    EventBus.getDefault().post(RefreshEvent())

                } else if (ti == R.string.offline_c_application) {
                    PermissionHelper.requestStoragePermission(c, MainActivityTask2(c, 4))
                } else if (ti == R.string.radio) {
                    MainActivity.setFragmentIfEmpty(
                        TabConfigHolder.tabConfig?.fragmentFor(R.string.radio),
                        ::RawFragment
                    )
                }

                // The title comes from the second element of MainActivity.currentPageInfo, not
                // from the position argument.
                c.updateTabTitle(MainActivity.currentPageInfo.second.toInt())
            }
        }
    }
}
