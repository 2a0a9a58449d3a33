/*
 * A one-argument function object whose behaviour is chosen by `kind`, with `target` and `extra`
 * fixed at construction and cast to the types that kind expects. Kinds 18, 19, 20 and 22 treat the
 * argument as a loaded item list and pass it to onItemsLoaded, which builds the matching adapter
 * and attaches it to a holder's RecyclerView. Kind 21 treats the argument as a result list and
 * applies its first entry as the new country. A wrong target or extra type only fails, with a
 * ClassCastException, when invoke runs, and every branch returns Unit.
 */
package app.lambdas

import android.app.Activity
import android.content.Context
import android.widget.TextView
import atradio.app.R
import app.carousel.ItemsViewHolder
import app.carousel.LazyFragmentAdapter
import app.carousel.RestorableItemsAdapter
import app.dialogs.TitleData
import app.track.Track
import com.at.BaseApplication
import com.at.components.options.Options
import app.countries.CountryAdapter
import app.feed.CarouselAdapter
import app.feed.FeedAdapter
import app.artwork.HomeFragment
import kotlin.jvm.internal.Lambda
import app.media3.LocaleUtils
import app.tabs.TabConfigHolder
import home.PopularAdapter
import app.settings.OptionsPersister
import app.home.tracks.HomeTracksSection
import app.home.tracks.TrackListAdapter

@Suppress("UNCHECKED_CAST")
class LambdaDispatcher(val kind: Int, val target: Any?, val extra: Any?) : Lambda<Any?>(1), (Any?) -> Any? {

    // disposable, handleError, placeLayout, drawWithContent and onKeyEvent, with kinds 0 to 17, 23
    // and the else branch of invoke, were the merged libraries' own lambdas (Compose popup, effect,
    // layer, drawing, scrolling, text field, font and key internals, Glide's request tracker,
    // concurrent-futures' completer): Kotlin-internal or minified API with no public form, and no
    // app code builds those kinds.

    fun onItemsLoaded(list: List<Any?>) {
        // Only 18, 19 and 20 have their own branches, so kind 22 and any other kind reach the else
        // branch and need a HomeTracksSection as extra.
        when (kind) {
            18 -> {
                val holder = target as ItemsViewHolder
                val item = extra as LazyFragmentAdapter
                holder.recyclerView.setAdapter(
                    CountryAdapter(
                        list as MutableList<Any>,
                        holder.recyclerView,
                        item.viewType
                    )
                )
            }
            19 -> {
                val carouselAdapter = target as CarouselAdapter
                val holder = extra as ItemsViewHolder
                // The context may be null; it is passed to the adapter unchecked.
                val context: Context? = carouselAdapter.fragment.context
                val feedAdapter = FeedAdapter(list as MutableList<Any>, holder.recyclerView, carouselAdapter.viewType)
                feedAdapter.context = context
                holder.recyclerView.adapter = feedAdapter
                // autoScroll runs 15000 ms later on the carousel's handler, and the posted block
                // keeps the new adapter and RecyclerView referenced until then.
                carouselAdapter.handler.postDelayed(
                    { carouselAdapter.autoScroll(feedAdapter, holder.recyclerView) },
                    15000L
                )
            }
            20 -> {
                val holder = target as ItemsViewHolder
                val item = extra as LazyFragmentAdapter
                val popularTracksAdapter = PopularAdapter(list as MutableList<Any>,
                    holder.recyclerView, item.viewType)
                // The new adapter takes its fragment from the LazyFragmentAdapter passed in as
                // extra.
                popularTracksAdapter.fragment = item.fragment
                holder.recyclerView.adapter = popularTracksAdapter
            }
            else -> {
                val holder = target as ItemsViewHolder
                val item = extra as HomeTracksSection
                // The cast to a Track list is unchecked, so a wrong element type only fails when
                // an element is used.
                val trackListAdapter = TrackListAdapter(list as MutableList<Track>,
                    holder.recyclerView, item.viewType)
                trackListAdapter.fragment = item.fragment
                holder.recyclerView.adapter = trackListAdapter
            }
        }
    }

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            18 -> {
                onItemsLoaded(p1 as List<Any?>)
                Unit
            }
            19 -> {
                onItemsLoaded(p1 as List<Any?>)
                Unit
            }
            20 -> {
                onItemsLoaded(p1 as List<Any?>)
                Unit
            }
            21 -> {
                // Any list that is not an ArrayList fails this cast.
                val results = p1 as ArrayList<*>
                val mainActivity: Activity? = BaseApplication.mainActivity
                // With no main activity, the result is dropped and nothing changes.
                if (mainActivity != null) {
                    val countryView = extra as TextView
                    // The empty check guards the results[0] read below.
                    if (!mainActivity.isDestroyed && !mainActivity.isFinishing && !results.isEmpty()) {
                        // Both static caches are cleared before the country code changes, so later
                        // loads do not reuse scroll positions or items held from before.
                        RestorableItemsAdapter.scrollStates.clear()
                        LazyFragmentAdapter.itemCache.clear()
                        Options.countryCode = (results[0] as TitleData).data
                        val properties = OptionsPersister.properties
                        // Saving comes after countryCode is set, so the new code is the one
                        // written.
                        OptionsPersister.saveProperties(BaseApplication.mainActivity)
                        countryView.text = LocaleUtils.getCountryName(Options.countryCode)
                        // If there is no tab config or no tab for that string, the home view is
                        // left as it is.
                        val homeTabs = TabConfigHolder.tabConfig?.fragmentFor(R.string.best_c_music_hits)
                        if (homeTabs != null) {
                            homeTabs.showFragment(HomeFragment(), false)
                        }
                    }
                }
                Unit
            }
            22 -> {
                onItemsLoaded(p1 as List<Any?>)
                Unit
            }
            else -> Unit
        }
    }

}
