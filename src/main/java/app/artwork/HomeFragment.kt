/*
 * Builds the home screen as one scrolling three-column grid. onViewCreated chains ten adapters
 * into a single ConcatAdapter, and several of them get this fragment and a shared main-thread
 * Handler. The song list comes from AppConfig genre items, with the current season's genre moved
 * to the front. The companion object holds fixed arrays of image URLs and video ids for other code
 * to read, plus section properties built by calls to lazy in declaration order. The fragment is
 * registered with EventBus only between onStart and onStop, and its handler goes to
 * ResultUtils.clearCallbacks in onDestroy.
 */
package app.artwork

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R
import app.artwork.ImageUrlSupplier
import com.at.BaseApplication
import com.at.components.options.Options
import app.homeslider.SliderAdapter
import app.home.tracks.HomeHeaderAdapter
import app.home.tracks.HomeTracksSection
import app.feed.CarouselAdapter
import home.PopularHeaderAdapter
import home.HomeSectionAdapter
import sections.SectionHeaderAdapter
import sections.SectionAdapter
import genres.SongItem
import genres.SongListAdapter
import genres.SongSectionAdapter
import app.media3.GenreEntry
import app.media3.HolidayUtils
import app.media.playlist.PlayEvent
import app.util.ResultUtils
import app.media3.AppConfig
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : Fragment() {

    /**
     * One Handler on the main looper lives as long as this fragment instance, across view
     * recreations. The same object goes to SliderAdapter and CarouselAdapter and then to
     * ResultUtils.clearCallbacks, so those three share a single queue.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Companion properties are initialised once per process, on first access to any of them, and
     * are shared by every HomeFragment instance.
     */
    companion object {
        val imageUrls = arrayOf(
                "https://images.hearthis.at/1/5/7/_/uploads/9360880/image_track/3902315/w500_h500_q70_----1571725620277.jpg",
                "https://images.hearthis.at/c/r/o/_/uploads/516230/image_track/3590742/w500_h500_q70_m1565617347----cropped_1565617332599.jpg",
                "https://images.hearthis.at/1/5/8/_/uploads/168570/image_track/4538406/w500_h500_q70_----1585946826025.jpg",
                "https://images.hearthis.at/1/5/6/_/uploads/8966915/image_track/3598490/w500_h500_q70_----1565892750264.jpg",
                "https://images.hearthis.at/1/5/7/_/uploads/1139688/image_track/3774492/w500_h500_q70_----1570531070398.jpg",
                "https://images.hearthis.at/1/5/6/_/uploads/9339726/image_track/3706600/w500_h500_q70_----1568611775338.jpg",
                "https://images.hearthis.at/c/r/o/_/uploads/970989/image_track/3094327/w400_h400_q70_m1558144972----cropped_1558144848855.jpg",
                "https://images.hearthis.at/1/5/5/_/uploads/9257843/image_track/3066843/w400_h400_q70_----1557089032077.jpg",
                "https://images.hearthis.at/c/r/o/_/uploads/168570/image_track/1736362/w400_q70_m1516848393----cropped_1516848389275.jpg",
                "https://images.hearthis.at/c/r/o/_/uploads/9347616/image_track/5121802/w400_h400_q70_m1600067241----cropped_1600067237076.jpg",
                "https://images.hearthis.at/1/5/5/_/uploads/9264959/image_track/3202865/w400_q70_----1559373012819.jpg"
        )
        // When Options.light is false, defaultVideoIds below is this very array object, not a
        // copy.
        val videoIds = arrayOf("pok8H_KF1FA","l0U7SxXHkPY","nUEqPtVGIpE","q0hyYWKXF0Q","6ONRf7h3Mdk", "tbneQDc2H3I")
        // With @JvmField, Java code reads these as static fields on HomeFragment. Properties
        // without it, such as videoIds, are reached through HomeFragment.Companion getters
        // instead.
        @JvmField val featuredVideoIds = arrayOf("O2cXvH32AiM","0_2d2432nxg","rrMiZO5gJHw")
        @JvmField val newsVideoIds = arrayOf("R6HL54gkxNc","Yaj_mCG7Oeg","CbK8Ke1-Eew","ITEigec_5Sg","N_gD9-Oa0fg","Z2eCmhBgsyI")
        @JvmField val musicVideoIds = arrayOf("l94v4YOqxOc","DbYggJZTM70","1rziSlOiIPk","uZsZNGnOG7E")
        @JvmField val talkVideoIds = arrayOf("clK-T5oI7Lg","7WCAZUPEiuo","OZD6Yu3YmnU")
        @JvmField val sportVideoIds = arrayOf("vM7uead-fo8","-dDiWj1R4Fw","njfkpLY-umQ")
        @JvmField val gameVideoIds = arrayOf("_-QlTPtBgV0","DODLEX4zzLQ","K2C7CY9E4Bk")
        @JvmField val travelVideoIds = arrayOf("oK3rNDC10l8","ntGL04fyGEI")
        @JvmField val foodVideoIds = arrayOf("EQlYA7kjZk8","IT5xxzEtDgA","84EE9_FWR0Y","ZYdP-z7IpFU")
        @JvmField val artVideoIds = arrayOf("CnR89iQalNs","zk-eY5S1Nck","J8NxJP11BT8")
        @JvmField val scienceVideoIds = arrayOf("lY0RjYRd1VM","sFGXNmBADb0","wnarq2LuQ10")
        @JvmField val historyVideoIds = arrayOf("Mk4ZzbOfD7E","g5TY5qbP1Ko","9rI5M5suNYw")
        @JvmField val natureVideoIds = arrayOf("xUORmisJs_I","WVgJDCEPPVY","hlU5_ljepbM")
        @JvmField val healthVideoIds = arrayOf("nHN55BirRSE","vEnGu4qoLwQ","gBaOAUG1zr8","nHN55BirRSE")
        @JvmField val comedyVideoIds = arrayOf("eHp3MbsCbMg","vmbJTFM4yG8")
        @JvmField val techVideoIds = arrayOf("ktag_thnxB0","zvwaiC9tnjY","o-cBW-lXqW4")
        @JvmField val financeVideoIds = arrayOf("RLY6gQOL2Jw","LAIQXCs_LEk")
        @JvmField val politicsVideoIds = arrayOf("Lcz6Zzsk7fM","fcBK-N6Eklg","CuOYpnKYWw0")
        @JvmField val worldVideoIds = arrayOf("_4GcBWQFtJA","G3BDNgNnq-g")
        @JvmField val liveVideoIds = arrayOf("y57sfQNv9ac","ZJhfWOH-ujQ","GlRXLTrNU-Y")
        @JvmField val kidsVideoIds = arrayOf("YPQ-LZuU9iM","hkAHGGQmbbc","9rcKqbiwfO4")
        @JvmField val podcastVideoIds = arrayOf("57YMa7kaZCA","rF8bMaWLY-w","Rfx5-7lZgLI")
        @JvmField val shortVideoIds = arrayOf("EO7O4qKl4h0","d5uHnukAbjY")
        @JvmField val mixVideoIds = arrayOf("-GBQl10J8OU","0Ev9mRPmeRA")
        @JvmField val classicVideoIds = arrayOf("EGSBUSs2N_4","wP7VEhkPeNc")
        @JvmField val remixVideoIds = arrayOf("vBfLnSEMNi4","pnz4h55NVqY")
        @JvmField val trendingVideoIds = arrayOf("P0lKDy6E918","doteMqP6eSc","TAHGZSeGVww","Sgm_4WRcGRo","TAHGZSeGVww")
        @JvmField val ambientVideoIds = arrayOf("lw3mDJ0qdp0","sglt5w479U0","HFEcUGq6RYk")
        @JvmField val acousticVideoIds = arrayOf("_FDC4dQrB-8","KNHP8NRbCmI","9dbHg_8Vc3I")
        @JvmField val livesetVideoIds = arrayOf("gsjEX91vAgY","tBf5ocbQYXY","z4_ec_HSsf4")
        // This is a one-element array and is separate from featuredVideoIds above, so the two
        // names are easy to mix up.
        @JvmField val featuredVideoId = arrayOf("zWaV_PTlCxk")
        @JvmField val spotlightVideoIds = arrayOf("m4rw_CJsCMw","nHN55BirRSE")
        @JvmField val editorVideoIds = arrayOf("ubajYvP-6JM","CQCcapWEbu8")
        @JvmField val archiveVideoIds = arrayOf("qkfDOg-uBhY","-_c4lAchdK4")
        @JvmField val interviewVideoIds = arrayOf("rDH6Ifo9nTg","TPigTayUVBc","gCRH1fd-z4o","2yohuzFZvew")
        @JvmField val documentaryVideoIds = arrayOf("JFrEO0nqNsQ","pfTjURFiBps")
        @JvmField val tutorialVideoIds = arrayOf("rEWaqUVac3M","OwIavT_KMJA")
        @JvmField val relaxVideoIds = arrayOf("2HtaIvb61Uk","78fqPanXqaY")
        @JvmField val workoutVideoIds = arrayOf("CKGN-useSD8","a4uiaRjqCvc")
        @JvmField val soundtrackVideoIds = arrayOf("JtF-x8EMMCM","lIi7Jj32XUc")
        @JvmField val meditationVideoIds = arrayOf("DcUL7jezgxQ","9ufsaXAaZ80")

        val logoImageUrls = arrayOf(
                "https://upload.wikimedia.org/wikipedia/fr/thumb/3/36/NRJ_Hits_2017.svg/236px-NRJ_Hits_2017.svg.png",
                "https://lh3.googleusercontent.com/I1Q_ohFz4PlMfK-u9uS7pWafi_eTtKdSEPrwnfCkB28u7qm8JtcBMo2sneSUWC19J-Q=w300"
        )
        // Options.light is read only once, when the companion initialises, so later changes to it
        // don't switch the array. The property is a var, so other code can still replace it. In
        // the non-light case, writing an element through it also changes videoIds.
        @JvmField var defaultVideoIds = if (Options.light)
            arrayOf("omzk3klIy0E","q0hyYWKXF0Q","6ONRf7h3Mdk")
        else videoIds
        // This is mutable and shared, so reassigning it affects every reader from then on.
        var featuredTrackIds = arrayOf("a9HIaGcBocc","6UK85MH5PmY","RNJmYEM2Sek","rTaIvPtgge8")
        val popularVideoIds = arrayOf("YQHsXMglC9A", "AoAm4om0wTs", "cmSbXsFE3l8", "Pkh8UtuejGw", "JGwWNGJdvx8", "kJQP7kiw5Fk", "60ItHLz5WEA")
        val recentVideoIds = arrayOf("JGwWNGJdvx8", "PMivT7MJ41M", "v_4fljfr2r4")

        // Companion initialisers run top to bottom on first access. So lazy is called for the
        // batches in this order: seventh, sixth, fifth, first, second, third (from init), fourth.
        // Moving a declaration changes that order.
        val firstSection = lazy(ImageUrlSupplier.SEVENTH_BATCH)

        // Section numbering and batch numbering run in opposite directions here: secondSection
        // takes SIXTH_BATCH.
        val secondSection = lazy(ImageUrlSupplier.SIXTH_BATCH)

        val thirdSection = lazy(ImageUrlSupplier.FIFTH_BATCH)

        // This is a var, so any code may swap the header image for every fragment instance at
        // once.
        var headerImageUrl = "https://images.hearthis.at/c/r/o/_/uploads/9027514/image_track/4528251/w500_q70_m1585704574----cropped_1585704569022.jpg"

        val bannerImageUrls = arrayOf(
                "https://images.hearthis.at/1/6/0/_/uploads/9427681/image_track/5222060/w300_h300_q70_----1602954335770.jpg",
                "https://images.hearthis.at/c/r/o/_/uploads/9427681/image_track/5246106/w300_h300_q70_m1603622909----cropped_1603622907069.jpg",
                    "https://is2-ssl.mzstatic.com/image/thumb/Podcasts113/v4/67/77/b2/6777b265-6a83-1e1e-d298-d213cccb7370/mza_4279309992305378456.jpg/300x300bb.jpg",
            "https://images.hearthis.at/c/r/o/_/uploads/9035252/image_track/2683529/w400_h400_q70_m1548258129----cropped_1548258114017.jpg"
        )

            // fourthSection is declared after bannerImageUrls but takes FIRST_BATCH, so its batch
            // number doesn't match its section number.
            val fourthSection = lazy(ImageUrlSupplier.FIRST_BATCH)

        val fifthSection = lazy(ImageUrlSupplier.SECOND_BATCH)

        // Kotlin runs init blocks and property initialisers interleaved, in source order. This
        // call therefore lands after fifthSection and before sixthSection.
        init {
            // the result is not kept
            lazy(ImageUrlSupplier.THIRD_BATCH)
        }

        // This is the last section initialiser, so FOURTH_BATCH is handed to lazy after
        // THIRD_BATCH from the init block above.
        val sixthSection = lazy(ImageUrlSupplier.FOURTH_BATCH)

        val sponsorImageUrls = arrayOf(
                "https://images.hearthis.at/1/5/8/_/uploads/9117728/image_track/4640882/w400_q70_----1587964608953.jpg",
                "https://images.hearthis.at/1/5/9/_/uploads/9117728/image_track/4871894/w400_q70_----1592539715683.jpg",
                "https://d3wo5wojvuv7l.cloudfront.net/images.spreaker.com/original/5010c009d934bc05d43fb7617ac88983.jpg"
        )
        val promoImageUrls = arrayOf(
                "https://images.hearthis.at/c/r/o/_/uploads/9262241/image_track/4920890/w300_q70_m1593917571----cropped_1593917559932.jpg",
                "https://images.hearthis.at/c/r/o/_/uploads/9579177/image_track/5381789/w300_q70_m1607281664----cropped_1607281659977.jpg",
                "https://images.hearthis.at/1/_/2/_/uploads/dummy/w300_q70_----1_2021_07-2.jpg"
        )
        val featuredImageUrls = arrayOf(
                "https://images.hearthis.at/1/5/5/_/uploads/9231562/image_track/3075856/w300_q70_----1557270668634.jpg",
                "https://images.hearthis.at/1/6/1/_/uploads/1059726/image_track/5790039/w300_q70_----1617134908382.jpg",
                "https://images.hearthis.at/c/r/o/_/uploads/9754424/image_user/w300_q70_m1609512181----cropped_1609512160299.jpg"
        )
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.home_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If the layout has no view with this id, this is null and the assignments below fail.
        val bottomSection = view.findViewById<RecyclerView>(R.id.fh_recycler)

        // The list is set up only while the shared main activity exists and is neither destroyed
        // nor finishing. Otherwise the RecyclerView gets no layout manager or adapter and stays
        // empty.
        BaseApplication.mainActivity?.let {
            if (!it.isDestroyed && !it.isFinishing) {
                // There are three columns; how many each item spans is decided by GridSpanLookup,
                // set below.
                val gridLayoutManager = GridLayoutManager(requireContext(), 3)
                bottomSection.layoutManager = gridLayoutManager
                // With isolateViewTypes false, ConcatAdapter treats equal view-type ints from
                // different child adapters as interchangeable and shares their view holders. Child
                // adapters must therefore not reuse a type number for different holders.
                // NO_STABLE_IDS ignores the children's item ids.
                val config = ConcatAdapter.Config.Builder()
                        .setIsolateViewTypes(false)
                        .setStableIdMode(ConcatAdapter.Config.StableIdMode.NO_STABLE_IDS)
                        .build()
                // Array order is the on-screen order from top to bottom: slider first, song list
                // last.
                val adapters = arrayOf<RecyclerView.Adapter<out RecyclerView.ViewHolder>>(
                        SliderAdapter().also {
                            // Inside also, it is the new SliderAdapter, shadowing the activity
                            // from the outer let.
                            it.fragmentManager = this@HomeFragment
                            it.handler = mainHandler
                        },
                        HomeHeaderAdapter().apply { listAdapter = this@HomeFragment  },
                        HomeTracksSection(2, this@HomeFragment),
                        CarouselAdapter(this@HomeFragment, mainHandler),
                        PopularHeaderAdapter(),
                        HomeSectionAdapter(5, this@HomeFragment),
                        SectionHeaderAdapter(),
                        SectionAdapter(9, this@HomeFragment),
                        SongSectionAdapter(),
                        SongListAdapter(this@HomeFragment, run {
                            // The genre list is rebuilt each time the view is created. It reads
                            // BaseApplication.mainActivity again instead of the checked it, so a
                            // null there falls through to AppConfig.
                            val genres = AppConfig.buildGenreItems(BaseApplication.mainActivity)
                            val seasonNameRes = HolidayUtils.currentSeasonNameRes()
                            val songItems = ArrayList<SongItem>()
                            for (genre in genres) {
                                // A null activity at this point gives an empty title, not a
                                // failure.
                                val item = SongItem(BaseApplication.mainActivity?.getString(genre.genreId) ?: "", genre.image)
                                // the current season's genre goes first
                                if (genre.genreId != seasonNameRes) {
                                    songItems.add(item)
                                } else {
                                    // Each match is inserted at index 0, so genres [A, S, B] with
                                    // S as the season give [S, A, B]. If several genres matched,
                                    // the last one would end up first.
                                    songItems.add(0, item)
                                }
                            }
                            songItems
                        })
                )
                // The span lookup is set before the adapter, so the first layout pass already uses
                // it.
                gridLayoutManager.spanSizeLookup = GridSpanLookup(bottomSection, 0)
                bottomSection.adapter = ConcatAdapter(config, *adapters)
            }
        }
    }

    /**
     * clearCallbacks runs in onDestroy, not onDestroyView, so the handler stays available through
     * view recreation until the fragment itself goes away.
     */
    override fun onDestroy() {
        super.onDestroy()

        ResultUtils.clearCallbacks(mainHandler)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with unregister in onStop, so events arrive only while the
        // fragment is started. Registering an already registered subscriber makes EventBus throw,
        // so the pair must stay balanced.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPlayerStartPlaying(event: PlayEvent) {
    }
}
