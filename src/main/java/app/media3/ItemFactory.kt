/*
 * Builds shared zero-argument suppliers, each fixed to one integer kind. Each supplier's invoke
 * returns a value chosen by that kind: a fresh RepeatController, a list of browse items, a Compose
 * color, a content URI, DropboxHelper, or a text built from decoded strings and path prefixes. The
 * companion object holds one instance per kind from 0 to 29, and callers use them as () -> Any
 * values. invoke sends kinds 19 to 21 to getItems, 22 to 26 to getColor, and every kind it does
 * not name to getText. Nothing is cached: each call rebuilds its result, and the list kinds make
 * new random picks every time.
 */
package app.media3

import android.net.Uri

import androidx.compose.ui.graphics.Color

import atradio.app.R

import com.at.BaseApplication

import app.artwork.HomeFragment

import kotlin.random.Random

/**
 * Implements Function0<Any>, the type behind () -> Any, so an instance can be passed to anything
 * taking a zero-argument function. kind is the only state and never changes after construction.
 */
class ItemFactory(val kind: Int) : Function0<Any> {
    companion object {
        val boxedLongHolder = ItemFactory(0)
        /**
         * Kinds 1 to 18 are exposed as static fields on ItemFactory for Java callers, and each
         * resolves through invoke to getText.
         */
        @JvmField
        val textSupplier1 = ItemFactory(1)
        @JvmField
        val textSupplier2 = ItemFactory(2)
        @JvmField
        val textSupplier3 = ItemFactory(3)
        @JvmField
        val textSupplier4 = ItemFactory(4)
        @JvmField
        val textSupplier5 = ItemFactory(5)
        @JvmField
        val textSupplier6 = ItemFactory(6)
        @JvmField
        val textSupplier7 = ItemFactory(7)
        @JvmField
        val textSupplier8 = ItemFactory(8)
        @JvmField
        val textSupplier9 = ItemFactory(9)
        @JvmField
        val textSupplier10 = ItemFactory(10)
        @JvmField
        val textSupplier11 = ItemFactory(11)
        @JvmField
        val textSupplier12 = ItemFactory(12)
        @JvmField
        val textSupplier13 = ItemFactory(13)
        @JvmField
        val textSupplier14 = ItemFactory(14)
        @JvmField
        val textSupplier15 = ItemFactory(15)
        @JvmField
        val textSupplier16 = ItemFactory(16)
        @JvmField
        val textSupplier17 = ItemFactory(17)
        @JvmField
        val textSupplier18 = ItemFactory(18)
        /**
         * Kinds 19 to 21 resolve to lists from getItems.
         */
        val moodItemList = ItemFactory(19)
        val decadeItemList = ItemFactory(20)
        val movieItemList = ItemFactory(21)
        /**
         * Kinds 22 to 26 resolve to colors from getColor; kind 26 takes the else branch there.
         */
        val colorHolder22 = ItemFactory(22)
        val colorHolder23 = ItemFactory(23)
        val colorHolder24 = ItemFactory(24)
        val colorHolder25 = ItemFactory(25)
        val colorHolder26 = ItemFactory(26)
        /**
         * Kind 27 parses a content URI on each call, and kind 28 returns DropboxHelper. Kind 29
         * matches nothing in invoke, so it takes getText's else branch, the alarms folder path.
         */
        val albumArtUriHolder = ItemFactory(27)
        val fileHolder28 = ItemFactory(28)
        val defaultHolder29 = ItemFactory(29)
    }
    /**
     * Kind 19 builds the mood list and kind 20 the decade list; kind 21 and any other kind reach
     * the else branch. Every ImageTitlePair or ImageInfo is created anew, so two calls return
     * distinct lists, and their random parts differ.
     */
    fun getItems(): List<Any> {
        return when (kind) {
            19 -> {
                // Sixty-three string resources that each get a random placeholder image, unlike
                // the six fixed entries below.
                val baseMoodList = listOf(
                    R.string.energetic_mood, R.string.romantic_mood, R.string.calm_mood,
                    R.string.spacious_ambience, R.string.intimate_ambience, R.string.warm_ambience,
                    R.string.ethereal_ambience, R.string.dark_ambience, R.string.energetic,
                    R.string.guitar, R.string.piano, R.string.drums, R.string.bass_guitar,
                    R.string.violin, R.string.saxophone, R.string.trumpet, R.string.flute, R.string.cello,
                    R.string.synthesizer, R.string.remixes_and_covers, R.string.b_side_tracks, R.string.tribute_songs,
                    R.string.verse_chorus, R.string.aaba, R.string.abac, R.string.aab, R.string.through_composed,
                    R.string.scratching, R.string.mixing, R.string.beatmatching, R.string.looping, R.string.crossfading,
                    R.string.relaxation, R.string.motivation, R.string.pain_management, R.string.cognitive_skills,
                    R.string.sleep_improvement, R.string.solos, R.string.cover_versions, R.string.remixes,
                    R.string.live_performances, R.string.vocal_harmony, R.string.orchestral, R.string.experimental,
                    R.string.breakup_songs, R.string.dance_anthems, R.string.music_from_ads, R.string.unplugged_versions,
                    R.string.extended_versions, R.string.odd_time_signatures, R.string.rare_collaborations, R.string.multi_language_versions,
                    R.string.unusual_instruments, R.string.choral_music, R.string.a_cappella, R.string.improvisations,
                    R.string.samples_and_interpolations, R.string.unreleased_material, R.string.lo_fi_productions,
                    R.string.hi_fi_productions, R.string.concept_albums, R.string.storytelling_songs, R.string.lyrical_wordplay
                )
                // These six entries keep fixed image names and always lead the list.
                val initialItems = arrayOf(
                    ImageTitlePair(R.string.happy_mood, AppConfig.getImagePrefix() + "hm"),
                    ImageTitlePair(R.string.sad_mood, AppConfig.getImagePrefix() + "sm"),
                    ImageTitlePair(R.string.genre_instrumental, AppConfig.getImagePrefix() + "i"),
                    ImageTitlePair(R.string.slow_tempo, AppConfig.getImagePrefix() + "st"),
                    ImageTitlePair(R.string.medium_tempo, AppConfig.getImagePrefix() + "mt"),
                    ImageTitlePair(R.string.fast_tempo, AppConfig.getImagePrefix() + "ft")
                )
                val moodList = initialItems.toMutableList()
                // Random.nextInt(1, 5) excludes its upper bound, so each suffix is 1 to 4, giving
                // image names that end in p1 to p4.
                moodList.addAll(baseMoodList.map { resId ->
                    ImageTitlePair(resId, AppConfig.getImagePrefix() + "p" + Random.nextInt(1, 5))
                })
                // Genre items come next, built from BaseApplication.mainActivity; their order and
                // count come from AppConfig.buildGenreItems.
                moodList.addAll(
                    AppConfig.buildGenreItems(BaseApplication.mainActivity)
                        .map { ImageTitlePair(it.genreId, it.image) }
                )
                // Reads languageCodes.value at call time, so a later change shows up only on the
                // next getItems call.
                val localeList = LocaleUtils.languageCodes.value.map { LocaleUtils.getLanguageDisplayName(it) }
                // Language items use the other ImageTitlePair form: the image string first, -1
                // where the others pass a string resource, and the display name last. All of them
                // share the hm image.
                moodList.addAll(localeList.map { ImageTitlePair(AppConfig.getImagePrefix() + "hm", -1, it) })
                // The final order is the 6 fixed items, then the 63 random-image items, then
                // genres, then languages. With 10 genres and 5 languages, for example, the list
                // holds 84 items.
                moodList.toList()
            }
            20 -> {
                // Seven decades, with reused images: the 1940s and the 1980s both show tm1.
                val baseDecadeList = listOf(
                    ImageTitlePair(R.string.time_1940s_c_time_epoch, AppConfig.getImagePrefix() + "tm1"),
                    ImageTitlePair(R.string.time_1950s_c_time_epoch, AppConfig.getImagePrefix() + "tm4"),
                    ImageTitlePair(R.string.time_1960s_c_time_epoch, AppConfig.getImagePrefix() + "tm2"),
                    ImageTitlePair(R.string.time_1970s_c_time_epoch, AppConfig.getImagePrefix() + "tm3"),
                    ImageTitlePair(R.string.time_1980s_c_time_epoch, AppConfig.getImagePrefix() + "tm1"),
                    ImageTitlePair(R.string.time_1990s_c_time_epoch, AppConfig.getImagePrefix() + "tm2"),
                    ImageTitlePair(R.string.time_2000s_c_time_epoch, AppConfig.getImagePrefix() + "tm3"),
                )
                baseDecadeList
            }
            else -> {
                // with(HomeFragment) lets its id lists be named without a qualifier. Each entry
                // takes one random id from its list on every call, and random() on an empty list
                // throws NoSuchElementException. The third argument is one of three string keys.
                val baseMovieList = with(HomeFragment) { arrayOf(
                    ImageInfo(R.string.action_movie, AppConfig.getVideoUrl(newsVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.comedy_movie, AppConfig.getVideoUrl(sportVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.television_series_movie, AppConfig.getVideoUrl(healthVideoIds.random()) ,"yt_movies_playlists"),
                    ImageInfo(R.string.funny_compilations, AppConfig.getVideoUrl(gameVideoIds.random()) ,"yt_common"),
                    ImageInfo(R.string.romance_movie, AppConfig.getVideoUrl(travelVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.zombie_movie, AppConfig.getVideoUrl(foodVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.horror_movie, AppConfig.getVideoUrl(artVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.romantic_comedy_movie, AppConfig.getVideoUrl(scienceVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.post_apocalyptic_movie, AppConfig.getVideoUrl(historyVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.disaster_movie, AppConfig.getVideoUrl(natureVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.adventure_movie, AppConfig.getVideoUrl(comedyVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.fantasy_movie, AppConfig.getVideoUrl(techVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.sci_fi_movie, AppConfig.getVideoUrl(musicVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.thriller_movie, AppConfig.getVideoUrl(financeVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.drama_movie, AppConfig.getVideoUrl(politicsVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.crime_movie, AppConfig.getVideoUrl(worldVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.ninja_movie, AppConfig.getVideoUrl(liveVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.martial_arts_movie, AppConfig.getVideoUrl(kidsVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.mystery_movie, AppConfig.getVideoUrl(podcastVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.animation_movie, AppConfig.getVideoUrl(shortVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.anime_movie, AppConfig.getVideoUrl(mixVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.family_movie, AppConfig.getVideoUrl(classicVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.superhero_movie, AppConfig.getVideoUrl(remixVideoIds.random()) ,"yt_movies_playlists"),
                    ImageInfo(R.string.shorts_movie, AppConfig.getVideoUrl(trendingVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.war_movie, AppConfig.getVideoUrl(ambientVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.western_movie, AppConfig.getVideoUrl(acousticVideoIds.random()) ,"yt_movies_playlists"),
                    ImageInfo(R.string.documentary_movie, AppConfig.getVideoUrl(livesetVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.tv_show, AppConfig.getVideoUrl(featuredVideoId.random()) ,"yt_movies"),
                    ImageInfo(R.string.tv_show, AppConfig.getVideoUrl(spotlightVideoIds.random()) ,"yt_movies_playlists"),
                    ImageInfo(R.string.award_winning_movie, AppConfig.getVideoUrl(editorVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.oscar_winning_movie, AppConfig.getVideoUrl(archiveVideoIds.random()) ,"yt_movies_playlists"),
                    ImageInfo(R.string.sport_movie, AppConfig.getVideoUrl(interviewVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.indie_movie, AppConfig.getVideoUrl(documentaryVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.old_movie, AppConfig.getVideoUrl(tutorialVideoIds.random()) ,"yt_movies_playlists"),
                    ImageInfo(R.string.musical_movie, AppConfig.getVideoUrl(relaxVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.historical_movie, AppConfig.getVideoUrl(workoutVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.christmas_movie, AppConfig.getVideoUrl(talkVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.top_rated, AppConfig.getVideoUrl(soundtrackVideoIds.random()) ,"yt_movies"),
                    ImageInfo(R.string.trending, AppConfig.getVideoUrl(meditationVideoIds.random()) ,"yt_movies"),
                ) }
                // Moves the item matching the current season to the front of the list
                val sortedList = baseMovieList.toList().let {
                    // currentSeasonIndex is read twice here; a value of -1 leaves the order
                    // untouched.
                    if (HolidayUtils.currentSeasonIndex() != -1) {
                        // Seasons 1 to 4 pick horror, Christmas, romantic comedy and comedy. Any
                        // other index gives key -1, and the list then stays as it is unless some
                        // item's position equals -1.
                        val key = when (HolidayUtils.currentSeasonIndex()) {
                            1 -> R.string.horror_movie
                            2 -> R.string.christmas_movie
                            3 -> R.string.romantic_comedy_movie
                            4 -> R.string.comedy_movie
                            else -> -1
                        }
                        // Compares each item's position with the chosen key and takes the first
                        // match. Example: index 2 picks christmas_movie, at index 36 of the 39
                        // entries; it moves to index 0, and the 36 items before it shift one place
                        // down. If nothing matches, the elvis returns the original order.
                        it.find { item -> item.position == key }?.let { item ->
                            val list = it.toMutableList()
                            // remove drops the first element equal to item, and add(0, item) then
                            // puts it at the front, so the list keeps 39 entries.
                            list.remove(item)
                            list.add(0, item)
                            list.toList()
                        } ?: it
                    } else {
                        it
                    }
                }
                sortedList
            }
        }
    }
    /**
     * Dispatches on kind, building a new result on every call; for kind 0 that is a new
     * RepeatController with startTime set to -1.
     */
    override fun invoke() : Any {
        return when (kind) {
            0 -> RepeatController().apply { startTime = -1 }
            19, 20, 21 -> getItems()
            22, 23, 24, 25, 26 -> getColor()
            27 -> Uri.parse("content://media/external/audio/albumart")
            // Returns the DropboxHelper reference itself, without calling anything on it.
            28 -> DropboxHelper
            else -> getText()
        }
    }
    /**
     * Gives the text for kinds 1 to 18. Any other kind, including 0 and 19 to 29 if getText is
     * called directly, yields the default alarms path.
     */
    fun getText(): String = when(kind) {
        1 -> SecureUtils.decode("")
        2 -> MediaUtils.decodeText("")
        3 -> MediaUtils.decodeText("")
        // Kinds 4 and 14 append ResourceKeys.getCachedString() to their decoded text.
        4 -> MediaUtils.decodeText("") + ResourceKeys.getCachedString()
        5 -> MediaUtils.decodeText("")
        6 -> MediaUtils.decodeText("")
        7 -> MediaUtils.decodeText("")
        8 -> MediaUtils.decodeText("")
        9 -> MediaUtils.decodeText("")
        10 -> MediaUtils.decodeText("")
        11 -> MediaUtils.decodeText("")
        12 -> MediaUtils.decodeText("")
        13 -> MediaUtils.decodeText("")
        14 -> MediaUtils.decodeText("") + ResourceKeys.getCachedString()
        15 -> SecureUtils.decode("")
        // Kinds 16 and 17 both end in resourceKeyUnique but start with different prefixes: the
        // altPathPrefix property here, and the getPathPrefix() result for kind 17.
        16 -> AppConfig.altPathPrefix + ResourceKeys.resourceKeyUnique
        17 -> AppConfig.getPathPrefix() + ResourceKeys.resourceKeyUnique
        // Kind 18 puts decoded text after the getPathPrefix() prefix.
        18 -> AppConfig.getPathPrefix() + MediaUtils.decodeText("")
        else ->  FileUtils.defaultDir() + "Sounds/Alarms/"
    }
    /**
     * Kinds 22 to 25 each get their own color; kind 26 and any other kind fall through to the else
     * value.
     */
    fun getColor(): Color {
        return when (kind) {
            22 -> Color(0x33000000)
            23 -> Color(0xFF307986)
            24 -> Color(0xFFA861FF)
            25 -> Color(0xFFFFB641)
            else -> Color(0xFFFF5722)
        }
    }
}
