package app.tabs

import androidx.viewpager2.widget.ViewPager2
import category.CategoryItem
import com.google.android.material.tabs.TabLayout
import host.HostFragment

/**
 * The main screen's tabs: their titles and icons in display order, and one [HostFragment] a tab
 * that holds the pages shown in it.
 */
class TabConfig(categories: List<CategoryItem>) {
    @JvmField
    val titleIds: IntArray = IntArray(categories.size) { categories[it].titleRes }
    @JvmField
    val iconIds: IntArray = IntArray(categories.size) { categories[it].iconRes }
    @JvmField
    val hosts: List<HostFragment> = List(categories.size) { HostFragment(HostFragment.INITIAL) }

    /**
     * The host of the tab titled [titleRes], or null when this configuration has no such tab.
     */
    fun fragmentFor(titleRes: Int): HostFragment? {
        val index = titleIds.indexOf(titleRes)
        return if (index >= 0) hosts[index] else null
    }
}

/**
 * Holds the tab configuration the main activity set up, with its tab layout and pager.
 */
object TabConfigHolder {
    @JvmField
    var tabConfig: TabConfig? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null

    fun init(config: TabConfig, tabs: TabLayout, pager: ViewPager2) {
        tabConfig = config
        tabLayout = tabs
        viewPager = pager
    }

    /**
     * Drops the views of a main activity that is gone.
     */
    fun clear() {
        tabConfig = null
        tabLayout = null
        viewPager = null
    }

    fun getTabLayout(): TabLayout? = tabLayout

    fun getViewPager(): ViewPager2? = viewPager

    /**
     * The title of the selected tab, or -1 before the tabs are set up.
     */
    fun selectedTab(): Int {
        val config = tabConfig ?: return -1
        val position = viewPager?.currentItem ?: return -1
        return if (position in config.titleIds.indices) config.titleIds[position] else -1
    }

    /**
     * Switches the pager to the tab titled [titleRes]; nothing happens when there is no such tab.
     */
    fun selectTab(titleRes: Int) {
        val index = tabConfig?.titleIds?.indexOf(titleRes) ?: -1
        if (index >= 0) {
            viewPager?.currentItem = index
        }
    }

    /**
     * [selectTab] under the name the Dropbox folders opener calls: the tab titled [titleRes]
     * becomes the selected one, whose host then shows the folders.
     */
    fun setTitleRes(titleRes: Int) = selectTab(titleRes)

    /**
     * The host of the selected tab.
     */
    fun getCurrentHost(): HostFragment? = tabConfig?.fragmentFor(selectedTab())
}
